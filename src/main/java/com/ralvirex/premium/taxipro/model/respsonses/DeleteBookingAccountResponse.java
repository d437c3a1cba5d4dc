package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.JSON;

public class DeleteBookingAccountResponse extends BaseResponse {
	
	/**
	 * Holds the numeric Content value of the reply, and stays 0 when the reply has none.
	 */
	int serviceResponse;
	
	public DeleteBookingAccountResponse() {
		serviceResponse = 0;
	}
	
	/**
	 * No list is kept, so the list hooks do nothing, even if a Content array triggers addListItem.
	 */
	@Override
	protected void initialise() {
	}

	@Override
	public void addListItem() {
	}

	@Override
	public void parse(JSON.JSONParseEvent jsonParseEvent) {
		String name = jsonParseEvent.getName();
		if(name.equals("Content")){
			// Content must be an integer string, or parseInt throws NumberFormatException.
			serviceResponse = Integer.parseInt(jsonParseEvent.getValue());
		}
	}
	
	public int getServiceResponse() {
		return serviceResponse;
	}

	public void setServiceResponse(int value) {
		this.serviceResponse = value;
	}
}
