/*
 * Turns platform calls into numbered server services and routes each answer back on the main
 * looper. Public methods pick a service from the channel table or an index table and build a param
 * map with params. They hand both to send, which returns false without a request when the service
 * is 0. send runs the request through run on a shared pool; handle then gets the answer on the
 * main thread, updates Platform, stored prefs or a pay SDK by request kind, and tells the matching
 * listener. A time request fills RuntimeData's clock offset, which later requests use in their
 * time and sign.
 */
package cn.syrerel.platform;

import static cn.syrerel.platform.Constants.*;
import static cn.syrerel.platform.HttpDefine.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.syrerel.platform.http.DataHandler;
import cn.syrerel.platform.listener.LoginProcessListener;
import cn.syrerel.platform.pay.AlipayPay;
import cn.syrerel.platform.pay.WechatPay;
import cn.syrerel.platform.util.LogUtil;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Runs the platform's requests off the main thread and handles each answer on the main looper,
 * by kind: logins, data and commands.
 */
class BackgroundTask {

	/** Channel, its login, pay submit and pay notify services; 0 where it has none. */
	private static final int[][] SDK_SERVICES = {
			{ SDK_MOBILE_MM, 0, HTTP_MOBILEPAY_MOBILE_MM_SUBMIT, 0 },
			{ SDK_MOBILE_GAME, HTTP_SERVICE_MOBILE_GAME_LOGIN, HTTP_MOBILEPAY_MOBILE_GAME_SUBMIT, 0 },
			{ SDK_UNICOM_WO, 0, HTTP_MOBILEPAY_UNICOM_WO_SUBMIT, HTTP_MOBILEPAY_UNICOM_WO_NOTIFY },
			{ SDK_TELECOM_EGAME, 0, HTTP_MOBILEPAY_TELECOM_EGAME_SUBMIT, 0 },
			{ SDK_XIAOMI, HTTP_SERVICE_XIAOMI_LOGIN, HTTP_MOBILEPAY_XIAOMIPAY_SUBMIT, 0 },
			{ SDK_UC, HTTP_SERVICE_UC_LOGIN, HTTP_MOBILEPAY_UCPAY_SUBMIT, 0 },
			{ SDK_HUAWEI, HTTP_SERVICE_HUAWEI_LOGIN, HTTP_MOBILEPAY_HUAWEI_SUBMIT, 0 },
			{ SDK_OPPO, HTTP_SERVICE_OPPO_LOGIN, HTTP_MOBILEPAY_OPPO_SUBMIT, HTTP_MOBILEPAY_OPPO_NOTIFY },
			{ SDK_360, HTTP_SERVICE_360_LOGIN, HTTP_MOBILEPAY_360PAY_SUBMIT, HTTP_MOBILEPAY_360PAY_NOTIFY },
			{ SDK_DUOKU, HTTP_SERVICE_DUOKU_LOGIN, HTTP_MOBILEPAY_DUOKU_SUBMIT, 0 },
			{ SDK_ANZHI, HTTP_SERVICE_ANZHI_LOGIN, HTTP_MOBILEPAY_ANZHI_SUBMIT, 0 },
			{ SDK_KK, HTTP_SERVICE_KK_LOGIN, HTTP_MOBILEPAY_KK_SUBMIT, 0 },
			{ SDK_LENOVO, HTTP_SERVICE_LENOVO_LOGIN, HTTP_MOBILEPAY_LENOVO_SUBMIT, 0 },
			{ SDK_GIONEE, HTTP_SERVICE_GIONEE_LOGIN, HTTP_MOBILEPAY_GIONEE_SUBMIT, 0 },
			{ SDK_BAIDU, HTTP_SERVICE_BAIDU_LOGIN, HTTP_MOBILEPAY_BAIDU_SUBMIT, 0 },
			{ SDK_COOLPAD, HTTP_SERVICE_COOLPAD_LOGIN, HTTP_MOBILEPAY_COOLPAD_SUBMIT, 0 },
			{ SDK_GFAN, HTTP_SERVICE_GFAN_LOGIN, HTTP_MOBILEPAY_GFAN_SUBMIT, 0 },
			{ SDK_WANDOUJIA, HTTP_SERVICE_WANDOUJIA_LOGIN, HTTP_MOBILEPAY_WANDOUJIA_SUBMIT, 0 },
			{ SDK_APPCHINA, HTTP_SERVICE_APPCHINA_LOGIN, HTTP_MOBILEPAY_APPCHINA_SUBMIT, 0 },
			{ SDK_WECHAT, HTTP_SERVICE_ACCOUNT_LOGIN_WX, 0, 0 },
			{ SDK_QQ, HTTP_SERVICE_QQ_LOGIN, 0, 0 },
			{ SDK_1SDK, HTTP_SERVICE_1SDK_LOGIN, HTTP_MOBILEPAY_1SDK_SUBMIT, 0 },
			{ SDK_GOOGLE, 0, HTTP_MOBILEPAY_GOOGLE_SUBMIT, HTTP_MOBILEPAY_GOOGLE_NOTIFY },
			{ SDK_WXIN, 0, HTTP_MOBILEPAY_WEIXIN_SUBMIT, 0 },
			{ SDK_ALIPAY, 0, HTTP_MOBILEPAY_ALIPAY_SUBMIT, 0 } };

