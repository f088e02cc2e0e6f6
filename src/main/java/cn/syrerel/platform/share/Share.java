/*
 * Shares a web page link through WeChat. OnShare wraps the url, title and text in a webpage
 * message, sends it to moments when type is 1 or to a chat otherwise, and logs whether the SDK
 * accepted the send. wechatApi builds and registers a fresh WeChat API object on every call, and
 * WechatPay uses it too.
 */
package cn.syrerel.platform.share;

import android.content.Context;

import cn.syrerel.platform.RuntimeData;
import cn.syrerel.platform.util.LogUtil;

import com.dx.game.paigow.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a web page through WeChat: type 1 to moments, any other to a chat.
 */
public class Share {

	private static Share instance;

	public static Share getInstance() {
		if (instance == null) {
			instance = new Share();
		}
		return instance;
	}

	/** The WeChat API for the WeChat app id of the settings. */
	public static IWXAPI wechatApi() {
		Context context = RuntimeData.getInstance().context;
		String appId = context.getString(R.string.wechat_app_id);
		IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
		api.registerApp(appId);
		return api;
	}

	public void OnShare(int type, String url, String title, String content) {
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(page);
		msg.title = title;
		msg.description = content;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction tag is "webpage" followed by the current millisecond time, which keeps
		// tags distinct between shares.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = type == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		// The logged boolean is the SDK's send result, and MediaTest looks for this exact log
		// line.
		LogUtil.log("share to WeChat sent: " + wechatApi().sendReq(req));
	}
}
