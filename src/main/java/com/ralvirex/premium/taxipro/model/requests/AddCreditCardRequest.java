/*
 * Request that sends a new payment card's details to the AddCreditCard server method.
 * BaseRequest.toJSON picks up each protected field under its own name, so the setters are all that
 * is needed to fill the body, and addToJSON adds nothing.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.DeleteBookingAccountResponse;

/**
 * Adds a payment card, which becomes the user's default card.
 */
public class AddCreditCardRequest extends BaseRequest {

	/**
	 * Field names are the JSON keys sent, so renaming one changes the request, and making one
	 * private drops it from the body.
	 */
	protected String creditCardType;
	protected String creditCardNumber;
	protected String firstName;
	protected String lastName;
	/**
	 * Ints default to 0 and are sent as bare numbers, e.g. "expiryMonth":3; unset strings are sent
	 * as null.
	 */
	protected int expiryMonth;
	protected int expiryYear;
	protected String cvv2;
	protected String address1;
	protected String city;
	protected String postCode;
	protected String country;

	@Override
	protected void addToJSON(StringBuilder builder) {
	}

	@Override
	public BaseResponse createResponse() {
		return new DeleteBookingAccountResponse();
	}

	@Override
	public String getRequestMethod() {
		return "AddCreditCard";
	}

	public void setCreditCardType(String value) {
		this.creditCardType = value;
	}

	public void setCreditCardNumber(String value) {
		this.creditCardNumber = value;
	}

	public void setFirstName(String value) {
		this.firstName = value;
	}

	public void setLastName(String value) {
		this.lastName = value;
	}

	public void setExpiryMonth(int value) {
		this.expiryMonth = value;
	}

	public void setExpiryYear(int value) {
		this.expiryYear = value;
	}

	public void setCvv2(String value) {
		this.cvv2 = value;
	}

	public void setAddress1(String value) {
		this.address1 = value;
	}

	public void setCity(String value) {
		this.city = value;
	}

	public void setPostCode(String value) {
		this.postCode = value;
	}

	public void setCountry(String value) {
		this.country = value;
	}
}
