/*
 * Shows the main control screen for the device passed in the intent extra "GizWifiDevice": three
 * arm-mode buttons, four buttons that open other screens, and a one-page pager holding a
 * SocketFragment with twenty outlets. On each resume it registers the device listener, asks for
 * status at once and again after 2 s, and queues a 10 s timeout. didReceiveData copies a matching
 * device's data into the inherited statuMap and posts RECEIVED. Handling RECEIVED cancels both
 * pending messages, checks the device password, redraws the arm mode and pushes twenty outlet
 * states to the fragment. Commands go out through the inherited mCenter.cWrite, and the fragment
 * calls back through sendData, getData, getMac and getSP.
 */
package com.selbenix.moudle.w19;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.MyApplication;
import com.selbenix.activity.BaseActivity;
import com.selbenix.animation.AnimationControl;
import com.selbenix.moudle.w1.activity.bean.SocketBean;
import com.selbenix.moudle.w1.activity.indicator.TabPageIndicator;
import com.selbenix.moudle.w2.activity.AlarmNumActivity;
import com.selbenix.moudle.w2.activity.DeviceManageDetailActivity;
import com.selbenix.moudle.w2.activity.FangquActivity;
import com.selbenix.moudle.w2.activity.TimingActivity;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.sdk.SettingManager;
import com.selbenix.w183.R;
import com.utils.DialogUtils;
import com.utils.DidDialog;
import com.utils.StringUtils;
import com.utils.ToastUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 *    主界面
 */
public class MainControlActivity_W19 extends BaseActivity implements View.OnClickListener {

	private FragmentManager fm;
	private ImageView ivMenu, main_baojinghaoma, main_dingshibcf, main_baojingjilu, main_fangqushezhi,main_bufang,main_cefang,main_liushou;
	private TextView tvTitle_name;
	private ViewPager pager;
	private TabPageIndicator indicator;

	private String[] TITLE;
	private TabPageIndicatorAdapter tabAdapter;
	private SocketFragment socketFragment;

	private Dialog pwdDialog;
	private GizWifiDevice mXpgWifiDevice;

	private ProgressDialog progressDialogRefreshing;
	private ScaleAnimation mAs;


	/**
	 * Cleared and refilled on each RECEIVED with one entry per outlet in Outlet01..Outlet20 order;
	 * the same list object is handed to SocketFragment, which reads it by index 0..19.
	 */
	ArrayList<SocketBean> socketList = new ArrayList<SocketBean>();

	/**
	 * msg.what carries the ordinal and handleMessage maps it back with values(), so reordering
	 * these constants changes which case each queued message reaches.
	 */
	private enum handler_key {

		RECEIVED,
		GET_STATUE,
		GET_STATUE_TIMEOUT
	}



