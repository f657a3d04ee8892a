/*
 * Shows a list of device types and routes each choice to its Wi-Fi setup path. doClick turns the
 * tapped row's view ID into a numeric position. It then opens WifiPwdActivity with that position
 * or, for some rows, launches an installed external app by package name instead. doW21Click and
 * doW182Click bypass the row numbering and open ConfigChooseActivity with positions 27 and 28. The
 * QR icon starts CaptureActivity with request code 100; onActivityResult parses the scanned did
 * and passcode and asks GizWifiSDK to bind that device, and didBindDevice reports the outcome.
 */
package com.selbenix.onboarding;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.mining.lib_skiptomipc.MipcCtrl;
import com.mining.lib_skiptomipc.MipcCtrlCtx;
import com.selbenix.activity.BaseActivity;
import com.selbenix.w183.R;
import com.utils.ToastUtils;

import java.util.List;

import zxing.activity.CaptureActivity;

public class DevicePosActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
        iv_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DevicePosActivity.this, CaptureActivity.class);
                // Request code 100 is the value onActivityResult checks, so changing it here means
                // changing it there too, or every scan will show code_error.
                startActivityForResult(intent, 100);
            }
        });

        // A GONE view takes no clicks, so the ll_item15 branch of doClick (the MipcCtrl launch)
        // cannot fire while this row stays hidden.
        LinearLayout ll_item15 = (LinearLayout) findViewById(R.id.ll_item15);
        ll_item15.setVisibility(View.GONE);
    }

    /**
     * Maps row view IDs to positions 0–14 and 18–26, with ll_item15 handled separately; any other
     * ID gives -1. The value travels as the "position" extra, the same key SmartLinkActivity reads
     * and sends back to WifiPwdActivity.
     */
    public void doClick(View v) {
        int position;
        switch (v.getId()) {
            case R.id.ll_item0:
                position = 0;
                break;
            case R.id.ll_item1:
                position = 1;
                break;
            case R.id.ll_item2:
                position = 2;
                break;
            case R.id.ll_item3:
                position = 3;
                break;
            case R.id.ll_item4:
                position = 4;
                break;
            case R.id.ll_item5:
                position = 5;
                break;
            case R.id.ll_item6:
                position = 6;
                break;
            case R.id.ll_item7:
                position = 7;
                break;
            case R.id.ll_item8:
                position = 8;
                break;
            case R.id.ll_item9:
                position = 9;
                break;
            case R.id.ll_item10:
                position = 10;
                break;
            case R.id.ll_item11:
                position = 11;
                break;
            case R.id.ll_item12:
                position = 12;
                break;
            case R.id.ll_item13:
                position = 13;
                break;
            case R.id.ll_item14:
                position = 14;
                break;
            case R.id.ll_item15:
                //MIPC SDK
                List<PackageInfo> pinfo = getPackageManager().getInstalledPackages(0);
                for (int i = 0; i < pinfo.size(); i++) {
                    if (pinfo.get(i).packageName.equals("com.mining.app.mipca")) {
                        // Fills a MipcCtrlCtx with fixed target and host and empty user, pass and
                        // sn, and hands it to a new MipcCtrl. The return skips the intent code at
                        // the end of doClick.
                        MipcCtrlCtx mipcCtrlCtx = new MipcCtrlCtx();
                        mipcCtrlCtx.target = "mining.mipc";
                        mipcCtrlCtx.host = "mipc";
                        mipcCtrlCtx.context = this;
                        mipcCtrlCtx.user = "";
                        mipcCtrlCtx.pass = "";
                        mipcCtrlCtx.sn = "";
                        new MipcCtrl(mipcCtrlCtx);
                        return;
                    }
                }
                // Not installed: -1 makes the shared tail below return right after the toast.
                position = -1;
                ToastUtils.showShort(this, getString(R.string.install_app_first));
                break;
            case R.id.ll_item18:
                position = 18;
                break;
            case R.id.ll_item19:
                position = 19;
                break;
            case R.id.ll_item20:
                position = 20;
                break;
            case R.id.ll_item21:
                position = 21;
                break;
            case R.id.ll_item22:
                position = 22;
                break;
            case R.id.ll_item23:
                position = 23;
                break;
            case R.id.ll_item24:
                position = 24;
                break;
            case R.id.ll_item25:
                position = 25;
                break;
            case R.id.ll_item26:
                position = 26;
                break;

            default:
                position = -1;
                break;
        }
        // Unknown views and the not-installed case both stop here with no navigation.
        if (position == -1) {
            return;
        }
        Intent intent = null;
        // Positions 6, 7 and 8 go to doJwClick instead, and intent stays null, so this screen is
        // not finished. For example, ll_item7 gives 7 and calls doJwClick.
        if (position >= 6 && position <= 8) {
            doJwClick();
        } else {//other
            // Every other position, e.g. ll_item20 → 20, opens WifiPwdActivity with that value.
            // The finish() below drops this screen from the back stack.
            intent = new Intent(this, WifiPwdActivity.class);
        }
        if (intent != null) {
            intent.putExtra("position", position);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Uses the fixed position 27, which SmartLinkActivity's switch maps to the icon_config_w21
     * illustration.
     */
    public void doW21Click(View v) {
        Intent intent = new Intent(this, ConfigChooseActivity.class);
        intent.putExtra("position", 27);
        startActivity(intent);
        finish();
    }

    /**
     * Uses the fixed position 28, which SmartLinkActivity shows with the same rotating images as
     * position 2.
     */
    public void doW182Click(View v) {
        Intent intent = new Intent(this, ConfigChooseActivity.class);
        intent.putExtra("position", 28);
        startActivity(intent);
        finish();
    }

    /**
     * If the package is installed, starts its SplashActivity by explicit component with
     * FLAG_ACTIVITY_NEW_TASK; otherwise shows install_app_first_vexus.
     */
    public void doVexusClick(View v) {
        List<PackageInfo> pinfo = getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equals("com.vexus.vexus")) {
                Intent intent = new Intent();
                ComponentName cName = new ComponentName("com.vexus.vexus", "com.ubia.SplashActivity");
                intent.setComponent(cName);
                intent.setAction(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return;
            }
        }
        ToastUtils.showShort(this, getString(R.string.install_app_first_vexus));
    }

    /**
     * Same lookup-and-launch pattern as doVexusClick, used by doClick for positions 6–8; if the
     * package is missing, the install_app_first_jw toast is shown and this screen stays.
     */
    public void doJwClick() {
        List<PackageInfo> pinfo = getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equals("com.yoosee")) {
                Intent intent = new Intent();
                ComponentName cName = new ComponentName("com.yoosee", "com.jwkj.activity.LogoActivity");
                intent.setComponent(cName);
                intent.setAction(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return;
            }
        }
        ToastUtils.showShort(this, getString(R.string.install_app_first_jw));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan (result not OK) or a result for another request code lands in the else
        // branch and shows code_error as well.
        if (Activity.RESULT_OK == resultCode && requestCode == 100) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");

            // Needs all three keys, with "&did" before "&passcode", because the did is cut off at
            // "&passcode". Any other code shows code_error.
            if (scanResult.contains("product_key") && scanResult.contains("&did") &&
                    scanResult.contains("&passcode") &&
                    scanResult.indexOf("&did") < scanResult.indexOf("&passcode")) {
                // Worked example: for "product_key=K&did=AB12&passcode=77", the substring from
                // just after "&did=" up to "&passcode" gives did "AB12", and everything after
                // "&passcode=" gives passcode "77". Both indexOf calls find the first occurrence.
                int receive_did = scanResult.indexOf("&did");
                int receive_passcode = scanResult.indexOf("&passcode");
                // skip the key and its "=" sign
                String did = scanResult.substring(receive_did + "&did=".length(), receive_passcode);
                String passcode = scanResult.substring(receive_passcode + "&passcode=".length());
                // Binding is asynchronous: it uses the uid and token from setmanager, and the
                // outcome arrives later through didBindDevice.
                GizWifiSDK.sharedInstance().bindDevice(setmanager.getUid(), setmanager.getToken(),
                        did, passcode, null);
            } else {
                Toast.makeText(DevicePosActivity.this,
                        getResources().getString(R.string.code_error), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(DevicePosActivity.this,
                    getResources().getString(R.string.code_error), Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    protected void didBindDevice(GizWifiErrorCode result, String did) {
        // On success, shows bind_success and closes the screen; on any other code, shows
        // bind_failed and stays so the user can scan again.
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            ToastUtils.showShort(this, getString(R.string.bind_success));
            finish();
        } else {
            ToastUtils.showShort(this, getString(R.string.bind_failed));
        }
    }
}
