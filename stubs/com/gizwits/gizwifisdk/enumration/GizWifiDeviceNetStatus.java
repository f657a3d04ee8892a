// Stand-in for the Gizwits SDK's com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus (the SDK is not to be
// had here): a device's connection state.
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiDeviceNetStatus {
	GizDeviceOnline, GizDeviceControlled
}
