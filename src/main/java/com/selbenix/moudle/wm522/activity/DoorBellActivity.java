/*
 * Shows and edits the settings of eight doorbell buttons on a Gizwits Wi-Fi device. On resume it
 * asks the device for its status several times, with a timeout. Each non-empty report from that
 * device is copied into statuMap and handed to the main-thread handler, which rebuilds the
 * doorbell hex string from the eight Button attributes and decodes it into list for the adapter.
 * Row controls write changed attribute bytes back with mCenter.cWrite. The screen redraws only
 * after the device reports again. The QR scanner result adds a sensor for the row stored in index.
 */
package com.selbenix.moudle.wm522.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gyf.barlibrary.ImmersionBar;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.wm7.entity.RemoteEntity;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.DidDialog;
import com.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import zxing.activity.CaptureActivity;

public class DoorBellActivity extends BaseActivity {

    /**
     * Decoded state of the eight buttons, one entry per row; getView reads it by position, so it
     * must always hold eight entries.
     */
    private ArrayList<RemoteEntity> list = new ArrayList<>();
    private GizWifiDevice mXpgWifiDevice;
    private ProgressDialog pDialog;
    /**
     * index remembers which row opened the QR scanner, since the scan result carries no row;
     * musicId is the device-wide MusicIdx, shown on rows that do not use their own music.
     */
    private int index, musicId;
    private Dialog pickerDialog, nameDialog;
    private ImmersionBar bar;
    /**
     * Packed button attributes: eight 4-hex-character groups, one per button, 32 characters in
     * all; decodeRemote slices it at fixed offsets.
     */
    private StringBuilder doorbell = new StringBuilder("00000000000000000000000000000000");
    private DoorbellAdapter adapter;
    /**
     * Holds exactly the first 52 names of the resource array; music indexes 0 to 51 map to
     * positions here.
     */
    private String[] musicList = new String[52];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remore_w1);

        ((RelativeLayout) findViewById(R.id.rlHeader)).setBackgroundColor(getResources().getColor(R.color.bg_wm522));
        bar = ImmersionBar.with(this);
        bar.statusBarColor(R.color.bg_wm522).fitsSystemWindows(true).init();

        // May be null if the intent lacks the extra; onResume then skips polling entirely.
        mXpgWifiDevice = getIntent().getParcelableExtra("GizWifiDevice");

        // arraycopy throws if the resource array has fewer than 52 entries.
        System.arraycopy(getResources().getStringArray(R.array.music_list_wm522), 0, musicList, 0, 52);

        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tvTitle_name)).setText(getString(R.string.door_bell));
        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ListView lv_remote = (ListView) findViewById(R.id.lv_remote);
        // Fills list with eight entries from the initial string before the adapter is attached,
        // because getView calls list.get(position) for all eight rows.
        decodeRemote(doorbell);
        adapter = new DoorbellAdapter();
        lv_remote.setAdapter(adapter);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loging));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polls at 0, 2, 4 and 7 seconds and arms a timeout at 10 seconds; the first non-empty
        // update cancels whichever of these are still pending.
        if (mXpgWifiDevice != null) {
            mXpgWifiDevice.setListener(deviceListener);
            DialogUtils.showDialog(this, pDialog);
            handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 2000);
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 4000);
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 7000);
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bar.destroy();
        DialogUtils.dismissDialog(pDialog, pickerDialog, nameDialog);
        // Drops the pending polls and timeout so they do not run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what is an enum ordinal, so reordering Handler_key changes which case each
            // queued message reaches.
            switch (Handler_key.values()[msg.what]) {
                case UPDATE_UI:
                    DialogUtils.dismissDialog(pDialog);
                    // A status map that is empty or not yet filled still closes the dialog, but
                    // leaves the polls and timeout running.
                    if (statuMap != null && statuMap.size() > 0) {
                        handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
                        handler.removeMessages(Handler_key.GET_STATUE.ordinal());
                        try {
                            // statuMap.get(...) + "" turns a missing key into the text "null",
                            // which makes parseInt throw; the catch then skips this refresh and
                            // the list keeps its earlier entries.
                            musicId = Integer.parseInt(statuMap.get("MusicIdx") + "");
                            doorbell.delete(0, doorbell.length());
                            for (int i = 0; i < 8; i++) {
                                // Button1Attr through Button8Attr are appended in order, so button
                                // n lands at characters (n-1)*4 to n*4 of doorbell.
                                doorbell.append(CmdCenter.decodeArray2String((byte[]) statuMap.get(String.format(Locale.US, "Button%dAttr", i + 1))));
                            }
                            decodeRemote(doorbell);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                case GET_STATUE:
                    if (mXpgWifiDevice != null) {
                        mCenter.cGetStatus(mXpgWifiDevice);
                    }
                    break;
                // Reached only if no non-empty report arrived within ten seconds, because
                // UPDATE_UI removes this message.
                case GET_STATUE_TIMEOUT:
                    DialogUtils.dismissDialog(pDialog);
                    ToastUtils.showShort(DoorBellActivity.this, R.string.no_data_response);
                    break;
            }
        }
    };

    @Override
    public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> map) {
        // 返回的设备数据
        if (!map.isEmpty() && device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid())) {
            statuMap.clear();
            statuMap.putAll(map);
            handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
        }
    }

    /**
     * For button i it takes characters i*4 to i*4+4. The first two go through ByteUtils.h2b, and
     * characters 0 to 3 of that result set added, enable, push and fixMusic. The last two are
     * parsed as hex for the music index: for the group "A21F", flags come from "A2" and the index
     * is 0x1F = 31. The key is the row position 0 to 7.
     */
    private void decodeRemote(StringBuilder ledcolor) {
        list.clear();
        for (int i = 0; i < 8; i++) {
            String s = ledcolor.substring(i * 4, (i + 1) * 4);
            String remoteInfo = ByteUtils.h2b(s.substring(0, 2));
            RemoteEntity remoteEntity = new RemoteEntity();
            remoteEntity.setAdded(remoteInfo.charAt(0) == '1');
            remoteEntity.setEnable(remoteInfo.charAt(1) == '1');
            remoteEntity.setPush(remoteInfo.charAt(2) == '1');
            remoteEntity.setFixMusic(remoteInfo.charAt(3) == '1');
            remoteEntity.setMusicIndex(Integer.parseInt(s.substring(2, 4), 16));
            remoteEntity.setKey(i);
            list.add(remoteEntity);
        }
    }

    /**
     * Rows are fixed at eight and read straight from list by position; getItem returns null, so
     * the list must not rely on item objects.
     */
    private class DoorbellAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 8;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Listeners are rebuilt on every bind because convertView is recycled: each one must
            // capture this row's position and entity, not those of the row the view last showed.
            final RemoteEntity remoteEntity = list.get(position);
            if (convertView == null) {
                convertView = View.inflate(DoorBellActivity.this, R.layout.item_bell, null);

                holder = new ViewHolder();
                holder.cb_add1 = (ImageView) convertView.findViewById(R.id.cb_add1);
                holder.tv_remoteName1 = (TextView) convertView.findViewById(R.id.tv_remoteName1);
                holder.tv_tips = (TextView) convertView.findViewById(R.id.tv_tips);
                holder.cb_qr1 = (ImageView) convertView.findViewById(R.id.cb_qr1);
                holder.ll_push = (LinearLayout) convertView.findViewById(R.id.ll_push);
                holder.ll_music = (LinearLayout) convertView.findViewById(R.id.ll_music);
                holder.tb_push = (ToggleButton) convertView.findViewById(R.id.tb_push);
                holder.tb_control = (ToggleButton) convertView.findViewById(R.id.tb_control);
                holder.tb_switch = (ToggleButton) convertView.findViewById(R.id.tb_switch);
                holder.btn_music = (Button) convertView.findViewById(R.id.btn_music);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Rows 0 to 4 have fixed string names; rows 5 to 7 read editable names stored per
            // device MAC under slots 1 to 3, which is position minus 4.
            String name = "";
            switch (position) {
                case 0:
                    name = getString(R.string.doorbell_home);
                    break;
                case 1:
                    name = getString(R.string.doorbell_office);
                    break;
                case 2:
                    name = getString(R.string.doorbell_front);
                    break;
                case 3:
                    name = getString(R.string.doorbell_back);
                    break;
                case 4:
                    name = getString(R.string.doorbell_garage);
                    break;
                case 5:
                    name = setmanager.getWM522CustomZoneName(mXpgWifiDevice.getMacAddress(), 1);
                    break;
                case 6:
                    name = setmanager.getWM522CustomZoneName(mXpgWifiDevice.getMacAddress(), 2);
                    break;
                case 7:
                    name = setmanager.getWM522CustomZoneName(mXpgWifiDevice.getMacAddress(), 3);
                    break;
            }

            holder.tv_remoteName1.setText(name);

            // Added rows show delete, a disabled QR icon, and the push and music controls; other
            // rows show the add and QR icons and a tip instead.
            if (remoteEntity.isAdded()) {
                holder.cb_add1.setImageResource(R.drawable.new_icon_delete_round);
                holder.cb_qr1.setImageResource(R.drawable.new_icon_qrcode_disable);
                holder.cb_qr1.setEnabled(false);
                holder.ll_push.setVisibility(View.VISIBLE);
                holder.ll_music.setVisibility(View.VISIBLE);
                holder.tv_tips.setVisibility(View.GONE);

                holder.tb_push.setChecked(remoteEntity.isPush());
                holder.tb_control.setChecked(remoteEntity.isEnable());

                // With fixMusic set, the button shows and edits the row's own music index;
                // otherwise it shows the device-wide musicId, greyed out and disabled.
                if (remoteEntity.isFixMusic()) {
                    holder.btn_music.setText(getMusicFromPos(remoteEntity.getMusicIndex()));
                    holder.btn_music.setBackgroundColor(getResources().getColor(R.color.bg_wm522));
                } else {
                    holder.btn_music.setText(getMusicFromPos(musicId));
                    holder.btn_music.setBackgroundColor(getResources().getColor(R.color.button_gray));
                }
                holder.tb_switch.setChecked(remoteEntity.isFixMusic());
                holder.btn_music.setEnabled(remoteEntity.isFixMusic());
            } else {
                holder.cb_add1.setImageResource(R.drawable.new_icon_add_round);
                holder.cb_qr1.setImageResource(R.drawable.new_icon_qrcode);
                holder.cb_qr1.setEnabled(true);
                holder.ll_push.setVisibility(View.INVISIBLE);
                holder.tv_tips.setVisibility(View.VISIBLE);
                holder.ll_music.setVisibility(View.GONE);
            }
            holder.cb_add1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (remoteEntity.isAdded()) {
                                // Sends the hex string "1" followed by the 1-based row number,
                                // e.g. "13" for position 2, as DelSensor or AddSensor depending on
                                // the current added flag.
                                mCenter.cWrite(mXpgWifiDevice, "DelSensor", ByteUtils.HexString2Bytes("1" + (position + 1)));
                            } else {
                                mCenter.cWrite(mXpgWifiDevice, "AddSensor", ByteUtils.HexString2Bytes("1" + (position + 1)));
                            }
                        }
                    }
            );
            holder.cb_qr1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            index = position;
                            Intent intent = new Intent(DoorBellActivity.this, CaptureActivity.class);
                            startActivityForResult(intent, 100);
                        }
                    }
            );

            // Only the custom-named rows 5 to 7 can be renamed; the else branch clears a listener
            // that a recycled view may still carry from such a row.
            if (position > 4) {
                holder.tv_remoteName1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nameDialog = DialogUtils.getStringDialog(DoorBellActivity.this, getString(R.string.ple_zone_name), getString(R.string.zone_name), ((TextView) v).getText().toString(), new DidDialog() {
                            @Override
                            public void didConfirm(String s, DialogInterface d) {
                                // Saves under slot position - 4 (1 to 3), the same slot the switch
                                // above reads, then rebinds so the new name appears.
                                setmanager.setWM522CustomZoneName(mXpgWifiDevice.getMacAddress(), position - 4, s);
                                notifyDataSetChanged();
                            }
                        });
                        nameDialog.show();
                    }
                });
            } else {
                holder.tv_remoteName1.setOnClickListener(null);
            }


            holder.tb_switch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rebuilds the attribute flag bits in decode order (added, enable, push,
                        // fixMusic, then four zeros) with fixMusic inverted, then appends the
                        // unchanged music index in hex. For an added, enabled row with push off
                        // and fixMusic off, the bits become "11010000". The entity itself is not
                        // changed; the toggle state is corrected when the device reports back.
                        String byte2 = (remoteEntity.isFixMusic() ? "0" : "1") + "0000";
                        String byte1 = (remoteEntity.isPush() ? "1" : "0") + byte2;
                        String byte0 = (remoteEntity.isEnable() ? "1" : "0") + byte1;
                        String val = ByteUtils.b2h((remoteEntity.isAdded() ? "1" : "0") + byte0) + ByteUtils.int2HaxString(remoteEntity.getMusicIndex());
                        mCenter.cWrite(mXpgWifiDevice, String.format(Locale.US, "Button%dAttr", position + 1), ByteUtils.HexString2Bytes(val));
                    }
                }
            );

            holder.tb_push.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same layout as the fixMusic switch, but only the push bit is inverted.
                        String byte2 = (remoteEntity.isFixMusic() ? "1" : "0") + "0000";
                        String byte1 = (remoteEntity.isPush() ? "0" : "1") + byte2;
                        String byte0 = (remoteEntity.isEnable() ? "1" : "0") + byte1;
                        String val = ByteUtils.b2h((remoteEntity.isAdded() ? "1" : "0") + byte0) + ByteUtils.int2HaxString(remoteEntity.getMusicIndex());
                        mCenter.cWrite(mXpgWifiDevice, String.format(Locale.US, "Button%dAttr", position + 1), ByteUtils.HexString2Bytes(val));
                    }
                }
            );

            holder.tb_control.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same layout again, with only the enable bit inverted.
                        String byte2 = (remoteEntity.isFixMusic() ? "1" : "0") + "0000";
                        String byte1 = (remoteEntity.isPush() ? "1" : "0") + byte2;
                        String byte0 = (remoteEntity.isEnable() ? "0" : "1") + byte1;
                        String val = ByteUtils.b2h((remoteEntity.isAdded() ? "1" : "0") + byte0) + ByteUtils.int2HaxString(remoteEntity.getMusicIndex());
                        mCenter.cWrite(mXpgWifiDevice, String.format(Locale.US, "Button%dAttr", position + 1), ByteUtils.HexString2Bytes(val));
                    }
                }
            );

            holder.btn_music.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens on the row's stored music index, which must be within 0 to
                    // 51 for musicList.
                    pickerDialog = DialogUtils.getStringPickerDialog(DoorBellActivity.this, getString(R.string.music_list), musicList, remoteEntity.getMusicIndex(), new DialogUtils.Did() {
                        @Override
                        public void didConfirm(String valStr) {
                            String byte2 = (remoteEntity.isFixMusic() ? "1" : "0") + "0000";
                            String byte1 = (remoteEntity.isPush() ? "1" : "0") + byte2;
                            String byte0 = (remoteEntity.isEnable() ? "1" : "0") + byte1;
                            // Keeps all four flags and replaces only the music index with the
                            // position of the chosen name.
                            String val = ByteUtils.b2h((remoteEntity.isAdded() ? "1" : "0") + byte0) + ByteUtils.int2HaxString(getPusicPosFromName(valStr));
                            mCenter.cWrite(mXpgWifiDevice, String.format(Locale.US, "Button%dAttr", position + 1), ByteUtils.HexString2Bytes(val));
                        }
                    });
                    pickerDialog.show();
                }
            });
            return convertView;
        }

        /**
         * Caches the row's child views in the convertView tag so rebinding skips findViewById.
         */
        class ViewHolder {
            private ImageView cb_add1, cb_qr1;
            private TextView tv_remoteName1, tv_tips;
            private LinearLayout ll_push, ll_music;
            private ToggleButton tb_push, tb_control, tb_switch;
            private Button btn_music;
        }
    }

    /**
     * No range check: pos must be 0 to 51, but a decoded index can be up to 255, and any value
     * past 51 throws ArrayIndexOutOfBoundsException.
     */
    private String getMusicFromPos(int pos) {
        return musicList[pos];
    }

    /**
     * Linear search over the 52 names; a name not found falls back to index 0, and a duplicated
     * name yields its first position.
     */
    private int getPusicPosFromName(String name) {
        for (int i = 0; i < musicList.length; i++) {
            if (name.equals(musicList[i]))
                return i;
        }
        return 0;
    }

    /**
     * Ordinals serve as Message.what values: UPDATE_UI is 0, GET_STATUE is 1, GET_STATUE_TIMEOUT
     * is 2.
     */
    private enum Handler_key {
        UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful scans are handled; a cancelled scan does nothing and shows no toast.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    Bundle bunde = data.getExtras();
                    String scanResult = bunde.getString("result");
                    // Accepts only a six-character code that ByteUtils.isstring passes; anything
                    // else shows the error toast and sends nothing.
                    if (scanResult.length() == 6 && ByteUtils.isstring(scanResult)) {
                        // Builds "1", the 1-based row and the code: for index 0 and code "A1B2C3"
                        // the hex string is "11A1B2C3". The success toast follows the write call
                        // and does not wait for any reply from the device.
                        byte[] val = ByteUtils.HexString2Bytes(1 + "" + (index + 1) + scanResult);
                        mCenter.cWrite(mXpgWifiDevice, "QCodeAdd", val);
                        Toast.makeText(DoorBellActivity.this, getResources().getString(R.string.code_success), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(DoorBellActivity.this, getResources().getString(R.string.code_error), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }
}
