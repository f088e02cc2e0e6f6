/*
 * Acts as the one shared entry point that a Unity game calls for accounts, login, payment pages,
 * avatars, sharing and voice chat, and it hands most of the work to a BackgroundTask and an
 * AvatarAgent created with it. initPlatform must run first: it stores the context, loads the saved
 * account list and the cached online config, and starts the server time sync. Package-private
 * methods such as setLoginUserInfoData take server data and fill in the session id, user info and
 * logedin flag. That flag decides whether payment, avatar upload and web pages may go ahead. The
 * login result is sent to Unity as one string whose fields are joined with UnitySplitTag.
 */
package cn.syrerel.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import cn.syrerel.platform.database.AccountBusiness;
import cn.syrerel.platform.http.DataHandler;
import cn.syrerel.platform.implement.CustomAvatarImplement;
import cn.syrerel.platform.listener.CommandListener;
import cn.syrerel.platform.listener.CustomAvatarListener;
import cn.syrerel.platform.listener.DataConfigureListener;
import cn.syrerel.platform.listener.LoginProcessListener;
import cn.syrerel.platform.listener.PayProcessListener;
import cn.syrerel.platform.pay.AlipayPay;
import cn.syrerel.platform.pay.IABPay;
import cn.syrerel.platform.pay.WechatPay;
import cn.syrerel.platform.share.Share;
import cn.syrerel.platform.speak.ChatSpeakManager;
import cn.syrerel.platform.util.EvpUtil;
import cn.syrerel.platform.util.LogUtil;

import com.dx.game.paigow.R;
import com.unity3d.player.UnityPlayer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds all login state in plain instance fields, and getInstance hands out the only instance.
 */
public class Platform {

	public Activity mainActivity;
	
	public static final String CY_PLATFORM_VERSION= "2.0.0";
	/**
	 * Separator placed between the fields of the string that NotiveLoginSuccess sends to Unity.
	 */
	public static final String UnitySplitTag="@PKPK@";
	private static Platform instance;
	
	/**
	 * Session id from the last accepted login. getSessionID hides it while logged out, but the
	 * web-pay URLs below read the field directly.
	 */
	String sessionId = "";
	UserInfo userInfo;
	/**
	 * Set only by setLoginUserInfoData, to whether the user info decoded, and reset to false by
	 * each initPlatform.
	 */
	boolean logedin;
	/**
	 * Decides whether guestLogin() may contact the server; setGuestLogin and autoLogin set it.
	 */
	boolean guestLogin;
	
	/**
	 * Locally known accounts, most recent first. This stays null until initPlatform runs, so
	 * getAccountAt and getAccountCount need initialisation first.
	 */
	private List<AccountBean>accountList;
	
	private OnlineConfig onlineConfig;
	private AvatarAgent avatarAgent;
	private BackgroundTask backgroundTask;
	
	DataConfigureListener dataConfigureListener;
	LoginProcessListener loginProcessListener;
	CommandListener commandListener;
	PayProcessListener payProcessListener;
	
	static {
		// Loads the bundled native library once, when the class is first initialised; if loading
		// fails, an UnsatisfiedLinkError is thrown and the class cannot be used.
		System.loadLibrary("_98platform_98pk");
	}
	
