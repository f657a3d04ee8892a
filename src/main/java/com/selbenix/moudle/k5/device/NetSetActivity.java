/*
 * Shows and edits a device's GSM/GPRS network settings: signal level, server connection state,
 * GPRS switch, user code, host IP, port and CID. On start it asks the device for its status,
 * re-asks after 2, 4 and 7 seconds, and gives up at 10 seconds; the first data that arrives
 * cancels the pending retries and fills the views. Data comes in through didReceiveData, is copied
 * into statuMap and handed to the handler, so all view updates run on the handler's thread. Each
 * setting row opens an input dialog whose confirmed value is checked, encoded and written back to
 * the device with mCenter.cWrite.
 */
package com.selbenix.moudle.k5.device;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.DidDialog;
import com.utils.StringUtils;
import com.utils.ToastUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 网络设置界面
 */
public class NetSetActivity extends BaseActivity implements OnClickListener {
	private TextView tv_host_port;
	private TextView tv_host_cid;
	private ToggleButton tb_gprs_switch;
	private TextView tv_host_ip;
	private TextView tv_gprs_user;
	private ImageView iv_gsm_status;
	private TextView tv_gprs_status;
	private GizWifiDevice mXpgWifiDevice;
	private ProgressDialog pDialog;
	private Dialog cidDialog;
	private Dialog userDialog;
	private Dialog portDialog;
	private Dialog ipDialog;
	/**
	 * Holds the host IP as text; it is rebuilt from each status reply and used as the starting
	 * text of the IP dialog, so the default is only shown before the first reply.
	 */
	private StringBuilder ip = new StringBuilder("192.168.1.1");

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			// Message codes are enum ordinals, so reordering Handler_key changes which case each
			// queued message reaches.
			Handler_key key = Handler_key.values()[msg.what];

