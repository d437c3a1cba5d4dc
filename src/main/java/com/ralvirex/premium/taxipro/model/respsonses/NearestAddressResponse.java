/*
 * Reuses the BusinessListResponse parse unchanged and adds only a getter for the first address in
 * its list.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.Address;

/**
 * The reply is a list of one address, the one nearest to the point asked about.
 */
public class NearestAddressResponse extends BusinessListResponse {

	/**
	 * Null when the server found no address.
	 */
	public Address getAddress() {
		return getFirst();
	}
}
