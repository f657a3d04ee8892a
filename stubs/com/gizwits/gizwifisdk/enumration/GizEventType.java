// Stand-in for the Gizwits SDK's com.gizwits.gizwifisdk.enumration.GizEventType (the SDK is not to be
// had here): the kinds of event didNotifyEvent tells of.
package com.gizwits.gizwifisdk.enumration;

public enum GizEventType {
	GizEventSDK, GizEventDevice, GizEventM2MService, GizEventToken
}
