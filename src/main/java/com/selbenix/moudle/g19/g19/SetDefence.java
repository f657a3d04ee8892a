/*
 * Edits one alarm zone's settings and pushes them to an alarm host. The intent's "bundle" extra
 * supplies the zone index, a name, the host number and a password. Stored values from DBUtil
 * preset the buttons. A DateTimePick list dialog picks the zone type and the alarm type, and the
 * shared field type tells the dialog callback which button to fill. Confirm turns the button texts
 * back into digit codes, saves them with updateDefence, sends a command through SendMess.send,
 * broadcasts action and closes; search only sends a query command.
 */
package com.selbenix.moudle.g19.g19;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbenix.moudle.g19.DB.DBUtil;
import com.selbenix.moudle.g19.bean.DefenceBean;
import com.selbenix.moudle.w1.datapick.DateTimePick;
import com.selbenix.w183.R;
import com.utils.SendMess;

import java.util.ArrayList;
import java.util.List;

public class SetDefence extends Activity {
    /**
     * Broadcast by the confirm button after saving and sending, so other screens can react to the
     * change.
     */
    public static final String action = "setdefence.action";
    private Button callTypeButton, defTypeButton;
    private ImageButton isCallButton;
    /**
     * True means alarm sound on: confirm sends "1" and stores isCall "1"; false sends "2" and
     * stores "0". It starts true, so with no stored record the sound is on.
     */
    private boolean status = true;
    private DateTimePick dateTimePick = null;
    /**
     * 0 means the alarm-type picker is open and 1 the zone-type picker; it must be set before
     * setDateTime because the dialog callback reads it when an item is chosen.
     */
    private int type = 0;
    /**
     * Zone-type names in picker order, which is also code order: the first entry is code "1", the
     * eighth is "8".
     */
    private List<String> defencetypeList = new ArrayList<String>();
    /**
     * Alarm-type names in picker order, which is not code order: robbery_alarm is listed first but
     * encodes as "3", and medical_care, listed sixth, is "1".
     */
    private List<String> defencecallList = new ArrayList<String>();
    private RadioGroup nomeans;
    private RadioButton NO, NC;
    DBUtil dbUtil = new DBUtil(this);
    /**
     * Zero-based zone index; the title and every command use position + 1.
     */
    private int position;
    private String nameString;
    private String hostnumString = null;
    private String passwordString = null;
    private TextView defenceiscall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g19_set_defence);
        String defenceType[] = {getResources().getString(R.string.ordinary),
                getResources().getString(R.string.left_behind),
                getResources().getString(R.string.intelligence),
                getResources().getString(R.string.emergency),
                getResources().getString(R.string.close),
                getResources().getString(R.string.doorbell),
                getResources().getString(R.string.usher),
                getResources().getString(R.string.old_man)};
        // The bound 8 must match the length of defenceType, or the loop overruns or drops entries.
        for (int i = 0; i < 8; i++) {
            defencetypeList.add(defenceType[i]);
        }
        String defenceCall[] = {getResources().getString(R.string.robbery_alarm),
                getResources().getString(R.string.silent),
                getResources().getString(R.string.thief_alarm),
                getResources().getString(R.string.perimeter),
                getResources().getString(R.string.gas),
                getResources().getString(R.string.medical_care),
                getResources().getString(R.string.fire_alarm)};
        // The bound 7 must match the length of defenceCall.
        for (int i = 0; i < 7; i++) {
            defencecallList.add(defenceCall[i]);
        }
        // 布放控件
        callTypeButton = (Button) findViewById(R.id.callTypeButton);
        defTypeButton = (Button) findViewById(R.id.defTypeButton);
        isCallButton = (ImageButton) findViewById(R.id.isCallImg);
        // 常开和常闭
        nomeans = (RadioGroup) findViewById(R.id.nomeans);
        NO = (RadioButton) findViewById(R.id.no);
        NC = (RadioButton) findViewById(R.id.nc);
        Button searchButton = (Button) findViewById(R.id.defenceSearch);
        Button sureButton = (Button) findViewById(R.id.defenceSure);
        ImageButton backButton = (ImageButton) findViewById(R.id.numberBack);
        // 标题
        TextView title = (TextView) findViewById(R.id.setdefencetitle);
        // 外防有常开和常闭，内防没有这个选项
        RelativeLayout nono = (RelativeLayout) findViewById(R.id.nonorelative);
        defenceiscall = (TextView) findViewById(R.id.defenceiscall);

        // The caller must put a Bundle under "bundle"; the reads below use it directly.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        position = bundle.getInt("position");
        nameString = bundle.getString("name");
        hostnumString = bundle.getString("hostnum");
        passwordString = bundle.getString("password");

        // 布放相应的界面
        int positionShow = position + 1;
        // For example, position 0 shows as "1" followed by the area_attribute text.
        title.setText(positionShow + getResources().getString(R.string.area_attribute));

        // 这里绑定数据库中原先有的数据，没有按照默认的来布放
        DefenceBean defenceBean = dbUtil.selectDefence(position, nameString);
        // With no stored record the buttons keep their layout text, no radio button is checked and
        // status stays true.
        if (defenceBean != null) {
            // Stored alarm-type codes "1" to "7" map to texts in the same order confirm uses to
            // encode them; any other code leaves the button text as it is.
            if (defenceBean.getCallTypeString().equals("1")) {
                callTypeButton.setText(getResources().getString(R.string.medical_care));
            } else if (defenceBean.getCallTypeString().equals("2")) {
                callTypeButton.setText(getResources().getString(R.string.fire_alarm));
            } else if (defenceBean.getCallTypeString().equals("3")) {
                callTypeButton.setText(getResources().getString(R.string.robbery_alarm));
            } else if (defenceBean.getCallTypeString().equals("4")) {
                callTypeButton.setText(getResources().getString(R.string.silent));
            } else if (defenceBean.getCallTypeString().equals("5")) {
                callTypeButton.setText(getResources().getString(R.string.thief_alarm));
            } else if (defenceBean.getCallTypeString().equals("6")) {
                callTypeButton.setText(getResources().getString(R.string.perimeter));
            } else if (defenceBean.getCallTypeString().equals("7")) {
                callTypeButton.setText(getResources().getString(R.string.gas));
            }
            if (defenceBean.getDefenceTypeString().equals("1")) {
                // The zone-type text gets " " plus defence_area appended, the same form the dialog
                // callback builds and confirm compares against.
                defTypeButton.setText(getResources().getString(R.string.ordinary) + " " + getResources().getString(R.string.defence_area));
            } else if (defenceBean.getDefenceTypeString().equals("2")) {
                defTypeButton.setText(getResources().getString(R.string.left_behind) + " " + getResources().getString(R.string.defence_area));
            } else if (defenceBean.getDefenceTypeString().equals("3")) {
                defTypeButton.setText(getResources().getString(R.string.intelligence) + " " + getResources().getString(R.string.defence_area));
            } else if (defenceBean.getDefenceTypeString().equals("4")) {
                defTypeButton.setText(getResources().getString(R.string.emergency) + " " + getResources().getString(R.string.defence_area));
            } else if (defenceBean.getDefenceTypeString().equals("5")) {
                defTypeButton.setText(getResources().getString(R.string.close) + " " + getResources().getString(R.string.defence_area));
            } else if (defenceBean.getDefenceTypeString().equals("6")) {
                defTypeButton.setText(getResources().getString(R.string.doorbell) + " " + getResources().getString(R.string.defence_area));
            } else if (defenceBean.getDefenceTypeString().equals("7")) {
                defTypeButton.setText(getResources().getString(R.string.usher) + " " + getResources().getString(R.string.defence_area));
            } else if (defenceBean.getDefenceTypeString().equals("8")) {
                defTypeButton.setText(getResources().getString(R.string.old_man) + " " + getResources().getString(R.string.defence_area));
            }
            // Stored "0" checks NO and "1" checks NC, the same values confirm writes as status_00.
            if (defenceBean.getnOorNCBoolean().equals("0")) {
                NO.setChecked(true);
            }
            if (defenceBean.getnOorNCBoolean().equals("1")) {
                NC.setChecked(true);
            }
            // Stored isCall "0" shows the pressed icon and turns status off, as one tap on
            // isCallButton would.
            if (defenceBean.getIsCallBoolean().equals("0")) {
                isCallButton.setBackgroundResource(R.drawable.g19_area_isarm_press);
                defenceiscall.setText(getResources().getString(R.string.disdefencesound));
                status = false;
            }
            if (defenceBean.getIsCallBoolean().equals("1")) {
                isCallButton.setBackgroundResource(R.drawable.g19_area_isarm);
                defenceiscall.setText(getResources().getString(R.string.defencesound));
                status = true;
            }
        }

        // 防区有special和不需要special的
        if (positionShow != 51 && positionShow != 52) {
            // The NO/NC row is shown only for zones 51 and 52; confirm also drops that digit from
            // the command for every other zone.
            nono.setVisibility(View.GONE);
        }
        // 布放点击的事件
        callTypeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Set type before opening the dialog, so the chosen text lands on callTypeButton.
                type = 0;
                setDateTime("", 5, type);
            }
        });
        // 布放点击的事件
        defTypeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                type = 1;
                setDateTime("", 5, type);
            }
        });
        // 是否报警是否启用图标点击事件
        isCallButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap flips status and swaps the icon and label; nothing is saved or sent
                // until confirm.
                if (status) {
                    isCallButton.setBackgroundResource(R.drawable.g19_area_isarm_press);
                    defenceiscall.setText(getResources().getString(R.string.disdefencesound));
                    status = false;
                } else {
                    isCallButton.setBackgroundResource(R.drawable.g19_area_isarm);
                    defenceiscall.setText(getResources().getString(R.string.defencesound));
                    status = true;

                }
            }
        });
        // 查询按钮
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The zone number is padded to two digits. For example, position 4 gives posit 5
                // and sends password + "1205", while position 11 gives "1212".
                int posit = position + 1;
                if (posit < 10) {
                    SendMess.send(passwordString + "120" + posit, hostnumString);
                } else {
                    SendMess.send(passwordString + "12" + posit, hostnumString);
                }
                // The screen closes right after sending and does not wait for any reply.
                SetDefence.this.finish();

            }
        });

        // 确认按钮
        sureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String defenceType = "";
                String defenceCall = "";
                // These locals shadow the layout variable nono and the field status, which is why
                // the field is read as SetDefence.this.status below.
                String nono = "";
                String status = "";
                String status_00 = "";
                String isCall;

                // Only the alarm-type text is trimmed; the zone-type text must match its built
                // string exactly.
                String callTypeString = callTypeButton.getText().toString();
                callTypeString = callTypeString.trim();
                String defTypeString = defTypeButton.getText().toString();
                // Reverse mapping from display text to code. If the text matches no entry, for
                // example the layout's default text, defenceType stays "" and that digit is left
                // out of the command.
                if (defTypeString.equals(getResources().getString(R.string.ordinary) + " " + getResources().getString(R.string.defence_area))) {
                    defenceType = "1";
                }
                if (defTypeString.equals(getResources().getString(R.string.left_behind) + " " + getResources().getString(R.string.defence_area))) {
                    defenceType = "2";
                }
                if (defTypeString.equals(getResources().getString(R.string.intelligence) + " " + getResources().getString(R.string.defence_area))) {
                    defenceType = "3";
                }
                if (defTypeString.equals(getResources().getString(R.string.emergency) + " " + getResources().getString(R.string.defence_area))) {
                    defenceType = "4";
                }
                if (defTypeString.equals(getResources().getString(R.string.close) + " " + getResources().getString(R.string.defence_area))) {
                    defenceType = "5";
                }
                if (defTypeString.equals(getResources().getString(R.string.doorbell) + " " + getResources().getString(R.string.defence_area))) {
                    defenceType = "6";
                }
                if (defTypeString.equals(getResources().getString(R.string.usher) + " " + getResources().getString(R.string.defence_area))) {
                    defenceType = "7";
                }
                if (defTypeString.equals(getResources().getString(R.string.old_man) + " " + getResources().getString(R.string.defence_area))) {
                    defenceType = "8";
                }
                // Codes follow resource order: medical_care 1, fire_alarm 2, robbery_alarm 3,
                // silent 4, thief_alarm 5, perimeter 6, gas 7.
                if (callTypeString.equals(getResources().getString(R.string.medical_care))) {
                    defenceCall = "1";
                }
                if (callTypeString.equals(getResources().getString(R.string.fire_alarm))) {
                    defenceCall = "2";
                }
                if (callTypeString.equals(getResources().getString(R.string.robbery_alarm))) {
                    defenceCall = "3";
                }
                if (callTypeString.equals(getResources().getString(R.string.silent))) {
                    defenceCall = "4";
                }
                if (callTypeString.equals(getResources().getString(R.string.thief_alarm))) {
                    defenceCall = "5";
                }
                if (callTypeString.equals(getResources().getString(R.string.perimeter))) {
                    defenceCall = "6";
                }
                if (callTypeString.equals(getResources().getString(R.string.gas))) {
                    defenceCall = "7";
                }
                // Two encodings of the same choice: nono ("1" for NO, "2" for NC) goes into the
                // command, and status_00 ("0" or "1") goes into the database. If neither is
                // checked, both stay "".
                if (nomeans.getCheckedRadioButtonId() == NO.getId()) {
                    nono = "1";
                    status_00 = "0";
                }
                if (nomeans.getCheckedRadioButtonId() == NC.getId()) {
                    nono = "2";
                    status_00 = "1";
                }
                // The command uses "1" or "2" for sound on or off, while the database stores "1"
                // or "0".
                if (SetDefence.this.status) {
                    status = "1";
                    isCall = "1";
                } else {
                    status = "2";
                    isCall = "0";
                }
                int posit = position + 1;

                // positionShow is the value captured in onCreate. For zones other than 51 and 52
                // the NO/NC digit is cleared, but status_00 is still stored.
                if (positionShow != 51 && positionShow != 52) {
                    nono = "";
                }
                // The database is updated before the command is sent, with the codes computed
                // above.
                dbUtil.updateDefence(position, nameString, defenceType, defenceCall, status_00, isCall);
                if (posit > 9) {
                    // For example, position 50 (zone 51) with sound on, type "1", call "3" and NO
                    // sends password + "12511131".
                    SendMess.send(passwordString + "12" + posit + status + defenceType + defenceCall + nono, hostnumString);
                }
                if (posit < 10) {
                    // For example, position 2 (zone 3) with sound off, type "2" and call "5" sends
                    // password + "1203225", with no NO/NC digit.
                    SendMess.send(passwordString + "120" + posit + status + defenceType + defenceCall + nono, hostnumString);
                }
                Intent intent = new Intent(SetDefence.action);
                // Sent after both the database update and the command.
                sendBroadcast(intent);
                SetDefence.this.finish();
            }
        });
        // 返回按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetDefence.this.finish();

            }
        });
    }

    // 点击响应事件
    private void setDateTime(String text, int i, int type) {
        // Mode 5 is the only one used here; it makes the dialog show the list set below instead of
        // a date.
        dateTimePick = new DateTimePick(this, text, i);
        dateTimePick.setmTitle("");
        // The listener is attached before the dialog is shown, so a choice is never missed.
        addDialogListener();
        // Zone types for type 1 and alarm types for type 0; with other values no list is set.
        if (i == 5 && type == 1) {
            dateTimePick.setOtherList(defencetypeList);
        } else if (i == 5 && type == 0) {
            dateTimePick.setOtherList(defencecallList);
        }
        dateTimePick.show(text);
    }

    // 选择后回调
    private void addDialogListener() {

        // The callback reads the field type when an item is chosen, not its value when the dialog
        // was opened.
        dateTimePick.setOnDateSetListener(new DateTimePick.OnDateSetListener() {
            @Override
            public void onDateSet(String dateString) {
                if (type == 0) {
                    callTypeButton.setText(dateString);
                }
                if (type == 1) {
                    // The defence_area suffix is appended here because the picker list holds only
                    // the bare type names.
                    defTypeButton.setText(dateString + " " + getResources().getString(R.string.defence_area));
                }
            }

            // Cancelling leaves the button text unchanged.
            @Override
            public void onDataCanceled(String date) {
            }
        });
    }
}
