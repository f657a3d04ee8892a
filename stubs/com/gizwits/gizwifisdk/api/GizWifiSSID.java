// Stand-in for the Gizwits SDK's com.gizwits.gizwifisdk.api.GizWifiSSID (the SDK is not to be
// had here). The app names it only as the element type of didGetSSIDList's list.
package com.gizwits.gizwifisdk.api;

public class GizWifiSSID {
}
