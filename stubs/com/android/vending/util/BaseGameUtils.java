package com.android.vending.util;

import android.app.Activity;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the Play games sample helper (sign-in is not served here): a failed connection
 * cannot be resolved, so it only shows the given message.
 */
public class BaseGameUtils {

	public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result,
			int requestCode, int errorMessageId) {
		Toast.makeText(activity, errorMessageId, Toast.LENGTH_LONG).show();
		return false;
	}
}
