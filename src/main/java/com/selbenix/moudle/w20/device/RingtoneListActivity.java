/*
 * Shows a list of ringtone names for one device setting, plays a local preview of the tapped entry
 * and writes the new choice to a device data point. The intent supplies the current value as a hex
 * string. An index of -1 means the whole value is one hex number with seven choices; any other
 * index names the single hex digit this screen edits, with ten choices. A tap on a new row plays a
 * preview, writes the value and sets isCheck. The next status report goes to the handler, which
 * toasts success or failure by comparing the reported value with ringtonePos, then moves the check
 * mark to what the device reports.
 */
package com.selbenix.moudle.w20.device;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.MyApplication;
import com.selbenix.activity.BaseActivity;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.ToastUtils;

import java.util.concurrent.ConcurrentHashMap;

public class RingtoneListActivity extends BaseActivity implements View.OnClickListener {

    private RingtoneAdapter mAdapter;
    /**
     * Row labels for the list; the array holds seven entries when index is -1 and ten otherwise.
     */
    private String[] ringtones;
    private String data, dataPoint;
    /**
     * When index is -1 the whole value is parsed; otherwise index is the character offset of the
     * one hex digit shown. ringtonePos is the selected row and also the value a status report is
     * checked against.
     */
    private int index, ringtonePos;
    private enum handler_key {
        RECEIVED, GET_STATUE, GET_STATUE_TIMEOUT
    }

    /**
     * Records whether the selected row's preview is sounding, so a second tap on that row stops
     * it.
     */
    private boolean isPlaying;
    /**
     * Set after each write so that only the next status report raises the success or failure
     * toast.
     */
    private boolean isCheck;
    private GizWifiDevice device;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is used as an enum ordinal, so every message must be sent with a
            // handler_key ordinal.
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case RECEIVED:
                    if (statuMap != null && statuMap.size() > 0) {
                        try {
                            // A status report has arrived, so any queued poll or timeout message
                            // is no longer needed.
                            handler.removeMessages(handler_key.GET_STATUE.ordinal());
                            handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
                            String set = ByteUtils.Bytes2HexString((byte[]) statuMap.get(dataPoint)).trim();
                            int pos;
                            if (index == -1) {
                                // The whole value is one number, e.g. "05" gives 5.
                                pos = Integer.parseInt(set, 16);
                            } else {
                                // Only one hex digit is read, e.g. set "37" with index 1 gives 7.
                                pos = Integer.parseInt(set.substring(index, index + 1), 16);
                            }
                            // This runs before ringtonePos is overwritten below. The click already
                            // set ringtonePos to the tapped row, so a match means the device took
                            // the new value.
                            if (isCheck) {
                                isCheck = false;
                                if (pos == ringtonePos) {
                                    ToastUtils.showShort(RingtoneListActivity.this, getString(R.string.modify_success));
                                } else {
                                    ToastUtils.showShort(RingtoneListActivity.this, getString(R.string.modify_failed));
                                }
                            }
                            ringtonePos = pos;
                            mAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case GET_STATUE:
                    if (device != null) {
                        mCenter.cGetStatus(device);
                    }
                    break;
                case GET_STATUE_TIMEOUT:
                    ToastUtils.showShort(RingtoneListActivity.this, R.string.no_data_response);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtonelist_w20);
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        device = intent.getParcelableExtra("currentDevice");
        dataPoint = intent.getStringExtra("dataPoint");
        data = intent.getStringExtra("data");
        // With no extra the default is 0, which edits the first hex digit.
        index = intent.getIntExtra("position", 0);
        if (index == -1) {
            // e.g. data "03" selects row 3.
            ringtonePos = Integer.parseInt(data, 16);
            ringtones = new String[]{
                    getString(R.string.alarm_ringtone0_w20),
                    getString(R.string.alarm_ringtone1_w20),
                    getString(R.string.alarm_ringtone2_w20),
                    getString(R.string.alarm_ringtone3_w20),
                    getString(R.string.alarm_ringtone4_w20),
                    getString(R.string.alarm_ringtone5_w20),
                    getString(R.string.alarm_ringtone6_w20)};
        } else {
            // e.g. data "25" with index 0 selects row 2.
            ringtonePos = Integer.parseInt(data.substring(index, index + 1), 16);
            ringtones = new String[]{
                    getString(R.string.alarm_ringtone0_w20),
                    getString(R.string.alarm_ringtone1_w20),
                    getString(R.string.alarm_ringtone2_w20),
                    getString(R.string.alarm_ringtone3_w20),
                    getString(R.string.alarm_ringtone4_w20),
                    getString(R.string.alarm_ringtone5_w20),
                    getString(R.string.alarm_ringtone6_w20),
                    getString(R.string.alarm_ringtone7_w20),
                    getString(R.string.alarm_ringtone8_w20),
                    getString(R.string.alarm_ringtone9_w20)};
        }
        // Subscribing and registering the listener routes the device's reports into
        // didReceiveData.
        device.setSubscribe(true);
        device.setListener(deviceListener);
        initView();
    }