	/**
	 * Created during field initialisation on the activity's thread, so work posted here from
	 * didReceiveData runs on that thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			handler_key key = handler_key.values()[msg.what];

			switch (key) {
				case RECEIVED:

					DialogUtils.dismissDialog(progressDialogRefreshing);
					try {
						// A reply arrived, so the 2 s retry and the 10 s timeout queued by
						// refreshMainControl are dropped.
						handler.removeMessages(handler_key.GET_STATUE_TIMEOUT
								.ordinal());
						handler.removeMessages(handler_key.GET_STATUE.ordinal());
						if (statuMap != null && statuMap.size() > 0) {

							// 检查密码
							String pwd = CmdCenter.decodeArray2String(
									(byte[]) statuMap.get("Password"));
							checkPwd(pwd);

							// String concatenation turns a missing value into the text "null",
							// which updatePower matches to no mode.
							String power = statuMap.get("Arm_Disarm")+"";

							updatePower(power);

							// Each cast unboxes the map value; an absent outlet key throws
							// NullPointerException, which the catch below takes, so the fragment
							// keeps its previous states.
							socketList.clear();
							setListBean((Boolean) statuMap.get("Outlet01"));
							setListBean((Boolean) statuMap.get("Outlet02"));
							setListBean((Boolean) statuMap.get("Outlet03"));
							setListBean((Boolean) statuMap.get("Outlet04"));
							setListBean((Boolean) statuMap.get("Outlet05"));
							setListBean((Boolean) statuMap.get("Outlet06"));
							setListBean((Boolean) statuMap.get("Outlet07"));
							setListBean((Boolean) statuMap.get("Outlet08"));
							setListBean((Boolean) statuMap.get("Outlet09"));
							setListBean((Boolean) statuMap.get("Outlet10"));
							setListBean((Boolean) statuMap.get("Outlet11"));
							setListBean((Boolean) statuMap.get("Outlet12"));
							setListBean((Boolean) statuMap.get("Outlet13"));
							setListBean((Boolean) statuMap.get("Outlet14"));
							setListBean((Boolean) statuMap.get("Outlet15"));
							setListBean((Boolean) statuMap.get("Outlet16"));
							setListBean((Boolean) statuMap.get("Outlet17"));
							setListBean((Boolean) statuMap.get("Outlet18"));
							setListBean((Boolean) statuMap.get("Outlet19"));
							setListBean((Boolean) statuMap.get("Outlet20"));

							socketFragment.updateUI(socketList);

							// Calls the handler's own initVp, which refreshes the one-page
							// adapter, attaches the indicator to the pager and makes it visible.
							initVp();
						}
					} catch (Exception e) {
						e.printStackTrace();

					}

					break;


				// Reached only if ten seconds pass without a RECEIVED removing this message.
				case GET_STATUE_TIMEOUT:
					DialogUtils.dismissDialog(progressDialogRefreshing);
					ToastUtils.showShort(MainControlActivity_W19.this,
							R.string.no_data_response);
					break;

				// Sent by refreshMainControl and getData; any answer is handled once
				// didReceiveData posts RECEIVED.
				case GET_STATUE:
					if (mXpgWifiDevice != null) {
						mCenter.cGetStatus(mXpgWifiDevice);
					}
					break;

				default:
					break;
			}
		};
		private void initVp() {
			tabAdapter.notifyDataSetChanged();
			indicator.setViewPager(pager);
			indicator.setVisibility(View.VISIBLE);
		}

	};

	/**
	 * 绑定界面按键和编写对应函数（按键和程序的交互）
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_k7);
		//按键缩放动画
		mAs = AnimationControl.stratAnimation();
		// One title gives one page, because the adapter's getCount reads this array's length.
		TITLE = new String[] { getResources().getString(R.string.main_control_title) };
		mXpgWifiDevice = (GizWifiDevice) getIntent().getParcelableExtra("GizWifiDevice");
		initViews();
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setOffscreenPageLimit(1);
		fm = getSupportFragmentManager();
		// socketFragment is created in initViews, so initViews must run before this line; the
		// adapter's constructor adds that fragment as its only page.
		tabAdapter = new TabPageIndicatorAdapter(fm);
		pager.setAdapter(tabAdapter);
		indicator = (TabPageIndicator) findViewById(R.id.vp_indicator);


		initEvents();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to this screen, so changes made in the opened sub-screens are read
		// again.
		refreshMainControl();
	}

	private void refreshMainControl() {
		if (mXpgWifiDevice == null) {
			return;
		}
		// The listener is set before the status request so that replies reach didReceiveData.
		mXpgWifiDevice.setListener(deviceListener);
		DialogUtils.showDialog(MainControlActivity_W19.this, progressDialogRefreshing);
		// 和模块交互，获取模块状态
		handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
		// A second request 2 s later covers a missed first reply; RECEIVED cancels it if an answer
		// came first.
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);

		if (mXpgWifiDevice != null) {
			// A device without a remark is titled with a product name derived from the device.
			if (StringUtils.isEmpty(mXpgWifiDevice.getRemark())) {
				tvTitle_name.setText(MyApplication.getDefaultProductName(mXpgWifiDevice));
			} else {
				tvTitle_name.setText(mXpgWifiDevice.getRemark());
			}
		}

	}
	private void initViews() {
		ivMenu = (ImageView) findViewById(R.id.ivMenu);
		tvTitle_name = (TextView) findViewById(R.id.tvTitle_main);
		main_baojinghaoma = (ImageView) findViewById(R.id.iv_main_baojinghaoma);
		main_dingshibcf = (ImageView) findViewById(R.id.iv_main_dingshibcf);
		main_baojingjilu = (ImageView) findViewById(R.id.iv_main_baojingjilu);
		main_fangqushezhi = (ImageView) findViewById(R.id.iv_main_fangqushezhi);

		main_bufang = (ImageView) findViewById(R.id.main_bufang);
		main_cefang = (ImageView) findViewById(R.id.main_cefang);
		main_liushou = (ImageView) findViewById(R.id.main_liushou);


		// Shown by refreshMainControl and dismissed on RECEIVED, on timeout or in onDestroy.
		progressDialogRefreshing = new ProgressDialog(this);
		progressDialogRefreshing.setMessage(getResources().getString(R.string.loging));
		socketFragment = new SocketFragment();
	}

	private void initEvents() {
		ivMenu.setOnClickListener(this);
		main_baojinghaoma.setOnClickListener(this);
		main_dingshibcf.setOnClickListener(this);
		main_baojingjilu.setOnClickListener(this);
		main_fangqushezhi.setOnClickListener(this);
		main_bufang.setOnClickListener(this);
		main_cefang.setOnClickListener(this);
		main_liushou.setOnClickListener(this);


	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ivMenu:
				finish();
				break;
			case R.id.iv_main_baojinghaoma:
				// 警情号码
				Intent intent1 = new Intent(MainControlActivity_W19.this, AlarmNumActivity.class);//警情号码管理
				intent1.putExtra("GizWifiDevice", mXpgWifiDevice);
				startActivity(intent1);
				break;
			case R.id.iv_main_baojingjilu:
				Intent intent2 = new Intent(MainControlActivity_W19.this, DeviceManageDetailActivity.class);//警情记录管理
				intent2.putExtra("deviceType", "W19");
				intent2.putExtra("GizWifiDevice", mXpgWifiDevice);
				startActivity(intent2);
				break;
			case R.id.iv_main_dingshibcf:
				// 定时布撤防
				Intent intent4 = new Intent(MainControlActivity_W19.this, TimingActivity.class);//定时器
				intent4.putExtra("GizWifiDevice", mXpgWifiDevice);
				startActivity(intent4);
				break;
			case R.id.iv_main_fangqushezhi:
				Intent intent5 = new Intent(MainControlActivity_W19.this, FangquActivity.class);//防区管理
				intent5.putExtra("GizWifiDevice", mXpgWifiDevice);
				intent5.putExtra("deviceType", "W19");
				startActivity(intent5);
				break;
			case R.id.main_bufang:
				//布防
				mCenter.cWrite(mXpgWifiDevice, "Arm_Disarm", "0");
				// The press animation is cleared by updatePower when the next status arrives.
				main_bufang.startAnimation(mAs);
				break;
			case R.id.main_cefang:
				//撤防
				mCenter.cWrite(mXpgWifiDevice, "Arm_Disarm", "1");
				main_cefang.startAnimation(mAs);
				break;
			case R.id.main_liushou:
				//留守
				mCenter.cWrite(mXpgWifiDevice, "Arm_Disarm", "2");
				main_liushou.startAnimation(mAs);
				break;
			default:
				break;
		}
	}

	/**
	 * Marks exactly one of the three mode buttons as selected for "0", "1" or "2"; for example "2"
	 * shows stay checked and arm and disarm unchecked. Any other value leaves the images
	 * unchanged. The press animation is cleared on all three buttons either way.
	 */
	private  void updatePower(String power){

		if("0".equals(power)){
			main_bufang.setImageResource(R.drawable.new_arm);
			main_cefang.setImageResource(R.drawable.new_disarm_unchecked);
			main_liushou.setImageResource(R.drawable.new_stay_unchecked);

		}else if("1".equals(power)){
			main_bufang.setImageResource(R.drawable.new_arm_unchecked);
			main_cefang.setImageResource(R.drawable.new_disarm);
			main_liushou.setImageResource(R.drawable.new_stay_unchecked);

		}else if("2".equals(power)){
			main_bufang.setImageResource(R.drawable.new_arm_unchecked);
			main_cefang.setImageResource(R.drawable.new_disarm_unchecked);
			main_liushou.setImageResource(R.drawable.new_stay);

		}
		try{
			main_liushou.clearAnimation();
			main_cefang.clearAnimation();
			main_bufang.clearAnimation();
		}catch (Exception e){
			e.printStackTrace();
		}

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing every queued message stops a retry, timeout or RECEIVED from running after the
		// views are gone.
		DialogUtils.dismissDialog(progressDialogRefreshing,pwdDialog);
		handler.removeCallbacksAndMessages(null);
		// Unsubscribes and detaches the listener so this finished activity is no longer the
		// device's listener.
		mXpgWifiDevice.setSubscribe(false);
		mXpgWifiDevice.setListener(null);
	}

