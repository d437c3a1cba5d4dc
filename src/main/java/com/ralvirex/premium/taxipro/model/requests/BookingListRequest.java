/*
 * Request for the BookingList server method; BaseRequest sends page and pageSize under their own
 * names, so page 2 of size 10 goes out as "page":2,"pageSize":10 after the session token.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.BookingListResponse;

/**
 * One page (from 1) of the user's bookings, newest first.
 */
public class BookingListRequest extends BaseRequest {

	protected int page;
	protected int pageSize;

	@Override
	protected void addToJSON(StringBuilder builder) {
	}

	@Override
	public BaseResponse createResponse() {
		return new BookingListResponse();
	}

	@Override
	public String getRequestMethod() {
		return "BookingList";
	}

	public void setPage(int value) {
		this.page = value;
	}

	public void setPageSize(int value) {
		this.pageSize = value;
	}
}
