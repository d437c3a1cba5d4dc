/*
 * Feeds JSON text to the app's event parser and response classes and checks what they make of it.
 * JSON.parse calls back once per leaf value, giving the innermost array the value sits in and its
 * index there, or null and -1 outside any array.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.entities.BookingDescription.BookingStatus;
import com.ralvirex.premium.taxipro.model.entities.JSON;
import com.ralvirex.premium.taxipro.model.entities.ResponseMessage;

/** JSON events and how the replies read them. */
@RunWith(RobolectricTestRunner.class)
public class ResponseParsingTest {

	@Test
	public void oneEventPerLeafNamedAfterItsInnermostArray() {
		List<String> events = new ArrayList<>();
		// Trace: Status is outside any array, so null#-1. Gone's null gives no event. Each Id sits
		// in Content, at index 0 and 1. Latitude sits in Points, the innermost array, at index 0.
		JSON.parse("{\"Status\":\"SUCCESS\",\"Gone\":null,\"Content\":[{\"Id\":7},{\"Id\":8,\"Points\":[{\"Latitude\":51.5}]}]}",
				e -> events.add(e.getName() + "=" + e.getValue() + " " + e.getArrayName() + "#" + e.getArrayIndex()));
		// Text that is not JSON must give no event, so the list stays at four entries.
		JSON.parse("<html>", e -> events.add("not JSON"));
		assertEquals(Arrays.asList("Status=SUCCESS null#-1", "Id=7 Content#0", "Id=8 Content#1", "Latitude=51.5 Points#0"), events);
	}

	@Test
	public void statusAndMessageOfAReply() {
		BaseResponse failed = new DeleteBookingAccountResponse();
		failed.fromJSON("{\"Status\":\"FAILED\",\"Messages\":[{\"Code\":\"NOCAR\",\"Summary\":\"No car\",\"Details\":\"Not yet.\",\"Url\":\"http://u\"}]}");
		ResponseMessage message = failed.getMessage();
		assertFalse(failed.isSuccess());
		assertEquals("NOCAR|No car|Not yet.|http://u",
				message.getCode() + "|" + message.getSummary() + "|" + message.getDetails() + "|" + message.getUrl());

		BaseResponse ok = new DeleteBookingAccountResponse();
		// Success is written in mixed case here and still counts as success; an empty Messages
		// array gives a null message.
		ok.fromJSON("{\"Status\":\"Success\",\"Messages\":[],\"Content\":1}");
		assertTrue(ok.isSuccess());
		assertNull(ok.getMessage());
	}

	@Test
	public void listRepliesMakeOneItemPerContentRecord() {
		BookingListResponse bookings = new BookingListResponse();
		bookings.fromJSON("{\"Status\":\"SUCCESS\",\"Messages\":[],\"Content\":[{\"BookingId\":5,\"Status\":\"CONFIRMED\","
				+ "\"utcPickUpTime\":\"2024-05-01T14:30:00Z\",\"FromLatitude\":51.5},"
				+ "{\"BookingId\":6,\"Status\":\"COMPLETED\",\"ToAddress\":\"40 Pall Mall\",\"ConfirmedPrice\":null}]}");
		List<BookingDescription> list = bookings.getBookings();
		assertEquals(2, list.size());
		assertEquals(5, list.get(0).getBookingId().intValue());
		assertEquals(BookingStatus.CONFIRMED, list.get(0).getStatus());
		// 1714573800000 ms is 2024-05-01 14:30:00 UTC, so the time ending in Z is read as UTC.
		assertEquals(1714573800000L, list.get(0).getPickupTime().getTimeInMillis());
		// A record without ToAddress gives a null drop-off, and a JSON null price gives null
		// rather than 0.
		assertNull(list.get(0).getDropoff());
		assertEquals(BookingStatus.COMPLETED, list.get(1).getStatus());
		assertEquals("40 Pall Mall", list.get(1).getDropoff().getAddressText());
		assertNull(list.get(1).getConfirmedPrice());

		BookingListResponse empty = new BookingListResponse();
		empty.fromJSON("{\"Status\":\"SUCCESS\",\"Messages\":[],\"Content\":[]}");
		assertTrue(empty.getBookings().isEmpty());
	}
}
