// Stand-in for the Gizwits SDK's com.gizwits.gizwifisdk.enumration.GizWifiConfigureMode (the SDK is not to be
// had here): the Wi-Fi set-up modes of setDeviceOnboarding.
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiConfigureMode {
	GizWifiAirLink
}
