/*
 * Checks model helpers on hand-built inputs, with no server. Each test calls one static helper,
 * comparator or session method directly and compares its result with a fixed value.
 */
package com.ralvirex.premium.taxipro.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ralvirex.premium.taxipro.model.entities.Address;
import com.ralvirex.premium.taxipro.model.entities.BookingComparator;
import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.entities.DistanceComparator;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;

/** E-mail check, password digest, the two sort orders, address split, active bookings. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

	@Test
	public void emailAddressCheck() {
		assertTrue(Validation.isValidEmailAddress("user@example.com"));
		assertFalse(Validation.isValidEmailAddress("user@"));
		assertFalse(Validation.isValidEmailAddress(""));
		assertFalse(Validation.isValidEmailAddress(null));
	}

	@Test
	public void passwordDigestIsLowerCaseHexMD5() {
		assertEquals("e5e86212b9af265ceaa0d65f329d0f32", Extensions.getMD5String("secret1"));
	}

	@Test
	public void latestPickupFirstAndUntimedLast() {
		List<BookingDescription> bookings = new ArrayList<>();
		// The ids double as days of May. Days 3 and 9 get pickup times and 0 gets none, so the
		// order 9, 3, 0 means the latest pickup sorts first and an untimed booking sorts last.
		for (int day : new int[] { 3, 0, 9 }) {
			BookingDescription booking = new BookingDescription();
			booking.setBookingId(day);
			if (day > 0) {
				Calendar time = Calendar.getInstance();
				time.set(2024, Calendar.MAY, day);
				booking.setPickupTime(time);
			}
			bookings.add(booking);
		}
		Collections.sort(bookings, new BookingComparator());
		List<Integer> ids = new ArrayList<>();
		for (BookingDescription booking : bookings)
			ids.add(booking.getBookingId());
		assertEquals(Arrays.asList(9, 3, 0), ids);
	}

	@Test
	public void nearestFirst() {
		List<Address> places = new ArrayList<>();
		// All three share the reference longitude, so distance follows the latitude gap: 51.51 is
		// about 0.3 km away, 51.60 about 10.3 km and 51.40 about 11.9 km.
		for (double latitude : new double[] { 51.60, 51.51, 51.40 }) {
			Address place = new Address();
			place.setLatitude(latitude);
			place.setLongitude(-0.1278);
			places.add(place);
		}
		Collections.sort(places, new DistanceComparator(51.5074, -0.1278));
		assertEquals(51.51, places.get(0).getLatitude(), 0);
		assertEquals(51.60, places.get(1).getLatitude(), 0);
	}

	@Test
	public void houseAfterStreetNumberJoinedByAHyphen() {
		// The last known country is static, so it is saved first and restored before the
		// assertion; a failure cannot leave BR set for other tests.
		String country = NewFormatAddress.getLastKnownCountry();
		NewFormatAddress.setLastKnownCountry("BR");
		NewFormatAddress address = new NewFormatAddress();
		address.setStreetAndHouseNumber("Rua Augusta-12");
		NewFormatAddress.setLastKnownCountry(country);
		assertEquals("12 Rua Augusta", address.getHouseNumber() + " " + address.getStreet());
	}

	@Test
	public void aDispatchedBookingIsActive() {
		BookingDescription booking = new BookingDescription();
		booking.setStatus(BookingDescription.BookingStatus.DISPATCHED);
		// A fresh Session with one DISPATCHED booking in its latest bookings is enough to make the
		// active flag true.
		Session session = new Session();
		session.LATEST_BOOKINGS = Collections.singletonList(booking);
		assertTrue(session.getAnyBookingActive());
	}
}
