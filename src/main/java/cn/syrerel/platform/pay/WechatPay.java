package cn.syrerel.platform.pay;

import cn.syrerel.platform.Constants;
import cn.syrerel.platform.Platform;
import cn.syrerel.platform.RuntimeData;
import cn.syrerel.platform.http.DataHandler;
import cn.syrerel.platform.share.Share;

import com.dx.game.paigow.R;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.HashMap;

/**
 * WeChat Pay: an order from the platform server, then paid through the WeChat SDK.
 */
public class WechatPay {

	private static WechatPay instance;

	public static WechatPay getInstance() {
		if (instance == null) {
			instance = new WechatPay();
		}
		return instance;
	}

	/** The product's params of a pay request, for every pay channel. */
	static HashMap<String, String> orderParams(int productID, String identifier) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(Constants.PARAM_PRODUCTID, String.valueOf(productID));
		params.put(Constants.PARAM_PACKAGEID, identifier);
		return params;
	}

	public void Request(int productID, String identifier) {
		Platform.getInstance().getPayOrderId(Constants.SDK_WXIN, orderParams(productID, identifier));
	}

	/** Pays the order that the server answered with. */
	public void pay(DataHandler order) {
		PayReq req = new PayReq();
		req.appId = RuntimeData.getInstance().context.getString(R.string.wechat_app_id);
		req.partnerId = order.getString("partnerid");
		req.prepayId = order.getString("prepayid");
		req.nonceStr = order.getString("noncestr");
		req.timeStamp = order.getString("timestamp");
		req.packageValue = "Sign=WXPay";
		req.sign = order.getString("sign");
		if (!Share.wechatApi().sendReq(req)) {
			IABPay.notifyUnity(Constants.FAILURE, Integer.parseInt(order.getRequestParam(Constants.PARAM_PRODUCTID)));
		}
	}
}
