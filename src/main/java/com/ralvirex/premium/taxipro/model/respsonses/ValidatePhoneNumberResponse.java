/*
 * Turns a ValidatePhoneNumber reply into one boolean, read through isValidPhoneNumber.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.JSON;

/**
 * The reply's Content value is true when the server accepted the number and sent it the code.
 */
public class ValidatePhoneNumberResponse extends BaseResponse {

	private boolean validPhoneNumber;

	@Override
	protected void initialise() {
	}

	@Override
	public void addListItem() {
	}

	@Override
	public void parse(JSON.JSONParseEvent jsonParseEvent) {
		// Any event named Content counts, wherever it sits. A missing key leaves the field false,
		// and Boolean.parseBoolean gives true only for "true" in any letter case.
		if (jsonParseEvent.getName().equals("Content"))
			validPhoneNumber = Boolean.parseBoolean(jsonParseEvent.getValue());
	}

	public boolean isValidPhoneNumber() {
		return validPhoneNumber;
	}
}
