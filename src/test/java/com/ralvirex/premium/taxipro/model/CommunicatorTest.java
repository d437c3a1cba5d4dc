package com.ralvirex.premium.taxipro.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;

import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.Address;
import com.ralvirex.premium.taxipro.model.entities.Booking;
import com.ralvirex.premium.taxipro.model.entities.BookingEvent;
import com.ralvirex.premium.taxipro.model.requests.BaseRequest;
import com.ralvirex.premium.taxipro.model.requests.CabXVendorCoverageRequest;
import com.ralvirex.premium.taxipro.model.requests.ConfirmOfferRequest;
import com.ralvirex.premium.taxipro.model.requests.LoginRequest;
import com.ralvirex.premium.taxipro.model.requests.LogoutRequest;
import com.ralvirex.premium.taxipro.model.requests.NearestAddressRequest;
import com.ralvirex.premium.taxipro.model.requests.SearchBestOfferRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.LoginResponse;
import com.ralvirex.premium.taxipro.model.respsonses.NearestAddressResponse;
import com.ralvirex.premium.taxipro.model.respsonses.SearchBestOfferResponse;

import bookingserver.BookingServer;

/** The communicator against the booking server stand-in (on a free port), and the events manager polling through it. */
@RunWith(RobolectricTestRunner.class)
public class CommunicatorTest {
	private BookingServer server;
	/**
	 * Replies in arrival order; a failed request shows up as a null entry.
	 */
	private final List<BaseResponse> replies = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		server = BookingServer.start(0);
		ModelLibrary.getConfig().SERVER_URL = "http://127.0.0.1:" + server.getPort() + "/";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void ask(BaseRequest request) {
		ModelLibrary.getCommunicator().makeRequest(request, reply -> {
			assertTrue(Looper.myLooper() == Looper.getMainLooper());
			replies.add(reply);
		});
	}

	private BaseResponse call(BaseRequest request) {
		// The size before asking is the index where this reply will land, as long as no other
		// request is pending.
		int asked = replies.size();
		ask(request);
		idleUntil(() -> replies.size() > asked);
		return replies.get(asked);
	}

	private void idleUntil(BooleanSupplier condition) {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
			idle(0);
		assertTrue(condition.getAsBoolean());
	}

	private void idle(int clockMillis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockMillis));
		LockSupport.parkNanos(20_000_000);
	}

	private void settle() {
		for (int i = 0; i < 25; i++)
			idle(0);
	}

	@Test
	public void nullWhenTheServerRefusesOrCannotBeReached() {
		call(new LogoutRequest() {
			@Override
			public String getRequestMethod() {
				return "NoSuchMethod";
			}
		});
		server.stop();
		call(new CabXVendorCoverageRequest());
		assertEquals(Arrays.asList(null, null), replies);
	}

	@Test
	public void cancelDropsOnlyPendingRepliesOfTheNamedKindAndCallsBackOnTheMainThread() throws Exception {
		ask(new NearestAddressRequest());
		// The second request is made from another thread, yet its callback must still come on the
		// main looper.
		Thread background = new Thread(() -> ask(new CabXVendorCoverageRequest()));
		background.start();
		background.join();
		// Cancelling is by response class name, so only the pending NearestAddress reply is
		// dropped. The coverage reply and the later NearestAddress request still arrive: two
		// replies, one of them a NearestAddressResponse.
		ModelLibrary.getCommunicator().cancelRequest(NearestAddressResponse.class.getName());
		ask(new NearestAddressRequest());
		idleUntil(() -> replies.size() >= 2);
		settle();
		assertEquals(2, replies.size());
		assertEquals(1, replies.stream().filter(reply -> reply instanceof NearestAddressResponse).count());
	}

	@Test
	public void eachBookingStatusIsReportedOnceWhileStarted() {
		LoginRequest login = new LoginRequest();
		login.setUsername("user@example.com");
		login.setPassword(Extensions.getMD5String("secret1"));
		ModelLibrary.getSession().LOGIN = ((LoginResponse) call(login)).getLogin();
		Booking booking = new Booking();
		Address pickup = new Address();
		pickup.setLatitude(51.509);
		pickup.setLongitude(-0.123);
		booking.setPickup(pickup);
		SearchBestOfferRequest search = new SearchBestOfferRequest();
		search.setBooking(booking);
		ConfirmOfferRequest confirm = new ConfirmOfferRequest();
		confirm.setOfferId(((SearchBestOfferResponse) call(search)).getOffer().getOfferId());
		assertTrue(call(confirm).isSuccess());

		List<String> events = new ArrayList<>();
		Action<BookingEvent> action = event -> events.add(event.getBookingId() + " " + event.getStatus());
		EventsManager manager = ModelLibrary.getEventsManager();
		// The second start must not add a second poller: only one CONFIRMED event is expected.
		manager.start(action);
		manager.start(action);
		idleUntil(() -> events.size() == 1);
		int bookingId = Integer.parseInt(events.get(0).split(" ")[0]);
		// A restart must not report CONFIRMED again. After the booking moves to DISPATCHED and the
		// clock moves one polling interval, exactly one new event is expected.
		manager.stop();
		manager.start(action);
		server.advanceBooking(bookingId);
		idle(ModelLibrary.getConfig().EVENTS_INTERVAL_MS);
		idleUntil(() -> events.size() >= 2);
		settle();
		// After two stops no polling remains, so moving the booking to VEHICLEARRIVED must add no
		// event.
		manager.stop();
		manager.stop();
		server.advanceBooking(bookingId);
		idle(ModelLibrary.getConfig().EVENTS_INTERVAL_MS);
		settle();
		assertEquals(Arrays.asList(bookingId + " CONFIRMED", bookingId + " DISPATCHED"), events);
	}
}
