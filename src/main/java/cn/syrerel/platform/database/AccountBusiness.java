/*
 * Keeps up to five recent accounts in an account table keyed by userID. Each method closes the
 * database when done, so an instance serves one call and a new one is needed for the next.
 */
package cn.syrerel.platform.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import cn.syrerel.platform.AccountBean;
import cn.syrerel.platform.util.EvpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The accounts logged in on this device, in a SQLite database on external storage. loginOrder
 * grows with each login, so the latest login sorts first.
 */
public class AccountBusiness {

	private static final String INSERT = "INSERT OR REPLACE INTO account VALUES(?,?,?,?,?,?)";
	/**
	 * E.g. with orders 3 and 1 stored this gives 4; an empty table gives 1.
	 */
	private static final String NEXT_ORDER = "SELECT IFNULL(MAX(loginOrder),0)+1 FROM account";

	private final SQLiteDatabase db;

	public AccountBusiness() {
		File dir = new File(Environment.getExternalStorageDirectory(), EvpUtil.getDataPath(1));
		dir.mkdirs();
		db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "account.db"), null);
		db.execSQL("CREATE TABLE IF NOT EXISTS account(userID INTEGER PRIMARY KEY, userName TEXT,"
				+ " nickName TEXT, password TEXT, avatar TEXT, loginOrder INTEGER)");
	}

	public List<AccountBean> queryAll() {
		List<AccountBean> list = new ArrayList<AccountBean>(5);
		// Only the five highest orders, newest first; columns are read by position, in the table's
		// declared order.
		Cursor c = db.rawQuery("SELECT * FROM account ORDER BY loginOrder DESC LIMIT 5", null);
		while (c.moveToNext()) {
			list.add(new AccountBean(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)));
		}
		c.close();
		db.close();
		return list;
	}

	public void mergeAccount(AccountBean account, String password) {
		Cursor c = db.rawQuery(NEXT_ORDER, null);
		c.moveToFirst();
		// INSERT OR REPLACE on the userID key, so merging a stored account replaces its row and
		// moves it to the top; the given password is stored, not account.password.
		db.execSQL(INSERT, new Object[] { account.userID, account.userName, account.nickName, password,
				account.avatar, c.getLong(0) });
		c.close();
		db.close();
	}

	public void syncAccountList(List<AccountBean> list) {
		db.beginTransaction();
		db.delete("account", null, null);
		for (int i = 0; i < list.size(); ++i) {
			AccountBean a = list.get(i);
			// The first list entry gets the highest order: for three accounts, orders 3, 2 and 1.
			db.execSQL(INSERT, new Object[] { a.userID, a.userName, a.nickName, a.password, a.avatar, list.size() - i });
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	public void updatePassword(String encryptedPassword, String userName) {
		// Matches by userName, so every row with that name gets the new value.
		db.execSQL("UPDATE account SET password=? WHERE userName=?", new Object[] { encryptedPassword, userName });
		db.close();
	}
}
