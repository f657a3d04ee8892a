// Stand-in for the Gizwits SDK's com.gizwits.gizwifisdk.enumration.GizPushType (the SDK is not to be
// had here): the push services a channel id can be bound for.
package com.gizwits.gizwifisdk.enumration;

public enum GizPushType {
	GizPushJiGuang
}
