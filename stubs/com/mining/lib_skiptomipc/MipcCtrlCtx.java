// Stand-in for the MIPC camera library's com.mining.lib_skiptomipc.MipcCtrlCtx: what MipcCtrl
// needs to hand over to the MIPC app (the library is not to be had here).
package com.mining.lib_skiptomipc;

import android.content.Context;

public class MipcCtrlCtx {
	public String target;
	public String host;
	public Context context;
	public String user;
	public String pass;
	public String sn;
}
