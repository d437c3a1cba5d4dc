/*
 * Mutable record of the logged-in user's name, full name, phone, password text and whether card
 * payment is allowed; Login holds one for the session.
 */
package com.ralvirex.premium.taxipro.model.entities;

/**
 * The logged-in user. The password is the MD5 text of the one typed at login.
 */
public class Profile {
	private String username;
	private String fullName;
	private String phone;
	private String password;
	/**
	 * False until set, so card payment stays off unless setCanPayCreditCard(true) is called.
	 */
	private boolean payCreditCard;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean canPayCreditCard() {
		return payCreditCard;
	}

	public void setCanPayCreditCard(boolean payCreditCard) {
		this.payCreditCard = payCreditCard;
	}
}
