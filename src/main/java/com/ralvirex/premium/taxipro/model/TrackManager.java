/*
 * Car tracking runs on the main looper. start always stops the previous loop first, so only one
 * chain of polls exists and the tracked booking switches at once. Each poll queues the next one
 * before sending, and it captures the booking id so that replies meant for an earlier booking can
 * be recognised and dropped.
 */
package com.ralvirex.premium.taxipro.model;

import android.os.Handler;
import android.os.Looper;

import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.CarDetails;
import com.ralvirex.premium.taxipro.model.entities.CarLocation;
import com.ralvirex.premium.taxipro.model.requests.CarDetailsRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.CarDetailsResponse;

/**
 * While started, asks for the car of one booking every configured interval and reports where it
 * is. Replies that arrive after stop, or for an earlier booking, are dropped.
 */
public class TrackManager {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Action<CarLocation> action;
	private int bookingId;

	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			poll();
		}
	};

	public void start(int bookingId, Action<CarLocation> action) {
		// Clears the old action and queued poll before the new booking and action are set.
		stop();
		this.bookingId = bookingId;
		this.action = action;
		// The caller has just fetched the car, so the first poll waits an interval.
		handler.postDelayed(poll, ModelLibrary.getConfig().TRACKING_INTERVAL_MS);
	}

	public void stop() {
		action = null;
		handler.removeCallbacks(poll);
	}

	private void poll() {
		handler.postDelayed(poll, ModelLibrary.getConfig().TRACKING_INTERVAL_MS);
		// Captured so the callback can tell whether start has since switched to another booking.
		final int trackedId = bookingId;
		CarDetailsRequest request = new CarDetailsRequest();
		request.setBookingId(trackedId);
		ModelLibrary.getCommunicator().makeRequest(request, new Action<BaseResponse>() {
			@Override
			public void run(BaseResponse value) {
				// Drops replies after stop, for a previous booking, or from a failed request.
				if (action == null || trackedId != bookingId || value == null || !value.isSuccess()) {
					return;
				}
				CarDetails car = ((CarDetailsResponse) value).getCarDetails();
				// A successful reply without car details reports nothing.
				if (car != null) {
					action.run(new CarLocation(car));
				}
			}
		});
	}
}
