// Stand-in for the Gizwits SDK's com.gizwits.gizwifisdk.enumration.GizThirdAccountType (the SDK is not to be
// had here): the third-party accounts loginWithThirdAccount takes.
package com.gizwits.gizwifisdk.enumration;

public enum GizThirdAccountType {
	GizThirdQQ, GizThirdWeChat
}
