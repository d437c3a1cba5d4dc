/*
 * Request for the Login method, holding the user name, password and three version strings;
 * LoginResponse reads the reply's single Content record into a Login with the session token and
 * the profile.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.LoginResponse;

/**
 * Signs in. The password is sent as its MD5 text.
 */
public class LoginRequest extends BaseRequest {

	/**
	 * All five fields are Strings that stay null until their setters run.
	 */
	protected String username;
	protected String password;
	protected String version;
	protected String deviceVersion;
	protected String osVersion;

	@Override
	protected void addToJSON(StringBuilder builder) {
	}

	@Override
	public BaseResponse createResponse() {
		return new LoginResponse();
	}

	@Override
	public String getRequestMethod() {
		return "Login";
	}

	public void setUsername(String value) {
		this.username = value;
	}

	public void setPassword(String value) {
		this.password = value;
	}

	public void setVersion(String value) {
		this.version = value;
	}

	public void setDeviceVersion(String value) {
		this.deviceVersion = value;
	}

	public void setOsVersion(String value) {
		this.osVersion = value;
	}
}
