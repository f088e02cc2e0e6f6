/*
 * Holds one lazily created GoogleApiClient for the Plus API with its login scope, and reacts to
 * its connection events. init must run first, with a context that is an Activity, since it stores
 * the context and casts it to get the window's decor view for popups; until then Connection and
 * DisConnection do nothing because the client is null. A successful connection shows a toast and
 * starts IABPay with the stored context, a failure is handed to BaseGameUtils with RC_SIGN_IN, and
 * a suspension reconnects.
 */
package cn.syrerel.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import cn.syrerel.platform.pay.IABPay;

import com.android.vending.util.BaseGameUtils;
import com.dx.game.paigow.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.unity3d.player.UnityPlayer;

public class GooglePlayAPI implements
		com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks,
		com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener {

	private static GooglePlayAPI instance;
	private GoogleApiClient mGoogleApiClient;
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	private static final int RC_SIGN_IN = 9001;
	private Context mContext;

	public static GooglePlayAPI getInstance() {
		if (instance == null) {
			instance = new GooglePlayAPI();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		mGoogleApiClient = new GoogleApiClient.Builder(context)
				.addConnectionCallbacks(this)
				.setViewForPopups(
						((Activity) context).getWindow().getDecorView())
				.addOnConnectionFailedListener(this).addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN).build();
	}

	public void Connection() {
		if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
			mGoogleApiClient.connect();
		}
	}

	public void DisConnection() {
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		BaseGameUtils.resolveConnectionFailure(UnityPlayer.currentActivity,
				mGoogleApiClient, connectionResult, RC_SIGN_IN,
				R.string.sign_in_other_error);
	}

	@Override
	public void onConnected(Bundle bundle) {
		Toast.makeText(UnityPlayer.currentActivity, "登陆Google Play成功",
				Toast.LENGTH_LONG).show();

		// Runs on every connect, including reconnects after suspension, so IABPay init may be
		// called more than once.
		IABPay.getInstance().init(mContext);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Connection();
	}

}
