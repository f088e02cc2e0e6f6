/*
 * Plain holder for one stored account row; AccountBusiness builds it from the database and writes
 * its fields back.
 */
package cn.syrerel.platform;

public class AccountBean {

	public int userID;
	public String userName;
	public String nickName;
	public String password;
	public String avatar;

	public AccountBean(int userID, String userName, String nickName, String password, String avatar) {
		this.userID = userID;
		this.userName = userName;
		this.nickName = nickName;
		this.password = password;
		this.avatar = avatar;
	}
}
