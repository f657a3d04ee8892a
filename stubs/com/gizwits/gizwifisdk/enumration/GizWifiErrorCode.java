// Stand-in for the Gizwits SDK's com.gizwits.gizwifisdk.enumration.GizWifiErrorCode (the SDK is
// not to be had here): the result codes the app checks and the stand-in answers with.
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiErrorCode {
	GIZ_SDK_SUCCESS(0),
	GIZ_SDK_PARAM_INVALID(8007),
	GIZ_SDK_DEVICE_CONFIG_IS_RUNNING(8022),
	GIZ_SDK_DEVICE_CONFIG_TIMEOUT(8023),
	GIZ_SDK_DEVICE_DID_INVALID(8024),
	GIZ_SDK_DEVICE_PASSCODE_INVALID(8027),
	GIZ_SDK_DEVICE_NOT_SUBSCRIBED(8029),
	GIZ_SDK_DEVICE_NOT_BINDED(8032),
	GIZ_SDK_HTTP_REQUEST_FAILED(8099),
	GIZ_SDK_REQUEST_TIMEOUT(8308),
	GIZ_OPENAPI_TOKEN_INVALID(9004),
	GIZ_OPENAPI_USER_NOT_EXIST(9005),
	GIZ_OPENAPI_TOKEN_EXPIRED(9006),
	GIZ_OPENAPI_CODE_INVALID(9010),
	GIZ_OPENAPI_USERNAME_UNAVALIABLE(9018),
	GIZ_OPENAPI_USERNAME_PASSWORD_ERROR(9020);

	private final int result;

	GizWifiErrorCode(int result) {
		this.result = result;
	}

	public int getResult() {
		return result;
	}
}
