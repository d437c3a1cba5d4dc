/*
 * Holds a user name and password pair to be used for logging in when the app starts, read and
 * written through plain getters and setters.
 */
package com.ralvirex.premium.taxipro.model.entities;

/**
 * Stored credentials for logging in at start. The password is the MD5 text.
 */
public class AutoLogin {
	private String userName;
	private String password;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
