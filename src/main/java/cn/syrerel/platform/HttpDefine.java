/*
 * Numbers the HTTP services the platform package can call, in groups: account and login, data
 * sync, payment pages, per-channel pay submit and notify, activation codes, and image and voice
 * transfer. The class is package-private and holds only constants; every value in it is distinct,
 * so each number maps back to one service.
 */
package cn.syrerel.platform;

class HttpDefine {

	static final int HTTP_SERVICE_ACCOUNT_LIST = 19;
	/**
	 * Channel logins sit on multiples of ten from 300 to 440, declared out of order; each
	 * channel's pay submit id is its login id plus one and its notify id plus two, e.g. login 360,
	 * submit 361, notify 362.
	 */
	static final int HTTP_SERVICE_APPCHINA_LOGIN = 440;
	static final int HTTP_SERVICE_WANDOUJIA_LOGIN = 430;
	static final int HTTP_SERVICE_GFAN_LOGIN = 420;
	static final int HTTP_SERVICE_COOLPAD_LOGIN = 410;
	static final int HTTP_SERVICE_BAIDU_LOGIN = 400;
	static final int HTTP_SERVICE_GIONEE_LOGIN = 390;
	static final int HTTP_SERVICE_LENOVO_LOGIN = 380;
	static final int HTTP_SERVICE_KK_LOGIN = 370;
	static final int HTTP_SERVICE_OPPO_LOGIN = 360;
	static final int HTTP_SERVICE_360_LOGIN = 340;
	static final int HTTP_SERVICE_DUOKU_LOGIN = 350;
	static final int HTTP_SERVICE_HUAWEI_LOGIN = 330;
	static final int HTTP_SERVICE_XIAOMI_LOGIN = 320;
	static final int HTTP_SERVICE_UC_LOGIN = 310;
	static final int HTTP_SERVICE_ANZHI_LOGIN = 300;
	/**
	 * The high block follows the same spacing: login 2000 with submit 2001, submit 2010 with
	 * notify 2011, login 2020 with submit 2021.
	 */
	static final int HTTP_SERVICE_1SDK_LOGIN = 2000;
	/**
	 * Here login is 211 while the matching submit below is 210, so the plus-one pattern does not
	 * hold for this channel.
	 */
	static final int HTTP_SERVICE_MOBILE_GAME_LOGIN = 211;
	static final int HTTP_SERVICE_QQ_LOGIN = 1000;
	static final int HTTP_SERVICE_FACEVISA_LOGIN = 2020;

	static final int HTTP_SERVICE_DUOLEACCOUNT_LOGIN = 25;

	/**
	 * Account operations run 5 through 17 in order; 19, 25 and 26 to 29 sit elsewhere in the
	 * class, so check the whole class before picking a free number.
	 */
	static final int HTTP_SERVICE_ACCOUNT_LOGIN = 5;
	static final int HTTP_SERVICE_ACCOUNT_GUESTLOGIN = 6;
	static final int HTTP_SERVICE_ACCOUNT_LOGINMERGE = 7;
	static final int HTTP_SERVICE_ACCOUNT_PHONEREGSMS = 8;
	static final int HTTP_SERVICE_ACCOUNT_PHONEREG = 9;
	static final int HTTP_SERVICE_ACCOUNT_LOGIN_QQ = 10;
	static final int HTTP_SERVICE_ACCOUNT_LOGIN_WX = 11;
	static final int HTTP_SERVICE_ACCOUNT_BINDPHONESMS = 12;
	static final int HTTP_SERVICE_ACCOUNT_BINDPHONE = 13;
	static final int HTTP_SERVICE_ACCOUNT_CHANGEPWDE = 14;
	static final int HTTP_SERVICE_ACCOUNT_FINDPWDSMS = 15;
	static final int HTTP_SERVICE_ACCOUNT_FINDPWD = 16;
	static final int HTTP_SERVICE_ACCOUNT_FINDPWDEMAIL = 17;
	static final int HTTP_SERVICE_ACCOUNT_RESETACCOUNT = 28;
	static final int HTTP_SERVICE_ACCOUNT_RESSETPASSWORD = 29;
	static final int HTTP_SERVICE_FEEDBACK = 18;
	/**
	 * Sync services use 3 and 4 plus 20 to 24; 3 and 4 fill the space just below the account
	 * block.
	 */
	static final int HTTP_SERVICE_SYNC_SERVERLIST = 4;
	static final int HTTP_SERVICE_SYNC_TIME = 3;
	static final int HTTP_SERVICE_SYNC_MESSAGE = 20;
	static final int HTTP_SERVICE_SYNC_ONLINECONFIG = 21;
	static final int HTTP_SERVICE_SYNC_APPRECOMMEND = 22;
	static final int HTTP_SERVICE_SYNC_APPVERSION = 23;
	static final int HTTP_SERVICE_SYNC_APPRESVERSION = 24;
	static final int HTTP_SERVICE_ACCOUNT_CHECKUSERNAME = 27;

