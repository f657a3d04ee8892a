/*
 * Shows one list row per remote slot of a connected Gizwits device and lets the user learn,
 * delete, add by QR code or mute each slot. On resume it shows a progress dialog and polls the
 * device status through the handler. didReceiveData copies reports for this device into statuMap
 * and posts UPDATE_UI, which decodes the SensorStatus and RemoteAttr bytes into remoteList and
 * refreshes RemoteAdapter. Row actions write the EditSensors, AddQR or RemoteAttr datapoints
 * through mCenter and set isMeStudy, so that a later report with a non-zero AddError opens a
 * StudyErrorDialog.
 */
package com.selbenix.moudle.w1.activity.control;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.w1.activity.bean.TelecontrollerBean;
import com.selbenix.moudle.w1.activity.dailog.StudyErrorDialog;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.NetworkUtils;
import com.utils.ToastUtils;
import com.xtremeprog.xpgconnect.XPGWifiBinary;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import zxing.activity.CaptureActivity;

public class RemoteActivity extends BaseActivity implements OnClickListener {
    /**
     * Rebuilt from scratch on every status report; a row's position is also the slot index used in
     * the commands the row sends.
     */
    private ArrayList<TelecontrollerBean> remoteList = new ArrayList<TelecontrollerBean>();
    private RemoteAdapter remoteAdapter;
    private GizWifiDevice mXpgWifiDevice;
    private ProgressDialog pDialog;
    /**
     * Bit string from the first RemoteAttr byte, reversed so that char i is slot i's sound flag;
     * switchSound edits a copy of it and never this field.
     */
    private String remoteattr2;
    /**
     * Slot picked for the QR scan, kept here because onActivityResult only receives request code
     * 100 and not the row.
     */
    private int index;
    private StudyErrorDialog errorDialog = null;
    /**
     * Set after this screen sends a learn, delete or QR command, so that an AddError report opens
     * a dialog only in answer to the user's own request.
     */
    private boolean isMeStudy = false;

    private enum Handler_key {
        UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT
    }

    /**
     * Created on the activity's thread without an explicit Looper, so all parsing and UI work
     * below runs there; msg.what must be a Handler_key ordinal, because any other value makes
     * values()[...] throw.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case GET_STATUE_TIMEOUT:
                    DialogUtils.dismissDialog(pDialog);
                    ToastUtils.showShort(RemoteActivity.this, R.string.no_data_response);
                    break;
                case GET_STATUE:
                    // Only requests a status report; the reply arrives later through
                    // didReceiveData as UPDATE_UI.
                    if (mXpgWifiDevice != null)
                        mCenter.cGetStatus(mXpgWifiDevice);
                    break;
                case UPDATE_UI:
                    DialogUtils.dismissDialog(pDialog);
                    if (statuMap != null && statuMap.size() > 0) {
                        // The first non-empty report cancels the remaining polls and the timeout,
                        // so the no-data toast never follows real data.
                        handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
                        handler.removeMessages(Handler_key.GET_STATUE.ordinal());
                        // Snapshot so that a decoding failure, such as a missing byte array or a
                        // RemoteAttr bit string shorter than the SensorStatus one, restores the
                        // previous rows and sound bits instead of leaving an empty list.
                        ArrayList<TelecontrollerBean> previousList = new ArrayList<TelecontrollerBean>(remoteList);
                        String previousAttr = remoteattr2;
                        try {
                            String[] sensorStatus = ByteUtils
                                    .Bytes2HexString((byte[]) statuMap.get("SensorStatus")).split(" ");
                            String[] remoteAttr = ByteUtils.Bytes2HexString((byte[]) statuMap.get("RemoteAttr"))
                                    .split(" ");
                            remoteList.clear();
                            setListBean(sensorStatus, remoteAttr);
                            remoteAdapter.notifyDataSetChanged();

                            // The concatenation turns a missing key into "null", which also counts
                            // as non-zero here.
                            String addError = "" + statuMap.get("AddError");
                            if (!"0".equals(addError) && isMeStudy) {
                                // At most one error dialog is open at a time, and clearing
                                // isMeStudy limits each request to at most one dialog.
                                if (errorDialog == null || !errorDialog.isShow()) {
                                    errorDialog = new StudyErrorDialog(RemoteActivity.this, mXpgWifiDevice, addError);
                                    errorDialog.showDialog();
                                    isMeStudy = false;
                                }
                            }
                        } catch (Exception e1) {
                            remoteList.clear();
                            remoteList.addAll(previousList);
                            remoteattr2 = previousAttr;
                            remoteAdapter.notifyDataSetChanged();
                            e1.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remore_w1);
        mXpgWifiDevice = getIntent().getParcelableExtra("GizWifiDevice");
        initViews();

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.loging));
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        ListView lv_remote = (ListView) findViewById(R.id.lv_remote);
        remoteAdapter = new RemoteAdapter();
        lv_remote.setAdapter(remoteAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Flips slot i's sound bit and writes the whole byte back. For example, with remoteattr2
     * "10000000" and slot 1 currently "0", the copy becomes "11000000" and is reversed to
     * "00000011" before b2h turns it into hex and then bytes.
     */
    private void switchSound(int i) {
        StringBuffer stringBuffer = new StringBuffer(remoteattr2);
        String status = "0";
        if (remoteList.get(i).getSound().equals("0"))
            status = "1";
        stringBuffer.replace(i, i + 1, status);
        String remoteAttr = XPGWifiBinary.encode(ByteUtils.HexString2Bytes(ByteUtils.b2h(stringBuffer.reverse().toString())));
        mCenter.cWrite(mXpgWifiDevice, "RemoteAttr", remoteAttr);
    }

