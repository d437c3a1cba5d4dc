/*
 * Describes the ValidateNonPurseBookingAccount call and holds an identifier and password for it.
 * The reply is parsed by a new ValidateBookingAccountResponse.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.ValidateBookingAccountResponse;

public class ValidateBookingAccountRequest extends BaseRequest {

	protected String cabExchangeIdentifier;
	protected String password;
	
	@Override
	protected void addToJSON(StringBuilder builder) {
	}

	@Override
	public BaseResponse createResponse() {
		return new ValidateBookingAccountResponse();
	}

	@Override
	public String getRequestMethod() {
		return "ValidateNonPurseBookingAccount";
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String value) {
		this.password = value;
	}

	/**
	 * The identifier getter and setter read and write cabExchangeIdentifier, even though their
	 * names drop the field's prefix.
	 */
	public String getIdentifier() {
		return cabExchangeIdentifier;
	}

	public void setIdentifier(String value) {
		this.cabExchangeIdentifier = value;
	}
}
