/*
 * Holds one IWXAPI object for the app and uses it for WeChat sign-in and image sharing. Sign-in
 * takes two steps: loginWeixin sends an auth request, and the code that comes back is passed to
 * getAccessToken. That method asks the WeChat web API through Volley for the openid and access
 * token, saves them through SettingManager and broadcasts ACTION_GET_TOKEN_OK to this app. Both
 * user actions first check that the WeChat app is installed and show a toast if it is not.
 */
package com.selbenix.wechatbiz;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selbenix.MyApplication;
import com.selbenix.sdk.SettingManager;
import com.selbenix.w183.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.utils.LogUtils;

import org.json.JSONObject;

/**
 * 微信登录（授权码换token）和分享
 */
public class WXBiz {
	
	private static final String APP_ID = "";
	private static final String APP_SECRET = "";
	private static final int THUMB_SIZE = 150;
	
	private static WXBiz instance;
	private Context context;
	private IWXAPI api;
	
	private WXBiz(Context context) {
		// Keeps the application context, so the long-lived singleton does not keep a calling
		// activity alive.
		this.context = context.getApplicationContext();
		api = WXAPIFactory.createWXAPI(this.context, APP_ID, true);
		api.registerApp(APP_ID);
	}
	
	public static synchronized WXBiz getInstance(Context context) {
		if (instance == null) {
			instance = new WXBiz(context);
		}
		return instance;
	}
	
	/** 没装微信时提示（可在子线程调用） */
	private boolean checkInstalled() {
		if (api.isWXAppInstalled()) {
			return true;
		}
		// Toasts must be shown on the main thread, so the message is posted to the main looper
		// whatever thread made the call.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, context.getString(R.string.wx_tips), Toast.LENGTH_SHORT).show();
			}
		});
		return false;
	}
	
	/** 请求微信授权，授权码由微信回调页广播ACTION_GET_CODE_OK */
	public void loginWeixin() {
		if (!checkInstalled()) {
			return;
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "app_wx_login";
		api.sendReq(req);
	}
	
	/** 用授权码换openid和token，保存后广播ACTION_GET_TOKEN_OK */
	public void getAccessToken(String code) {
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + APP_ID + "&secret=" + APP_SECRET
				+ "&code=" + code + "&grant_type=authorization_code";
		JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				String openId = response.optString("openid");
				String token = response.optString("access_token");
				// optString gives "" for a missing field, so an error reply without openid or
				// access_token stops here and sends no broadcast.
				if (openId.isEmpty() || token.isEmpty()) {
					LogUtils.e("TAG_huyu", "微信token获取失败: " + response);
					return;
				}
				new SettingManager(context).setWXTokenAndOpenID(token, openId);
				Intent intent = new Intent("com.selbenix.w183.ACTION_GET_TOKEN_OK");
				// Limits delivery to receivers in this app's own package.
				intent.setPackage(context.getPackageName());
				context.sendBroadcast(intent);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtils.e("TAG_huyu", "微信token获取失败: " + error);
			}
		});
		MyApplication.app.addToRequestQueue(request, "TAG_huyu");
	}
	
	/**
	 * 分享图片到微信
	 * 
	 * @param type 分享类型，1为图片（目前只有图片）
	 * @param imagePath 图片文件
	 * @param target 1 好友, 2 朋友圈
	 */
	public void shareImageToWX(int type, String imagePath, int target) {
		if (!checkInstalled()) {
			return;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
		WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
		// The width is fixed at 150 and the height keeps the aspect ratio with integer division: a
		// 1080 by 1920 image gives a 150 by 266 thumbnail.
		msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE * bitmap.getHeight() / bitmap.getWidth(), true));
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "img" + System.currentTimeMillis();
		req.message = msg;
		// Any target other than 2, not only 1, goes to a friend chat.
		req.scene = target == 2 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
}
