/*
 * Request for the UnRegisterDeviceForNotifications method carrying one device token string; it is
 * the counterpart of RegisterDeviceForNotificationsRequest, and its reply is read into a
 * DeleteBookingAccountResponse.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.DeleteBookingAccountResponse;

/**
 * Withdraws the device's push registration id.
 */
public class UnRegisterDeviceForNotificationsRequest extends BaseRequest {

	/**
	 * Null until setDeviceToken is called.
	 */
	protected String deviceToken;

	@Override
	protected void addToJSON(StringBuilder builder) {
	}

	@Override
	public BaseResponse createResponse() {
		return new DeleteBookingAccountResponse();
	}

	@Override
	public String getRequestMethod() {
		return "UnRegisterDeviceForNotifications";
	}

	public void setDeviceToken(String value) {
		this.deviceToken = value;
	}
}
