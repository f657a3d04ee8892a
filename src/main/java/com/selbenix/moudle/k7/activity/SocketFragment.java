/*
 * Lists the host's 20 outlets, each with a user-set name and an on/off toggle. Names come from
 * SettingManager, keyed by the host MAC and an outlet number from 1 to 20. States come from the
 * list the activity passes to updateUI. initView merges both into tempList, which SocketAdapter
 * displays. Tapping a row renames that outlet and asks the activity for fresh status; flipping a
 * toggle writes the matching OutletNN key through the activity.
 */
package com.selbenix.moudle.k7.activity;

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
    /**
     * Outlet states in outlet order; it starts as 20 "off" entries and is replaced by the
     * activity's list in updateUI.
     */
    private ArrayList<SocketBean> socketList;
    /**
     * The merged name and state for each row; the adapter reads only this list.
     */
    private ArrayList<SocketBean> tempList;
    private ListView lv_socket;
    private SocketAdapter socketadapter;
    private Dialog nameDialog;
    private MainControlActivity_K7 mActivity;
    private SettingManager sp;
    private String mac;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_socket, container, false);
        lv_socket = (ListView) contentView.findViewById(R.id.socket_lv);
        // The cast requires the host activity to be MainControlActivity_K7.
        mActivity = (MainControlActivity_K7) getActivity();
        sp = mActivity.getSP();
        mac = mActivity.getMac();

        if (socketList == null) {
            socketList = new ArrayList<SocketBean>();
        }
        // Seeded with 20 "off" entries so initView can index 0–19 before the first status report;
        // seeding is skipped when updateUI already supplied a list.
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
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                nameDialog = DialogUtils.getStringDialog(getActivity(), getString(R.string.ple_socket_name),
                        getString(R.string.socket_name), tempList.get(position).getSocketname(), new DidDialog() {
                            @Override
                            public void didConfirm(String PwdStr, DialogInterface dialog) {
                                // Stored under position + 1, the same 1-based number initView
                                // reads, so row 0 is outlet 1; getData then triggers a new report,
                                // which redraws the list.
                                sp.setK7SocketName(mac, position + 1, PwdStr);
                                mActivity.getData();
                            }
                        });
                nameDialog.show();

            }
        });


        return contentView;
    }

    private enum handler_key {
        UPDATE_UI
    }

    /**
     * Created with the fragment on the main thread; updateUI posts here so list refreshes happen
     * on that looper.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case UPDATE_UI:
                    // updateUI may arrive before onCreateView; with no ListView yet, the state is
                    // kept and onCreateView draws it later.
                    if (lv_socket != null) {
                        initView();
                    }
                    break;
            }
        }

        ;
    };

    /**
     * Rebuilds tempList in place from the stored names and socketList, which must hold at least 20
     * entries.
     */
    private void initView() {
        if (tempList == null) {
            tempList = new ArrayList<SocketBean>();
        } else {
            tempList.clear();
        }

        // Example: i = 4 reads the saved name for outlet 5 and the state at socketList index 4,
        // which came from Outlet05.
        for (int i = 0; i < 20; i++)
            setListBean(sp.getK7SocketName(mac, i + 1), socketList.get(i).getOnoff());

        if (socketadapter == null) {
            socketadapter = new SocketAdapter();
        }
        // A recreated view has a new ListView without an adapter, so the adapter is attached
        // again; otherwise it is only notified.
        if (lv_socket.getAdapter() != socketadapter) {
            lv_socket.setAdapter(socketadapter);
        } else {
            socketadapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DialogUtils.dismissDialog(nameDialog);
    }

    private void setListBean(String time, String set) {
        SocketBean bean = new SocketBean();
        // A null name stays unset, and the adapter then shows a numbered label.
        if (time != null) bean.setSocketname(time);
        bean.setOnoff(set);
        tempList.add(bean);
    }

    public void updateUI(ArrayList<SocketBean> socketList) {
        if (tempList == null) {
            tempList = new ArrayList<SocketBean>();
        }
        // Keeps the activity's list by reference; the activity clears and refills that same list
        // on each report.
        this.socketList = socketList;
        handler.sendEmptyMessage(handler_key.UPDATE_UI.ordinal());
    }

    class SocketAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tempList != null ? tempList.size() : 0;
        }


        @Override
        public Object getItem(int position) {
            return tempList == null || tempList.size() <= 0 ? null : tempList
                    .get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // Rows are recycled, so every field and the click listener are set again here for this
            // position.
            final SocketBean bean = tempList.get(position);
            final ViewHolder viewHolder;
            if (null == convertView) {
                viewHolder = new ViewHolder();

                convertView = View.inflate(getActivity(),
                        R.layout.item_socket, null);
                viewHolder.item_repeat_name = ((TextView) convertView
                        .findViewById(R.id.item_repeat_name));
                viewHolder.socket_icon = (ImageView) convertView.findViewById(R.id.socket_icon);
                viewHolder.item_timing_tbTimingFlag = ((ToggleButton) convertView
                        .findViewById(R.id.item_timing_tbTimingFlag));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (bean.getSocketname() == null || "".equals(bean.getSocketname())) {
                // Unnamed rows use the no_time format filled with position + 1, so row 2 shows the
                // number 3.
                viewHolder.item_repeat_name.setText(String.format(getResources().getString(R.string.no_time), position + 1));
            } else {
                viewHolder.item_repeat_name.setText(bean.getSocketname());
            }

            // State is carried as the localized on/off text and compared against the same resource
            // the activity used.
            if (bean.getOnoff().equals(getResources().getString(R.string.on))) {
                viewHolder.socket_icon.setImageResource(R.drawable.socket_on);
                viewHolder.item_timing_tbTimingFlag.setChecked(true);
            } else {
                viewHolder.socket_icon.setImageResource(R.drawable.socket_off);
                viewHolder.item_timing_tbTimingFlag.setChecked(false);
            }
            viewHolder.item_timing_tbTimingFlag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read on click, after the toggle has already flipped, so this is the
                    // requested new state; the row is redrawn from the next status report.
                    Boolean onoff = viewHolder.item_timing_tbTimingFlag.isChecked();
                    String duiyingkey = getDuiYingKey(position);
                    mActivity.sendData(duiyingkey, onoff);
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView item_repeat_name;
            ToggleButton item_timing_tbTimingFlag;
            ImageView socket_icon;
        }
    }

    /**
     * Maps rows 0–19 to Outlet01–Outlet20, so 9 gives "Outlet10"; any other index gives null.
     */
    private String getDuiYingKey(int i) {
        String duiyingkey = null;
        switch (i) {
            case 0:
                duiyingkey = "Outlet01";
                break;
            case 1:
                duiyingkey = "Outlet02";
                break;
            case 2:
                duiyingkey = "Outlet03";
                break;
            case 3:
                duiyingkey = "Outlet04";
                break;
            case 4:
                duiyingkey = "Outlet05";
                break;
            case 5:
                duiyingkey = "Outlet06";
                break;
            case 6:
                duiyingkey = "Outlet07";
                break;
            case 7:
                duiyingkey = "Outlet08";
                break;
            case 8:
                duiyingkey = "Outlet09";
                break;
            case 9:
                duiyingkey = "Outlet10";
                break;
            case 10:
                duiyingkey = "Outlet11";
                break;
            case 11:
                duiyingkey = "Outlet12";
                break;
            case 12:
                duiyingkey = "Outlet13";
                break;
            case 13:
                duiyingkey = "Outlet14";
                break;
            case 14:
                duiyingkey = "Outlet15";
                break;
            case 15:
                duiyingkey = "Outlet16";
                break;
            case 16:
                duiyingkey = "Outlet17";
                break;
            case 17:
                duiyingkey = "Outlet18";
                break;
            case 18:
                duiyingkey = "Outlet19";
                break;
            case 19:
                duiyingkey = "Outlet20";
                break;
        }
        return duiyingkey;
    }
}
