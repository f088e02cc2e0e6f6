/*
 * Collects the integer and string codes shared across the platform package: data kinds, engine
 * command ids, login modes, request kinds, result statuses, SDK ids and request parameter keys.
 * Every field is a compile-time constant, so code that uses one copies its value in at compile
 * time and must be recompiled after a change here; nothing is computed at run time.
 */
package cn.syrerel.platform;

public final class Constants {

	/**
	 * DATA_ codes run 1 to 9 with no gaps; they overlap the CMD_ and REQUEST_ numbers, so a bare
	 * value only has meaning next to the kind of call it travels with.
	 */
	public static final int DATA_ACCOUNT_LIST = 1;
	public static final int DATA_VERSION_UPDATE = 2;
	public static final int DATA_SERVERLIST = 3;
	public static final int DATA_ONLINE_CONFIG = 4;
	public static final int DATA_APP_LIST = 5;
	public static final int DATA_MESSAGE = 6;
	public static final int DATA_PAY_ORDERID = 7;
	public static final int DATA_RES_VERSION = 8;
	public static final int DATA_GOOGLEPAY_NOTIFY = 9;

	// 开放给Engine调用的接口

	/***
	 * 用户绑定手机(1)
	 */
	public static final int CMD_BIND_PHONE_SMS = 1;
	/**
	 * 用户绑定手机(2)
	 */
	public static final int CMD_BIND_PHONE = 2;

	/***
	 * 用户找回密码(1)
	 */
	public static final int CMD_FIND_PWD_SMS = 3;

	/***
	 * 用户找回密码(2)
	 */
	public static final int CMD_FIND_PWD = 4;

	/***
	 * 用户找回密码(2)
	 */
	public static final int CMD_FIND_PWD_EMAIL = 5;

	/***
	 * 用户通过手机注册(1): 获取验证码
	 */
	public static final int CMD_PHONE_REG_SMS = 6;

	/***
	 * 用户修改密码(1): 修改密码
	 */
	public static final int CMD_CHANGE_PWD = 7;

	/***
	 * 兑换码兑换
	 */
	public static final int CMD_ACTIVATION_CODE = 8;

	/***
	 * 账号注册状态
	 */
	public static final int CMD_CHECK_USERNAME = 10;
	/***
	 * 游客账号升级
	 */
	public static final int CMD_RESET_ACCOUNT = 11;

	/***
	 * 重置密码
	 */
	public static final int CMD_RESET_PASSWORD = 12;

	/***
	 * 登录逻辑 1:用户名密码登录，2：第三方登录
	 */
	public static final int LOGIN_PLATFORM = 1;
	public static final int LOGIN_THIRD = 2;

	// 与服务器端通迅参数
	public static final String PARAM_CODE = "code";
	/**
	 * Keys are case-sensitive strings; tokenSecret is the only mixed-case one, so any code that
	 * lowercases keys would alter it.
	 */
	public static final String PARAM_PHONE = "phone";
	public static final String PARAM_PASSWORD = "password";
	public static final String PARAM_SESSION = "session";
	public static final String PARAM_EMAIL = "email";
	public static final String PARAM_TYPE = "type";
	public static final String PARAM_UID = "uid";
	public static final String PARAM_PRODUCTID = "productid";
	public static final String PARAM_FEE = "fee";
	public static final String PARAM_ISCHILD = "ischild";
	public static final String PARAM_CONSUMECODE = "consumecode";
	public static final String PARAM_PACKAGEID = "packageid";
	public static final String PARAM_TOKEN = "token";
	public static final String PARAM_OPENID = "openid";
	public static final String PARAM_CHANNELID = "channelid";
	public static final String PARAM_SID = "sid";
	public static final String PARAM_TOKEN_SECRET = "tokenSecret";
	public static final String PARAM_ORDERCOUNT = "ordercount";

	/**
	 * Unlike most codes here, the request kinds, the two WEB_ strings and GUEST_DATA_FILE are
	 * package-private, visible only inside cn.syrerel.platform.
	 */
	static final int REQUEST_LOGIN = 1;
	static final int REQUEST_DATA = 2;
	static final int REQUEST_CMD = 3;

	/**
	 * Statuses start at 1, so an int left at its default of 0 matches none of them.
	 */
	public static final int SUCCESS = 1;
	public static final int FAILURE = 2;
	public static final int TIMEOUT = 3;
	public static final int ERROR = 4;

	/**
	 * SDK_NULL is 0, the default of an int field, so an unset SDK id reads as no SDK. The ids are
	 * not contiguous: 23 and 27 to 30 are unused, 31 and 32 are declared after the 100 block, and
	 * in that block 101 is declared after 102.
	 */
	public final static int SDK_NULL = 0;
	public final static int SDK_MOBILE_MM = 1;
	public final static int SDK_MOBILE_GAME = 2;
	public final static int SDK_UNICOM_WO = 3;
	public final static int SDK_TELECOM_EGAME = 4;
	public final static int SDK_XIAOMI = 5;
	public final static int SDK_UC = 6;
	public final static int SDK_HUAWEI = 7;
	public final static int SDK_OPPO = 8;
	public final static int SDK_360 = 9;
	public final static int SDK_DUOKU = 10;
	public final static int SDK_91 = 11;
	public final static int SDK_ANZHI = 12;
	public final static int SDK_KY = 13;
	public final static int SDK_KK = 14;
	public final static int SDK_LENOVO = 15;
	public final static int SDK_GIONEE = 16;
	public final static int SDK_BAIDU = 17;
	public final static int SDK_COOLPAD = 18;
	public final static int SDK_GFAN = 19;
	public final static int SDK_WANDOUJIA = 20;
	public final static int SDK_APPCHINA = 21;

	public final static int SDK_WECHAT = 22;

	public final static int SDK_UUC = 24;

	public final static int SDK_SIKAI = 25;
	public final static int SDK_BAIDUSINGLE = 26;

	public final static int SDK_QQ = 100;
	public final static int SDK_GOOGLE = 102;
	public final static int SDK_1SDK = 101;

	public final static int SDK_ALIPAY = 31;
	public final static int SDK_WXIN = 32;

	/**
	 * Separator token for multi-part strings; a part that itself contains this token would split
	 * into extra pieces.
	 */
	public final static String UNITY_STRING_SPLIT = "@PKPK@";
	final static String WEB_SUCCESS = "success";
	final static String WEB_FAILURE = "failure";

	static final String GUEST_DATA_FILE = "gdf.dt";

	private Constants() {

	}
}