	/** By Constants.DATA_* type. */
	private static final int[] DATA_SERVICES = { 0, HTTP_SERVICE_ACCOUNT_LIST, HTTP_SERVICE_SYNC_APPVERSION,
			HTTP_SERVICE_SYNC_SERVERLIST, HTTP_SERVICE_SYNC_ONLINECONFIG, HTTP_SERVICE_SYNC_APPRECOMMEND,
			HTTP_SERVICE_SYNC_MESSAGE, 0, HTTP_SERVICE_SYNC_APPRESVERSION };

	/** By Constants.CMD_* id. */
	private static final int[] CMD_SERVICES = { 0, HTTP_SERVICE_ACCOUNT_BINDPHONESMS, HTTP_SERVICE_ACCOUNT_BINDPHONE,
			HTTP_SERVICE_ACCOUNT_FINDPWDSMS, HTTP_SERVICE_ACCOUNT_FINDPWD, HTTP_SERVICE_ACCOUNT_FINDPWDEMAIL,
			HTTP_SERVICE_ACCOUNT_PHONEREGSMS, HTTP_SERVICE_ACCOUNT_CHANGEPWDE, HTTP_SERVICE_ACTIVATIONCODE_SUBMIT, 0,
			HTTP_SERVICE_ACCOUNT_CHECKUSERNAME, HTTP_SERVICE_ACCOUNT_RESETACCOUNT,
			HTTP_SERVICE_ACCOUNT_RESSETPASSWORD };

	/**
	 * Kind passed only by initServerTime; handle's default branch is the one that reads a server
	 * time from the answer.
	 */
	private static final int REQUEST_TIME = 0;
	/**
	 * Prefs key under which the last fetched server list is kept for syncServerList.
	 */
	private static final String SERVER_LIST = "serverlist";

	private final Platform platform;
	/**
	 * Main-looper handler: answers and the cached server list are delivered through it, so
	 * listeners run on the UI thread.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Cached pool shared by every caller of run, AvatarAgent included; requests can run at the
	 * same time, so answers may arrive in any order.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	BackgroundTask(Platform platform) {
		this.platform = platform;
	}

	/** column 1: login, 2: pay submit, 3: pay notify. */
	private static int sdkService(int sdk, int column) {
		// Linear scan of SDK_SERVICES; an sdk not in the table, or a 0 cell, yields 0, which send
		// treats as no service. E.g. sdkService(SDK_WECHAT, 2) is 0, since that row has no pay
		// submit.
		for (int[] row : SDK_SERVICES) {
			if (row[0] == sdk) {
				return row[column];
			}
		}
		return 0;
	}

	private static int serviceAt(int[] services, int index) {
		// Index 0 and anything past the end map to 0; DATA_SERVICES has 9 cells, so type 9 gives 0
		// and no request. Slots 0 and 7 of DATA_SERVICES and slots 0 and 9 of CMD_SERVICES are 0
		// too.
		return index > 0 && index < services.length ? services[index] : 0;
	}

