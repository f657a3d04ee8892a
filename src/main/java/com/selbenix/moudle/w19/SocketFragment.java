/*
 * Lists twenty outlets for the hosting MainControlActivity_W19, which it casts from getActivity
 * and uses for settings, the device MAC, status requests and writes. The activity pushes fresh
 * on/off states through updateUI, and the fragment posts UPDATE_UI. initView then merges those
 * states with names saved per MAC and 1-based outlet number into tempList, which the adapter
 * shows. Tapping a row renames that outlet and requests status again; tapping a row's toggle
 * writes that outlet's key with the new checked state.
 */
package com.selbenix.moudle.w19;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.selbenix.moudle.w1.activity.bean.SocketBean;
import com.selbenix.sdk.SettingManager;
import com.selbenix.w183.R;
import com.utils.DialogUtils;
import com.utils.DidDialog;

import java.util.ArrayList;

public class SocketFragment extends Fragment {

	private ListView lv_socket;
	private MainControlActivity_W19 mActivity;
	private ArrayList<SocketBean> socketList;
	private SettingManager sp;
	private String mac;// 设备MAC地址
	private Dialog nameDialog;
	private SocketAdapter socketadapter;
	/**
	 * The display list rebuilt by initView; the adapter and the rename dialog read only this list.
	 */
	private ArrayList<SocketBean> tempList;

	private enum handler_key {


		UPDATE_UI


	};
	/**
	 * updateUI can run before the view exists, so the rebuild is posted here and skipped until
	 * onCreateView has set lv_socket.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			handler_key key = handler_key.values()[msg.what];
			switch (key) {
				case UPDATE_UI:
					if (lv_socket != null) {
						initView();
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_socket, container, false);
		lv_socket = (ListView) rootView.findViewById(R.id.socket_lv);
		mActivity = (MainControlActivity_W19) getActivity();
		// The cast requires this fragment to be hosted by MainControlActivity_W19.
		sp = mActivity.getSP();
		mac = mActivity.getMac();
		// Until status arrives, twenty "off" entries keep initView's indexes 0..19 valid.
		if (socketList == null) {
			socketList = new ArrayList<SocketBean>();
		}
		if (socketList.size() == 0) {
			for (int i = 0; i < 20; i++) {
				SocketBean bean = new SocketBean();
				bean.setOnoff(getResources().getString(R.string.off));
				socketList.add(bean);
			}
		}
		initView();
		lv_socket.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, final int pos,
					long id) {
				nameDialog = DialogUtils.getStringDialog(getActivity(),
						getString(R.string.ple_socket_name),
						getString(R.string.socket_name), tempList.get(pos).getSocketname(),
						new DidDialog() {
							@Override
							public void didConfirm(String value,
									DialogInterface dialog) {
								// Names are saved under 1-based numbers, so row 0 is outlet 1;
								// getData leads to a status reply whose updateUI rebuilds the rows
								// with the new name.
								sp.setW19SocketName(mac, pos+1, value);
								mActivity.getData();
							}
						});
				nameDialog.show();
			}
		});
		return rootView;
	}

	private void initView() {
		if (tempList == null) {
			tempList = new ArrayList<SocketBean>();
		} else {
			tempList.clear();
		}

		for (int i = 0; i < 20; i++) {
			// Reads socketList by index, so it needs at least twenty entries, as the seeding above
			// and the activity's RECEIVED handling both give.
			String socketName = sp.getW19SocketName(mac, i+1);
			setListBean(socketName, socketList.get(i).getOnoff());
		}
		if (socketadapter == null) {
			socketadapter = new SocketAdapter();
		}
		// The first call attaches the adapter; later calls only tell it the list was rebuilt.
		if (lv_socket.getAdapter() != socketadapter) {
			lv_socket.setAdapter(socketadapter);
		} else {
			socketadapter.notifyDataSetChanged();
		}
	}

	/*
	 * 销毁弹出的设置插座名称Dialog
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		DialogUtils.dismissDialog(nameDialog);
	}



	private void setListBean(String socketName, String onoff) {
		SocketBean bean = new SocketBean();
		// A null saved name leaves the bean's name unset, and getView then shows a numbered
		// default.
		if (socketName != null) {
			bean.setSocketname(socketName);
		}
		bean.setOnoff(onoff);
		tempList.add(bean);
	}

	/**
	 * Keeps a reference to the caller's list, not a copy; the activity refills that same list on
	 * each status, and the next initView reads it.
	 */
	public void updateUI(ArrayList<SocketBean> socketList){
		if (tempList == null) {
			tempList = new ArrayList<SocketBean>();
		}
		this.socketList = socketList;
		handler.sendEmptyMessage(handler_key.UPDATE_UI.ordinal());
	}

