/*
 * Reads a Login reply's Content record into a Login, which getLogin returns, or null when the
 * array is empty.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.JSON;
import com.ralvirex.premium.taxipro.model.entities.Login;

/**
 * The session token and the user's profile, as a one-record Content array.
 */
public class LoginResponse extends BaseListResponse<Login> {

	@Override
	protected Login getNewItem() {
		return new Login();
	}

	@Override
	public void parse(JSON.JSONParseEvent jsonParseEvent) {
		String name = jsonParseEvent.getName();
		String val = jsonParseEvent.getValue();

		if ("Content".equals(jsonParseEvent.getArrayName())) {
			// SessionToken is set on the Login itself, while the other four keys go into the
			// profile object returned by getProfile. CanPayCreditCard is true only for the text
			// "true" in any letter case.
			if (name.equals("SessionToken"))
				current.setSessionToken(val);
			else if (name.equals("Username"))
				current.getProfile().setUsername(val);
			else if (name.equals("FullName"))
				current.getProfile().setFullName(val);
			else if (name.equals("Phone"))
				current.getProfile().setPhone(val);
			else if (name.equals("CanPayCreditCard"))
				current.getProfile().setCanPayCreditCard(Boolean.parseBoolean(val));
		}
	}

	public Login getLogin() {
		return getFirst();
	}
}