	/**
	 * Ignores empty maps and data from a device whose did differs, case-insensitively, from this
	 * screen's device. The data is copied into statuMap before RECEIVED is posted, and each
	 * callback clears the map first, so the handler sees only the latest set.
	 */
	@Override
	public void didReceiveData(GizWifiDevice device,
							   ConcurrentHashMap<String, Object> dataMap) {
		if (!dataMap.isEmpty()) {
			if (device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid())) {
				statuMap.clear();
				statuMap.putAll(dataMap);
				handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
			}
		}
	}

	/**
	 * Holds one page, socketFragment; getCount follows TITLE, so TITLE must not list more entries
	 * than this list holds or getItem goes out of range.
	 */
	class TabPageIndicatorAdapter extends FragmentPagerAdapter {

		private ArrayList<Fragment> list = new ArrayList<Fragment>();

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
			list.add(socketFragment);
		}

		@Override
		public Fragment getItem(int index) {
			return list.get(index);
		}

		@Override
		public int getCount() {
			return TITLE == null ? 0 : TITLE.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps any position inside the title array.
			return TITLE[position % TITLE.length];
		}
	}





	/**
	 * Appends one outlet to socketList as the localized on or off string; SocketFragment compares
	 * against R.string.on, so both sides must use the same resources.
	 */
	public void setListBean(boolean isOpen) {
		SocketBean bean = new SocketBean();
		if (isOpen) {
			bean.setOnoff(getResources().getString(R.string.on));
		} else {
			bean.setOnoff(getResources().getString(R.string.off));
		}

		socketList.add(bean);

	}

	/**
	 * Called by the fragment's toggles with an OutletNN key and the toggle's new boolean state.
	 */
	public void sendData(String dataKey, Object value) {
		mCenter.cWrite(mXpgWifiDevice, dataKey, value);
	}

	/**
	 * Lets the fragment request fresh status after a rename so its rows are rebuilt with the new
	 * name.
	 */
	public void getData() {
		handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
	}

	public String getDid() {
		return mXpgWifiDevice.getDid();
	}

	public String getMac() {
		return mXpgWifiDevice.getMacAddress();
	}

	public SettingManager getSP() {
		return setmanager;
	}
	/**
	 * Returns at once for an empty password. A password that is neither the module default nor the
	 * one saved for this did opens a dialog, unless one is already showing. Confirming saves the
	 * entered value for the did; the next status prompts again only if the device password still
	 * differs from it.
	 */
	protected void checkPwd(String pwd) {
		if (StringUtils.isEmpty(pwd)) {
			return;
		}
		final String did = mXpgWifiDevice.getDid();
		String defaultpwd = setmanager.getDevicePwd(did);// 本地保存的密码
		// 123456是模块默认密码，过滤掉不提示
		if (!pwd.equals("123456") && !pwd.equals(defaultpwd)) {
			if (pwdDialog == null || !pwdDialog.isShowing()) {
				pwdDialog = DialogUtils.getCheckPwdDialog(this, pwd,
						new DidDialog() {

							@Override
							public void didConfirm(String pwd,
												   DialogInterface dialog) {
								setmanager.setDevicePwd(did, pwd);
							}
						}, 6);
				DialogUtils.showDialog(this, pwdDialog);
			}
		}
	}

}