	class SocketAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tempList != null ? tempList.size() : 0;
		}

		@Override
		public Object getItem(int index) {
			return tempList != null ? tempList.get(index) : null;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final SocketBean bean = tempList.get(position);
			final ViewHolder viewHolder;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.item_socket, null);
				viewHolder.item_repeat_name = (TextView) convertView
						.findViewById(R.id.item_repeat_name);
				viewHolder.socket_icon = (ImageView) convertView
						.findViewById(R.id.socket_icon);
				viewHolder.item_timing_tbTimingFlag = (ToggleButton) convertView
						.findViewById(R.id.item_timing_tbTimingFlag);
				convertView.setTag(viewHolder);
			}
			else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// A null or empty name shows the R.string.no_time format filled with position+1, so
			// row 4 reads as number 5.
			if(bean.getSocketname() == null || "".equals(bean.getSocketname())){
				viewHolder.item_repeat_name.setText(String.format(getResources().getString(R.string.no_time), position+1));
			}
			else{
				viewHolder.item_repeat_name.setText(bean.getSocketname());
			}
			// On/off is decided by comparing with the localized on string set by the activity.
			if (bean.getOnoff().equals(getResources().getString(R.string.on))) {
				viewHolder.socket_icon.setImageResource(R.drawable.socket_on);
				viewHolder.item_timing_tbTimingFlag.setChecked(true);
			} else {
				viewHolder.socket_icon.setImageResource(R.drawable.socket_off);
				viewHolder.item_timing_tbTimingFlag.setChecked(false);
			}

			// The listener is set on every bind because recycled rows would otherwise keep an old
			// position; ToggleButton flips its state before onClick runs, so isChecked is already
			// the new state.
			viewHolder.item_timing_tbTimingFlag
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Boolean isOpen = viewHolder.item_timing_tbTimingFlag.isChecked();
							String key = getDuiYingKey(position);
							mActivity.sendData(key, isOpen);
						}
					});
			return convertView;
		}
		
		class ViewHolder{
			public TextView item_repeat_name;
			public ImageView socket_icon;
			public ToggleButton item_timing_tbTimingFlag;
		}
	}



	  /**
	   * Maps a row index to the device key, for example 9 to "Outlet10"; any index outside 0..19
	   * returns null.
	   */
	  private String getDuiYingKey(int position){
		  String key = null;
		  switch (position) {
		case 0:
			key = "Outlet01";
			break;
		case 1:
			key = "Outlet02";
			break;
		case 2:
			key = "Outlet03";
			break;
		case 3:
			key = "Outlet04";
			break;
		case 4:
			key = "Outlet05";
			break;
		case 5:
			key = "Outlet06";
			break;
		case 6:
			key = "Outlet07";
			break;
		case 7:
			key = "Outlet08";
			break;
		case 8:
			key = "Outlet09";
			break;
		case 9:
			key = "Outlet10";
			break;
		case 10:
			key = "Outlet11";
			break;
		case 11:
			key = "Outlet12";
			break;
		case 12:
			key = "Outlet13";
			break;
		case 13:
			key = "Outlet14";
			break;

		case 14:
			key = "Outlet15";
			break;
		case 15:
			key = "Outlet16";
			break;
		case 16:
			key = "Outlet17";
			break;
		case 17:
			key = "Outlet18";
			break;

		case 18:
			key = "Outlet19";
			break;
		case 19:
			key = "Outlet20";
			break;

		default:
			break;
		}
		  return key ;


	    }
}
