// Stand-in for the QQ SDK's com.tencent.connect.auth.QQToken: the session of one QQ login.
package com.tencent.connect.auth;

public class QQToken {
	private String accessToken;
	private String openId;
	private long expireTime;

	/** expiresIn: seconds from now. */
	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		try {
			expireTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		} catch (NumberFormatException e) {
			expireTime = 0;
		}
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public boolean isSessionValid() {
		return accessToken != null && openId != null && System.currentTimeMillis() < expireTime;
	}
}
