/*
 * Plain data holder for one booking account, filled through setters and read through getters, with
 * no checks on any value. toString supplies the text the account spinner displays.
 */
package com.ralvirex.premium.taxipro.model.entities;

/**
 * A booking account the user may charge journeys to.
 */
public class Account {
	/**
	 * Numeric id, separate from the text accountId below; the two are stored independently.
	 */
	private int bookingAccountId;
	private String accountId;
	private String accountName;
	private String cabExchangeIdentifier;
	private String referenceId;
	private boolean purseAccount;

	public int getBookingAccountId() {
		return bookingAccountId;
	}

	public void setBookingAccountId(int bookingAccountId) {
		this.bookingAccountId = bookingAccountId;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getCabExchangeIdentifier() {
		return cabExchangeIdentifier;
	}

	public void setCabExchangeIdentifier(String cabExchangeIdentifier) {
		this.cabExchangeIdentifier = cabExchangeIdentifier;
	}

	public String getReferenceId() {
		return referenceId;
	}

	public void setReferenceId(String referenceId) {
		this.referenceId = referenceId;
	}

	public boolean isPurseAccount() {
		return purseAccount;
	}

	public void setPurseAccount(boolean purseAccount) {
		this.purseAccount = purseAccount;
	}

	/**
	 * The name, as the account spinner shows it.
	 */
	@Override
	public String toString() {
		// Returns the name as set, which is null if setAccountName was never called.
		return accountName;
	}
}
