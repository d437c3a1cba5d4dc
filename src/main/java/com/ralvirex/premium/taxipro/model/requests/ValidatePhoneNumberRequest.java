/*
 * Request for the ValidatePhoneNumber method, holding the number and the code the app produced;
 * ValidatePhoneNumberResponse reports true or false from the reply's Content value.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.ValidatePhoneNumberResponse;

/**
 * Checks a phone number and has the server text it the code made by the app.
 */
public class ValidatePhoneNumberRequest extends BaseRequest {

	protected String phoneNumber;
	/**
	 * Kept as a String, so any leading zeros in the code are preserved.
	 */
	protected String validationCode;

	@Override
	protected void addToJSON(StringBuilder builder) {
	}

	@Override
	public BaseResponse createResponse() {
		return new ValidatePhoneNumberResponse();
	}

	@Override
	public String getRequestMethod() {
		return "ValidatePhoneNumber";
	}

	public void setPhoneNumber(String value) {
		this.phoneNumber = value;
	}

	public void setValidationCode(String value) {
		this.validationCode = value;
	}
}
