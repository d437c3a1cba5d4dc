/*
 * Request for the ForgotPassword method carrying one e-mail string; the reply is read into a
 * DeleteBookingAccountResponse.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.DeleteBookingAccountResponse;

/**
 * Asks the server to send a password reminder to an e-mail address.
 */
public class ForgotPasswordRequest extends BaseRequest {

	/**
	 * Null until setEmail is called; the setter stores the value unchanged.
	 */
	protected String email;

	@Override
	protected void addToJSON(StringBuilder builder) {
	}

	@Override
	public BaseResponse createResponse() {
		return new DeleteBookingAccountResponse();
	}

	@Override
	public String getRequestMethod() {
		return "ForgotPassword";
	}

	public void setEmail(String value) {
		this.email = value;
	}
}
