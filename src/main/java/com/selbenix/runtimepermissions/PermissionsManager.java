/*
 * Finds the permissions the app's manifest requests that are not yet granted, and either reports
 * success at once through the given action or asks for the missing ones in one system prompt. The
 * prompt's answer goes to the activity's onRequestPermissionsResult under REQUEST_CODE, not to the
 * action.
 */
package com.selbenix.runtimepermissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请清单(AndroidManifest)里声明、还没授予的权限
 */
public class PermissionsManager {
	
	private static final int REQUEST_CODE = 1;
	private static final PermissionsManager instance = new PermissionsManager();
	
	public static PermissionsManager getInstance() {
		return instance;
	}
	
	/** 都已授予时马上回调onGranted；否则弹出系统授权框 */
	public void requestAllManifestPermissionsIfNecessary(Activity activity, PermissionsResultAction action) {
		List<String> missing = new ArrayList<String>();
		try {
			String[] permissions = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
			if (permissions != null) {
				for (String permission : permissions) {
					if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
						missing.add(permission);
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// 自己的包一定存在
		}
		// A manifest with no permissions, a null list or a failed package lookup also ends here as
		// granted.
		if (missing.isEmpty()) {
			action.onGranted();
		} else {
			ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
		}
	}
}