	/**
	 * Private, so getInstance is the only way to get an instance. Each helper receives a reference
	 * to this instance.
	 */
	private Platform(){
		avatarAgent = new AvatarAgent(this);
		backgroundTask = new BackgroundTask(this);
		imagePickerCtl = new ImagePickerController();
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static Platform getInstance(){
		if(null == instance){
			instance = new Platform();
		}
		return instance;
	}
	
	public AvatarAgent GetAcatarAgent(){
		return avatarAgent;
	}
	
	
	public String getAppID(){
		return RuntimeData.getInstance().appId;
	}
	
	public String getAppVersion(){
		return RuntimeData.getInstance().version;
	}
	
	public int getAppVersionCode() {
		return RuntimeData.getInstance().versionCode;
	}
	
	public String getAppChannel(){
		return RuntimeData.getInstance().source;
	}
	
	public long getRequestTime(){
		return RuntimeData.getInstance().getRequestTime();
	}
	
	/**
	 * Returns an empty string instead of an old id until a login has been accepted.
	 */
	public String getSessionID(){
		return logedin ? sessionId : "";
	}
	
	public UserInfo getUserInfo(){
		return logedin ? userInfo : null;
	}
	
	public AccountBean getAccountAt( int index ){
		// Indexes out of range, negatives included, give null instead of throwing; with three
		// accounts, index 3 and index -1 both give null.
		return index>-1&&index < this.accountList.size() ?this.accountList.get(index):null;
	}
	
	public int getAccountCount(){
		return this.accountList.size();
	}
	
	/**
	 * Uses the app id, key and server id that RuntimeData already holds, unlike the four-argument
	 * overload.
	 */
	public void initPlatform( Activity activity ){
		mainActivity = activity;
		logedin = false;
		RuntimeData runtimeData = RuntimeData.getInstance();
		runtimeData.setContext( activity.getApplicationContext() );
		
		// The account database is read only when external storage is mounted, and any failure is
		// logged and leaves the list null.
		boolean externalExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if( externalExist ){
			try{
				AccountBusiness accountBusiness = new AccountBusiness();
				accountList = accountBusiness.queryAll();
			}catch( Exception e ){
				LogUtil.log(e);
			}
		}
		
		// Makes sure the list is never null after initialisation, so the list methods can rely on
		// it.
		if( accountList == null ){ accountList = new ArrayList<AccountBean>(5); }
		
		loadLocalOnlineConfig(activity);
		backgroundTask.initServerTime();
	}
	
	/**
	 *  用于自定义初始化参数
	 */
	public void initPlatform( Activity activity , String _appId, String _appKey, String _serverId){
		// Unlike the one-argument overload, this does not set mainActivity, so that field keeps
		// its previous value.
		logedin = false;
		RuntimeData runtimeData = RuntimeData.getInstance();
		runtimeData.setContext( activity.getApplicationContext() );
		runtimeData.initAppInfo(_appId, _appKey, _serverId);
		
		boolean externalExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if( externalExist ){
			try{
				AccountBusiness accountBusiness = new AccountBusiness();
				accountList = accountBusiness.queryAll();
			}catch( Exception e ){
				LogUtil.log(e);
			}
		}
		
		if( accountList == null ){ accountList = new ArrayList<AccountBean>(5); }
		
		loadLocalOnlineConfig(activity);
		backgroundTask.initServerTime();
	}
	
	public void setGuestLogin(boolean _guestLogin) {
		this.guestLogin = _guestLogin;
	}
	
	public void registerLoginProcessListener( LoginProcessListener listener ){
		this.loginProcessListener = listener;
	}
	
	public void removeLoginProcessListener(){
		this.loginProcessListener = null;
	}
	
	public void registerDataConfigureListener( DataConfigureListener listener ){
		this.dataConfigureListener = listener;
	}
	
	public void removeDataConfigureListener(){
		this.dataConfigureListener = null;
	}
	 
	/**
	 * 游戏内软指令监听器
	 */
	public void registerCommandListener( CommandListener commandListener ){
		this.commandListener = commandListener;
	}
	
	public void removeCommandListener( CommandListener listener ){
		this.commandListener = null;
	}
	
	/**
	 * 获取在线参数信息
	 */
	public OnlineConfig getOnlineConfig(){
		return this.onlineConfig;
	}
	/**
	 * 切换服务器
	 */
	public void switchServer( int serverId ){
		// Only changes the id held in RuntimeData; for example, 3 is stored as the string "3".
		RuntimeData.getInstance().serverId = Integer.toString(serverId);
	}
	
	/**
	 * 跳转到 手机网页支付
	 */
	public void webMobilePay( Context context, PayProcessListener listener ){
		// Stored so that webviewPayFinish can report the outcome; a later pay call replaces a
		// listener that has not yet received a result.
		this.payProcessListener = listener;
		String url = HttpRequestAgent.getRequestUrl( HttpDefine.HTTP_MOBILEPAY_PAY_INDEX );
		// The session id is sent as a query parameter, and enterWebview still refuses to open the
		// page while the user is logged out.
		url = String.format("%s?sessionid=%s", url, sessionId);
		enterWebview(context, url);
	}
	
	/**
	 * 跳转到 手机网页支付
	 */
	public void webMobilePayWithPackageID( String packageID, Context context, PayProcessListener listener ){
		// With an empty package id nothing happens, and the listener is not stored.
		if(!TextUtils.isEmpty(packageID)){
			this.payProcessListener = listener;
			String url = HttpRequestAgent.getRequestUrl( HttpDefine.HTTP_MOBILEPAY_PAY_PACKAGE );
			url = String.format("%s?sessionid=%s&packageid=%s", url, sessionId, packageID);
			enterWebview(context, url);
		}
	}
	
	/**
	 * 跳转到 手机网页(金额)支付
	 */
	public void webMobilePayBank( Context context,String money , PayProcessListener listener ){

		this.payProcessListener = listener;
		String url = HttpRequestAgent.getRequestUrl( HttpDefine.HTTP_MOBILEPAY_PAY_BANK );
		// The amount is inserted as given, so "30" produces the query
		// ?sessionid=<id>&rdoAmount=30.
		url = String.format("%s?sessionid=%s&rdoAmount=%s", url, sessionId ,money);
		enterWebview(context, url);
	
	}
	
	/**
	 * 跳转到 支付记录
	 */
	public void webMobilePayHistory( Context context ){
		// Leaves payProcessListener alone, so opening the history does not change a pending
		// payment report.
		String url = HttpRequestAgent.getRequestUrl( HttpDefine.HTTP_MOBILEPAY_PAY_HISTORY );
		url = String.format("%s?sessionid=%s", url, sessionId);
		enterWebview(context, url);
	}
	
	/**
	 * 跳转到 意见反馈
	 */
	public void feedback( Context context ){
		String url = HttpRequestAgent.getRequestUrl( HttpDefine.HTTP_SERVICE_FEEDBACK );
		url = String.format("%s?sessionid=%s", url, sessionId);
		enterWebview( context, url );
	}
	
	public void syncServerList( boolean cache ){
		backgroundTask.syncServerList(cache);
	}
	
	public void syncDataConfig( int type ){
		backgroundTask.syncDataConfig(type,null);
	}
	
	public void syncDataConfig( int type ,HashMap<String, String> params){
		backgroundTask.syncDataConfig(type,params);
	}
	
	/**
	 * 主动检测当前游戏版本，与服务器进行版本比较
	 */
	public void checkVersionUpdate(){
		// Same as syncDataConfig(Constants.DATA_VERSION_UPDATE).
		backgroundTask.syncDataConfig( Constants.DATA_VERSION_UPDATE ,null);
	}
	
	
	/**
	 * 使用登录的账户信息自动登录
	 */
	public boolean loginWithUserInfo(){
		
		// checkLoginStatus also shows the login-first toast when the user is logged out.
		if( !checkLoginStatus() ){
			return false;
		}
		String account = userInfo.getUserName();
		String password = userInfo.getPassword();
		// Needs both the name and the stored password in user info; if either is missing, nothing
		// is sent and false is returned.
		if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)){
			backgroundTask.accountLogin(account, password);
			return true;
		}
		return false;
	}
	
	/**
	 * 使用指定的帐户信息登录
	 */
	public boolean loginWithAccount( String account, String password ){
		if( TextUtils.isEmpty(account) || TextUtils.isEmpty(password) ){
			return false;
		}
		// Goes through accountMerge; LoginAccountWithoutRegister is the variant that calls
		// accountLogin directly.
		return backgroundTask.accountMerge(account, password);
	}
	
	/**
	 * 使用指定的帐户信息登录
	 * 不调用注册接口
	 */
	public boolean LoginAccountWithoutRegister( String account, String password ){
		if( TextUtils.isEmpty(account) || TextUtils.isEmpty(password) ){
			return false;
		}
		return backgroundTask.accountLogin(account, password);
	}
	
	
	/**
	 * 根据本地数据库存储的账户列表信息使用指定的userID
	 */
	public boolean loginWithUserID( int userID ){
		
		AccountBean account = findAccountByUserID(userID);
		if( account == null || TextUtils.isEmpty(account.userName) || TextUtils.isEmpty(account.password) ){
			return false;
		}
		// Saved passwords are held encrypted by EvpUtil with the same first argument, 2, that
		// setLoginUserInfoData uses, so the password is decrypted before the login request.
		String password = EvpUtil.decrypt( 2, account.password );
		return backgroundTask.accountLogin( account.userName, password );
	}
	
	/**
	 * 根据本地数据库存储的账户列表信息使用指定的userID 和 password 登录
	 * 忽略先前的密码，使用指定的新密码
	 */
	public boolean loginWithUserID( int userID, String password ){
		if( TextUtils.isEmpty(password) ){
			return false;
		}
		// The saved password is ignored here, and only the user name is taken from the local list.
		AccountBean account = findAccountByUserID(userID);
		if( account == null || TextUtils.isEmpty(account.userName) ){
			return false;
		}
		return backgroundTask.accountLogin( account.userName, password );
	}
	
	/**
	 * 以游客身份登录
	 */
	public boolean guestLogin(){
		// Refused unless guest login was enabled through setGuestLogin or autoLogin.
		if( guestLogin ){
			return backgroundTask.guestLogin();
		}
		return false;
	}
	
	/**
	 * 尝试自动登录：有本地帐号时使用第一个帐号登录，否则以游客身份登录
	 */
	public boolean autoLogin( boolean enableGuestLogin ){
		// Overwrites the guest flag before choosing a path, so passing false also blocks later
		// guestLogin() calls.
		guestLogin = enableGuestLogin;
		boolean result;
		if( this.accountList.isEmpty() ){
			result = guestLogin();
		}else{
			// Index 0 is the most recent login, because updateAccountList always inserts at the
			// head. Like loginWithUserID(int), an account without a stored password is refused.
			AccountBean account = this.accountList.get(0);
			if( TextUtils.isEmpty(account.password) ){
				return false;
			}
			String password = EvpUtil.decrypt( 2, account.password );
			result = backgroundTask.accountLogin(account.userName, password);
		}
		return result;
	}
	
	/**
	 * 手机注册*/
	public void phoneReg( String phone,String vcode,String password){
		backgroundTask.phoneReg(phone, vcode, password);
	}
	
	/**
	 * 第三方登录
	 */
	public void thirdSdkLogin( int platform, HashMap<String, String> param ){
		backgroundTask.sdkLogin( platform, param ,false);
	}
	
	/**
	 * 游戏内软指令接口
	 */
	public void submitCommand( int commandID, HashMap<String, String> param ){
		// A null or empty map is dropped without any message, so callers must pass at least one
		// entry.
		if( param == null || param.isEmpty() ){
			return;
		}
		backgroundTask.submitCommand(commandID, param);
	}
	
	/**
	 * 上传自定义头像图片
	 * @param filePath 图片路径
	 * @param listener 进度监听器
	 */
	public void uploadAvatarImage( String filePath, CustomAvatarListener listener ){
		if( !checkLoginStatus() ){
			return;
		}
		// Form field name for the uploaded file, sent next to the "sessionid" parameter.
		final String fileKey = "avatarpic";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", sessionId );
		avatarAgent.uploadFile(filePath, fileKey, params, listener);
	}
	
	/**
	 * 根据已知文件名称，获取头像图片路径
	 */
	public String getAvatarImagePathWithName( String vcode ){
		return avatarAgent.getHeadPathByFileName(vcode);
	}
	
	/**
	 * 根据用户Id下载自定义头像
	 */
	public void dowloadAvatarImageWithUserID( int userID, final String vcode, final CustomAvatarListener listener ){
		avatarAgent.downloadCustomHeadImageWithUserID( String.valueOf(userID), vcode, listener );
	}

	/**
	 * 领取支付订单号
	 * @param platform
	 * @param params
	 */
	public void getPayOrderId(int platform,HashMap<String, String> params){
		// Unlike most methods here, missing params throw instead of returning. The login check
		// comes after this, so a logged-out call that has params only shows the toast.
		if( params == null || params.isEmpty() ){
			throw new RuntimeException("params is null");
		}
		if( !checkLoginStatus() ){
			return;
		}
		backgroundTask.getPayOrderId(platform,params);
	}
	
	public void verifyPayOrderNotify(int platform,HashMap<String, String> params){
		if( params == null || params.isEmpty() ){
			throw new RuntimeException("params is null");
		}
		if( !checkLoginStatus() ){
			return;
		}
		backgroundTask.verifyPayOrderNotify(platform,params);
	}
	
	/**
	 * Static, so it can be used without the instance; a platform that matches none of the three
	 * cases returns null.
	 */
	public static String getPayOrderNotifyUrl(int platform){
		
		String url = null;
        switch (platform) {
        case Constants.SDK_UNICOM_WO:
        	url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_MOBILEPAY_UNICOM_WO_NOTIFY);
            break;
        case Constants.SDK_OPPO:
           	url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_MOBILEPAY_OPPO_NOTIFY);
            break;
        case Constants.SDK_360:
           	url = HttpRequestAgent.getRequestUrl(HttpDefine.HTTP_MOBILEPAY_360PAY_NOTIFY);
            break;
        }
        return url;
    }	
	
	private void loadLocalOnlineConfig( Context context ){
		try{
			// Reads the file that updateOnlineConfig writes. If the file is missing or does not
			// parse, the error is logged and onlineConfig stays as it was, which is null on a
			// first start.
			FileInputStream fis = context.openFileInput("onlineconfig.dt");
			// The buffer is sized from available() and filled with a single read.
			byte[] data = new byte[fis.available()];
			fis.read(data);
			fis.close();
			
			JSONObject obj = new JSONObject( new String(data) );
			this.onlineConfig = OnlineConfig.decode( obj );
		}catch( Exception e ){
			LogUtil.log(e);
		}
	}
	
	private void enterWebview( Context context, String url ){
		// A null context throws before the login check. When the user is logged out, the page is
		// not opened and the toast is shown instead.
		if( context == null ){
			throw new RuntimeException("context is null");
		}
		if( !checkLoginStatus() ){
			return;
		}
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}
	
	public boolean checkLoginStatus(){
			if (logedin) {
				return true;
			} else {
				// Every failed check shows a toast, so callers that only want to test the state
				// also alert the user.
				backgroundTask.toast(R.string._98_toast_login_first);
				return false;
			}
	}
	
	/**
	 * Moves the logged-in account to the head of the list: it builds a new list with that account
	 * first, removes the old entry with the same userID, appends the rest and drops the last entry
	 * if there are more than five. With [B,C,D,E,F], logging in as G gives [G,B,C,D,E], and
	 * logging in as D gives [D,B,C,E,F].
	 */
	private void updateAccountList(){
		// Reads encryptPassword, which setLoginUserInfoData fills in before it calls this method.
		String password = userInfo.encryptPassword;
		AccountBean account = new AccountBean( userInfo.getUserID(), userInfo.getUserName(),
				userInfo.getNickName(), password, userInfo.getAvatar() );
		ArrayList<AccountBean>newList = new ArrayList<AccountBean>(5);
		newList.add( account );
		AccountBean newItem = findAccountByUserID(account.userID);
		if( newItem != null ){
			accountList.remove(newItem);
		}
		newList.addAll(accountList);
		// Removes only the last entry; six entries become five.
		if( newList.size() > 5 ){
			newList.remove( newList.size()-1 );
		}
		accountList = newList;
		
		boolean externalExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if( externalExist ){
			try{
				AccountBusiness accountBusiness = new AccountBusiness();
				// The database copy is merged only when external storage is mounted, and on
				// failure only the in-memory list is updated.
				accountBusiness.mergeAccount(account, password);
			}catch( Exception e ){
				LogUtil.log(e);
			}
		}
	}
	
	/**
	 * Linear search that returns the first account with a matching userID, or null if none
	 * matches.
	 */
	private AccountBean findAccountByUserID( int userID ){
		Iterator<AccountBean> iterator = accountList.iterator();
		while( iterator.hasNext() ){
			AccountBean account = iterator.next();
			if( account.userID == userID){
				return account;
			}
		}
		return null;
	}
	
	/**
	 * Writes the encrypted guest password to a private file so that getSavedGuestPassword can read
	 * it back. It is skipped for accounts that are not guests, for an empty password, or when
	 * external storage is not mounted.
	 */
	private void saveGuestPassword(){
		if( userInfo.isGuestAccount() &&  !TextUtils.isEmpty(userInfo.encryptPassword) && //guest password is not empty
		Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ){//external exist
			
			Context context = RuntimeData.getInstance().context;
			if( context != null ){
				String content = userInfo.encryptPassword;
				// try-with-resources closes the stream even when the write fails, and MODE_PRIVATE
				// replaces the previous content of the file.
				try( FileOutputStream fos = context.openFileOutput(Constants.GUEST_DATA_FILE, Context.MODE_PRIVATE) ){
					fos.write(content.getBytes());
					fos.flush();
				}catch( IOException e ){
					LogUtil.log(e);
				}
			}
		}
	}
	
	//------------ wapper private method -----------------------------------------------//
	
	void loginWebview( LoginProcessListener listener ){
		backgroundTask.loginWebview(listener);
	}
	
	/**
	 * Maps the page's result text to a code: WEB_SUCCESS gives SUCCESS, WEB_FAILURE gives FAILURE,
	 * and anything else, null included, gives ERROR.
	 */
	void webviewPayFinish( String resultMsg, String orderID ){
		if( payProcessListener != null ){
			int resultCode = Constants.ERROR;
			if( Constants.WEB_SUCCESS.equals(resultMsg) ){
				resultCode = Constants.SUCCESS;
			}else if( Constants.WEB_FAILURE.equals(resultMsg) ){
				resultCode = Constants.FAILURE;
			}
			payProcessListener.onPaymentResult( resultCode, orderID );
			// Cleared after one report, so each stored listener is called at most once.
			payProcessListener = null;
		}
	}
	
	/**
	 *  更新用户数据
	 */
	void setLoginUserInfoData( DataHandler data , boolean save){
		// Does nothing unless both a session id and a non-empty user object are present, so a
		// failed response leaves the previous login in place.
		String sessionID = data.getString("sessionID");
		JSONObject dataObj = data.getObject("user");
		if(!TextUtils.isEmpty(sessionID) && dataObj != null && dataObj.length() != 0 ){
			this.sessionId = sessionID;
			this.userInfo = UserInfo.decode(dataObj);
			logedin = (userInfo != null);
			// Runs before the request password is encrypted below, so it only sees a password that
			// came inside the decoded user object.
			saveGuestPassword();
			if( save ){
				String password = data.getRequestParam(Constants.PARAM_PASSWORD);
				// The password sent with the request is encrypted only when the server returned
				// none, so the saved account can later log in by userID.
				if(TextUtils.isEmpty(userInfo.encryptPassword) && password!=null){
					userInfo.encryptPassword = EvpUtil.encrypt(2, password);
				}
				updateAccountList();
			}
		}
	}
	
	
	/**
	 * 更新账户列表
	 */
	void setAccountListData( JSONArray data ){
		// A null or empty array keeps the current list instead of clearing it.
		if( data == null || data.length()==0 ){
			return;
		}
		accountList.clear();
		for( int i=0, size=data.length() ; i<size ; ++i ){
			JSONObject obj = data.optJSONObject(i);
			if( obj == null || obj.length() == 0 ){
				continue;
			}
			int userID = obj.optInt("UserID");
			String userName = obj.optString("UserName");
			// Entries whose UserID is below 1 or that have no UserName are skipped; for example,
			// an entry with UserID 0 is dropped.
			if( userID<1 || TextUtils.isEmpty(userName) ){
				continue;
			}
			
			String nickName = obj.optString("NickName");
			String avatar = obj.optString("Avatar");
			// Server entries carry no password, so loginWithUserID(int) and autoLogin refuse these
			// accounts until a later login through updateAccountList stores one.
			AccountBean account = new AccountBean(userID, userName, nickName, null, avatar);
			accountList.add(account);
		}
		boolean externalExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if( externalExist ){
			try{
				AccountBusiness accountBusiness = new AccountBusiness();
				accountBusiness.syncAccountList(accountList);
			}catch( Exception e ){
				LogUtil.log(e);
			}
		}
	}
	
	
	void updateLoginedUserPassword( String password ){
		
		// An empty password is ignored. Otherwise it is encrypted and written to user info, to the
		// guest file (for guest accounts only) and to the database row for the current user name.
		if( !TextUtils.isEmpty(password) ){
			String encryptedPassword = EvpUtil.encrypt(2, password);
			this.userInfo.encryptPassword = encryptedPassword;
			saveGuestPassword();
			
			boolean externalExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
			if( externalExist ){
				try{
					AccountBusiness accountBusiness = new AccountBusiness();
					accountBusiness.updatePassword(encryptedPassword, userInfo.getUserName() );
				}catch( Exception e ){
					LogUtil.log(e);
				}
			}
		}
	}
	
	void updateOnlineConfig( DataHandler data ){
		JSONObject obj = data.getDataObject();
		// Empty data leaves both the cached file and the current config unchanged.
		if( obj == null || obj.length() == 0  ){
			return;
		}
		String content = obj.toString();
		Context context = RuntimeData.getInstance().context;
		if( context != null && !TextUtils.isEmpty(content) ){
			// Writes the raw JSON that loadLocalOnlineConfig reads at start; if this write fails,
			// the in-memory config below is still updated.
			try( FileOutputStream fos = context.openFileOutput("onlineconfig.dt", Context.MODE_PRIVATE) ){
				fos.write(content.getBytes());
				fos.flush();
			}catch( IOException e ){
				LogUtil.log(e);
			}
		}
		onlineConfig = OnlineConfig.decode(obj);
	}
	
	/**
	 * Returns null when storage is not mounted, when there is no context, or when reading or
	 * decrypting fails.
	 */
	@SuppressWarnings("resource")
	String getSavedGuestPassword(){
		String guestPassword = null;
		if( Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ){
			Context context = RuntimeData.getInstance().context;
			if( context != null ){
				try {
					FileInputStream fis = context.openFileInput(Constants.GUEST_DATA_FILE);
					byte[] data = new byte[fis.available()];
					fis.read(data);
					fis.close();
					String content = new String(data);
					guestPassword = EvpUtil.decrypt(2, content);
				} catch (Exception e) {
					LogUtil.log(e);
				}
			}
		}
		return guestPassword;
	}
	
	//------ platform modle -----//
		
	public void NotiveLoginSuccess()
	{
		// getUserInfo returns null unless a login was accepted, so this method must only be called
		// after one.
		UserInfo userInfo = Platform.getInstance().getUserInfo();

        int userId = userInfo.getUserID();
        String userName = userInfo.getUserName();
        // The device model goes in the nickname field, and the gender is always "1".
        String nickName = Build.MODEL;
        String userGender = "1";


        // User 42 named abc gives 42@PKPK@abc@PKPK@<model>@PKPK@<session>@PKPK@1.
        String msg = ""
                                + userId + UnitySplitTag
                                + userName + UnitySplitTag
                                + nickName + UnitySplitTag
                                + sessionId + UnitySplitTag
                                + userGender;

        UnityPlayer.UnitySendMessage("NativePlatformMessageManager", "LoginPlatformSuccess", msg);
	}
	
	//openbrowser
	public void OpenUrl(String inurl)
	{
		Uri uri = Uri.parse(inurl);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		// The flag is needed because the context held by RuntimeData, set from the application
		// context in initPlatform, is not an activity.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		RuntimeData.getInstance().context.startActivity(it);
	}
	
	public boolean OnPlatFormReview()
	{
		// Only a loaded config that reports "review" as off through isOFF gives false; with no
		// config, the result is true.
		if( getOnlineConfig() == null || !getOnlineConfig().isOFF("review")){
			return true;
		}
		else
		{
        	return false;
        }
	}
	
	public String AchivePlatformSource()
	{
		return RuntimeData.getInstance().source;
	}
	
	public void SetNativePlatformInfo(int Userid ,int kindid)
	{
		
	}

	public boolean CheckNetConnect()
	{
		return true;
	}
	
	public void LoginGuest()
	{
		backgroundTask.guestLogin();
	}

	public String GetUUID()
	{
		 return RuntimeData.getInstance().uuid;
	}
	


	public String AchivePlatformDeviceType()
	{
		return RuntimeData.getInstance().model;
	}
	
	
	public void OnPurchasePackage(int productID, int channel,String identifier){
		LogUtil.log(productID+" "+channel+" "+identifier);
		// Channel 0 uses IABPay, 1 uses WechatPay and 2 uses AlipayPay; any other value is only
		// logged.
		switch( channel ){
		case 0:
			IABPay.getInstance().Request(productID, identifier);
			break;
		case 1:
			WechatPay.getInstance().Request(productID, identifier);
			break;
		case 2:
			AlipayPay.getInstance().Request(productID, identifier);
			break;
		}
	}
	
	public String ImagePathWithUidAndMd5(int Uid , String vcode)
	{
		// Returns whatever path the download call gives, with the id turned into a string and a
		// new CustomAvatarImplement as the listener.
		return  Platform.getInstance().GetAcatarAgent().downloadCustomHeadImageWithUserID(Uid+"",vcode, new CustomAvatarImplement());
	}
	/**
	 * Created in the constructor, so the picker methods below can be called right after
	 * getInstance.
	 */
	private  ImagePickerController imagePickerCtl; 
	// 打开用户相册
	public void ChooseAvatarFromPhotoAlbum()
	{
		imagePickerCtl.ChooseAvatarFromPhotoAlbum();
	}
	// 打开用户相机
	public void ChooseAvatarFromTakePhoto()
	{
		imagePickerCtl.ChooseAvatarFromTakePhoto();
	}
	
	// 打开相册确认
	public void OnPhotoAlbumReturn(Intent data)
	{
		imagePickerCtl.OnPhotoAlbumReturn(data);
	}
	
	public void OnTakePhotoReturn(Intent data)
	{
		imagePickerCtl.OnTakePhotoReturn(data);
	}
	
	// 接收手机号 验证码
	public void OnBindPhoneStepGiveAuth(String phonemsg)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(Constants.PARAM_PHONE,phonemsg);
		// Goes through submitCommand, and a map holding only a null phone is not empty, so it is
		// still sent.
		submitCommand(Constants.CMD_BIND_PHONE_SMS, params);
	}
	
	// 接收手机验证码
	public void OnBindPhone(String vcode)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(Constants.PARAM_CODE,vcode);
		submitCommand(Constants.CMD_BIND_PHONE, params);
	}
	
	// 找回密码  用户名
	public void FindPasswordSmsStepAuth(String username)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		// The user name is sent under PARAM_PHONE.
		params.put(Constants.PARAM_PHONE,username);
		submitCommand(Constants.CMD_FIND_PWD_SMS, params);

	}
	// 找回密码 验证码
	public void FindPasswordSms(String phone,String vcode,String password)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(Constants.PARAM_PHONE,phone);
		params.put(Constants.PARAM_CODE,vcode);
		params.put(Constants.PARAM_PASSWORD,password);
		submitCommand(Constants.CMD_FIND_PWD, params);
	}

	// 手机注册
	public void OnLoginByPhone(String phone , String vcode , String password)
	{
		Platform.getInstance().phoneReg(phone,vcode,password);
	}
	
	// 账号登录
	public void OnLoginAccount(String account,String password)
	{
		// The online config sync is requested before the login. The login result is discarded, and
		// empty input does nothing.
		Platform.getInstance().syncDataConfig( Constants.DATA_ONLINE_CONFIG );
		Platform.getInstance().loginWithAccount(account,password);
	}
	
	// 检查账号是否合法
	public void OnCheckUserName(String account)
	{
		if( TextUtils.isEmpty(account) )
		{
			return;
		}
		// Called only when the account name is not empty.
		backgroundTask.checkWithUserName(account);
		
	}
	
	// 检查完重置 账号重置密码
	public void OnResetAccount(String account , String password)
	{
		
		if( TextUtils.isEmpty(account) || TextUtils.isEmpty(password) )
		{
			return;
		}
		// Both fields must be non-empty, or nothing is sent.
		backgroundTask.resetWithUserName(account,password);
	}
	
	
	// 更改密码与设置账号密码
	public void OnChangePassward(String account , String oldpassword , String newpassword)
	{
		if( TextUtils.isEmpty(account) || TextUtils.isEmpty(oldpassword) || TextUtils.isEmpty(newpassword))
		{
			return;
		}
		
		// All three fields must be non-empty, or the request is not made.
		backgroundTask.resetWithPassword(account,oldpassword,newpassword);
		
	}
	
	// 分享
	public void OnShared(int type  ,  String urlmsg ,String titlemsg ,String contentmsg)
	{
		Share.getInstance().OnShare(type, urlmsg, titlemsg, contentmsg);
	}
	
	// 打开活动详情链接
	public void OnShowPortraitWebview(String url)
	{
		// Opens the link in an outside viewer through OpenUrl, not in WebViewActivity, and needs
		// no login.
		OpenUrl(url);
	}
	
	
	// 开始录音
	public void  SpeakChatStart()
	{
		ChatSpeakManager.getInstance().startSpeak();
	}
	
	public void  SpeakChatStop()
	{
		ChatSpeakManager.getInstance().stopSpeak();
	}
	
	// 播放录音
	public void  PlayChatSpeak(String path)
	{
		ChatSpeakManager.getInstance().playSpeak(path);
	}
	
	public void  SetPlaySpeakVolume(float f)
	{
		ChatSpeakManager.getInstance().SetPlaySpeakVolume(f);
	}
	
	public String AchivePlatformVersion(){
    	try {  
    	    // Reads the versionName of the installed package through Unity's current activity. It
    	    // does not use RuntimeData, and on any error it prints the trace and returns an empty
    	    // string.
    	    PackageManager pm = UnityPlayer.currentActivity.getPackageManager();  
    	    PackageInfo pinfo = pm.getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);  
    	    return pinfo.versionName ;  
    	} catch (Exception e) {  
    	    e.printStackTrace();  
    	}
    	return "";
    } 
    
}
