/*
 * Request for the Register method, holding the phone number, first and last name, e-mail and
 * password of a new user; it follows a ValidatePhoneNumberRequest for the same number, and its
 * reply is read into a DeleteBookingAccountResponse.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.DeleteBookingAccountResponse;

/**
 * Creates a user for a phone number that ValidatePhoneNumber accepted. The password is sent as its MD5 text.
 */
public class RegisterRequest extends BaseRequest {

	/**
	 * Every field is a String that stays null until its setter runs, and nothing here checks its
	 * format.
	 */
	protected String phoneNumber;
	protected String firstName;
	protected String lastName;
	protected String email;
	protected String password;

	@Override
	protected void addToJSON(StringBuilder builder) {
	}

	@Override
	public BaseResponse createResponse() {
		return new DeleteBookingAccountResponse();
	}

	@Override
	public String getRequestMethod() {
		return "Register";
	}

	public void setPhoneNumber(String value) {
		this.phoneNumber = value;
	}

	public void setFirstName(String value) {
		this.firstName = value;
	}

	public void setLastName(String value) {
		this.lastName = value;
	}

	public void setEmail(String value) {
		this.email = value;
	}

	public void setPassword(String value) {
		this.password = value;
	}
}
