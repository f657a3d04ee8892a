/*
 * Binds a device's sensor list to four row layouts and turns edits made on each row into attribute
 * commands that are sent through the activity. Rows are placed by position: a label row, then
 * remotes, PIRs, doors and other sensors. Each non-label row reads its display name from
 * SettingManager, keyed by the device mac and an index within its group, and shows the added,
 * enable, push, type, tone and model state of its SensorEntity. Each toggle, checkbox and picker
 * builds a string of '0'/'1' characters and values from the entity's current fields with one field
 * swapped for the new value. That string goes through ByteUtils.b2h and HexString2Bytes, and the
 * bytes go to SensorActivity.sendCMD under a key such as "PIR2Attr". The latest rename and picker
 * dialogs are kept in fields so the owner can close them through dismissDialog.
 */
package com.selbenix.moudle.wm522.adapter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selbenix.moudle.wm522.activity.SensorActivity;
import com.selbenix.moudle.wm522.entity.SensorEntity;
import com.selbenix.sdk.SettingManager;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.DidDialog;

import java.util.ArrayList;
import java.util.Locale;

public class SensorAdapter extends BaseAdapter {
    /**
     * getViewTypeCount reports this value, so it must equal the number of distinct values
     * getItemViewType can return, which are 0 to 3 below.
     */
    private final int VIEW_TYPE_COUNT = 4;
    /**
     * Row type for the section headers at positions 0, 5, 10 and 15.
     */
    private final int VIEW_TYPE_LABEL = 0;
    private final int VIEW_TYPE_REMOTE = 1;
    /**
     * PIR rows and door rows share one layout and one holder, and getView tells them apart by
     * position.
     */
    private final int VIEW_TYPE_PIR_DOOR = 2;
    /**
     * Row type for every position from 16 on, and for any position that matches none of the other
     * ranges.
     */
    private final int VIEW_TYPE_SENSOR = 3;
    private SensorActivity activity;
    /**
     * The adapter keeps the caller's list reference and does not copy it, and every position
     * indexes straight into it, so the list must hold an entry for each label position as well.
     */
    private ArrayList<SensorEntity> list;
    /**
     * Holds the user-given names for remotes, PIRs, doors and sensors, keyed by mac plus the index
     * within each group.
     */
    private SettingManager sp;
    /**
     * The device key passed to every SettingManager name lookup and update, so names are stored
     * per device.
     */
    private String mac;

    /**
     * Only the most recently opened rename dialog and picker dialog are tracked, because each
     * click overwrites the field and drops its reference to any earlier dialog.
     */
    private Dialog nameDialog, pickerDialog;

    public SensorAdapter(SensorActivity activity, ArrayList<SensorEntity> list, SettingManager sp, String mac) {
        this.activity = activity;
        this.list = list;
        this.sp = sp;
        this.mac = mac;
    }