    private void deleteAllMethod(int i) {
        // Passes slot plus 201 as the EditSensors value, so slot 0 sends 201.
        studyMethod(i + 201);
    }

    private void deleteMethod(int i) {
        // Delete sends slot plus 129, so slot 3 sends 132, whereas the add button sends slot plus
        // 1 through studyMethod.
        studyMethod(i + 129);
    }

    /**
     * The model number goes through int2HaxString, then to bytes, then XPGWifiBinary.encode before
     * it is written as EditSensors.
     */
    private void studyMethod(int model) {
        String S1 = XPGWifiBinary
                .encode(ByteUtils.HexString2Bytes(ByteUtils.int2HaxString(model)));
        mCenter.cWrite(mXpgWifiDevice, "EditSensors", S1);
        isMeStudy = true;
    }

    private void codeMethod(int i) {
        // The scanner is started only with a network connection, and the slot is saved before
        // launching it.
        if (NetworkUtils.isNetworkConnected(this)) {
            this.index = i;
            Intent intent = new Intent(this, CaptureActivity.class);
            startActivityForResult(intent, 100);
        } else {
            Toast.makeText(this, R.string.please_connect_network, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");
                    // Only a 6-character scan that passes ByteUtils.isstring is sent. For slot 2
                    // with scan "A1B2C3", cmd is 3 and the payload is int2HaxString(3) followed by
                    // "A1B2C3".
                    if (result.length() == 6 && (ByteUtils.isstring(result))) {
                        int cmd = index + 1;
                        String temp = ByteUtils.int2HaxString(cmd) + result;
                        String s = XPGWifiBinary.encode(ByteUtils.HexString2Bytes(temp));
                        mCenter.cWrite(mXpgWifiDevice, "AddQR", s);
                        // The toast follows the write request immediately and does not wait for
                        // the device to confirm.
                        Toast.makeText(this,
                                getResources().getString(R.string.code_success), Toast.LENGTH_LONG)
                                .show();
                        isMeStudy = true;
                    } else
                        Toast.makeText(this,
                                getResources().getString(R.string.code_error), Toast.LENGTH_LONG)
                                .show();
                    break;
            }
        }
    }