			switch (key) {
				case RECEIVED:
					DialogUtils.dismissDialog(pDialog);
					try {
						// Cancels the remaining retries and the 10-second failure message so a
						// late timeout cannot show "no data" after the views are filled.
						handler.removeMessages(Handler_key.GET_STATU.ordinal());
						handler.removeMessages(Handler_key.GET_STATU_FAILED.ordinal());

						byte[] bytes = (byte[]) statuMap.get("GSMStatus");
						String str = CmdCenter.decodeArray2String(bytes);
						str = str.trim();
						int gsmLevel = Integer.parseInt(str);
						iv_gsm_status.setImageResource(R.drawable.sim_signal);
						// The decoded decimal text becomes the drawable's level, which picks the
						// signal-strength image.
						iv_gsm_status.setImageLevel(gsmLevel);

						bytes = (byte[]) statuMap.get("GPRSStatus");
						str = CmdCenter.decodeArray2String(bytes);
						str = str.trim();
						int gprsStatus = Integer.parseInt(str);
						if (gprsStatus == 0) {
							//未连接服务器
							tv_gprs_status.setText(getString(R.string.gprs_status1));
						} else {
							//已连接服务器
							tv_gprs_status.setText(getString(R.string.gprs_status2));
						}

						// Any missing key, wrong type or unparsable number in this block throws
						// and ends in the catch, leaving later views unchanged.
						boolean gprsSwitch = (boolean) statuMap.get("GPRSSwitch");
						tb_gprs_switch.setChecked(gprsSwitch);

						bytes = (byte[]) statuMap.get("GPRSUser");
						str = CmdCenter.decodeArray2String(bytes);
						str = str.trim();
						tv_gprs_user.setText(str);

						bytes = (byte[]) statuMap.get("IP");
						// Cleared first so values from an earlier reply are not appended to.
						ip.delete(0, ip.length());
						for (int i = 0; i < bytes.length; i++) {
							// The IP field is read as characters up to the first zero byte,
							// matching the zero-padded buffer written in the IP dialog.
							if (bytes[i] == (byte) 0) {
								break;
							}
							ip.append((char) bytes[i]);
						}
						tv_host_ip.setText(ip.toString());

						bytes = (byte[]) statuMap.get("Port");
						str = CmdCenter.decodeArray2String(bytes);
						str = str.trim();
						// The port is stored as hex text, so "1F90" is shown as 8080.
						int i = Integer.parseInt(str, 16);
						tv_host_port.setText(i + "");

						bytes = (byte[]) statuMap.get("CIDNo");
						str = CmdCenter.decodeArray2String(bytes);
						str = str.trim();
						tv_host_cid.setText(str);
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtils.showShort(NetSetActivity.this, R.string.no_data_response);
					}
					break;
				case GET_STATU:
					if (mXpgWifiDevice != null) {
						mCenter.cGetStatus(mXpgWifiDevice);
					}
					break;
				case GET_STATU_FAILED:
					// Reached only if no reply cancelled it within 10 seconds; it falls through to
					// default, which does nothing.
					DialogUtils.dismissDialog(pDialog);
					ToastUtils.showShort(NetSetActivity.this, R.string.no_data_response);
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_net_set);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_gsm_status = (ImageView) findViewById(R.id.iv_gsm_status);
		tv_gprs_status = (TextView) findViewById(R.id.tv_gprs_status);
		tb_gprs_switch = (ToggleButton) findViewById(R.id.tb_gprs_switch);
		RelativeLayout rl_gprs_user = (RelativeLayout) findViewById(R.id.rl_gprs_user);
		tv_gprs_user = (TextView) findViewById(R.id.tv_gprs_user);
		RelativeLayout rl_host_ip = (RelativeLayout) findViewById(R.id.rl_host_ip);
		tv_host_ip = (TextView) findViewById(R.id.tv_host_ip);
		RelativeLayout rl_host_port = (RelativeLayout) findViewById(R.id.rl_host_port);
		tv_host_port = (TextView) findViewById(R.id.tv_host_port);
		RelativeLayout rl_host_cid = (RelativeLayout) findViewById(R.id.rl_host_cid);
		tv_host_cid = (TextView) findViewById(R.id.tv_host_cid);

		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loging));
		Intent intent = getIntent();
		if (intent != null) {
			mXpgWifiDevice = intent.getParcelableExtra("currentDevice");
		}

		// Without a device no click listeners are attached and no status is requested, leaving the
		// screen static.
		if (mXpgWifiDevice == null) {
			return;
		}

		tb_gprs_switch.setOnClickListener(this);
		rl_gprs_user.setOnClickListener(this);
		rl_host_ip.setOnClickListener(this);
		rl_host_port.setOnClickListener(this);
		rl_host_cid.setOnClickListener(this);
		initParam();
	}

	private void initParam() {
		if (mXpgWifiDevice == null) {
			Toast.makeText(
					NetSetActivity.this,
					getResources().getString(R.string.xpgDevice_is_null),
					Toast.LENGTH_SHORT).show();
			return;
		}
		mXpgWifiDevice.setListener(deviceListener);

		mCenter.cGetStatus(mXpgWifiDevice);
		// Retries at 2, 4 and 7 seconds in case a request goes unanswered; the failure message at
		// 10 seconds runs only if no reply removes it.
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 2 * 1000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 4 * 1000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 7 * 1000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU_FAILED.ordinal(), 10 * 1000);
		pDialog.show();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.dismissDialog(pDialog, userDialog, ipDialog, portDialog, cidDialog);
		// Drops every queued retry and timeout so none runs against views of a destroyed activity.
		handler.removeCallbacksAndMessages(null);
	}


	@Override
	public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		if (dataMap.isEmpty())
			return;
		// Replies from other devices that share the listener are ignored.
		if (device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid())) {
			// Replaced rather than merged, so the handler sees only the keys of the latest reply.
			statuMap.clear();
			statuMap.putAll(dataMap);
			handler.sendEmptyMessage(Handler_key.RECEIVED.ordinal());
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.tb_gprs_switch:
				// Sends the state the toggle has after the click.
				mCenter.cWrite(mXpgWifiDevice, "GPRSSwitch", tb_gprs_switch.isChecked());
				break;
			case R.id.rl_gprs_user:
				userDialog = DialogUtils.getEditNumberDialog(this, getString(R.string.gprs_user), "000000 - 999999", null, new DidDialog() {
					@Override
					public void didConfirm(String txt, DialogInterface dialog) {
						// Only exactly six characters are sent; other lengths show a message and
						// leave the dialog's input unsent.
						if (txt.length() != 6) {
							Toast.makeText(NetSetActivity.this, getString(R.string.password_length_must_be_6), Toast.LENGTH_SHORT).show();
							return;
						}
						mCenter.cWrite(mXpgWifiDevice, "GPRSUser", ByteUtils.HexString2Bytes(txt));
					}
				}, 6);
				userDialog.show();
				break;
			case R.id.rl_host_ip:
				ipDialog = DialogUtils.getIPStringDialog(this, ip.toString(), new DidDialog() {

					@Override
					public void didConfirm(String txt, DialogInterface dialog) {
						if (!StringUtils.isIpv4(txt)) {
							Toast.makeText(NetSetActivity.this, getString(R.string.ip_format_error), Toast.LENGTH_SHORT).show();
							return;
						}
						byte[] byteIp = new byte[20];
						byte[] b = txt.getBytes();
						System.arraycopy(b, 0, byteIp, 0, b.length);
						mCenter.cWrite(mXpgWifiDevice, "IP", byteIp);
					}
				});
				ipDialog.show();
				break;
			case R.id.rl_host_port:
				portDialog = DialogUtils.getEditNumberDialog(this, getString(R.string.host_port), "1 - 65535", null, new DidDialog() {

					@Override
					public void didConfirm(String txt, DialogInterface dialog) {
						int port;
						try {
							port = Integer.parseInt(txt);
						} catch (NumberFormatException e) {
							ToastUtils.showShort(NetSetActivity.this, getString(R.string.port_format_error));
							return;
						}
						// Parsed as decimal and limited to 1 through 65535.
						if (port > 65535 || port < 1) {
							ToastUtils.showShort(NetSetActivity.this, getString(R.string.port_format_error));
							return;
						}
						// Encoded as hex text padded on the left to four digits, e.g. 80 gives
						// "50" then "0050", and 65535 gives "ffff", the form the status reader
						// parses back with radix 16.
						String strPort = Integer.toHexString(port);
						if (strPort.length() < 4) {
							for (int i = strPort.length(); i < 4; i++) {
								strPort = 0 + strPort;
							}
						}
						mCenter.cWrite(mXpgWifiDevice, "Port", ByteUtils.HexString2Bytes(strPort));
					}
				}, 5);
				portDialog.show();
				break;
			case R.id.rl_host_cid:
				cidDialog = DialogUtils.getEditNumberDialog(this, getString(R.string.host_cid), "0000 - 9999", null, new DidDialog() {

					@Override
					public void didConfirm(String txt, DialogInterface dialog) {
						// The CID must be exactly four characters before it is written.
						if (txt.length() != 4) {
							Toast.makeText(NetSetActivity.this, getString(R.string.string_length_must_be_4), Toast.LENGTH_SHORT).show();
							return;
						}
						mCenter.cWrite(mXpgWifiDevice, "CIDNo", ByteUtils.HexString2Bytes(txt));
					}
				}, 4);
				cidDialog.show();
				break;
		}
	}

	/**
	 * Message codes for the handler; each constant's ordinal is used as msg.what.
	 */
	private enum Handler_key {
		GET_STATU,
		GET_STATU_FAILED,
		RECEIVED
	}

}