    /**
     * Swaps in a new list reference and asks the ListView to rebind the visible rows, which is how
     * refreshed entity state reaches the toggles and status icons.
     */
    public void changeData(ArrayList<SensorEntity> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    /**
     * Intended for the owner's teardown, so a dialog left open does not outlive the screen that
     * created it.
     */
    public void dismissDialog() {
        DialogUtils.dismissDialog(nameDialog, pickerDialog);
    }

    @Override
    public int getCount() {
        // Includes the label rows, so a list that holds every group has its first sensor at index
        // 16.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, because rows are identified only by where they sit in
        // the fixed layout.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // ListView keeps a separate pool of recycled views for each type, and this count sizes
        // those pools.
        return VIEW_TYPE_COUNT;
    }

    // Section labels sit at 0, 5, 10 and 15; remotes, PIRs, doors and other sensors follow them.
    @Override
    public int getItemViewType(int position) {
        if (position == 0 || position == 5 || position == 10 || position == 15) {
            return VIEW_TYPE_LABEL;
        } else if (position > 0 && position < 5) {
            return VIEW_TYPE_REMOTE;
        } else if (position > 5 && position < 10 || position > 10 && position < 15) {
            return VIEW_TYPE_PIR_DOOR;
        } else {
            // Positions 16 and above fall through to here. Negative positions, which a ListView
            // never requests, would also land here.
            return VIEW_TYPE_SENSOR;
        }
    }

    /**
     * Binds one row in three steps: it gets or creates the holder for the row type, sets the
     * widgets from the entity, and then attaches new listeners. The listeners capture this
     * position and this entity, so a recycled view always acts on the row it was last bound to.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Fetched before the type check, so label rows also need an entry in the list even though
        // their branch never reads it.
        final SensorEntity entity = list.get(position);
        int type = getItemViewType(position);
        ViewHolder_Label holderLabel = null;
        ViewHolder_Remote holderRemote = null;
        ViewHolder_Pir_Door holderPirDoor = null;
        ViewHolder_Sensor holderSensor = null;
        // A null convertView means the ListView has no recycled view of this type, so the layout
        // is inflated and its widgets are looked up once and cached in the tag.
        if (convertView == null) {
            if (type == VIEW_TYPE_LABEL) {
                // The layout is inflated with no parent, so the ListView supplies its own layout
                // params when it adds the row.
                convertView = View.inflate(activity, R.layout.item_sensor_label_wm522, null);
                holderLabel = new ViewHolder_Label();
                holderLabel.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                convertView.setTag(holderLabel);
            } else if (type == VIEW_TYPE_REMOTE) {
                convertView = View.inflate(activity, R.layout.item_sensor_remote_wm522, null);
                holderRemote = new ViewHolder_Remote();
                holderRemote.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
                holderRemote.iv_addQr = (ImageView) convertView.findViewById(R.id.iv_addQr);
                holderRemote.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                holderRemote.tv_remoteName = (TextView) convertView.findViewById(R.id.tv_remoteName);
                holderRemote.tb_ctrl_remote = (ToggleButton) convertView.findViewById(R.id.tb_ctrl_remote);
                holderRemote.tb_push_remote = (ToggleButton) convertView.findViewById(R.id.tb_push_remote);

                convertView.setTag(holderRemote);
            } else if (type == VIEW_TYPE_PIR_DOOR) {
                convertView = View.inflate(activity, R.layout.item_sensor_pir_door_wm522, null);
                holderPirDoor = new ViewHolder_Pir_Door();
                holderPirDoor.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
                holderPirDoor.iv_addQr = (ImageView) convertView.findViewById(R.id.iv_addQr);
                holderPirDoor.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                holderPirDoor.tv_pirName = (TextView) convertView.findViewById(R.id.tv_pirName);
                holderPirDoor.tb_ctrl_pir = (ToggleButton) convertView.findViewById(R.id.tb_ctrl_pir);
                holderPirDoor.tb_push_pir = (ToggleButton) convertView.findViewById(R.id.tb_push_pir);
                holderPirDoor.cb_pirType = (CheckBox) convertView.findViewById(R.id.cb_pirType);
                holderPirDoor.tv_pirTone = (TextView) convertView.findViewById(R.id.tv_pirTone);

                convertView.setTag(holderPirDoor);
            } else if (type == VIEW_TYPE_SENSOR) {
                convertView = View.inflate(activity, R.layout.item_sensor_other_wm522, null);
                holderSensor = new ViewHolder_Sensor();
                holderSensor.tv_sensorModel = (TextView) convertView.findViewById(R.id.tv_sensorModel);
                holderSensor.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
                holderSensor.iv_addQr = (ImageView) convertView.findViewById(R.id.iv_addQr);
                holderSensor.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                holderSensor.tv_otherName = (TextView) convertView.findViewById(R.id.tv_otherName);
                holderSensor.tb_ctrl_other = (ToggleButton) convertView.findViewById(R.id.tb_ctrl_other);
                holderSensor.tb_push_other = (ToggleButton) convertView.findViewById(R.id.tb_push_other);
                holderSensor.cb_otherType = (CheckBox) convertView.findViewById(R.id.cb_otherType);
                holderSensor.tv_otherTone = (TextView) convertView.findViewById(R.id.tv_otherTone);

                convertView.setTag(holderSensor);
            }
        } else {
            if (type == VIEW_TYPE_LABEL) {
                holderLabel = (ViewHolder_Label) convertView.getTag();
            } else if (type == VIEW_TYPE_REMOTE) {
                holderRemote = (ViewHolder_Remote) convertView.getTag();
            } else if (type == VIEW_TYPE_PIR_DOOR) {
                holderPirDoor = (ViewHolder_Pir_Door) convertView.getTag();
            } else if (type == VIEW_TYPE_SENSOR) {
                holderSensor = (ViewHolder_Sensor) convertView.getTag();
            }
        }
        switch (type) {
            case VIEW_TYPE_LABEL:
                // The header text is chosen by which label position this is, and position 15 falls
                // to the else branch to show the "other sensors" title.
                if (position == 0) {
                    holderLabel.tv_type.setText(activity.getString(R.string.remote));
                } else if (position == 5) {
                    holderLabel.tv_type.setText(activity.getString(R.string.sensor_pir));
                } else if (position == 10) {
                    holderLabel.tv_type.setText(activity.getString(R.string.sensor_door));
                } else {
                    holderLabel.tv_type.setText(activity.getString(R.string.sensor_other));
                }
                break;
            case VIEW_TYPE_REMOTE:
                // Remotes use their raw position as the index, so positions 1 to 4 map to remotes
                // 1 to 4 in both the name store and the "Remote%dAttr" key.
                String remoteName = sp.getWM522RemoteName(mac, position);
                holderRemote.tv_remoteName.setText(remoteName);
                // An added remote shows the delete text in red and a pressed QR icon. A remote
                // that is not added shows the add text in black and a QR icon that can be tapped.
                if (entity.isAdded()) {
                    holderRemote.iv_status.setImageResource(R.drawable.icon_add_sensor_ok);
                    holderRemote.tv_status.setTextColor(Color.parseColor("#ee0000"));
                    holderRemote.tv_status.setText(activity.getString(R.string.sensor_del));
                    holderRemote.iv_addQr.setImageResource(R.drawable.icon_add_qr_press);
                    // The listener is cleared because this view may be reused from a row that was
                    // not added, and that row's QR listener would otherwise still fire here.
                    holderRemote.iv_addQr.setOnClickListener(null);
                } else {
                    holderRemote.iv_status.setImageResource(R.drawable.icon_add_sensor);
                    holderRemote.tv_status.setTextColor(Color.parseColor("#000000"));
                    holderRemote.tv_status.setText(activity.getString(R.string.sensor_add));
                    holderRemote.iv_addQr.setImageResource(R.drawable.icon_add_qr_unpress);
                    holderRemote.iv_addQr.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The pairing code is a group digit followed by the index, so the
                            // remote at position 3 sends "23".
                            activity.qrCodeAdd("2" + position);
                        }
                    });
                }
                // These setChecked calls run while the listeners from the view's previous binding
                // are still attached, which is why every checked-change handler below ignores
                // changes it did not get from a press.
                holderRemote.tb_ctrl_remote.setChecked(entity.isEnable());
                holderRemote.tb_push_remote.setChecked(entity.isPush());

                // The dialog opens pre-filled with the current text. On confirm, the new name is
                // stored for this mac and index, and the TextView is updated in place without
                // rebinding the list.
                holderRemote.tv_remoteName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        nameDialog = DialogUtils.getStringDialog(activity, activity.getString(R.string.ple_remote_name), activity.getString(R.string.remote_name), ((TextView) view).getText().toString(), new DidDialog() {
                            @Override
                            public void didConfirm(String value, DialogInterface dialog) {
                                sp.setWM522RemoteName(mac, position, value);
                                ((TextView) view).setText(value);
                            }
                        });
                        nameDialog.show();
                    }
                });
                // The entity's current added flag goes along with the code, so the activity can
                // decide whether to add or remove the remote.
                holderRemote.iv_status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.manualAddOrDel(entity.isAdded(), "2" + position);
                    }
                });
                holderRemote.tb_ctrl_remote.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // isPressed() is true only while the user is touching the button, so
                        // changes made by setChecked during binding never send a command.
                        if (!compoundButton.isPressed()) {
                            return;
                        }
                        // The enable slot takes the new state and the other slots keep the
                        // entity's values. For an added remote at position 2 with push on,
                        // switching enable on gives "1" + "1" + "1" + "00000" = "11100000", sent
                        // under "Remote2Attr".
                        String substring = (b ? "1" : "0") + (entity.isPush() ? "1" : "0") + "00000";
                        String cmdTemp = (entity.isAdded() ? "1" : "0") + substring;
                        // Locale.US keeps the digit formatting of the key independent of the
                        // device locale.
                        activity.sendCMD(String.format(Locale.US, "Remote%dAttr", position), ByteUtils.HexString2Bytes(ByteUtils.b2h(cmdTemp)));
                    }
                });
                holderRemote.tb_push_remote.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (!compoundButton.isPressed()) {
                            return;
                        }
                        // The remote string has the same order as above: added, enable, push and
                        // five zero characters. Only the push slot comes from the toggle.
                        String substring = (b ? "1" : "0") + "00000";
                        String cmdTemp = (entity.isAdded() ? "1" : "0") + (entity.isEnable() ? "1" : "0") + substring;
                        activity.sendCMD(String.format(Locale.US, "Remote%dAttr", position), ByteUtils.HexString2Bytes(ByteUtils.b2h(cmdTemp)));
                    }
                });
                break;
            case VIEW_TYPE_PIR_DOOR:
                // PIR and door rows both arrive here under VIEW_TYPE_PIR_DOOR, and this range
                // splits out the PIR rows 6 to 9. The door rows are handled in the else-if branch
                // below.
                if (position > 5 && position < 10) {
                    // The PIR index is position - 5, so position 6 is PIR 1 and position 9 is PIR
                    // 4.
                    String pirName = sp.getWM522PirName(mac, position - 5);
                    holderPirDoor.tv_pirName.setText(pirName);
                    if (entity.isAdded()) {
                        holderPirDoor.iv_status.setImageResource(R.drawable.icon_add_sensor_ok);
                        holderPirDoor.tv_status.setTextColor(Color.parseColor("#ee0000"));
                        holderPirDoor.tv_status.setText(activity.getString(R.string.sensor_del));
                        holderPirDoor.iv_addQr.setImageResource(R.drawable.icon_add_qr_press);
                        holderPirDoor.iv_addQr.setOnClickListener(null);
                    } else {
                        holderPirDoor.iv_status.setImageResource(R.drawable.icon_add_sensor);
                        holderPirDoor.tv_status.setTextColor(Color.parseColor("#000000"));
                        holderPirDoor.tv_status.setText(activity.getString(R.string.sensor_add));
                        holderPirDoor.iv_addQr.setImageResource(R.drawable.icon_add_qr_unpress);
                        holderPirDoor.iv_addQr.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The QR code is "3" followed by the PIR index, so position 7
                                // sends "32".
                                activity.qrCodeAdd("3" + (position - 5));
                            }
                        });
                    }
                    holderPirDoor.tb_ctrl_pir.setChecked(entity.isEnable());
                    holderPirDoor.tb_push_pir.setChecked(entity.isPush());
                    // A checked box means the entity is normal, and the label switches between the
                    // ordinary and emergency strings to match.
                    holderPirDoor.cb_pirType.setChecked(entity.isNormal());
                    holderPirDoor.cb_pirType.setText(entity.isNormal() ? R.string.ordinary : R.string.emergency);
                    // The stored tone value is turned into display text by the activity, and the
                    // same value is appended as-is into every command string below.
                    holderPirDoor.tv_pirTone.setText(activity.getToneFromIndex(entity.getAlarmTone()));

                    holderPirDoor.tv_pirName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            nameDialog = DialogUtils.getStringDialog(activity, activity.getString(R.string.ple_pir_name), activity.getString(R.string.pir_name), ((TextView) view).getText().toString(), new DidDialog() {
                                @Override
                                public void didConfirm(String value, DialogInterface dialog) {
                                    // The name is saved under position - 5, the same index used
                                    // for the lookup above, so a rename at position 8 updates PIR
                                    // 3.
                                    sp.setWM522PirName(mac, position - 5, value);
                                    ((TextView) view).setText(value);
                                }
                            });
                            nameDialog.show();
                        }
                    });
                    holderPirDoor.iv_status.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The group digit 3 plus the PIR index gives a code such as "31" for
                            // position 6.
                            activity.manualAddOrDel(entity.isAdded(), "3" + (position - 5));
                        }
                    });
                    holderPirDoor.tb_ctrl_pir.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (!compoundButton.isPressed()) {
                                return;
                            }
                            // PIR layout: added, enable, push, type, tone, "00". The type slot is
                            // "0" for normal and "1" for emergency. An added, normal PIR with push
                            // off that is switched on sends "1" + "1" + "0" + "0" + tone + "00".
                            String substring = (b ? "1" : "0") + (entity.isPush() ? "1" : "0") + (entity.isNormal() ? "0" : "1") + entity.getAlarmTone() + "00";
                            String cmdTemp = (entity.isAdded() ? "1" : "0") + substring;
                            activity.sendCMD(String.format(Locale.US, "PIR%dAttr", position - 5), ByteUtils.HexString2Bytes(ByteUtils.b2h(cmdTemp)));
                        }
                    });
                    holderPirDoor.tb_push_pir.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (!compoundButton.isPressed()) {
                                return;
                            }
                            // The push value comes from the toggle, and the added, enable, type
                            // and tone slots come from the entity, so no other attribute changes.
                            String substring = (b ? "1" : "0") + (entity.isNormal() ? "0" : "1") + entity.getAlarmTone() + "00";
                            String cmdTemp = (entity.isAdded() ? "1" : "0") + (entity.isEnable() ? "1" : "0") + substring;
                            activity.sendCMD(String.format(Locale.US, "PIR%dAttr", position - 5), ByteUtils.HexString2Bytes(ByteUtils.b2h(cmdTemp)));
                        }
                    });
                    holderPirDoor.cb_pirType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (!compoundButton.isPressed()) {
                                return;
                            }
                            // The checkbox is checked for normal, so b true writes "0" into the
                            // type slot, which is the reverse of the checked state.
                            String substring = (b ? "0" : "1") + entity.getAlarmTone() + "00";
                            String cmdTemp = (entity.isAdded() ? "1" : "0") + (entity.isEnable() ? "1" : "0") + (entity.isPush() ? "1" : "0") + substring;
                            activity.sendCMD(String.format(Locale.US, "PIR%dAttr", position - 5), ByteUtils.HexString2Bytes(ByteUtils.b2h(cmdTemp)));
                        }
                    });
                    holderPirDoor.tv_pirTone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The picker opens on the list position of the current tone, found
                            // through getTonePosFromTone, and shows the alarm_tone string array.
                            pickerDialog = DialogUtils.getStringPickerDialog(activity, activity.getString(R.string.sensor_tone), activity.getResources().getStringArray(R.array.alarm_tone), activity.getTonePosFromTone(entity.getAlarmTone()), new DialogUtils.Did() {
                                @Override
                                public void didConfirm(String value) {
                                    String substring = (entity.isPush() ? "1" : "0") + (entity.isNormal() ? "0" : "1");
                                    // The confirmed display string is turned back into a tone
                                    // index by getIndexFromTone, which takes the tone slot. Added,
                                    // enable, push and type keep the entity's values in the same
                                    // PIR order.
                                    String substring2 = (entity.isAdded() ? "1" : "0") + (entity.isEnable() ? "1" : "0") + substring + activity.getIndexFromTone(value) + "00";
                                    activity.sendCMD(String.format(Locale.US, "PIR%dAttr", position - 5), ByteUtils.HexString2Bytes(ByteUtils.b2h(substring2)));
                                }
                            });
                            pickerDialog.show();
                        }
                    });
                } else if (position > 10 && position < 15) {
                    // The door index is position - 10, so position 11 is door 1 and position 14 is
                    // door 4.
                    String doorName = sp.getWM522DoorName(mac, position - 10);
                    holderPirDoor.tv_pirName.setText(doorName);
                    if (entity.isAdded()) {
                        holderPirDoor.iv_status.setImageResource(R.drawable.icon_add_sensor_ok);
                        holderPirDoor.tv_status.setTextColor(Color.parseColor("#ee0000"));
                        holderPirDoor.tv_status.setText(activity.getString(R.string.sensor_del));
                        holderPirDoor.iv_addQr.setImageResource(R.drawable.icon_add_qr_press);
                        holderPirDoor.iv_addQr.setOnClickListener(null);
                    } else {
                        holderPirDoor.iv_status.setImageResource(R.drawable.icon_add_sensor);
                        holderPirDoor.tv_status.setTextColor(Color.parseColor("#000000"));
                        holderPirDoor.tv_status.setText(activity.getString(R.string.sensor_add));
                        holderPirDoor.iv_addQr.setImageResource(R.drawable.icon_add_qr_unpress);
                        holderPirDoor.iv_addQr.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The QR code is "4" followed by the door index, so position 12
                                // sends "42".
                                activity.qrCodeAdd("4" + (position - 10));
                            }
                        });
                    }
                    holderPirDoor.tb_ctrl_pir.setChecked(entity.isEnable());
                    holderPirDoor.tb_push_pir.setChecked(entity.isPush());
                    holderPirDoor.cb_pirType.setChecked(entity.isNormal());
                    holderPirDoor.cb_pirType.setText(entity.isNormal() ? R.string.ordinary : R.string.emergency);
                    holderPirDoor.tv_pirTone.setText(activity.getToneFromIndex(entity.getAlarmTone()));

                    holderPirDoor.tv_pirName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            // This uses the same rename flow as the PIR rows but with the door
                            // prompts, and the name is saved through setWM522DoorName under the
                            // door index.
                            nameDialog = DialogUtils.getStringDialog(activity, activity.getString(R.string.ple_door_name), activity.getString(R.string.door_name), ((TextView) view).getText().toString(), new DidDialog() {
                                @Override
                                public void didConfirm(String value, DialogInterface dialog) {
                                    sp.setWM522DoorName(mac, position - 10, value);
                                    ((TextView) view).setText(value);
                                }
                            });
                            nameDialog.show();
                        }
                    });
                    holderPirDoor.iv_status.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The group digit 4 plus the door index tells the activity which door
                            // to add or delete.
                            activity.manualAddOrDel(entity.isAdded(), "4" + (position - 10));
                        }
                    });
                    holderPirDoor.tb_ctrl_pir.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (!compoundButton.isPressed()) {
                                return;
                            }
                            // The string has the same field order as the PIR command, and only the
                            // key changes to "Door%dAttr". The door at position 13 sends under
                            // "Door3Attr".
                            String substring = (b ? "1" : "0") + (entity.isPush() ? "1" : "0") + (entity.isNormal() ? "0" : "1") + entity.getAlarmTone() + "00";
                            String cmdTemp = (entity.isAdded() ? "1" : "0") + substring;
                            activity.sendCMD(String.format(Locale.US, "Door%dAttr", position - 10), ByteUtils.HexString2Bytes(ByteUtils.b2h(cmdTemp)));
                        }
                    });
                    holderPirDoor.tb_push_pir.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (!compoundButton.isPressed()) {
                                return;
                            }
                            // The push slot comes from the toggle, and the other slots repeat the
                            // entity's added, enable, type and tone values.
                            String substring = (b ? "1" : "0") + (entity.isNormal() ? "0" : "1") + entity.getAlarmTone() + "00";
                            String cmdTemp = (entity.isAdded() ? "1" : "0") + (entity.isEnable() ? "1" : "0") + substring;
                            activity.sendCMD(String.format(Locale.US, "Door%dAttr", position - 10), ByteUtils.HexString2Bytes(ByteUtils.b2h(cmdTemp)));
                        }
                    });
                    holderPirDoor.cb_pirType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (!compoundButton.isPressed()) {
                                return;
                            }
                            // A checked box writes "0", meaning normal, and an unchecked box
                            // writes "1", meaning emergency, after the added, enable and push
                            // slots taken from the entity.
                            String substring = (b ? "0" : "1") + entity.getAlarmTone() + "00";
                            String cmdTemp = (entity.isAdded() ? "1" : "0") + (entity.isEnable() ? "1" : "0") + (entity.isPush() ? "1" : "0") + substring;
                            activity.sendCMD(String.format(Locale.US, "Door%dAttr", position - 10), ByteUtils.HexString2Bytes(ByteUtils.b2h(cmdTemp)));
                        }
                    });
                    holderPirDoor.tv_pirTone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // This tone picker works like the PIR one, but the result is sent
                            // under the door's key.
                            pickerDialog = DialogUtils.getStringPickerDialog(activity, activity.getString(R.string.sensor_tone), activity.getResources().getStringArray(R.array.alarm_tone), activity.getTonePosFromTone(entity.getAlarmTone()), new DialogUtils.Did() {
                                @Override
                                public void didConfirm(String value) {
                                    String substring = (entity.isPush() ? "1" : "0") + (entity.isNormal() ? "0" : "1");
                                    // The tone chosen in the picker takes the tone slot, and the
                                    // other slots come from the entity.
                                    String substring2 = (entity.isAdded() ? "1" : "0") + (entity.isEnable() ? "1" : "0") + substring + activity.getIndexFromTone(value) + "00";
                                    activity.sendCMD(String.format(Locale.US, "Door%dAttr", position - 10), ByteUtils.HexString2Bytes(ByteUtils.b2h(substring2)));
                                }
                            });
                            pickerDialog.show();
                        }
                    });
                }
                break;
            case VIEW_TYPE_SENSOR:
                // Other sensors are indexed from position - 15, so position 16 is sensor 1. The
                // list can extend past 19, since this branch has no upper bound.
                String otherName = sp.getWM522SensorName(mac, position - 15);
                holderSensor.tv_otherName.setText(otherName);
                if (entity.isAdded()) {
                    holderSensor.iv_status.setImageResource(R.drawable.icon_add_sensor_ok);
                    holderSensor.tv_status.setTextColor(Color.parseColor("#ee0000"));
                    holderSensor.tv_status.setText(activity.getString(R.string.sensor_del));
                    holderSensor.iv_addQr.setImageResource(R.drawable.icon_add_qr_press);
                    holderSensor.iv_addQr.setOnClickListener(null);
                } else {
                    holderSensor.iv_status.setImageResource(R.drawable.icon_add_sensor);
                    holderSensor.tv_status.setTextColor(Color.parseColor("#000000"));
                    holderSensor.tv_status.setText(activity.getString(R.string.sensor_add));
                    holderSensor.iv_addQr.setImageResource(R.drawable.icon_add_qr_unpress);
                    holderSensor.iv_addQr.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The QR code is "5" followed by the sensor index. For indexes of 10
                            // and above the result simply has more digits, so position 25 sends
                            // "510".
                            activity.qrCodeAdd("5" + (position - 15));
                        }
                    });
                }
                holderSensor.tb_ctrl_other.setChecked(entity.isEnable());
                holderSensor.tb_push_other.setChecked(entity.isPush());
                holderSensor.cb_otherType.setChecked(entity.isNormal());
                holderSensor.cb_otherType.setText(entity.isNormal() ? R.string.ordinary : R.string.emergency);
                holderSensor.tv_otherTone.setText(activity.getToneFromIndex(entity.getAlarmTone()));
                // The stored model value is shown through getModelFromIndex, and the same value is
                // placed in every sensor command below.
                holderSensor.tv_sensorModel.setText(activity.getModelFromIndex(entity.getSensorModel()));

                holderSensor.tv_otherName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        nameDialog = DialogUtils.getStringDialog(activity, activity.getString(R.string.ple_sensor_name), activity.getString(R.string.sensor_name), ((TextView) view).getText().toString(), new DidDialog() {
                            @Override
                            public void didConfirm(String value, DialogInterface dialog) {
                                // The sensor name is stored under the same position - 15 index
                                // used to read it.
                                sp.setWM522SensorName(mac, position - 15, value);
                                ((TextView) view).setText(value);
                            }
                        });
                        nameDialog.show();
                    }
                });
                holderSensor.iv_status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The group digit 5 plus the sensor index is passed along with the current
                        // added flag.
                        activity.manualAddOrDel(entity.isAdded(), "5" + (position - 15));
                    }
                });
                holderSensor.tb_ctrl_other.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (!compoundButton.isPressed()) {
                            return;
                        }
                        // Sensor layout: "0000", model, added, enable, push, type, tone, "00".
                        // Only the enable slot here comes from the toggle.
                        String substring = (b ? "1" : "0") + (entity.isPush() ? "1" : "0") + (entity.isNormal() ? "0" : "1") + entity.getAlarmTone() + "00";
                        // The model and the added flag come before the enable slot, which differs
                        // from PIR and door commands where added comes first.
                        String cmdTemp = "0000" + entity.getSensorModel() + (entity.isAdded() ? "1" : "0") + substring;
                        activity.sendCMD(String.format(Locale.US, "Sensor%dAttr", position - 15), ByteUtils.HexString2Bytes(ByteUtils.b2h(cmdTemp)));
                    }
                });
                holderSensor.tb_push_other.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (!compoundButton.isPressed()) {
                            return;
                        }
                        // The order matches the enable toggle above: enable from the entity, then
                        // push from the toggle, then type and tone from the entity.
                        String substring = (entity.isEnable() ? "1" : "0") + (b ? "1" : "0") + (entity.isNormal() ? "0" : "1") + entity.getAlarmTone() + "00";
                        String cmdTemp = "0000" + entity.getSensorModel() + (entity.isAdded() ? "1" : "0") + substring;
                        activity.sendCMD(String.format(Locale.US, "Sensor%dAttr", position - 15), ByteUtils.HexString2Bytes(ByteUtils.b2h(cmdTemp)));
                    }
                });
                holderSensor.cb_otherType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (!compoundButton.isPressed()) {
                            return;
                        }
                        // The checkbox sets the type slot, with "0" when checked (normal) and "1"
                        // when unchecked (emergency). The other slots keep the entity's values.
                        String substring = (entity.isEnable() ? "1" : "0") + (entity.isPush() ? "1" : "0") + (b ? "0" : "1") + entity.getAlarmTone() + "00";
                        String cmdTemp = "0000" + entity.getSensorModel() + (entity.isAdded() ? "1" : "0") + substring;
                        activity.sendCMD(String.format(Locale.US, "Sensor%dAttr", position - 15), ByteUtils.HexString2Bytes(ByteUtils.b2h(cmdTemp)));
                    }
                });
                holderSensor.tv_otherTone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The picker opens on the current tone's list position and shows the
                        // alarm_tone string array, just as the PIR and door rows do.
                        pickerDialog = DialogUtils.getStringPickerDialog(activity, activity.getString(R.string.sensor_tone), activity.getResources().getStringArray(R.array.alarm_tone), activity.getTonePosFromTone(entity.getAlarmTone()), new DialogUtils.Did() {
                            @Override
                            public void didConfirm(String value) {
                                String substring = (entity.isEnable() ? "1" : "0") + (entity.isPush() ? "1" : "0") + (entity.isNormal() ? "0" : "1");
                                // The chosen tone index goes just before the trailing "00". The
                                // model and every flag come from the entity, in the sensor field
                                // order.
                                String substring2 = "0000" + entity.getSensorModel() + (entity.isAdded() ? "1" : "0") + substring + activity.getIndexFromTone(value) + "00";
                                activity.sendCMD(String.format(Locale.US, "Sensor%dAttr", position - 15), ByteUtils.HexString2Bytes(ByteUtils.b2h(substring2)));
                            }
                        });
                        pickerDialog.show();
                    }
                });
                holderSensor.tv_sensorModel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The model picker shows the sensor_model string array and opens on the
                        // current model's position, found through getModelPosFromModel.
                        pickerDialog = DialogUtils.getStringPickerDialog(activity, activity.getString(R.string.sensor_model), activity.getResources().getStringArray(R.array.sensor_model), activity.getModelPosFromModel(entity.getSensorModel()), new DialogUtils.Did() {
                            @Override
                            public void didConfirm(String value) {
                                String substring = (entity.isEnable() ? "1" : "0") + (entity.isPush() ? "1" : "0") + (entity.isNormal() ? "0" : "1") + entity.getAlarmTone() + "00";
                                // getIndexFromModel turns the chosen display string into the model
                                // slot after "0000". The flags and tone keep the entity's current
                                // values.
                                String substring2 = "0000" + activity.getIndexFromModel(value) + (entity.isAdded() ? "1" : "0") + substring;
                                activity.sendCMD(String.format(Locale.US, "Sensor%dAttr", position - 15), ByteUtils.HexString2Bytes(ByteUtils.b2h(substring2)));
                            }
                        });
                        pickerDialog.show();
                    }
                });
                break;
        }
        // For label rows only the header text is set. For other rows every listener was set again
        // above, so a recycled view carries no actions from its previous position.
        return convertView;
    }

    /**
     * The holder is stored as the row's tag, so findViewById runs once per inflated view and not
     * on every bind.
     */
    class ViewHolder_Label {
        private TextView tv_type;
    }

    class ViewHolder_Remote {
        private ImageView iv_status;
        private ImageView iv_addQr;
        private TextView tv_status;
        private TextView tv_remoteName;
        private ToggleButton tb_ctrl_remote;
        private ToggleButton tb_push_remote;
    }

    /**
     * This holder serves both PIR and door rows. The tv_pirName, tb_ctrl_pir and other fields hold
     * whichever group the row belongs to.
     */
    class ViewHolder_Pir_Door {
        private ImageView iv_status;
        private ImageView iv_addQr;
        private TextView tv_status;
        private TextView tv_pirName;
        private ToggleButton tb_ctrl_pir;
        private ToggleButton tb_push_pir;
        private CheckBox cb_pirType;
        private TextView tv_pirTone;
    }

    /**
     * This holder adds the model field to the PIR/door set of widgets and is used only for
     * positions from 16 on.
     */
    class ViewHolder_Sensor {
        private TextView tv_sensorModel;
        private ImageView iv_status;
        private ImageView iv_addQr;
        private TextView tv_status;
        private TextView tv_otherName;
        private ToggleButton tb_ctrl_other;
        private ToggleButton tb_push_other;
        private CheckBox cb_otherType;
        private TextView tv_otherTone;
    }
}
