// Stand-in for the Gizwits SDK's com.gizwits.gizwifisdk.enumration.GizWifiGAgentType (the SDK is not to be
// had here): the Wi-Fi modules setDeviceOnboarding configures.
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiGAgentType {
	GizGAgentESP
}
