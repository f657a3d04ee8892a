// Stand-in for the Gizwits SDK's com.gizwits.gizwifisdk.enumration.GizUserAccountType (the SDK is not to be
// had here): the kinds of account registerUser and resetPassword take.
package com.gizwits.gizwifisdk.enumration;

public enum GizUserAccountType {
	GizUserNormal, GizUserPhone
}
