/*
 * Fields are set only by a constructor and the class has no setters; the no-argument form uses
 * empty strings rather than null, and toString prints all four, including the secret.
 */
package cn.m4399.operate;

/**
 * User snapshot, with uid, name, token and secret.
 * 
 */
public final class User {
	private String uid;
	private String name;// 用户名称
	private String token;
	private String secret; // 授权密钥

	public User() {
		uid = "";
		name = "";
		token = "";
		secret = "";
	}

	public User(String uid, String name, String token, String secret) {
		this.uid = uid;
		this.name = name;
		this.token = token;
		this.secret = secret;
	}

	@Override
	public String toString() {
		return "User: [" + uid + ", " + name + ", " + token + ", " + secret
				+ "]";
	}
}
