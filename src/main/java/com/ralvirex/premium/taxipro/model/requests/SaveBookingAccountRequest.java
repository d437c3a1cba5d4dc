/*
 * Request for the SaveNonPurseBookingAccount method, holding an account's name, identifier,
 * password, purse flag and two ids; SaveBookingAccountResponse reads the reply.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.SaveBookingAccountResponse;

/**
 * Saves a business account for the user through "SaveNonPurseBookingAccount". The password is plain text.
 */
public class SaveBookingAccountRequest extends BaseRequest {

	protected String accountName;
	protected String cabExchangeIdentifier;
	protected String password;
	/**
	 * A boolean, so a flag that is never set is held as false.
	 */
	protected boolean purseAccount;
	/**
	 * bookingAccountId and accountId are separate ints, each 0 until its own setter runs; setting
	 * one never changes the other.
	 */
	protected int bookingAccountId;
	protected int accountId;

	@Override
	protected void addToJSON(StringBuilder builder) {
	}

	@Override
	public BaseResponse createResponse() {
		return new SaveBookingAccountResponse();
	}

	@Override
	public String getRequestMethod() {
		return "SaveNonPurseBookingAccount";
	}

	public void setAccountName(String value) {
		this.accountName = value;
	}

	public void setCabExchangeIdentifier(String value) {
		this.cabExchangeIdentifier = value;
	}

	public void setPassword(String value) {
		this.password = value;
	}

	public void setPurseAccount(boolean value) {
		this.purseAccount = value;
	}

	public void setBookingAccountId(int value) {
		this.bookingAccountId = value;
	}

	public void setAccountId(int value) {
		this.accountId = value;
	}
}
