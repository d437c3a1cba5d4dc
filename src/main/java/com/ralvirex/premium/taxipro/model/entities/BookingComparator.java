/*
 * Orders booking descriptions for lists by pickup time, newest first, with a null pickup time
 * sorting after any set one.
 */
package com.ralvirex.premium.taxipro.model.entities;

import java.util.Comparator;

/**
 * Latest pickup time first; bookings without a pickup time go last.
 */
public class BookingComparator implements Comparator<BookingDescription> {
	@Override
	public int compare(BookingDescription a, BookingDescription b) {
		// If either time is null, a null a with a set b gives 1 - 0 = 1, so a goes after b; two
		// nulls give 0.
		if (a.getPickupTime() == null || b.getPickupTime() == null) {
			return (a.getPickupTime() == null ? 1 : 0) - (b.getPickupTime() == null ? 1 : 0);
		}
		return b.getPickupTime().compareTo(a.getPickupTime());
	}
}
