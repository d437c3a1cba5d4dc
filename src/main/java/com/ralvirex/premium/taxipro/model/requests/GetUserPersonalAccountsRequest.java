/*
 * Describes the GetNonPurseBookingAccounts call, which adds no request fields of its own and
 * parses its reply into a new GetUserPersonalAccountsResponse.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.GetUserPersonalAccountsResponse;

public class GetUserPersonalAccountsRequest extends BaseRequest {

	@Override
	protected void addToJSON(StringBuilder builder) {
	}

	@Override
	public BaseResponse createResponse() {
		return new GetUserPersonalAccountsResponse();
	}
		
	@Override
	public String getRequestMethod() {
		return "GetNonPurseBookingAccounts";
	}
}
