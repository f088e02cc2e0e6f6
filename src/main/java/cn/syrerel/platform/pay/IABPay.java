/*
 * Runs Google Play in-app purchases for Unity. init starts the billing helper and records whether
 * setup succeeded. Request fails at once until setup has succeeded; otherwise it launches the
 * purchase flow. A paid purchase's token is sent with the product params to the platform server
 * for verification, and the outcome is reported to Unity under the productID.
 */
package cn.syrerel.platform.pay;

import android.content.Context;

import cn.syrerel.platform.Constants;
import cn.syrerel.platform.Platform;

import com.android.vending.util.IabHelper;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

/**
 * Google Play purchases; a bought product is verified with the platform server.
 */
public class IABPay {

	private static IABPay instance;
	private IabHelper helper;
	private boolean ready;

	public static IABPay getInstance() {
		if (instance == null) {
			instance = new IABPay();
		}
		return instance;
	}

	/** Tells Unity a purchase's outcome, for every pay channel. */
	static void notifyUnity(int resultCode, int productID) {
		// Every pay channel reports through this one Unity message, whose payload is the result
		// code and the product id joined by Platform.UnitySplitTag.
		UnityPlayer.UnitySendMessage("NativePlatformMessageManager", "PurchaseResult",
				resultCode + Platform.UnitySplitTag + productID);
	}

	public void init(Context context) {
		helper = new IabHelper(context);
		// ready stays false until the setup callback reports success, so a Request made before
		// then fails without opening the purchase flow.
		helper.startSetup(ok -> ready = ok);
	}

	public void Request(final int productID, final String identifier) {
		if (!ready) {
			notifyUnity(Constants.FAILURE, productID);
			return;
		}
		helper.launchPurchaseFlow(UnityPlayer.currentActivity, identifier, (paid, purchaseToken) -> {
			if (paid) {
				HashMap<String, String> params = WechatPay.orderParams(productID, identifier);
				params.put(Constants.PARAM_TOKEN, purchaseToken);
				Platform.getInstance().verifyPayOrderNotify(Constants.SDK_GOOGLE, params);
			}
			// The code sent to Unity depends only on paid, not on the outcome of the verification
			// request above.
			notifyUnity(paid ? Constants.SUCCESS : Constants.FAILURE, productID);
		});
	}
}
