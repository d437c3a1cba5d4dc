/*
 * Reads BusinessList replies into Address objects. Its static parseAddress also serves
 * MapMarkersResponse, and NearestAddressResponse inherits the whole parse.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.Address;
import com.ralvirex.premium.taxipro.model.entities.JSON;

import java.util.List;

/**
 * Each entry of the Content array becomes an Address. parseAddress reads the address keys for the
 * other address replies too.
 */
public class BusinessListResponse extends BaseListResponse<Address> {

	@Override
	protected Address getNewItem() {
		return new Address();
	}

	@Override
	public void parse(JSON.JSONParseEvent jsonParseEvent) {
		// Only events inside the Content array are used, and everything else in the reply is
		// ignored.
		if ("Content".equals(jsonParseEvent.getArrayName()))
			parseAddress(current, jsonParseEvent.getName(), jsonParseEvent.getValue());
	}

	/**
	 * Unknown names fall through every branch and are ignored. name must not be null, and Latitude
	 * or Longitude text that is not a number makes Double.parseDouble throw NumberFormatException.
	 */
	static void parseAddress(Address address, String name, String val) {
		if (name.equals("AddressId"))
			address.setAddressId(val);
		else if (name.equals("AddressText"))
			address.setAddressText(val);
		else if (name.equals("FullStreetName"))
			address.setFullStreetName(val);
		else if (name.equals("HouseNumberOrBusinessName"))
			address.setHouseNumberOrBusinessName(val);
		else if (name.equals("StreetName"))
			address.setStreetName(val);
		else if (name.equals("StreetText"))
			address.setStreetText(val);
		else if (name.equals("Latitude"))
			address.setLatitude(Double.parseDouble(val));
		else if (name.equals("Longitude"))
			address.setLongitude(Double.parseDouble(val));
		else if (name.equals("Country"))
			address.setCountry(val);
	}

	public List<Address> getBusinesses() {
		return list;
	}
}
