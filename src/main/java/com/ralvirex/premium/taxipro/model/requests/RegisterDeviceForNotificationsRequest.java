/*
 * Request for the RegisterDeviceForNotifications method carrying one registration id string;
 * UnRegisterDeviceForNotificationsRequest is its counterpart, and both replies go into a
 * DeleteBookingAccountResponse.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.DeleteBookingAccountResponse;

/**
 * Gives the server the device's push registration id.
 */
public class RegisterDeviceForNotificationsRequest extends BaseRequest {

	/**
	 * Null until setRegistrationId is called.
	 */
	protected String registrationId;

	@Override
	protected void addToJSON(StringBuilder builder) {
	}

	@Override
	public BaseResponse createResponse() {
		return new DeleteBookingAccountResponse();
	}

	@Override
	public String getRequestMethod() {
		return "RegisterDeviceForNotifications";
	}

	public void setRegistrationId(String value) {
		this.registrationId = value;
	}
}
