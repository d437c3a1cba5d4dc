/*
 * Request for the DeleteFavourite method, naming the favourite by its int id; its reply goes into
 * a DeleteBookingAccountResponse.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.DeleteBookingAccountResponse;

/**
 * Removes one of the user's favourite places.
 */
public class DeleteFavouriteRequest extends BaseRequest {

	/**
	 * Stays 0 until setFavouriteId runs.
	 */
	protected int favouriteId;

	@Override
	protected void addToJSON(StringBuilder builder) {
	}

	@Override
	public BaseResponse createResponse() {
		return new DeleteBookingAccountResponse();
	}

	@Override
	public String getRequestMethod() {
		return "DeleteFavourite";
	}

	public void setFavouriteId(int value) {
		this.favouriteId = value;
	}
}