	/**
	 * Payment page services use 100 to 103.
	 */
	static final int HTTP_MOBILEPAY_PAY_INDEX = 100;
	static final int HTTP_MOBILEPAY_PAY_HISTORY = 101;
	static final int HTTP_MOBILEPAY_PAY_BANK = 102;
	static final int HTTP_MOBILEPAY_PAY_PACKAGE = 103;
	/**
	 * Carrier submits use 200, 210, 220 and 230, with a notify at submit plus one where one
	 * exists, as with 221.
	 */
	static final int HTTP_MOBILEPAY_MOBILE_MM_SUBMIT = 200;
	static final int HTTP_MOBILEPAY_MOBILE_GAME_SUBMIT = 210;
	static final int HTTP_MOBILEPAY_UNICOM_WO_SUBMIT = 220;
	static final int HTTP_MOBILEPAY_UNICOM_WO_NOTIFY = 221;
	static final int HTTP_MOBILEPAY_TELECOM_EGAME_SUBMIT = 230;
	static final int HTTP_MOBILEPAY_ANZHI_SUBMIT = 301;
	static final int HTTP_MOBILEPAY_UCPAY_SUBMIT = 311;
	static final int HTTP_MOBILEPAY_XIAOMIPAY_SUBMIT = 321;
	static final int HTTP_MOBILEPAY_HUAWEI_SUBMIT = 331;
	static final int HTTP_MOBILEPAY_360PAY_SUBMIT = 341;
	static final int HTTP_MOBILEPAY_360PAY_NOTIFY = 342;
	static final int HTTP_MOBILEPAY_DUOKU_SUBMIT = 351;
	static final int HTTP_MOBILEPAY_OPPO_SUBMIT = 361;
	static final int HTTP_MOBILEPAY_OPPO_NOTIFY = 362;
	static final int HTTP_MOBILEPAY_KK_SUBMIT = 371;
	static final int HTTP_MOBILEPAY_LENOVO_SUBMIT = 381;
	static final int HTTP_MOBILEPAY_GIONEE_SUBMIT = 391;
	static final int HTTP_MOBILEPAY_BAIDU_SUBMIT = 401;
	static final int HTTP_MOBILEPAY_COOLPAD_SUBMIT = 411;
	static final int HTTP_MOBILEPAY_GFAN_SUBMIT = 421;
	static final int HTTP_MOBILEPAY_WANDOUJIA_SUBMIT = 431;
	static final int HTTP_MOBILEPAY_APPCHINA_SUBMIT = 441;

	static final int HTTP_MOBILEPAY_1SDK_SUBMIT = 2001;
	static final int HTTP_MOBILEPAY_GOOGLE_NOTIFY = 2011;
	static final int HTTP_MOBILEPAY_GOOGLE_SUBMIT = 2010;
	static final int HTTP_MOBILEPAY_WEIXIN_SUBMIT = 2031;
	static final int HTTP_MOBILEPAY_ALIPAY_SUBMIT = 2041;
	static final int HTTP_MOBILEPAY_FACEVISA_SUBMIT = 2021;

	static final int HTTP_SERVICE_ACTIVATIONCODE_SUBMIT = 26;

	/**
	 * Image and voice transfer take 1, 2 and 50; 1 and 2 are the lowest values in the class.
	 */
	static final int HTTP_DOWNLOAD_IMAGE_PREFIX = 2;
	static final int HTTP_UPLOAD_IMAGE = 1;
	static final int HTTP_VOIVE_UPLOAD = 50;

}
