/*
 * Shows a device host's alarm tone, alarm and tip volumes, clock and firmware version, and sends
 * user changes back through SettingsActivity.sendCMD. onCreateView builds the tone name list and
 * then initViews, which wires the widgets and fills them from the activity's status map through
 * updateUI. updateUI is public so a newer status map can be pushed in later. Picking a tone,
 * releasing a volume slider or pressing reset each sends one command. The back button shows
 * fragment 1 for a W10 product and fragment 0 otherwise.
 */
package com.selbenix.moudle.w1.activity.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selbenix.moudle.w1.activity.control.SettingsActivity;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.xtremeprog.xpgconnect.XPGWifiBinary;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public class Settings2Fragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private TextView tv_alarmTone, tv_hostTime, tv_hostVersion;
    private SeekBar seekbar_alarmVolume, seekbar_tipVolume;
    private SettingsActivity mActivity;
    /**
     * Index i holds the name for tone code i (0 to 3), the same order that getNumFromWheel and
     * updateUI use, so reordering these entries breaks the mapping.
     */
    private String[] tones;
    private Dialog alarmToneDialog;
    /**
     * Last tone code read in updateUI; it is passed to the picker as the preselected index, which
     * only works because code and index into tones match.
     */
    private int alarmtone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings2_w1, null);
        mActivity = (SettingsActivity) getActivity();
        // Built here rather than in initViews because only the picker dialog in onClick reads it.
        tones = new String[]{getString(R.string.siren),
                getString(R.string.bark),
                getString(R.string.satan_told1),
                getString(R.string.satan_told2),
        };
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        tv_alarmTone = (TextView) view.findViewById(R.id.tv_alarmTone);
        tv_hostTime = (TextView) view.findViewById(R.id.tv_hostTime);
        tv_hostVersion = (TextView) view.findViewById(R.id.tv_hostVersion);
        seekbar_alarmVolume = (SeekBar) view.findViewById(R.id.seekbar_alarmVolume);
        seekbar_tipVolume = (SeekBar) view.findViewById(R.id.seekbar_tipVolume);
        Button btn_reset = (Button) view.findViewById(R.id.btn_reset);
        RelativeLayout rl_alarmTone = (RelativeLayout) view.findViewById(R.id.rl_alarmTone);
        ImageButton ib_left = (ImageButton) view.findViewById(R.id.ib_left);
        rl_alarmTone.setOnClickListener(this);
        ib_left.setOnClickListener(this);
        btn_reset.setOnClickListener(this);

        seekbar_alarmVolume.setOnSeekBarChangeListener(this);
        seekbar_tipVolume.setOnSeekBarChangeListener(this);
        // Runs after every view field above is assigned, since updateUI writes into those widgets.
        updateUI(mActivity.getStatuMap());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ib_left:
                if (mActivity.getCurrentDevice().getProductName().equals("W10")) {
                    mActivity.replaceFragment(1);
                } else {
                    mActivity.replaceFragment(0);
                }
                break;
            case R.id.rl_alarmTone:
                // The confirmed entry comes back as display text and is turned back into its
                // numeric code before sending.
                alarmToneDialog = DialogUtils.getStringPickerDialog(mActivity, getString(R.string.alarm_audio), tones, alarmtone, new DialogUtils.Did() {
                    @Override
                    public void didConfirm(String audio) {
                        mActivity.sendCMD("AlarmTone"
                                , getNumFromWheel(audio));
                    }
                });
                alarmToneDialog.show();
                break;
            case R.id.btn_reset:
                // Sync the host clock: yyMMddHHmmss as BCD-style hex bytes
                String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                // Dropping the century leaves 12 digits in yyMMddHHmmss order, the same six
                // two-character fields that updateUI reads back from RTC and prefixes with "20".
                time = time.substring(2);
                time = XPGWifiBinary.encode(ByteUtils.HexString2Bytes(time));
                mActivity.sendCMD("RTC", time);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the tone picker so it does not stay on screen over a paused fragment.
        DialogUtils.dismissDialog(alarmToneDialog);
    }

    /**
     * Reverse of the tones array, matching by localized text; the siren name and any text that
     * matches nothing both give "0".
     */
    private String getNumFromWheel(String audio) {
        if (audio.equals(getString(R.string.bark))) {
            return "1";
        } else if (audio.equals(getString(R.string.satan_told1))) {
            return "2";
        } else if (audio.equals(getString(R.string.satan_told2))) {
            return "3";
        }
        return "0";
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Volumes are sent once per drag, when the thumb is released. onProgressChanged is empty, so
     * setProgress calls in updateUI never send commands back. Any bar other than the alarm bar is
     * sent as "voiceVol".
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.seekbar_alarmVolume) {
            mActivity.sendCMD("AlarmVol", seekBar.getProgress());
        } else {
            mActivity.sendCMD("voiceVol", seekBar.getProgress());
        }
    }

    public void updateUI(ConcurrentHashMap<String, Object> statuMap) {
        // A null or empty map leaves every widget as it is.
        if (statuMap != null && statuMap.size() > 0) {
            String temp = statuMap.get("voiceVol") + "";
            seekbar_tipVolume.setProgress(Integer.valueOf(temp));
            temp = statuMap.get("AlarmVol") + "";
            seekbar_alarmVolume.setProgress(Integer.valueOf(temp));
            temp = statuMap.get("RingTimes") + "";
            // Any RingTimes value other than "0" makes each updateUI call send a command setting
            // it back to "0".
            if (!"0".equals(temp)) {
                mActivity.sendCMD("RingTimes", "0");
            }
            temp = statuMap.get("AlarmTone") + "";
            alarmtone = Integer.parseInt(temp);
            // Codes outside 0 to 3 leave the label unchanged, although alarmtone still takes the
            // new value.
            if (alarmtone == 0) {
                tv_alarmTone.setText(getResources().getString(R.string.siren));
            } else if (alarmtone == 1) {
                tv_alarmTone.setText(getResources().getString(R.string.bark));
            } else if (alarmtone == 2) {
                tv_alarmTone.setText(getResources().getString(R.string.satan_told1));
            } else if (alarmtone == 3) {
                tv_alarmTone.setText(getResources().getString(R.string.satan_told2));
            }
            temp = ByteUtils.Bytes2HexString((byte[]) statuMap.get("RTC"));
            // Splitting on spaces gives six two-character fields, yy MM dd HH mm ss, shown as
            // "20yy-MM-dd" over "HH:mm:ss".
            String[] times = temp.split(" ");
            tv_hostTime.setText("20" + times[0] + "-" + times[1] + "-" + times[2] + "\n" + times[3] + ":" + times[4] + ":" + times[5]);
            // The decoded version text is read as hex and rewritten in decimal, and its first two
            // digits become major and minor: "1A" is 26, giving "V2.6"; "9" gives "V0.9"; "100" is
            // 256, giving "V2.5" because the third digit is dropped.
            temp = "" + Integer.parseInt(CmdCenter.decodeArray2String((byte[]) statuMap.get("Version")), 16);
            if (1 == temp.length()) {
                tv_hostVersion.setText("V0." + temp);
            } else {
                tv_hostVersion.setText("V" + temp.charAt(0) + "." + temp.charAt(1));

            }
        }
    }

}
