/*
 * Request for the CabXVendorCoverage method, holding nothing beyond the base request;
 * CabXVendorCoverageResponse parses its reply into one VendorCoverage per Content entry.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.CabXVendorCoverageResponse;

/**
 * Asks for the area each vendor covers. It sends no fields of its own.
 */
public class CabXVendorCoverageRequest extends BaseRequest {

	@Override
	protected void addToJSON(StringBuilder builder) {
	}

	@Override
	public BaseResponse createResponse() {
		return new CabXVendorCoverageResponse();
	}

	@Override
	public String getRequestMethod() {
		return "CabXVendorCoverage";
	}
}
