/*
 * Request for the DeleteRecent method, naming the recent place by its int id; its reply goes into
 * a DeleteBookingAccountResponse.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.DeleteBookingAccountResponse;

/**
 * Removes one of the user's recent places.
 */
public class DeleteRecentRequest extends BaseRequest {

	/**
	 * Stays 0 until setRecentId runs.
	 */
	protected int recentId;

	@Override
	protected void addToJSON(StringBuilder builder) {
	}

	@Override
	public BaseResponse createResponse() {
		return new DeleteBookingAccountResponse();
	}

	@Override
	public String getRequestMethod() {
		return "DeleteRecent";
	}

	public void setRecentId(int value) {
		this.recentId = value;
	}
}
