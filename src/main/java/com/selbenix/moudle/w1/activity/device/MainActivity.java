/*
 * Shows one alarm device, passed in the launching intent, as three swipeable tabs (outlets, alarm
 * numbers, zones) plus arm, disarm and stay buttons. On resume it asks the device for its status
 * through a Handler at 0, 2 and 4 seconds, with a 10-second timeout. didReceiveData copies each
 * non-empty report for this device into statuMap and posts UPDATE_UI, which cancels the pending
 * requests, checks the device password, redraws the mode icons and rebuilds the three string
 * lists. Only the fragment for the visible tab is pushed its list right away; the others get
 * theirs from onPageSelected or pull it through getList. Commands from the buttons, and from
 * fragments via sendCMD, go out through mCenter.cWrite.
 */
package com.selbenix.moudle.w1.activity.device;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.MyApplication;
import com.selbenix.activity.BaseActivity;
import com.selbenix.animation.AnimationControl;
import com.selbenix.moudle.w1.activity.fragment.FangQuFragment;
import com.selbenix.moudle.w1.activity.fragment.PhoneNumFragment;
import com.selbenix.moudle.w1.activity.fragment.SocketFragment;
import com.selbenix.moudle.w1.activity.indicator.TabPageIndicator;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.sdk.SettingManager;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.DidDialog;
import com.utils.StringUtils;
import com.utils.ToastUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * These values are what currentFragment holds, not page indexes: page 0 is FRAGMENT_SOCKET (1)
	 * and page 1 is FRAGMENT_ALARM_NUM (0).
	 */
	public static final int FRAGMENT_ALARM_NUM = 0x00;
	public static final int FRAGMENT_SOCKET = 0x01;
	public static final int FRAGMENT_ZONE = 0x02;

	/**
	 * Tab titles in page order; getCount and getPageTitle read this array, so it must be filled
	 * before the adapter is attached, as initView does.
	 */
	private String[] TITLE;
	private TabPageIndicator indicator;
	private ProgressDialog progressDialogRefreshing;
	private ImageView iv_bufang;
	private ImageView iv_cefang;
	private ImageView iv_liushou;
	private SocketFragment socketfragment;
	private FangQuFragment fangQuFragment;
	private PhoneNumFragment phoneNumFragment;
	private TextView tvTitle_name;
	private ScaleAnimation mScaleAnimation;
	public Context mContext;
	private GizWifiDevice mXpgWifiDevice;
	/**
	 * The three lists are rebuilt on every UPDATE_UI with data and handed to fragments by
	 * reference: phoneNumlist gets 3 hex strings, socketlist 8 "1"/"0" flags and fangQulist 8 hex
	 * strings.
	 */
	private ArrayList<String> phoneNumlist = new ArrayList<String>();
	private ArrayList<String> socketlist = new ArrayList<String>();
	private ArrayList<String> fangQulist = new ArrayList<String>();
	/**
	 * Decoded from the "Password" entry of the latest status report; it is null until the first
	 * UPDATE_UI with data.
	 */
	private String pwd;// device pwd

	private PopupWindow popupwindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_main_w1);
		// The device arrives as a Parcelable extra under "GizWifiDevice", the same key this screen
		// uses when it starts its child activities.
		mXpgWifiDevice = getIntent().getParcelableExtra("GizWifiDevice");
		initView();
	}

	private void initView() {
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		ImageView tv_bianji = (ImageView) findViewById(R.id.tv_bianji);
		iv_bufang = (ImageView) findViewById(R.id.iv_bufang);
		iv_cefang = (ImageView) findViewById(R.id.iv_cefang);
		iv_liushou = (ImageView) findViewById(R.id.iv_liushou);
		iv_back.setOnClickListener(this);
		tv_bianji.setOnClickListener(this);
		iv_bufang.setOnClickListener(this);
		iv_cefang.setOnClickListener(this);
		iv_liushou.setOnClickListener(this);
		tvTitle_name = (TextView) findViewById(R.id.tvTitle_name);
		socketfragment = new SocketFragment();
		phoneNumFragment = new PhoneNumFragment();
		fangQuFragment = new FangQuFragment();
		progressDialogRefreshing = new ProgressDialog(this);
		progressDialogRefreshing.setMessage(getResources().getString(R.string.loging));
		mScaleAnimation = AnimationControl.stratAnimation();
		TITLE = new String[] { getResources().getString(R.string.main_control_title), getResources().getString(R.string.phone_num),
				getResources().getString(R.string.fangqu) };
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// With three pages, a limit of 3 keeps every page retained, so updateUI on a tab that is
		// not showing still reaches an existing fragment.
		pager.setOffscreenPageLimit(3);
		FragmentManager mFragmentManager = getSupportFragmentManager();
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		pager.setAdapter(new TabPageIndicatorAdapter(mFragmentManager));
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					currentFragment = FRAGMENT_SOCKET;
					socketfragment.updateUI(socketlist);
				} else if (position == 1) {
					currentFragment = FRAGMENT_ALARM_NUM;
					phoneNumFragment.updateUI(phoneNumlist);
				} else if (position == 2) {
					currentFragment = FRAGMENT_ZONE;
					fangQuFragment.updateUI(fangQulist);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Makes the tab strip visible only once a status report has been applied.
	 */
	private void initData() {
		indicator.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The listener is registered on each resume so reports reach didReceiveData; the title
		// uses the remark, or the default product name when the remark is empty.
		mXpgWifiDevice.setListener(deviceListener);
		if (mXpgWifiDevice != null) {
			if (StringUtils.isEmpty(mXpgWifiDevice.getRemark())) {
				tvTitle_name.setText(MyApplication.getDefaultProductName(mXpgWifiDevice));
			} else {
				tvTitle_name.setText(mXpgWifiDevice.getRemark());
			}
		}
		refreshMainControl();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The popup and both dialogs are closed here so no window stays attached to the activity
		// after it leaves the foreground.
		if (popupwindow != null && popupwindow.isShowing()) {
			popupwindow.dismiss();
		}
		DialogUtils.dismissDialog(progressDialogRefreshing, pwdDialog);
	}

	/**
	 * Queues three status requests (now, at 2 s, at 4 s) and a timeout at 10 s; an UPDATE_UI with
	 * data removes whatever is still queued, so a reply at 3 s cancels the 4 s request and the
	 * timeout.
	 */
	private void refreshMainControl() {
		DialogUtils.showDialog(this, progressDialogRefreshing);
		handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2 * 1000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 4 * 1000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10 * 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// Arm_Disarm is written as "0", "1" or "2" for the three buttons, and updatePower uses the
		// same values to pick the highlighted icon; the scale animation runs until updatePower
		// clears it on the next report.
		case R.id.iv_bufang:
			mCenter.cWrite(mXpgWifiDevice, "Arm_Disarm", "0");
			iv_bufang.startAnimation(mScaleAnimation);
			break;
		case R.id.iv_cefang:
			mCenter.cWrite(mXpgWifiDevice, "Arm_Disarm", "1");
			iv_cefang.startAnimation(mScaleAnimation);
			break;
		case R.id.iv_liushou:
			mCenter.cWrite(mXpgWifiDevice, "Arm_Disarm", "2");
			iv_liushou.startAnimation(mScaleAnimation);
			break;
		// The edit button toggles the popup; a new popup is built on each opening because its
		// touch handler sets popupwindow to null.
		case R.id.tv_bianji:
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			} else {
				initmPopupWindowView();
				popupwindow.showAsDropDown(v, 0, 0);
			}
			break;
		// Each popup entry opens a child screen and passes it the same device under the
		// "GizWifiDevice" key.
		case R.id.ll_text1:
			Intent intent = new Intent(this, TimingBuCheFangActivity.class);
			intent.putExtra("GizWifiDevice", mXpgWifiDevice);
			startActivity(intent);
			break;
		case R.id.ll_text2:
			Intent intentSocket = new Intent(this, TimingSocketActivity.class);
			intentSocket.putExtra("GizWifiDevice", mXpgWifiDevice);
			startActivity(intentSocket);
			break;
		case R.id.ll_text4:
			Intent intent4 = new Intent(this, SettingActivity.class);
			intent4.putExtra("GizWifiDevice", mXpgWifiDevice);
			startActivity(intent4);
			break;
		default:
			break;
		}
	}

	/**
	 * The argument comes from "" + map value, so a missing key gives "null", which matches no
	 * branch and leaves the icons as they were, while the animations are still cleared.
	 */
	private void updatePower(String str) {
		if ("0".equals(str)) {
			iv_bufang.setImageResource(R.drawable.new_arm);
			iv_cefang.setImageResource(R.drawable.new_disarm_unchecked);
			iv_liushou.setImageResource(R.drawable.new_stay_unchecked);
		} else if ("1".equals(str)) {
			iv_bufang.setImageResource(R.drawable.new_arm_unchecked);
			iv_cefang.setImageResource(R.drawable.new_disarm);
			iv_liushou.setImageResource(R.drawable.new_stay_unchecked);
		} else if ("2".equals(str)) {
			iv_bufang.setImageResource(R.drawable.new_arm_unchecked);
			iv_cefang.setImageResource(R.drawable.new_disarm_unchecked);
			iv_liushou.setImageResource(R.drawable.new_stay);
		}
		try {
			iv_bufang.clearAnimation();
			iv_cefang.clearAnimation();
			iv_liushou.clearAnimation();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private void initmPopupWindowView() {
		// The popup spans the full screen width and wraps its content height.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		View customView = getLayoutInflater().inflate(R.layout.popview_item, null, false);
		// 创建PopupWindow实例
		popupwindow = new PopupWindow(customView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupwindow.setAnimationStyle(R.style.AnimationFade_w1);
		// A touch that reaches the popup's root view closes it and drops the reference; returning
		// false leaves the event unconsumed.
		customView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;
			}
		});
		popupwindow.setOutsideTouchable(true);
		LinearLayout ll_text1 = (LinearLayout) customView.findViewById(R.id.ll_text1);
		LinearLayout ll_text2 = (LinearLayout) customView.findViewById(R.id.ll_text2);
		LinearLayout ll_text3 = (LinearLayout) customView.findViewById(R.id.ll_text3);
		LinearLayout ll_text4 = (LinearLayout) customView.findViewById(R.id.ll_text4);

		ll_text1.setOnClickListener(this);
		ll_text2.setOnClickListener(this);
		ll_text3.setOnClickListener(this);
		ll_text4.setOnClickListener(this);
	}

	/**
	 * Builds a non-cancelable dialog for a numeric password of at most 6 digits. Confirming with
	 * text equal to pwd saves it for this device's did. Any other text shows a toast and keeps the
	 * dialog open, and Cancel closes the dialog and finishes the activity.
	 */
	private AlertDialog getPwdDialog() {
		final EditText inputServer = new EditText(this);
		inputServer.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
		inputServer.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		inputServer.setHint(getResources().getString(R.string.device_pawd));
		inputServer.requestFocus();
		// A one-shot timer toggles the soft keyboard 300 ms after scheduling, on the timer's own
		// thread, then cancels itself so it runs only once.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) inputServer.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}

		}, 300);
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle(getString(R.string.device_pawd_new)).setView(inputServer)
				.setNegativeButton(getString(R.string.dialog_btn_cancel), new DialogInterface.OnClickListener() {
					private Field field;

					public void onClick(DialogInterface dialog, int id) {
						try {
							// mShowing is forced back to true so the dismiss() that follows closes
							// the dialog, even if an earlier wrong entry left it false.
							field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, true);
							dialog.dismiss();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						finish();
					}
				});
		builder.setPositiveButton(getString(R.string.dialog_btn_confirm), new DialogInterface.OnClickListener() {
			private Field field;

			public void onClick(DialogInterface dialog, int id) {
				String pwdd = inputServer.getText().toString();
				String did = mXpgWifiDevice.getDid();
				// A match needs a non-empty entry equal to pwd; for example, "654321" typed
				// against a device password "654321" is saved under the did.
				if (!StringUtils.isEmpty(pwdd) && pwd.equals(pwdd)) {
					setmanager.setDevicePwd(did, pwdd);
					try {
						field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, true);
						dialog.dismiss();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.pwd_wrong), Toast.LENGTH_SHORT).show();
					try {
						field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						// mShowing = false makes dismiss() a no-op, so the dialog stays open
						field.set(dialog, false);
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * Messages carry ordinal() in msg.what and handleMessage maps it back with values()[msg.what],
	 * so reordering these constants changes which case each queued message runs.
	 */
	private enum handler_key {
		// 更新界面
		UPDATE_UI,
		GET_STATUE,
		GET_STATUE_TIMEOUT
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handler_key key = handler_key.values()[msg.what];
			switch (key) {
			case UPDATE_UI:
				DialogUtils.dismissDialog(progressDialogRefreshing);
				// An empty map leaves the queued requests and the timeout in place, so a later
				// request or the timeout still runs.
				if (statuMap != null && statuMap.size() > 0) {
					handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
					handler.removeMessages(handler_key.GET_STATUE.ordinal());
					try {
						pwd = CmdCenter.decodeArray2String((byte[]) statuMap.get("Password"));
						final String did = mXpgWifiDevice.getDid();
						String pwdNew = setmanager.getDevicePwd(did);
						// The prompt appears only when the device password is neither "123456" nor
						// the one saved for this did; didConfirm saves the entered value, so later
						// reports with the same password do not prompt. The isShowing check keeps
						// a second dialog from stacking on the first.
						if (!pwd.equals("123456") && !pwd.equals(pwdNew)) {
							if (pwdDialog == null || !pwdDialog.isShowing()) {
								pwdDialog = DialogUtils.getCheckPwdDialog(MainActivity.this, pwd, new DidDialog() {
									@Override
									public void didConfirm(String pwd, DialogInterface dialog) {
										setmanager.setDevicePwd(did, pwd);
									}
								}, 6);
								DialogUtils.showDialog(MainActivity.this, pwdDialog);
							}
						}
						updatePower("" + statuMap.get("Arm_Disarm"));
						phoneNumlist.clear();
						// Alarm numbers and zone attributes arrive as byte arrays and are kept as
						// hex strings; a missing key or a value of the wrong type throws into the
						// catch below, which skips the rest of this update, including initData.
						phoneNumlist.add(ByteUtils.Bytes2HexString((byte[]) statuMap.get("AlarmNum1")));
						phoneNumlist.add(ByteUtils.Bytes2HexString((byte[]) statuMap.get("AlarmNum2")));
						phoneNumlist.add(ByteUtils.Bytes2HexString((byte[]) statuMap.get("AlarmNum3")));
						if (currentFragment == FRAGMENT_ALARM_NUM) {
							phoneNumFragment.updateUI(phoneNumlist);
						}

						fangQulist.clear();
						fangQulist.add(ByteUtils.Bytes2HexString((byte[]) statuMap.get("Zone1Attr")));
						fangQulist.add(ByteUtils.Bytes2HexString((byte[]) statuMap.get("Zone2Attr")));
						fangQulist.add(ByteUtils.Bytes2HexString((byte[]) statuMap.get("Zone3Attr")));
						fangQulist.add(ByteUtils.Bytes2HexString((byte[]) statuMap.get("Zone4Attr")));
						fangQulist.add(ByteUtils.Bytes2HexString((byte[]) statuMap.get("Zone5Attr")));
						fangQulist.add(ByteUtils.Bytes2HexString((byte[]) statuMap.get("Zone6Attr")));
						fangQulist.add(ByteUtils.Bytes2HexString((byte[]) statuMap.get("Zone7Attr")));
						fangQulist.add(ByteUtils.Bytes2HexString((byte[]) statuMap.get("Zone8Attr")));
						if (currentFragment == FRAGMENT_ZONE) {
							fangQuFragment.updateUI(fangQulist);
						}

						socketlist.clear();
						// Each Outlet value is unboxed as a boolean and stored as "1" or "0", in
						// the order Outlet1 to Outlet8 that the socket fragment receives.
						socketlist.add(((boolean) statuMap.get("Outlet1") ? "1" : "0"));
						socketlist.add(((boolean) statuMap.get("Outlet2") ? "1" : "0"));
						socketlist.add(((boolean) statuMap.get("Outlet3") ? "1" : "0"));
						socketlist.add(((boolean) statuMap.get("Outlet4") ? "1" : "0"));
						socketlist.add(((boolean) statuMap.get("Outlet5") ? "1" : "0"));
						socketlist.add(((boolean) statuMap.get("Outlet6") ? "1" : "0"));
						socketlist.add(((boolean) statuMap.get("Outlet7") ? "1" : "0"));
						socketlist.add(((boolean) statuMap.get("Outlet8") ? "1" : "0"));
						if (currentFragment == FRAGMENT_SOCKET) {
							socketfragment.updateUI(socketlist);
						}
						initData();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case GET_STATUE:
				mCenter.cGetStatus(mXpgWifiDevice);
				break;
			case GET_STATUE_TIMEOUT:
				// If no report with data arrives within 10 s, the spinner closes and a short toast
				// says no data came back.
				DialogUtils.dismissDialog(progressDialogRefreshing);
				ToastUtils.showShort(MainActivity.this, R.string.no_data_response);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears every queued request and timeout so none reaches handleMessage after destruction;
		// the device is then unsubscribed and its listener removed.
		handler.removeCallbacksAndMessages(null);
		mXpgWifiDevice.setSubscribe(false);
		mXpgWifiDevice.setListener(null);
	}

	class TabPageIndicatorAdapter extends FragmentPagerAdapter {
		/**
		 * The order in which fragments are added fixes the page order (0 outlets, 1 alarm numbers,
		 * 2 zones), which TITLE and onPageSelected both assume.
		 */
		private List<Fragment> mFragments = new ArrayList<Fragment>();

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
			mFragments.add(socketfragment);
			mFragments.add(phoneNumFragment);
			mFragments.add(fangQuFragment);
		}

		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside TITLE for any position.
			return TITLE[position % TITLE.length];
		}

		@Override
		public int getCount() {
			return (TITLE != null) ? TITLE.length : 0;
		}
	}

	@Override
	public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> result) {
		// Empty reports and reports from another device (did compared ignoring case) are dropped;
		// the map is replaced, not merged, and the UI work is posted to the handler.
		if (!result.isEmpty() && device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid())) {
			statuMap.clear();
			statuMap.putAll(result);
			handler.sendEmptyMessage(handler_key.UPDATE_UI.ordinal());
		}
	}

	private int currentFragment = FRAGMENT_SOCKET;
	private AlertDialog pwdDialog;

	/**
	 * Returns the live list for currentFragment; the default branch gives a new empty list that no
	 * later update fills.
	 */
	public ArrayList<String> getList() {
		switch (currentFragment) {
		case FRAGMENT_ALARM_NUM:
			return phoneNumlist;
		case FRAGMENT_SOCKET:
			return socketlist;
		case FRAGMENT_ZONE:
			return fangQulist;
		default:
			return new ArrayList<String>();
		}
	}

	/**
	 * Sends any key and value to this device through the same command center the mode buttons use.
	 */
	public void sendCMD(String key, Object value) {
		mCenter.cWrite(mXpgWifiDevice, key, value);
	}

	/**
	 * Returns "" when no device is held; getMac below follows the same rule.
	 */
	public String getDid() {
		if (mXpgWifiDevice == null) {
			return "";
		}
		return mXpgWifiDevice.getDid();
	}

	public String getMac() {
		if (mXpgWifiDevice == null) {
			return "";
		}
		return mXpgWifiDevice.getMacAddress();
	}

	public GizWifiDevice getCurrentDevice() {
		return mXpgWifiDevice;
	}

	/**
	 * Requests status from the device directly, without the progress dialog, repeated requests or
	 * timeout that refreshMainControl sets up.
	 */
	public void getData() {
		mXpgWifiDevice.getDeviceStatus();
	}

	/**
	 * When setmanager is null, a new SettingManager is built on every call and is not stored.
	 */
	public SettingManager getSP() {
		if (setmanager == null) {
			return new SettingManager(this);
		}
		return setmanager;
	}
}
