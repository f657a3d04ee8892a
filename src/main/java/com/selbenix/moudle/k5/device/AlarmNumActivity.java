/*
 * Shows and edits up to three alarm phone numbers stored on a Gizwits Wi-Fi device under the
 * datapoints AlarmNum1, AlarmNum2 and AlarmNum3. On resume it shows a progress dialog and sends
 * several status requests through a main-thread Handler. didReceiveData copies matching device
 * data into statuMap and posts RECEIVE_DATA, which parses each slot's hex string with
 * decodeAlarmNum into the row labels and the cached alarmNumN strings. Tapping a row opens an edit
 * dialog prefilled from that cache and writes the result back with cWrite. Long-pressing a filled
 * row writes a fixed clearing value after confirmation.
 */
package com.selbenix.moudle.k5.device;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.DidDialog;
import com.utils.ToastUtils;

import java.util.concurrent.ConcurrentHashMap;

public class AlarmNumActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
    private Activity context;
    private Dialog alarmNumDialog;
    private GizWifiDevice device;
    private ProgressDialog pDialog;
    private TextView tv_num1, tv_num2, tv_num3, tv_opt1, tv_opt2, tv_opt3;
    private RelativeLayout rl_num1, rl_num2, rl_num3, rl_no1, rl_no2, rl_no3;// 电话号码1,2,3
    // 格式：号码+","+属性
    private String alarmNum1 = ",03", alarmNum2 = ",03", alarmNum3 = ",03";
    /**
     * True when the product name is exactly W20 or W21. It picks the W20 edit dialog variant,
     * switches the alarmNumN defaults from ",03" to ",07" and makes decodeAlarmNum read one extra
     * option bit.
     */
    private boolean isW20;

    /**
     * Each constant's ordinal is used as the Message.what code, so reordering the constants
     * changes which message triggers which branch.
     */
    private enum Handler_key {
        GET_STATUS, RECEIVE_DATA, TIMEOUT
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The what value indexes values() directly, so any code other than 0, 1 or 2 throws
            // ArrayIndexOutOfBoundsException.
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case GET_STATUS:// 发送获取状态命令
                    if (device != null) {
                        mCenter.cGetStatus(device);
                    }
                    break;
                case RECEIVE_DATA:
                    DialogUtils.dismissDialog(pDialog);
                    // An empty map leaves the pending TIMEOUT in place, so the toast still appears
                    // at ten seconds if no real data arrives.
                    if (statuMap != null && statuMap.size() > 0) {
                        // The first non-empty data cancels the rest of the GET_STATUS retries and
                        // the TIMEOUT scheduled in onResume, so later replies still refresh the
                        // rows but never raise the timeout toast.
                        handler.removeMessages(Handler_key.TIMEOUT.ordinal());
                        handler.removeMessages(Handler_key.GET_STATUS.ordinal());
                        try {
                            // Each slot has its own try. A parse failure in one slot does not
                            // stop the others from being decoded.
                            decodeAlarmNum(CmdCenter.decodeArray2String((byte[]) statuMap.get("AlarmNum1")).trim(), 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            decodeAlarmNum(CmdCenter.decodeArray2String((byte[]) statuMap.get("AlarmNum2")).trim(), 2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            decodeAlarmNum(CmdCenter.decodeArray2String((byte[]) statuMap.get("AlarmNum3")).trim(), 3);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Reached only if no non-empty RECEIVE_DATA removed this message within ten
                // seconds of onResume.
                case TIMEOUT:
                    DialogUtils.dismissDialog(pDialog);
                    ToastUtils.showShort(AlarmNumActivity.this, R.string.no_data_response);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarmnum_list_k5);
        context = this;
        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // The device comes from the launching Intent under "currentDevice" and is used for every
        // status request and write in this screen.
        device = (GizWifiDevice) intent.getParcelableExtra("currentDevice");
        // Registers this activity's listener so device data reaches didReceiveData.
        device.setListener(deviceListener);

        isW20 = (device.getProductName().equals("W20") || device.getProductName().equals("W21"));
        if (isW20) {
            alarmNum1 = ",07";
            alarmNum2 = ",07";
            alarmNum3 = ",07";
        }
        rl_num1 = (RelativeLayout) findViewById(R.id.rl_num1);
        rl_no1 = (RelativeLayout) findViewById(R.id.rl_no1);
        rl_num1.setOnClickListener(this);
        rl_no1.setOnClickListener(this);
        tv_num1 = (TextView) findViewById(R.id.tv_num1);
        tv_opt1 = (TextView) findViewById(R.id.tv_opt1);

        rl_num2 = (RelativeLayout) findViewById(R.id.rl_num2);
        rl_no2 = (RelativeLayout) findViewById(R.id.rl_no2);
        rl_num2.setOnClickListener(this);
        rl_no2.setOnClickListener(this);
        tv_num2 = (TextView) findViewById(R.id.tv_num2);
        tv_opt2 = (TextView) findViewById(R.id.tv_opt2);

        rl_num3 = (RelativeLayout) findViewById(R.id.rl_num3);
        rl_no3 = (RelativeLayout) findViewById(R.id.rl_no3);
        rl_num3.setOnClickListener(this);
        rl_no3.setOnClickListener(this);
        tv_num3 = (TextView) findViewById(R.id.tv_num3);
        tv_opt3 = (TextView) findViewById(R.id.tv_opt3);

        // Long clicks are set only on the filled rows, never on the rl_noN placeholders, so an
        // empty slot cannot be cleared.
        rl_num1.setOnLongClickListener(this);
        rl_num2.setOnLongClickListener(this);
        rl_num3.setOnLongClickListener(this);
        // One ProgressDialog is reused for each resume. It is dismissed by RECEIVE_DATA, TIMEOUT
        // or onDestroy.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loging));
    }

    @Override
    public void onResume() {
        super.onResume();
        pDialog.show();
        // Requests status at 0, 2, 3 and 7 seconds, then times out at 10 seconds. Each resume
        // queues a new set, which adds to any set still pending.
        handler.sendEmptyMessage(Handler_key.GET_STATUS.ordinal());
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 2 * 1000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 3 * 1000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 7 * 1000);
        handler.sendEmptyMessageDelayed(Handler_key.TIMEOUT.ordinal(), 10 * 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog(pDialog, alarmNumDialog);
        // Clears every queued GET_STATUS and TIMEOUT message so none runs against the destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        // Ignores empty maps and data from any device whose did differs from the one this screen
        // was opened for (compared case-insensitively).
        if (!dataMap.isEmpty() && this.device.getDid().equalsIgnoreCase(device.getDid())) {
            statuMap.clear();
            statuMap.putAll(dataMap);
            // Parsing and view updates are handed to the Handler instead of running in this
            // callback.
            handler.sendEmptyMessage(Handler_key.RECEIVE_DATA.ordinal());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The filled row and the empty placeholder of the same slot open the same editor. The
            // slot's cached alarmNumN string seeds the dialog.
            case R.id.rl_num1:// 编辑号码1
            case R.id.rl_no1:// 编辑号码1
                if (isW20) {
                    alarmNumDialog = DialogUtils.getEdittextCheckBoxDialog4(context, getString(R.string.phone1),
                            alarmNum1, new DidDialog() {

                                @Override
                                public void didConfirm(String tel, DialogInterface dialog) {
                                    // The string returned by the dialog is converted from hex to
                                    // bytes and written as the whole AlarmNum1 value.
                                    mCenter.cWrite(device, "AlarmNum1", ByteUtils.HexString2Bytes(tel));
                                }
                            });
                } else {
                    alarmNumDialog = DialogUtils.getEdittextCheckBoxDialog(context, getString(R.string.phone1),
                            alarmNum1, new DidDialog() {

                                @Override
                                public void didConfirm(String tel, DialogInterface dialog) {
                                    mCenter.cWrite(device, "AlarmNum1", ByteUtils.HexString2Bytes(tel));
                                }
                            });
                }

                // The new dialog is kept in alarmNumDialog so onDestroy can dismiss it. Only the
                // most recently created dialog is tracked.
                alarmNumDialog.show();
                break;
            case R.id.rl_num2:// 编辑号码2
            case R.id.rl_no2:// 编辑号码2
                if (isW20) {
                    alarmNumDialog = DialogUtils.getEdittextCheckBoxDialog4(context, getString(R.string.phone2),
                            alarmNum2, new DidDialog() {

                                @Override
                                public void didConfirm(String tel, DialogInterface dialog) {
                                    mCenter.cWrite(device, "AlarmNum2", ByteUtils.HexString2Bytes(tel));

                                }
                            });
                } else {
                    alarmNumDialog = DialogUtils.getEdittextCheckBoxDialog(context, getString(R.string.phone2),
                            alarmNum2, new DidDialog() {

                                @Override
                                public void didConfirm(String tel, DialogInterface dialog) {
                                    mCenter.cWrite(device, "AlarmNum2", ByteUtils.HexString2Bytes(tel));
                                }
                            });
                }

                alarmNumDialog.show();
                break;
            case R.id.rl_no3:// 编辑号码3
            case R.id.rl_num3:// 编辑号码3
                if (isW20) {
                    alarmNumDialog = DialogUtils.getEdittextCheckBoxDialog4(context, getString(R.string.phone3),
                            alarmNum3, new DidDialog() {

                                @Override
                                public void didConfirm(String tel, DialogInterface dialog) {
                                    mCenter.cWrite(device, "AlarmNum3", ByteUtils.HexString2Bytes(tel));
                                }
                            });
                } else {
                    alarmNumDialog = DialogUtils.getEdittextCheckBoxDialog(context, getString(R.string.phone3),
                            alarmNum3, new DidDialog() {

                                @Override
                                public void didConfirm(String tel, DialogInterface dialog) {
                                    mCenter.cWrite(device, "AlarmNum3", ByteUtils.HexString2Bytes(tel));
                                }
                            });
                }

                alarmNumDialog.show();
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.rl_num1:
                // Asks for confirmation and then overwrites AlarmNum1 with a fixed hex value. The
                // row only changes after the next status reply is decoded.
                alarmNumDialog = DialogUtils.getNormalDialog(context, null, getString(R.string.confirm_delete),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mCenter.cWrite(device, "AlarmNum1",
                                        ByteUtils.HexString2Bytes("000000000000000000000000000000000003"));
                            }
                        });
                alarmNumDialog.show();
                break;
            case R.id.rl_num2:
                alarmNumDialog = DialogUtils.getNormalDialog(context, null, getString(R.string.confirm_delete),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mCenter.cWrite(device, "AlarmNum2",
                                        ByteUtils.HexString2Bytes("000000000000000000000000000000000003"));
                            }
                        });
                alarmNumDialog.show();
                break;
            case R.id.rl_num3:
                alarmNumDialog = DialogUtils.getNormalDialog(context, null, getString(R.string.confirm_delete),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mCenter.cWrite(device, "AlarmNum3",
                                        ByteUtils.HexString2Bytes("000000000000000000000000000000000003"));
                            }
                        });
                alarmNumDialog.show();
                break;
        }
        // Returning true consumes the long press, so onClick does not also open the editor
        // afterwards.
        return true;
    }

    private void decodeAlarmNum(String alarmnum, int nub) {
        // The first two hex characters give the phone length, e.g. "0B" gives len 11. A non-hex
        // prefix throws NumberFormatException, which the RECEIVE_DATA try block catches.
        int len = Integer.parseInt(alarmnum.substring(0, 2), 16);
        // Visibility is switched before the rest is parsed, so a slot whose later parsing fails
        // still shows the filled or empty row chosen here.
        if (len != 0) {
            if (nub == 1) {
                rl_no1.setVisibility(View.GONE);
                rl_num1.setVisibility(View.VISIBLE);
            } else if (nub == 2) {
                rl_no2.setVisibility(View.GONE);
                rl_num2.setVisibility(View.VISIBLE);
            } else if (nub == 3) {
                rl_no3.setVisibility(View.GONE);
                rl_num3.setVisibility(View.VISIBLE);
            }
        } else {
            if (nub == 1) {
                rl_no1.setVisibility(View.VISIBLE);
                rl_num1.setVisibility(View.GONE);
            } else if (nub == 2) {
                rl_no2.setVisibility(View.VISIBLE);
                rl_num2.setVisibility(View.GONE);
            } else if (nub == 3) {
                rl_no3.setVisibility(View.VISIBLE);
                rl_num3.setVisibility(View.GONE);
            }
        }

        // Takes len characters after the length prefix. With len 11 this is characters 2 to 12.
        // Each A becomes * and each B becomes +. When len is 0 the phone is empty.
        String phone = alarmnum.substring(2, len + 2).replace("A", "*").replace("B", "+");
        // The option byte is read at the fixed characters 34 and 35 whatever len is, so the string
        // must be at least 36 characters long. Otherwise substring throws and the caller's catch
        // skips this slot.
        String opt = alarmnum.substring(34, 36);
        String binaryOpt = ByteUtils.h2b(opt);

        StringBuilder sb = new StringBuilder();
        // Flags are read by character index in the binary string from h2b, highest index first.
        // charAt(7) requires at least eight characters.
        if (binaryOpt.charAt(7) == '1') {
            sb.append(getString(R.string.alarmnum_tel)).append(", ");
        }
        if (binaryOpt.charAt(6) == '1') {
            sb.append(getString(R.string.alarmnum_sms)).append(", ");
        }
        // For W20/W21 index 5 means RFID and index 4 means CID. Other products read CID from index
        // 5 and ignore index 4.
        if (isW20) {
            if (binaryOpt.charAt(5) == '1') {
                sb.append(getString(R.string.alarmnum_rfid)).append(", ");
            }
            if (binaryOpt.charAt(4) == '1') {
                sb.append(getString(R.string.alarmnum_cid)).append(", ");
            }
        } else {
            if (binaryOpt.charAt(5) == '1') {
                sb.append(getString(R.string.alarmnum_cid)).append(", ");
            }
        }
        // Each label was appended with ", ", so the last separator is trimmed. Two labels give "X,
        // Y, " and then "X, Y". No flags leaves the text empty.
        if (sb.length() >= 2 && sb.charAt(sb.length() - 2) == ',') {
            sb.delete(sb.length() - 2, sb.length());
        }
        // The cache keeps the phone as displayed (with * and +) plus the raw option hex. It is
        // passed to the next edit dialog for this slot.
        if (nub == 1) {
            tv_num1.setText(phone);
            tv_opt1.setText(sb.toString());
            alarmNum1 = phone + "," + opt;
        } else if (nub == 2) {
            tv_num2.setText(phone);
            tv_opt2.setText(sb.toString());
            alarmNum2 = phone + "," + opt;
        } else if (nub == 3) {
            tv_num3.setText(phone);
            tv_opt3.setText(sb.toString());
            alarmNum3 = phone + "," + opt;
        }
    }

}
