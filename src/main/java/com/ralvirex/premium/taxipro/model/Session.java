/*
 * Holds the in-memory state of a signed-in user (login, profile, favourites, the booking being
 * built and recent bookings) as public fields that callers read and write directly. Helper methods
 * derive views of that state: deduplicated or distance-sorted favourites, and whether any recent
 * booking is still in progress. retrieveAccounts fetches the user's accounts from the server and
 * persists them through DAL.writeAccounts, and clear() resets most fields to empty.
 */
package com.ralvirex.premium.taxipro.model;

import com.ralvirex.premium.taxipro.model.entities.Account;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.Booking;
import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.entities.DistanceComparator;
import com.ralvirex.premium.taxipro.model.entities.Login;
import com.ralvirex.premium.taxipro.model.entities.PointOfInterest;
import com.ralvirex.premium.taxipro.model.entities.Profile;
import com.ralvirex.premium.taxipro.model.requests.GetUserPersonalAccountsRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.GetUserPersonalAccountsResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {
	public boolean AUTO_TRACK_LATEST;
	public Login LOGIN;
	public Profile PROFILE;
	public List<PointOfInterest> FAVOURITES;
	public Booking BOOKING;
	public List<BookingDescription> LATEST_BOOKINGS;
	public BookingDescription LATEST_BOOKING;
	public List<Account> BOOKING_ACCOUNTS;

	/**
	 * Starts with an empty Booking and no login; FAVOURITES and AUTO_TRACK_LATEST keep Java's
	 * defaults of null and false.
	 */
	public Session() {

		LOGIN = null;
		PROFILE = null;
		BOOKING = new Booking();
		LATEST_BOOKING = null;
		LATEST_BOOKINGS = null;
		BOOKING_ACCOUNTS = new ArrayList<Account>();
	}

	/**
	 * Removes duplicates by equals while keeping first-occurrence order, and returns an empty list
	 * when FAVOURITES is null. Using contains makes this quadratic in the list size.
	 */
	public List<PointOfInterest> getUniqueFavourites() {
		List<PointOfInterest> result = new ArrayList<PointOfInterest>();
		if (FAVOURITES != null) {
			for (PointOfInterest p : FAVOURITES) {
				if (!result.contains(p)) {
					result.add(p);
				}
			}
		}
		return result;
	}

	/**
	 * Returns at most the three unique favourites nearest the given point, in DistanceComparator
	 * order. For example, five favourites yield the closest three and two yield both. Sorting acts
	 * on the copy from getUniqueFavourites, not on FAVOURITES.
	 */
	public List<PointOfInterest> getFavouritesByLocation(double lat, double lon) {
		DistanceComparator comp = new DistanceComparator(lat, lon);
		List<PointOfInterest> list = getUniqueFavourites();
		List<PointOfInterest> result = new ArrayList<PointOfInterest>();
		Collections.sort(list, comp);
		for (int i = 0; i < list.size(); i++) {
			if (i < 3) {
				result.add(list.get(i));
			} else {
				break;
			}
		}
		return result;
	}

	/**
	 * Unlike getFavouritesByLocation, this keeps duplicates and has no limit; it sorts a new list,
	 * so FAVOURITES itself is never reordered.
	 */
	public List<PointOfInterest> getAllFavouritesByLocation(double lat, double lon) {
		DistanceComparator comp = new DistanceComparator(lat, lon);
		List<PointOfInterest> list = new ArrayList<PointOfInterest>();
		List<PointOfInterest> result = new ArrayList<PointOfInterest>();
		if (FAVOURITES != null) {
			for (PointOfInterest poi : FAVOURITES) {
				list.add(poi);
			}
			Collections.sort(list, comp);
		}
		for (int i = 0; i < list.size(); i++) {
			result.add(list.get(i));
		}
		return result;
	}

	/**
	 * True as soon as one recent booking has a status from the in-progress set below; false for a
	 * null or empty list.
	 */
	public boolean getAnyBookingActive() {

		if (LATEST_BOOKINGS != null && LATEST_BOOKINGS.size() > 0) {
			for (BookingDescription b : LATEST_BOOKINGS) {
				switch (b.getStatus()) {
					case NOFARE:
					case CONFIRMED:
					case DISPATCHED:
					case PASSENGERONBOARD:
					case VEHICLEARRIVED:
					case BOOKEDACTIVE:
						return true;
					default:
						break;
				}
			}
		}
		return false;
	}

	/**
	 * BOOKING gets a fresh empty Booking instead of null, and BOOKING_ACCOUNTS is not reset here.
	 */
	public void clear() {
		LOGIN = null;
		PROFILE = null;
		BOOKING = new Booking();
		LATEST_BOOKING = null;
		LATEST_BOOKINGS = null;
		FAVOURITES = null;
		AUTO_TRACK_LATEST = false;
	}

	public void retrieveAccounts() {
		retrieveAccounts(null);
	}
	/**
	 * Requests the user's accounts asynchronously and stores them with DAL.writeAccounts.
	 * onComplete runs only after a successful response with a non-null list, so after a failure it
	 * is never called.
	 */
	public void retrieveAccounts(final Runnable onComplete) {
		// load accounts
		GetUserPersonalAccountsRequest request = new GetUserPersonalAccountsRequest();
		ModelLibrary.getCommunicator().makeRequest(request, new Action<BaseResponse>() {
			@Override
			public void run(BaseResponse value) {
				if(value != null && value.isSuccess()) {
					// The cast assumes the communicator answers this request with a
					// GetUserPersonalAccountsResponse.
					List<Account> accounts = ((GetUserPersonalAccountsResponse)value).getAccounts();
					if (accounts != null) {
						DAL.writeAccounts(accounts);
						if(onComplete != null) {
							onComplete.run();
						}
					}
				}
			}
		});
	}
}
