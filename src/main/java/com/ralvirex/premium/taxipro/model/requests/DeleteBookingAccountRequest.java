/*
 * Describes the DeleteNonPurseBookingAccount service call. It pairs that method name with a fresh
 * DeleteBookingAccountResponse to parse the reply, and it holds the numeric id of the booking
 * account.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.DeleteBookingAccountResponse;

public class DeleteBookingAccountRequest extends BaseRequest {

	protected int bookingAccountId;
	
	@Override
	protected void addToJSON(StringBuilder builder) {
	}

	@Override
	public BaseResponse createResponse() {
		return new DeleteBookingAccountResponse();
	}

	@Override
	public String getRequestMethod() {
		return "DeleteNonPurseBookingAccount";
	}

	public int getBookingAccountId() {
		return bookingAccountId;
	}

	public void setBookingAccountId(int value) {
		this.bookingAccountId = value;
	}
}
