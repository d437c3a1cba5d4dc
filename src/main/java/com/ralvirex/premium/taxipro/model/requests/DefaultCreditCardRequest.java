/*
 * Request for the DefaultCreditCard method with no fields beyond the base request; getCreditCard
 * on DefaultCreditCardResponse gives the one card found, or null when the Content array is empty.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.DefaultCreditCardResponse;

/**
 * Asks for the user's default card. It sends no fields of its own.
 */
public class DefaultCreditCardRequest extends BaseRequest {

	@Override
	protected void addToJSON(StringBuilder builder) {
	}

	@Override
	public BaseResponse createResponse() {
		return new DefaultCreditCardResponse();
	}

	@Override
	public String getRequestMethod() {
		return "DefaultCreditCard";
	}
}
