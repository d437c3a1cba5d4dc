/*
 * Pairs the user's Profile with the session token.
 */
package com.ralvirex.premium.taxipro.model.entities;

/**
 * A logged-in session: the user's profile and the token that identifies the session to the server.
 */
public class Login {
	/**
	 * Created with the Login and never replaced, since there is no setter, so getProfile never
	 * returns null.
	 */
	private Profile profile = new Profile();
	private String sessionToken;

	public Profile getProfile() {
		return profile;
	}

	public String getSessionToken() {
		return sessionToken;
	}

	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}
}
