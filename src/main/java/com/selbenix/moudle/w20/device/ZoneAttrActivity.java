/*
 * Reads and writes the attribute of one alarm zone through the single SetZoneAttr data point of a
 * Gizwits device. onResume subscribes the device, shows a progress dialog, sends a query at once
 * and again at 2, 4 and 7 seconds, and sets a timeout at 10 seconds. didReceiveData copies a
 * matching report into statuMap and posts RECEIVED. The RECEIVED case cancels the pending queries
 * and shows the reported zone and attribute on the two buttons. Choosing a zone or pressing search
 * sends the zone plus 00 as a query, while choosing an attribute or pressing save sends the zone
 * plus 0 plus the attribute code. W17 and W182 encode zones as decimal digits and the others as
 * hex, both when sending and when parsing.
 */
package com.selbenix.moudle.w20.device;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.LogUtils;
import com.utils.ToastUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 防区属性设置类
 */
public class ZoneAttrActivity extends BaseActivity implements View.OnClickListener {

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what holds a handler_key ordinal, so only the three enum values may be posted to
			// this handler.
			handler_key key = handler_key.values()[msg.what];
			switch (key) {
			case GET_STATUE:
				if (device != null) {
					// Each retry asks about zone 1, in the same zone-then-00 form the search
					// button uses.
					mCenter.cWrite(device, "SetZoneAttr", ByteUtils.HexString2Bytes("0100"));
				}
				break;
			case GET_STATUE_TIMEOUT:
				DialogUtils.dismissDialog(pDialog);
				ToastUtils.showShort(ZoneAttrActivity.this, R.string.no_data_response);
				break;
			case RECEIVED:
				DialogUtils.dismissDialog(pDialog);
				if (statuMap != null && statuMap.size() > 0) {
					// The retries are cancelled only for a non-empty report, while the progress
					// dialog above is dismissed either way.
					handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
					handler.removeMessages(handler_key.GET_STATUE.ordinal());
					try {
						String setZone = ByteUtils.Bytes2HexString((byte[]) statuMap.get("SetZoneAttr")).trim();
						LogUtils.e("huyu_ZoneAttrActivity_handleMessage", "setZone = " + setZone);
						// The first two hex digits are the zone and the rest are the attribute.
						// For text 1203, the zone part 12 gives index 11 on W17 and W182 (radix
						// 10) and index 17 otherwise (radix 16).
						String zone = setZone.substring(0, 2);
						int radix = isW17 ? 10 : 16;// 产品防区编码的十进制与十六进制区分
						int posZone = Integer.parseInt(zone, radix) - 1;
						// Zone 00 gives -1, and the handler returns without touching either
						// button. A parse error, or an index beyond the 99 labels, ends in the
						// catch below.
						if (posZone >= 0) {
							pos_zone = posZone;
							btn_zone.setText(nums[pos_zone]);
						} else {
							return;
						}
						// The attribute is always parsed as decimal, so 03 gives 3 and index 2,
						// the third of the eight labels.
						String attr = setZone.substring(2).trim();
						pos_attr = Integer.parseInt(attr) - 1;
						// Attribute 00, as sent by a query, gives -1 and leaves both the attribute
						// button and isCheck as they were.
						if (pos_attr >= 0) {
							btn_attr.setText(zoneAttrs[pos_attr]);
						} else {
							return;
						}
						// isCheck is set only by the attribute picker. The result compares the
						// reported zone and attribute with the ones that were saved.
						if (isCheck) {
							isCheck = false;
							if (pos_zone == zone_temp && pos_attr == attr_temp) {
								ToastUtils.showShort(ZoneAttrActivity.this,
										ZoneAttrActivity.this.getString(R.string.modify_success));
							} else {
								ToastUtils.showShort(ZoneAttrActivity.this,
										ZoneAttrActivity.this.getString(R.string.modify_failed));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};

	private Button btn_zone, btn_attr;
	private ProgressDialog pDialog;
	/**
	 * These are zero-based indices into nums and zoneAttrs, and the device codes are these values
	 * plus one.
	 */
	private int pos_zone, pos_attr;
	private Dialog pickerDialog;
	private String[] nums, zoneAttrs;
	private GizWifiDevice device;
	private boolean isCheck;
	/**
	 * The zone and attribute indices captured when the attribute picker writes, compared against
	 * the next decoded report.
	 */
	private int zone_temp;
	private int attr_temp;
	/**
	 * Selects decimal zone codes, used by getW17Cmd when sending and as radix 10 when parsing.
	 */
	private boolean isW17;

	private enum handler_key {
		RECEIVED, GET_STATUE, GET_STATUE_TIMEOUT
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zone_attr_w20);
		Intent i = this.getIntent();
		// Without an intent no device or views are set, and onResume then stops at its null device
		// check.
		if (i == null) {
			return;
		}
		device = i.getParcelableExtra("currentDevice");
		isW17 = device.getProductName().equals("W17") || device.getProductName().equals("W182");// W17和W182
																								// 防区是十进制显示
		initViews();
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loging));
		// There are 99 labels, and label i shows zone number i + 1, so pos_zone indexes them
		// directly.
		nums = new String[99];
		for (int i1 = 0; i1 < nums.length; i1++) {
			nums[i1] = String.format(getString(R.string.fangqu_num), (i1 + 1));
		}
		// Order matters here: index + 1 is the attribute code written to the device, and a
		// reported code minus one selects the label.
		zoneAttrs = new String[] { getString(R.string.ordinary), getString(R.string.left_behind),
				getString(R.string.intelligence), getString(R.string.emergency), getString(R.string.guanbi),
				getString(R.string.doorbell), getString(R.string.usher), getString(R.string.old_man), };
	}

	private void initViews() {
		btn_zone = (Button) findViewById(R.id.btn_zone);
		btn_attr = (Button) findViewById(R.id.btn_attr);
		Button btn_search = (Button) findViewById(R.id.btn_search);
		Button btn_save = (Button) findViewById(R.id.btn_save);
		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		btn_zone.setText(String.format(getString(R.string.fangqu_num), 1));
		btn_zone.setOnClickListener(this);
		btn_attr.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		ivBack.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (handler == null) {
			return;
		}
		if (device == null) {
			return;
		}
		if (deviceListener != null) {
			device.setListener(deviceListener);
			device.setSubscribe(true);
		}
		DialogUtils.showDialog(this, pDialog);
		// Retries stop once a non-empty report reaches RECEIVED. Otherwise the 10-second timeout
		// closes the dialog and shows a no-response toast.
		handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 7000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_attr:
			pickerDialog = DialogUtils.getStringPickerDialog(this, getString(R.string.zone_attr_tip2_w20), zoneAttrs,
					pos_attr, new DialogUtils.Did() {
						@Override
						public void didConfirm(int position, String string) {
							pos_attr = position;
							btn_attr.setText(string);
							// Marks this write so that the next decoded report ends in a success
							// or a failure toast.
							isCheck = true;
							zone_temp = pos_zone;
							attr_temp = pos_attr;
							// On W17 and W182, zone index 11 with attribute index 2 builds 12 + 0
							// + 3, the command 1203. The single 0 pad works because there are only
							// eight attributes.
							String tag = (isW17) ? getW17Cmd(pos_zone) : ByteUtils.int2HaxString(pos_zone + 1);
							String cmd = tag + "0" + (pos_attr + 1);
							mCenter.cWrite(device, "SetZoneAttr", ByteUtils.HexString2Bytes(cmd));
						}

						@Override
						public void didConfirm(String nums) {

						}
					});
			pickerDialog.show();
			break;
		case R.id.btn_zone:
			pickerDialog = DialogUtils.getStringPickerDialog(this, getString(R.string.zone_attr_tip1_w20), nums,
					pos_zone, new DialogUtils.Did() {
						@Override
						public void didConfirm(int position, String string) {
							pos_zone = position;
							btn_zone.setText(string);
							String number = (isW17) ? getW17Cmd(pos_zone) : ByteUtils.int2HaxString(pos_zone + 1);
							String cmd = number + "00";
							// Sends a zone-only query and restarts the 10-second timeout but
							// queues no retries, so a lost reply ends in the no-response toast.
							mCenter.cWrite(device, "SetZoneAttr", ByteUtils.HexString2Bytes(cmd));
							pDialog.show();
							handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
							handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
						}

						@Override
						public void didConfirm(String nums) {

						}
					});
			pickerDialog.show();
			break;
		case R.id.btn_save:
			// Sends the same command as the attribute picker, but isCheck stays unset, so no
			// result toast follows.
			String tag = (isW17) ? getW17Cmd(pos_zone) : ByteUtils.int2HaxString(pos_zone + 1);
			String cmd = tag + "0" + (pos_attr + 1);
			mCenter.cWrite(device, "SetZoneAttr", ByteUtils.HexString2Bytes(cmd));
			break;
		case R.id.btn_search:
			String tag2 = (isW17) ? getW17Cmd(pos_zone) : ByteUtils.int2HaxString(pos_zone + 1);
			String cmd2 = tag2 + "00";
			mCenter.cWrite(device, "SetZoneAttr", ByteUtils.HexString2Bytes(cmd2));
			break;
		case R.id.ivBack:
			finish();
			break;
		}
	}

	/**
	 * Turns a zero-based zone index into two decimal digits: 0 gives 01, 8 gives 09, 9 gives 10
	 * and 98 gives 99.
	 */
	private String getW17Cmd(int zoneW17) {
		if (zoneW17 < 9) {
			return "0" + (zoneW17 + 1);
		} else {
			return String.valueOf(zoneW17 + 1);
		}
	}

	@Override
	public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		if (dataMap.isEmpty()) {
			return;
		}
		// Ignores reports whose did differs from this device's did, comparing without regard to
		// case.
		if (!this.device.getDid().equalsIgnoreCase(device.getDid())) {
			return;
		}
		// statuMap is replaced rather than merged, so RECEIVED decodes only the latest report.
		statuMap.clear();
		statuMap.putAll(dataMap);
		handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the queued retries and the timeout so that none of them fire after the activity is
		// gone.
		handler.removeCallbacksAndMessages(null);
		DialogUtils.dismissDialog(pickerDialog, pDialog);
	}
}
