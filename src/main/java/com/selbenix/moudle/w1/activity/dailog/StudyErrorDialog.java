/*
 * Builds a one-button alert that names the device and quotes the AddError code it reported;
 * callers show, test and dismiss it through the wrapper methods.
 */
package com.selbenix.moudle.w1.activity.dailog;

import android.app.AlertDialog;
import android.content.Context;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.MyApplication;
import com.selbenix.w183.R;
import com.utils.StringUtils;

/**
 * Tells the user that the device could not learn or pair a remote, with the AddError code it
 * reported.
 */
public class StudyErrorDialog {
    private final AlertDialog mDialog;

    public StudyErrorDialog(Context context, GizWifiDevice device, String addError) {
        // The device's remark is used when it is set; otherwise the default product name is used.
        String name = StringUtils.isEmpty(device.getRemark()) ? MyApplication.getDefaultProductName(device) : device.getRemark();
        // The positive button has no listener, so it only closes the dialog.
        mDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.study_error_title)
                .setMessage(context.getString(R.string.study_error_msg, name, addError))
                .setPositiveButton(R.string.dialog_btn_confirm, null)
                .create();
    }

    public void showDialog() {
        mDialog.show();
    }

    public boolean isShow() {
        return mDialog.isShowing();
    }

    public void dismissDialog() {
        mDialog.dismiss();
    }
}