    public void setListBean(String[] str, String[] remoteattr) {
        // Only the first hex byte of each datapoint is used; both bit strings are reversed so that
        // index i means slot i.
        String temp = ByteUtils.hexString2binaryString(remoteattr[0]);
        remoteattr2 = new StringBuffer(temp).reverse().toString();
        String s = ByteUtils.hexString2binaryString(String.valueOf(str[0]));
        StringBuffer stringBuffer = new StringBuffer(s);
        s = stringBuffer.reverse().toString();
        // The row count equals the length of the SensorStatus bit string; if remoteattr2 is
        // shorter, charAt throws and UPDATE_UI restores the snapshot.
        for (int i = 0; i < s.length(); i++) {
            TelecontrollerBean bean = new TelecontrollerBean();
            String status = String.valueOf(s.charAt(i));
            bean.setStudy(status);
            status = String.valueOf(remoteattr2.charAt(i));
            bean.setSound(status);
            remoteList.add(bean);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reinstalled on every resume so that device callbacks come to this activity while it is
        // in front.
        mXpgWifiDevice.setListener(deviceListener);
        DialogUtils.showDialog(this, pDialog);
        // Polls right away and again at 2 s, 4 s and 7 s; if no report cancels them first, the
        // timeout at 10 s hides the dialog and shows a no-data toast.
        handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 4000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 7000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog(pDialog);
        if (errorDialog != null)
            errorDialog.dismissDialog();
        // Drops pending polls and the timeout so that none fire after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    class ViewHolder {
        private TextView tv_remoteName1;
        private ToggleButton tb_sound1;
        private ImageView cb_add1;
        private ImageView cb_qr1;
    }

    class RemoteAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return remoteList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return remoteList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            // Final copies for the click listeners below; the listeners are reassigned on each
            // bind, so a recycled view always acts on its current row.
            final TelecontrollerBean bean = remoteList.get(position);
            final int i = position;
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                v = View.inflate(RemoteActivity.this, R.layout.item_remote_new, null);
                holder.cb_add1 = (ImageView) v.findViewById(R.id.cb_add1);
                holder.tv_remoteName1 = (TextView) v.findViewById(R.id.tv_remoteName1);
                holder.cb_qr1 = (ImageView) v.findViewById(R.id.cb_qr1);
                holder.tb_sound1 = (ToggleButton) v.findViewById(R.id.tb_sound1);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }

            String remoteName = String.format(getString(R.string.remote_format), i + 1);
            holder.tv_remoteName1.setText(remoteName);
            // A sound flag of "1" means the toggle is checked.
            holder.tb_sound1.setChecked(bean.getSound().equals("1"));
            holder.cb_add1.setImageResource(bean.getStudy().equals("1")
                    ? R.drawable.new_icon_delete_round
                    : R.drawable.new_icon_add_round);
            // A learned slot ("1") shows a delete icon and a disabled QR icon; an unlearned slot
            // shows add and an enabled QR icon.
            holder.cb_qr1.setEnabled(!bean.getStudy().equals("1"));
            holder.cb_qr1.setImageResource(bean.getStudy().equals("1")
                    ? R.drawable.new_icon_qrcode_disable
                    : R.drawable.new_icon_qrcode);

            holder.cb_add1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.getStudy().equals("1"))
                        deleteMethod(i);
                    else
                        studyMethod(i + 1);
                }
            });
            holder.cb_qr1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked again because setEnabled alone is not relied on to block the click.
                    if (!bean.getStudy().equals("1")) {
                        codeMethod(i);
                    }
                }
            });
            holder.tb_sound1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchSound(i);
                }
            });
            return v;
        }
    }

    @Override
    public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        if (!dataMap.isEmpty()) // 接收到普通数据点数据
        {
            // Only reports for this activity's device, matched by did ignoring case, replace the
            // shared statuMap; parsing is handed to the handler.
            if (device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid())) {
                statuMap.clear();
                statuMap.putAll(dataMap);
                handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
            }
        }
    }
}