    private void initView() {
        ListView lv_tingtone = (ListView) findViewById(R.id.lv_tingtone);
        mAdapter = new RingtoneAdapter();
        lv_tingtone.setAdapter(mAdapter);
        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        lv_tingtone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the row that is already selected only toggles its preview and writes
                // nothing.
                if (ringtonePos == position) {
                    if (isPlaying) {
                        // Row 0 plays the system notification sound; every other row plays through
                        // the push sound service.
                        if (position == 0) {
                            pauseDefaultSound();
                        } else {
                            MyApplication.sMyD3PushSoundService.pausePlayCustomSound();
                        }
                        isPlaying = false;
                    } else {
                        if (position == 0) {
                            playDefaultSound();
                        } else {
                            MyApplication.sMyD3PushSoundService.playCustomSound(getRingtonePos(index, position), 5);
                        }
                        isPlaying = true;
                    }
                } else {
                    // The other player is stopped first so that two previews never overlap.
                    if (position == 0) {
                        MyApplication.sMyD3PushSoundService.pausePlayCustomSound();
                        playDefaultSound();
                    } else {
                        pauseDefaultSound();
                        MyApplication.sMyD3PushSoundService.playCustomSound(getRingtonePos(index, position), 5);
                    }
                    // Builds the two-hex-digit value to write. With index -1 and row 4 it gives
                    // "04". With data "25" and row 3 it gives "35" for index 0 and "23" for index
                    // 1. The untouched digit comes from data as received in the intent.
                    String data;
                    if (index == -1) {
                        data = 0 + Integer.toHexString(position);
                    } else if (index == 0) {
                        data = Integer.toHexString(position) + RingtoneListActivity.this.data.charAt(1);
                    } else {
                        data = RingtoneListActivity.this.data.charAt(0) + Integer.toHexString(position);
                    }
                    mCenter.cWrite(device, dataPoint, ByteUtils.HexString2Bytes(data));
                    isPlaying = true;
                    isCheck = true;
                    // The selection moves at once; the handler moves it back if the next report
                    // shows another value.
                    ringtonePos = position;
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both players are stopped so that no preview keeps sounding after the screen closes.
        pauseDefaultSound();
        MyApplication.sMyD3PushSoundService.pausePlayCustomSound();
    }

    @Override
    public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        // The superclass gets this activity's own device, not the one passed in.
        super.didReceiveData(this.device, dataMap);
        // Empty reports are ignored, and so are reports from other devices, matched by did without
        // regard to case.
        if (!dataMap.isEmpty() && this.device.getDid().equalsIgnoreCase(device.getDid())) {
            // The report is copied into statuMap before the message is posted, and the handler
            // reads it from there.
            statuMap.clear();
            statuMap.putAll(dataMap);
            handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
        }
    }

    private class RingtoneAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ringtones.length;
        }

        @Override
        public Object getItem(int position) {
            return ringtones[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            if (convertView == null) {
                convertView = View.inflate(RingtoneListActivity.this, R.layout.item_ringtone, null);
                mHolder = new ViewHolder();
                mHolder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
                mHolder.tv_ringtone = (TextView) convertView.findViewById(R.id.tv_ringtone);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            mHolder.tv_ringtone.setText(ringtones[position]);
            // Only the row equal to ringtonePos shows the check mark.
            if (ringtonePos == position) {
                mHolder.iv_select.setVisibility(View.VISIBLE);
            } else {
                mHolder.iv_select.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    private class ViewHolder {
        private ImageView iv_select;
        private TextView tv_ringtone;
    }

    /**
     * Holds the cached system sound; it is null whenever no default preview is playing.
     */
    private Ringtone ringtone;

    private Uri getSystemDefultRingtoneUri() {
        return RingtoneManager.getActualDefaultRingtoneUri(RingtoneListActivity.this, RingtoneManager.TYPE_NOTIFICATION);
    }

    public Ringtone getDefaultRingtone() {
        return RingtoneManager.getRingtone(this, getSystemDefultRingtoneUri());
    }

    private void playDefaultSound() {
        // The sound is fetched on demand; pauseDefaultSound clears it, so the next play fetches it
        // again.
        if (ringtone == null) {
            ringtone = getDefaultRingtone();
        }
        ringtone.play();
    }

    private void pauseDefaultSound() {
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
    }

    /**
     * Maps a row to the sound number passed to the push sound service, which is only called for
     * rows above 0. When index is -1, rows 2 and higher shift up by 3, so row 2 gives 5 and row 6
     * gives 9, while row 1 stays 1. For any other index the row is returned unchanged.
     */
    private int getRingtonePos(int index, int position) {
        if (index == -1) {
            if (position > 1) {
                position = position + 3;
            }
            return position;
        } else {
            return position;
        }
    }
}
