package cn.syrerel.platform.pay;

import android.app.Activity;

import cn.syrerel.platform.Constants;
import cn.syrerel.platform.Platform;
import cn.syrerel.platform.http.DataHandler;

import com.alipay.sdk.app.PayTask;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

/**
 * Alipay: an order from the platform server, then paid through the Alipay SDK.
 */
public class AlipayPay {

	private static AlipayPay instance;

	public static AlipayPay getInstance() {
		if (instance == null) {
			instance = new AlipayPay();
		}
		return instance;
	}

	public void Request(int productID, String identifier) {
		Platform.getInstance().getPayOrderId(Constants.SDK_ALIPAY, WechatPay.orderParams(productID, identifier));
	}

	/** Pays the order that the server answered with; the SDK blocks, so this runs on its own thread. */
	public void pay(final DataHandler order) {
		final Activity activity = UnityPlayer.currentActivity;
		final int productID = Integer.parseInt(order.getRequestParam(Constants.PARAM_PRODUCTID));
		new Thread(() -> {
			Map<String, String> result = new PayTask(activity).payV2(order.getString("orderinfo"), true);
			IABPay.notifyUnity("9000".equals(result.get("resultStatus")) ? Constants.SUCCESS : Constants.FAILURE, productID);
		}).start();
	}
}
