package com.ralvirex.premium;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.ralvirex.premium.taxipro.model.DAL;
import com.ralvirex.premium.taxipro.model.ModelLibrary;

import bookingserver.BookingServer;

/**
 * Runs TaxiPro on Robolectric against the booking server stand-in (on a free local port, which the
 * app's server setting is pointed at), as its users run it. Network
 * replies come on background threads, so the helpers below run the main looper until a condition
 * holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp")
public abstract class TaxiProTestBase {

	protected static final String EMAIL = "user@example.com";
	protected static final String PASSWORD = "secret1";

	protected BookingServer server;
	protected TaxiPro app;
	protected GoogleMap map;

	/**
	 * Host quirks: the activity's resources load drawable classes through the JVM's class loader, so the progress
	 * drawable is first loaded through the application; DAL's static helper would keep the last test's database
	 * (stored login, push id, the copied POI database), so each test starts afresh.
	 */
	@Before
	public void startServer() throws Exception {
		new ProgressBar(RuntimeEnvironment.getApplication());
		for (String name : new String[] { "helper", "poiDBHelper" }) {
			Field field = DAL.class.getDeclaredField(name);
			field.setAccessible(true);
			// These are static fields, so null is passed as the target object.
			field.set(null, null);
		}
		// Port 0 lets the system choose a free port, and getPort reports it; serverReachable must
		// therefore run after start.
		server = BookingServer.start(0);
		serverReachable(true);
		setDeviceLocation(51.5074, -0.1278);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Points the app's server setting at the stand-in, or at a closed local port that gives no reply. */
	protected void serverReachable(boolean reachable) {
		ModelLibrary.getConfig().SERVER_URL = "http://127.0.0.1:" + (reachable ? server.getPort() : 1) + "/";
	}

	protected void setDeviceLocation(double latitude, double longitude) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setTime(System.currentTimeMillis());
		// The provider is enabled as well as given a last fix, so both an enabled check and a
		// last-known lookup succeed.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** Starts TaxiPro and waits for the address under the map centre. */
	protected TaxiPro launch() {
		// setup drives the activity through create, start and resume, so its fragments and views
		// exist before the map fragment is searched for.
		app = Robolectric.buildActivity(TaxiPro.class).setup().get();
		map = ((SupportMapFragment) app.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof SupportMapFragment).findFirst().get()).getMap();
		// The footer counts as ready only when it is neither empty nor showing the
		// looking-for-address placeholder.
		idleUntil(() -> text(R.id.txtAddressLine1).length() > 0
				&& !text(R.id.txtAddressLine1).equals(app.getString(R.string.looking_for_address)));
		return app;
	}

	/** The user drags the map so that its centre is at the given point. */
	protected void moveMap(double latitude, double longitude) {
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));
	}

	/** Signs in through the app's own login call. */
	protected void login() {
		login(EMAIL);
	}

	/** Signs in and waits for what the app fetches after a login (the stand-in's user has a business account). */
	protected void login(String email) {
		TaxiProApp.handleLogin(email, PASSWORD, false, null);
		// The account check applies only to EMAIL; any other address waits just for the login,
		// favourites and latest bookings.
		idleUntil(() -> ModelLibrary.getSession().LOGIN != null && ModelLibrary.getSession().FAVOURITES != null
				&& ModelLibrary.getSession().LATEST_BOOKINGS != null && (!email.equals(EMAIL) || !DAL.getAccounts(false).isEmpty()));
		idleFor(300);
	}

	/** Runs the main looper, letting the network threads answer, until the condition holds (at most 15 s). */
	protected void idleUntil(BooleanSupplier condition) {
		// 300 rounds of idleFor(50) give the 15 s of looper time. Each round sleeps only 20 ms of
		// real time, so the real wait is about 6 s plus processing.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
			idleFor(50);
		// The condition is checked once more, so a timeout fails here with a message rather than
		// later on a stale screen.
		assertTrue("condition not reached", condition.getAsBoolean());
	}

	protected void idleFor(int millis) {
		// Each slice advances the looper clock 50 ms, then sleeps 20 ms. A value that is not a
		// multiple of 50 rounds up: idleFor(1000) takes 20 slices, and idleFor(1) takes one.
		for (int waited = 0; waited < millis; waited += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	protected String text(int id) {
		return ((TextView) app.findViewById(id)).getText().toString();
	}

	protected String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected DialogFragment dialog(String tag) {
		return (DialogFragment) app.getSupportFragmentManager().findFragmentByTag(tag);
	}

	protected View dialogView(String tag, int id) {
		// An unknown tag gives null from dialog, so this throws NullPointerException rather than
		// returning null.
		return dialog(tag).getDialog().findViewById(id);
	}

	protected String dialogText(String tag, int id) {
		return ((TextView) dialogView(tag, id)).getText().toString();
	}

	protected void type(String tag, int id, String text) {
		((TextView) dialogView(tag, id)).setText(text);
	}

	/** Posts a body to the stand-in as another client would; returns the redirect target, else the reply. */
	protected String post(String path, String body) throws Exception {
		// A path that starts with http is used as given (for example a 3-D Secure page). Any other
		// path is appended to the server URL, which ends with a slash.
		HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : ModelLibrary.getConfig().SERVER_URL + path).openConnection();
		// Redirects are not followed, so a 303 can be seen here and its Location header returned.
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		// Any code other than 303 reads the body; for an error code, getInputStream throws
		// IOException.
		return c.getResponseCode() == 303 ? c.getHeaderField("Location") : new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	protected JSONObject post(String method, JSONObject body) throws Exception {
		return new JSONObject(post(method, body.toString()));
	}

	/** The titles of the drawer's rows, as listed. */
	protected List<String> drawerItems() {
		ListAdapter adapter = drawerList().getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			titles.add(String.valueOf(((MenuItem) adapter.getItem(i)).getTitle()));
		return titles;
	}

	/** Taps the drawer row of the menu item with the given id. */
	protected void tapDrawer(int itemId) {
		ListView list = drawerList();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
				// The row view comes from the adapter, and the index serves as both position and
				// id. The 200 ms of idling lets the app react before the call returns.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				idleFor(200);
				return;
			}
		throw new AssertionError("no drawer item " + itemId);
	}

	private ListView drawerList() {
		return (ListView) app.findViewById(R.id.lstNavigation);
	}
}
