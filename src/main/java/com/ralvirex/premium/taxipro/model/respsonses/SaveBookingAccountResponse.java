package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.JSON;

/**
 * Reads the new booking account id from the reply's content value, compared without regard to
 * case. The id stays 0 when the reply has no such value.
 */
public class SaveBookingAccountResponse extends BaseResponse {

	private int bookingAccountId;
	
	@Override
	protected void initialise() {

	}

	@Override
	public void addListItem() {

	}

	@Override
	public void parse(JSON.JSONParseEvent jsonParseEvent) {
		
		String name = jsonParseEvent.getName();
		
		if(name.equalsIgnoreCase("content"))
			bookingAccountId = Integer.parseInt(jsonParseEvent.getValue());
	}


	public int getBookingAccountId() {
		return bookingAccountId;
	}

	public void setBookingAccountId(int value) {
		this.bookingAccountId = value;
	}

}
