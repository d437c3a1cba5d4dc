/*
 * Server address record with plain accessors, a house-number test and a converter from
 * NewFormatAddress. The converter joins street and town into one street text and puts the house
 * number or business name in front for the address text. It then copies the id, coordinates,
 * validity and country across.
 */
package com.ralvirex.premium.taxipro.model.entities;

/**
 * An address as the server sends it. Text fields start as "" so that callers can compare them
 * without null checks.
 */
public class Address {
	/**
	 * Unlike the text fields, the id starts as null.
	 */
	private String addressId;
	private String addressText = "";
	private String fullStreetName = "";
	private String houseNumberOrBusinessName = "";
	private double latitude;
	private double longitude;
	private String streetName = "";
	private String streetText = "";
	private boolean validAddress;
	private String country = "";

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getAddressText() {
		return addressText;
	}

	public void setAddressText(String addressText) {
		this.addressText = addressText;
	}

	public String getFullStreetName() {
		return fullStreetName;
	}

	public void setFullStreetName(String fullStreetName) {
		this.fullStreetName = fullStreetName;
	}

	public String getHouseNumberOrBusinessName() {
		return houseNumberOrBusinessName;
	}

	public void setHouseNumberOrBusinessName(String houseNumberOrBusinessName) {
		this.houseNumberOrBusinessName = houseNumberOrBusinessName;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getStreetName() {
		return streetName;
	}

	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}

	public String getStreetText() {
		return streetText;
	}

	public void setStreetText(String streetText) {
		this.streetText = streetText;
	}

	public boolean isValidAddress() {
		return validAddress;
	}

	public void setValidAddress(boolean validAddress) {
		this.validAddress = validAddress;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * A value made only of whitespace counts as no house number.
	 */
	public boolean hasHouseNumber() {
		return houseNumberOrBusinessName != null && houseNumberOrBusinessName.trim().length() > 0;
	}

	/**
	 * The inverse of NewFormatAddress.parseFromOldAddress: the house number or business name goes
	 * back into its own field, the full street name and the street text are "street, town", and
	 * the address text is "house street, town".
	 */
	public static Address parseFromNewFormatAddress(NewFormatAddress address) {
		Address result = new Address();
		// Must be non-null, since equals is called on it below.
		String house = address.getBusinessNameAndHouseNumber();
		String street = address.getStreet() != null ? address.getStreet() : "";
		String fullStreet = street;
		// The town is added only when non-empty. Street "High St" with town "Leeds" gives "High
		// St, Leeds", an empty street gives "Leeds", and a missing town leaves "High St".
		if (address.getTown() != null && !address.getTown().equals("")) {
			fullStreet = fullStreet.equals("") ? address.getTown() : fullStreet + ", " + address.getTown();
		}
		// House "12" gives "12 High St, Leeds". With an empty street text the trim turns "12 "
		// into "12".
		String text = house.equals("") ? fullStreet : (house + " " + fullStreet).trim();
		result.setHouseNumberOrBusinessName(house);
		// Unlike the street text, the street name gets the street alone, without the town.
		result.setStreetName(street);
		result.setStreetText(fullStreet);
		result.setFullStreetName(fullStreet);
		result.setAddressText(text);
		result.setAddressId(address.getAddressId());
		result.setLatitude(address.getLatitude());
		result.setLongitude(address.getLongitude());
		result.setValidAddress(address.isValidAddress());
		// A null country leaves the "" default in place.
		if (address.getCountry() != null) {
			result.setCountry(address.getCountry());
		}
		return result;
	}
}