	static HashMap<String, String> params(String... keysAndValues) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Pairs arguments as key, value; an odd count throws ArrayIndexOutOfBoundsException on the
		// last key, and a repeated key keeps its last value. E.g. params("a", "1", "b", "2") gives
		// {a=1, b=2}.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return params;
	}

	private boolean send(final int kind, final int id, final int service, final HashMap<String, String> params,
			final boolean save, final LoginProcessListener listener) {
		// A true result only means the request was queued; the outcome comes later through handle.
		// With service 0 nothing is sent and no listener is ever called.
		if (service == 0) {
			return false;
		}
		// The blocking POST runs on the pool; post turns network errors into a DataHandler, so
		// handle is reached for those too.
		run(() -> HttpRequestAgent.post(service, params, null, null, null),
				data -> handle(kind, id, service, data, save, listener));
		return true;
	}

	/**
	 * Runs on the main looper with the answer; the kind picks which Platform state changes and
	 * which listener hears the code.
	 */
	private void handle(int kind, int id, int service, DataHandler data, boolean save, LoginProcessListener listener) {
		int code = data.getResultCode();
		boolean ok = code == SUCCESS;
		switch (kind) {
		case REQUEST_LOGIN:
			if (ok) {
				// The user is set before the success notice goes out; save is passed on as given,
				// which is false for loginWebview.
				platform.setLoginUserInfoData(data, save);
				platform.NotiveLoginSuccess();
			}
			// A listener passed to send, as from loginWebview, takes the place of the platform's
			// login listener for this answer; failures reach it as well.
			listener = listener != null ? listener : platform.loginProcessListener;
			if (listener != null) {
				listener.onLoginResult(id, code, data.getMessage());
			}
			break;
		case REQUEST_DATA:
			// The success branches are chosen by the data id, except the two pay branches, which
			// are chosen by the service, since getPayOrderId sends one id for every channel; only
			// Wechat and Alipay orders are paid here.
			if (ok && id == DATA_ACCOUNT_LIST) {
				platform.setAccountListData(data.getList());
			} else if (ok && id == DATA_ONLINE_CONFIG) {
				platform.updateOnlineConfig(data);
			} else if (ok && id == DATA_SERVERLIST) {
				// Keeps the server list as JSON text so syncServerList(true) can answer without a
				// request; commit writes it synchronously.
				prefs().edit().putString(SERVER_LIST, String.valueOf(data.getDataObject())).commit();
			} else if (ok && service == HTTP_MOBILEPAY_WEIXIN_SUBMIT) {
				WechatPay.getInstance().pay(data);
			} else if (ok && service == HTTP_MOBILEPAY_ALIPAY_SUBMIT) {
				AlipayPay.getInstance().pay(data);
			}
			// Called for every data answer, failures too, with "" when the answer had no data
			// object.
			dataResult(id, code, data.getDataObject() == null ? "" : data.getDataObject().toString());
			break;
		case REQUEST_CMD:
			if (ok && (id == CMD_CHANGE_PWD || id == CMD_RESET_PASSWORD)) {
				// The new password is read from the request params kept in DataHandler, not from
				// the answer.
				platform.updateLoginedUserPassword(data.getRequestParam("newpassword"));
			} else if (ok && id == CMD_RESET_ACCOUNT) {
				platform.setLoginUserInfoData(data, true);
			}
			if (platform.commandListener != null) {
				platform.commandListener.onCommandResult(id, code, data.getMessage());
			}
			break;
		// Reached by the time request: offset = server seconds − device seconds; e.g. server time
		// 5010 against a device clock of 5000 s gives 10, which RuntimeData.getRequestTime adds to
		// later request times.
		default:
			if (ok) {
				RuntimeData.getInstance().timeOffset = data.getDataObject().optLong("time")
						- System.currentTimeMillis() / 1000;
			}
		}
	}

	private void dataResult(int type, int code, String data) {
		// The result is dropped without notice when no data listener is set.
		if (platform.dataConfigureListener != null) {
			platform.dataConfigureListener.onDataConfigureResult(type, code, data);
		}
	}

	private SharedPreferences prefs() {
		// Private prefs file "platform"; RuntimeData.setContext must have run so that the context
		// is set.
		return RuntimeData.getInstance().context.getSharedPreferences("platform", Context.MODE_PRIVATE);
	}

	private boolean login(int service, HashMap<String, String> params) {
		// Account logins use type LOGIN_PLATFORM, save the user and report to the platform's login
		// listener.
		return send(REQUEST_LOGIN, LOGIN_PLATFORM, service, params, true, null);
	}

	boolean accountLogin(String account, String password) {
		return login(HTTP_SERVICE_ACCOUNT_LOGIN, params("username", account, PARAM_PASSWORD, password));
	}

	boolean accountMerge(String account, String password) {
		return login(HTTP_SERVICE_ACCOUNT_LOGINMERGE, params("username", account, PARAM_PASSWORD, password));
	}

	boolean guestLogin() {
		// Sends only the password that Platform saved for the guest, besides the fields post adds
		// to every request.
		return login(HTTP_SERVICE_ACCOUNT_GUESTLOGIN, params(PARAM_PASSWORD, platform.getSavedGuestPassword()));
	}

	boolean phoneReg(String phone, String vcode, String password) {
		return login(HTTP_SERVICE_ACCOUNT_PHONEREG, params(PARAM_PHONE, phone, PARAM_CODE, vcode, PARAM_PASSWORD, password));
	}

	boolean sdkLogin(int sdk, HashMap<String, String> params, boolean save) {
		// Third-party login uses the channel table's login column; for a channel without one, e.g.
		// SDK_GOOGLE, it returns false and sends nothing.
		return send(REQUEST_LOGIN, LOGIN_THIRD, sdkService(sdk, 1), params, save, null);
	}

	/** Logs the current user in again; the given listener hears the result. */
	boolean loginWebview(LoginProcessListener listener) {
		UserInfo user = platform.getUserInfo();
		// Returns false when there is no user; the stored password is decrypted by UserInfo, and
		// save is false.
		return user != null && send(REQUEST_LOGIN, LOGIN_PLATFORM, HTTP_SERVICE_ACCOUNT_LOGIN,
				params("username", user.getUserName(), PARAM_PASSWORD, user.getPassword()), false, listener);
	}

	void syncDataConfig(int type, HashMap<String, String> params) {
		send(REQUEST_DATA, type, serviceAt(DATA_SERVICES, type), params, false, null);
	}

	/** With cache, answers from the list saved last time when there is one. */
	void syncServerList(boolean cache) {
		// The cache is read only when asked; a missing entry falls through to a fresh request.
		final String saved = cache ? prefs().getString(SERVER_LIST, null) : null;
		if (saved != null) {
			// Posted rather than called directly, so the cached answer arrives on the main looper
			// after this method returns, as a network answer would.
			handler.post(() -> dataResult(DATA_SERVERLIST, SUCCESS, saved));
		} else {
			syncDataConfig(DATA_SERVERLIST, null);
		}
	}

	void getPayOrderId(int sdk, HashMap<String, String> params) {
		// Column 2 of the channel table; handle routes the answer to a pay SDK by this service.
		send(REQUEST_DATA, DATA_PAY_ORDERID, sdkService(sdk, 2), params, false, null);
	}

	void verifyPayOrderNotify(int sdk, HashMap<String, String> params) {
		// Column 3; the answer is always tagged DATA_GOOGLEPAY_NOTIFY, whatever the channel, and
		// channels with 0 there send nothing.
		send(REQUEST_DATA, DATA_GOOGLEPAY_NOTIFY, sdkService(sdk, 3), params, false, null);
	}

	void submitCommand(int commandID, HashMap<String, String> params) {
		// The command id indexes CMD_SERVICES; the result goes to the platform's command listener.
		send(REQUEST_CMD, commandID, serviceAt(CMD_SERVICES, commandID), params, false, null);
	}

	void checkWithUserName(String account) {
		submitCommand(CMD_CHECK_USERNAME, params("username", account));
	}

	void resetWithUserName(String account, String password) {
		submitCommand(CMD_RESET_ACCOUNT, params("username", account, PARAM_PASSWORD, password));
	}

	void resetWithPassword(String account, String oldPassword, String newPassword) {
		// The new password travels in the request as "newpassword" so handle can store it after
		// success.
		submitCommand(CMD_RESET_PASSWORD, params("username", account, PARAM_PASSWORD, oldPassword, "newpassword", newPassword));
	}

	void initServerTime() {
		// Until this answer arrives, request times use the device clock alone.
		send(REQUEST_TIME, 0, HTTP_SERVICE_SYNC_TIME, null, false, null);
	}

	void toast(final int resId) {
		// Posted so toast may be called from any thread.
		handler.post(() -> Toast.makeText(RuntimeData.getInstance().context, resId, Toast.LENGTH_SHORT).show());
	}

	/** Runs work off the main thread, then done with its answer on the main looper. */
	static <T> void run(final Callable<T> work, final Consumer<T> done) {
		executor.execute(() -> {
			try {
				T answer = work.call();
				// The answer is handed to the main looper only after work returns normally.
				handler.post(() -> done.accept(answer));
			} catch (Exception e) {
				// If work throws, the exception is logged and done never runs, so the caller's
				// listener hears nothing.
				LogUtil.log(e);
			}
		});
	}
}
