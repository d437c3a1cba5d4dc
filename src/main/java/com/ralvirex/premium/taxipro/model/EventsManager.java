/*
 * Polling runs on the main looper and reschedules itself: each poll first queues the next one,
 * then asks for page 1 of the bookings, 10 per page. Each booking in a successful reply becomes an
 * event, and events already recorded through DAL are skipped. stop clears the action and removes
 * the queued poll. A reply already in flight is then ignored, because the callback checks action.
 */
package com.ralvirex.premium.taxipro.model;

import android.os.Handler;
import android.os.Looper;

import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.entities.BookingEvent;
import com.ralvirex.premium.taxipro.model.requests.BookingListRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.BookingListResponse;

import java.util.List;

/**
 * While started, polls the latest bookings and reports each (booking, status) pair once, on the
 * main thread. Reported pairs are kept in the database, so they stay reported across restarts; a
 * status reached while the app was stopped is reported at the next poll.
 */
public class EventsManager {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Action<BookingEvent> action;

	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			poll();
		}
	};

	/**
	 * Polls now and then every configured interval. Starting again only replaces the handler.
	 */
	public void start(Action<BookingEvent> action) {
		// A non-null action marks a running loop; polling again here would start a second chain of
		// queued polls.
		boolean started = this.action != null;
		this.action = action;
		if (!started) {
			poll();
		}
	}

	public void stop() {
		action = null;
		handler.removeCallbacks(poll);
	}

	private void poll() {
		// Queued before the request, so the loop continues even when a request fails or returns
		// null.
		handler.postDelayed(poll, ModelLibrary.getConfig().EVENTS_INTERVAL_MS);
		BookingListRequest request = new BookingListRequest();
		request.setPage(1);
		request.setPageSize(10);
		ModelLibrary.getCommunicator().makeRequest(request, new Action<BaseResponse>() {
			@Override
			public void run(BaseResponse value) {
				// Checked again because stop may have run while the request was in flight.
				if (action != null && value != null && value.isSuccess()) {
					report(((BookingListResponse) value).getBookings());
				}
			}
		});
	}

	private void report(List<BookingDescription> bookings) {
		if (bookings == null) {
			return;
		}
		for (BookingDescription booking : bookings) {
			BookingEvent event = new BookingEvent(booking);
			if (!DAL.bookingEventExists(event)) {
				// Recorded before the callback runs, so the event counts as reported even if the
				// callback throws.
				DAL.bookingEventAdd(event);
				action.run(event);
			}
		}
		DAL.bookingEventCleanup();
	}
}
