package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.JSON;

/**
 * Keeps the reply's content value as the name. It stays null when no content event arrives, and
 * the list hooks do nothing.
 */
public class ValidateBookingAccountResponse extends BaseResponse {

	private String name;
	
	@Override
	protected void initialise() {
	}

	@Override
	public void addListItem() {
	}

	@Override
	public void parse(JSON.JSONParseEvent jsonParseEvent) {
		
		String elementName = jsonParseEvent.getName();
		
		if(elementName.equalsIgnoreCase("content"))
			name = jsonParseEvent.getValue();
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		name = value;
	}
}
