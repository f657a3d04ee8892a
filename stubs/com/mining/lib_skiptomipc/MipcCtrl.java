// Stand-in for the MIPC camera library's com.mining.lib_skiptomipc.MipcCtrl (the library is not
// to be had here): it opens the MIPC app at target://host with the account and camera serial.
package com.mining.lib_skiptomipc;

import android.content.Intent;
import android.net.Uri;

public class MipcCtrl {
	public MipcCtrl(MipcCtrlCtx ctx) {
		Uri uri = new Uri.Builder().scheme(ctx.target).authority(ctx.host)
				.appendQueryParameter("user", ctx.user)
				.appendQueryParameter("pass", ctx.pass)
				.appendQueryParameter("sn", ctx.sn).build();
		ctx.context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
