/*
 * Checks that the booking status changes found by the app's events polling are each announced once
 * and then acted on. The tests book through BookingsTestBase and advance the booking on the test
 * server. nextPoll then lets one polling interval pass on the main looper and waits for the reply.
 * announced counts the alerts shown whose message contains "is now" followed by the status.
 * Accepting a dispatch alert starts tracking, and accepting a completed alert moves on to rating.
 */
package com.ralvirex.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;

import androidx.test.platform.app.InstrumentationRegistry;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.os.Looper;
import android.view.View;

import com.ralvirex.premium.taxipro.model.entities.BookingDescription;

/** Each status change of the user's bookings is announced once, and acted on. */
public class BookingEventsTest extends BookingsTestBase {

	@Test
	public void dispatchIsAnnouncedOnceAndOffersTracking() {
		launch();
		login();
		int id = book();
		server.advanceBooking(id);
		nextPoll();
		// A dispatch produces two matching alerts. The count checked after the restart must stay
		// at two, so neither a further poll nor resuming may announce it again.
		idleUntil(() -> announced("Dispatched") == 2);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().endsWith(app.getString(R.string.warning_start_tracking)));
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> car() != null && !map.getPolylines().isEmpty());
		nextPoll();
		// Takes the activity from pause through restart to resume, as happens when the user leaves
		// and comes back.
		Instrumentation restart = InstrumentationRegistry.getInstrumentation();
		restart.callActivityOnPause(app);
		restart.callActivityOnStop(app);
		restart.callActivityOnRestart(app);
		restart.callActivityOnStart(app);
		restart.callActivityOnResume(app);
		idleFor(1000);
		assertEquals(2, announced("Dispatched"));
		server.advanceBooking(id);
		nextPoll();
		idleUntil(() -> announced("Vehicle Arrived") == 1);
		server.advanceBooking(id);
		nextPoll();
		idleUntil(() -> announced("On Board") == 1);
	}

	@Test
	public void completedIsAnnouncedLeavesItsDetailsAndOpensTheRating() {
		launch();
		login();
		int id = book();
		row(openMyBookings(), 0).findViewById(R.id.btnView).performClick();
		idleUntil(() -> !map.getPolylines().isEmpty());
		// Four advances before a single poll take the booking straight to Completed, which is
		// announced exactly once.
		for (int i = 0; i < 4; i++)
			server.advanceBooking(id);
		nextPoll();
		idleUntil(() -> announced("Completed") == 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(100);
		// After the alert is accepted, the map centre marker is shown again, a "rate" dialog
		// opens, and the cached booking holds the completed status and the confirmed price.
		assertEquals(View.VISIBLE, app.findViewById(R.id.imgMapCenter).getVisibility());
		assertNotNull(dialog("rate"));
		BookingDescription cached = TaxiProApp.findBooking(id);
		assertEquals(BookingDescription.BookingStatus.COMPLETED, cached.getStatus());
		assertEquals(4.9f, cached.getConfirmedPrice(), 0.001f);
	}

	@Test
	public void dispatchAfterAFailedBookingsRefreshIsAnnouncedWithAHint() {
		launch();
		login();
		int id = book();
		// A failed refresh leaves LATEST_BOOKINGS null. The dispatch is still announced, but its
		// message ends with the tracking hint rather than the offer to start tracking.
		serverReachable(false);
		TaxiProApp.getLatestBookings();
		idleUntil(() -> TaxiProApp.getSession().LATEST_BOOKINGS == null);
		serverReachable(true);
		server.advanceBooking(id);
		nextPoll();
		idleUntil(() -> announced("Dispatched") == 2);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith(app.getString(R.string.track_message)));
	}

	/** Lets the events manager's next poll run and be answered. */
	private void nextPoll() {
		// Advances the main looper by the configured interval so that the scheduled poll runs. The
		// extra 500 ms lets its reply be handled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TaxiProApp.getConfig().EVENTS_INTERVAL_MS));
		idleFor(500);
	}

	private long announced(String status) {
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
				&& String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains("is now " + status)).count();
	}
}
