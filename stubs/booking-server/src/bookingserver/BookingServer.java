/**
 * Stands in for the taxi company's booking server, which can't be had here. It answers the app's
 * requests (POST /MethodName with a JSON body, replies in the envelope the app parses) and the card
 * issuer's 3-D Secure pages, computing every reply from the request and the small data set
 * bookingserver.json (streets, businesses, places, taxis, vendors, one user). The tests and the start
 * command start it in-process. advanceBooking, reset, phoneCode, pushRegistrations,
 * setMinimumAppVersion and setAddressServiceAvailable are the stand-in's own calls, not the server's API.
 */
package bookingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BookingServer {

	/** Taxis and cars drive at 30 km/h, in metres per second. */
	private static final double SPEED = 30 / 3.6;
	/** How far a dispatched car drives each time its position is asked, in metres. */
	private static final double CAR_STEP = 250;
	private static final String[] ICONS = {"POI_AIRPORT", "Airport.png", "POI_STATION", "Station.png", "POI_HOTEL", "Hotel.png",
			"POI_HOSPITAL", "Hospital.png", "POI_TAXIS", "Taxi.png", "POI_FAVOURITES", "Favourite.png", "POI_RECENT", "Recent.png"};

	private final HttpServer http;
	private final ExecutorService executor = Executors.newFixedThreadPool(4);
	private JSONObject data;
	private String minimumVersion;
	private boolean addressServiceAvailable;
	/** Every address and business record, then the places (POI records). */
	private final List<JSONObject> addresses = new ArrayList<>();
	private final List<JSONObject> places = new ArrayList<>();
	private final List<User> users = new ArrayList<>();
	private final Map<String, User> sessions = new HashMap<>();
	private final Map<String, String> phoneCodes = new HashMap<>();
	private final Map<Integer, Booking> offers = new HashMap<>();
	/** PaReq token of a 3-D Secure step to its offer. */
	private final Map<String, Booking> pendingVerifications = new HashMap<>();
	private final List<Booking> bookings = new ArrayList<>();
	private int nextId;

	private static class User {
		String email, password, fullName, phone;
		JSONObject card;
		final List<JSONObject> favourites = new ArrayList<>(), recents = new ArrayList<>(), accounts = new ArrayList<>();
		final List<String> pushIds = new ArrayList<>();
	}

	/** An offer, and once confirmed the booking made from it. */
	private static class Booking {
		int offerId, bookingId, passengers, rating;
		User user;
		JSONObject vendor, card, pickup, dropoff, taxi;
		String vehicle, pickupTime, bookingDate, preAuthPrice = "", status;
		double price, confirmedPrice, carLatitude, carLongitude;
	}

	private BookingServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(executor);
		reset();
	}

	public static BookingServer start(int port) throws IOException {
		BookingServer server = new BookingServer(port);
		server.http.start();
		return server;
	}

	/** The start command: serves on the port given (8765 by default); each booking id typed on stdin is advanced. */
	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** Reloads the data set and forgets sessions, offers, bookings and everything the app sent. */
	public synchronized void reset() {
		try (InputStream in = BookingServer.class.getResourceAsStream("/bookingserver.json")) {
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			addresses.clear();
			places.clear();
			users.clear();
			sessions.clear();
			phoneCodes.clear();
			offers.clear();
			pendingVerifications.clear();
			bookings.clear();
			nextId = 100;
			minimumVersion = data.getString("minimumAppVersion");
			addressServiceAvailable = true;
			JSONArray streets = data.getJSONArray("streets");
			for (int i = 0; i < streets.length(); i++) {
				JSONObject street = streets.getJSONObject(i);
				JSONArray list = street.getJSONArray("addresses");
				for (int j = 0; j < list.length(); j++) {
					JSONObject a = list.getJSONObject(j);
					String number = a.getString("number");
					addresses.add(address(street.getString("id") + (number.isEmpty() ? "" : "-" + number), number,
							street.getString("name"), "London " + street.getString("postcode"), a.getDouble("latitude"), a.getDouble("longitude")));
				}
			}
			JSONArray businesses = data.getJSONArray("businesses");
			for (int i = 0; i < businesses.length(); i++) {
				JSONObject b = businesses.getJSONObject(i);
				JSONObject street = street(b.getString("street"));
				addresses.add(address(b.getString("street") + "-B" + i, b.getString("name"), street.getString("name"),
						"London " + street.getString("postcode"), b.getDouble("latitude"), b.getDouble("longitude")));
			}
			JSONArray pois = data.getJSONArray("pois");
			for (int i = 0; i < pois.length(); i++) {
				JSONObject p = pois.getJSONObject(i);
				places.add(poi(address("P" + p.getInt("id"), p.getString("name"), p.getString("street"), p.getString("town"),
						p.getDouble("latitude"), p.getDouble("longitude")), p.getString("id"), "0", p.getString("type")));
			}
			JSONArray list = data.getJSONArray("users");
			for (int i = 0; i < list.length(); i++) {
				JSONObject u = list.getJSONObject(i);
				User user = addUser(u.getString("email"), u.getString("password"), u.getString("firstName"), u.getString("lastName"), u.getString("phone"));
				user.card = u.getJSONObject("card");
				JSONArray favourites = u.getJSONArray("favourites"), recents = u.getJSONArray("recents"), accounts = u.getJSONArray("accounts");
				for (int j = 0; j < favourites.length(); j++) {
					JSONObject f = favourites.getJSONObject(j);
					user.favourites.add(poi(byId(f.getString("address")), f.getString("id"), f.getString("id"), "POI_FAVOURITES"));
				}
				for (int j = 0; j < recents.length(); j++) {
					JSONObject r = recents.getJSONObject(j);
					user.recents.add(poi(byId(r.getString("address")), r.getString("id"), "0", "POI_RECENT"));
				}
				for (int j = 0; j < accounts.length(); j++)
					saveAccount(user, businessAccount(accounts.getJSONObject(j).getString("identifier"), null), null, false);
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("bookingserver.json can't be read", e);
		}
	}

	/**
	 * Moves a booking on by one status: CONFIRMED, DISPATCHED (a car is assigned 1.5 km from the
	 * pickup), VEHICLEARRIVED, PASSENGERONBOARD, COMPLETED (the fare is confirmed). Returns the new
	 * status.
	 */
	public synchronized String advanceBooking(int bookingId) {
		Booking b = booking(bookingId, null);
		switch (b.status == null ? "" : b.status) {
			case "CONFIRMED":
				b.taxi = nearestTaxi(b.pickup);
				double d = distance(b.pickup, b.taxi), f = d < 1 ? 0 : 1500 / d;
				b.carLatitude = b.pickup.optDouble("Latitude") + (d < 1 ? 1500 / 111200.0 : (b.taxi.optDouble("latitude") - b.pickup.optDouble("Latitude")) * f);
				b.carLongitude = b.pickup.optDouble("Longitude") + (b.taxi.optDouble("longitude") - b.pickup.optDouble("Longitude")) * f;
				return b.status = "DISPATCHED";
			case "DISPATCHED":
				b.carLatitude = b.pickup.optDouble("Latitude");
				b.carLongitude = b.pickup.optDouble("Longitude");
				return b.status = "VEHICLEARRIVED";
			case "VEHICLEARRIVED":
				return b.status = "PASSENGERONBOARD";
			case "PASSENGERONBOARD":
				if (b.dropoff != null) {
					b.carLatitude = b.dropoff.optDouble("Latitude");
					b.carLongitude = b.dropoff.optDouble("Longitude");
				}
				JSONObject pricing = data.optJSONObject("pricing");
				b.confirmedPrice = b.price > 0 ? b.price : round(pricing.optDouble("base") + pricing.optDouble("perKm")
						* pricing.optDouble("routeFactor") * (b.dropoff == null ? 0 : distance(b.pickup, b.dropoff) / 1000));
				return b.status = "COMPLETED";
			default:
				throw new IllegalStateException("Booking " + bookingId + " is " + b.status);
		}
	}

	/** The validation code that the app sent with ValidatePhoneNumber for this number, or null. */
	public synchronized String phoneCode(String phoneNumber) {
		return phoneCodes.get(phoneDigits(phoneNumber));
	}

	/** The push registration ids that the user with this e-mail address has registered. */
	public synchronized List<String> pushRegistrations(String email) {
		User user = user(email);
		return user == null ? new ArrayList<String>() : new ArrayList<>(user.pushIds);
	}

	/** Apps whose version is lower are asked to update (until the next reset). */
	public synchronized void setMinimumAppVersion(String version) {
		minimumVersion = version;
	}

	/** While the address service is down, NearestAddress answers SERVICEUNAVAILABLE (until the next reset). */
	public synchronized void setAddressServiceAvailable(boolean available) {
		addressServiceAvailable = available;
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestURI().getPath().substring(1);
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
			if (method.startsWith("ThreeDSecure")) {
				verificationPage(exchange, method, body, base);
				return;
			}
			JSONObject request = new JSONObject(body.trim().isEmpty() ? "{}" : body.replaceAll(",\\s*([}\\]])", "$1"));
			JSONObject reply;
			synchronized (this) {
				reply = call(method, request, base);
			}
			if (reply == null)
				send(exchange, 404, "text/plain", "Unknown method " + method);
			else
				send(exchange, 200, "application/json; charset=utf-8", reply.toString());
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e));
		}
	}

	private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static final String LOGIN_METHODS = ",Logout,DeleteFavourite,DeleteRecent,SearchBestOffer,ConfirmOffer,BookingList,CancelBooking,"
			+ "RateBooking,CarDetails,DefaultCreditCard,AddCreditCard,GetNonPurseBookingAccounts,ValidateNonPurseBookingAccount,"
			+ "SaveNonPurseBookingAccount,DeleteNonPurseBookingAccount,RegisterDeviceForNotifications,UnRegisterDeviceForNotifications,";

	private JSONObject call(String method, JSONObject q, String base) throws JSONException {
		User user = sessions.get(text(q, "sessionToken"));
		if (user == null && LOGIN_METHODS.contains("," + method + ","))
			return failed("NOTLOGGEDIN", "Not logged in", "Please log in again.");
		switch (method) {
			case "Login": {
				User found = user(text(q, "username"));
				if (found == null || !found.password.equalsIgnoreCase(text(q, "password")))
					return failed("INVALIDLOGIN", "Login failed", "The e-mail address or password is wrong.");
				String token = UUID.randomUUID().toString();
				sessions.put(token, found);
				return ok(new JSONArray().put(new JSONObject().put("SessionToken", token).put("Username", found.email)
						.put("FullName", found.fullName).put("Phone", found.phone).put("CanPayCreditCard", true)));
			}
			case "Logout":
				sessions.remove(text(q, "sessionToken"));
				return ok(null);
			case "ForgotPassword":
				return user(text(q, "email")) != null ? ok(null) : failed("UNKNOWNEMAIL", "Unknown e-mail", "No account uses this e-mail address.");
			case "ValidatePhoneNumber": {
				String phone = phoneDigits(text(q, "phoneNumber"));
				boolean valid = phone.matches("07\\d{9}|447\\d{9}");
				if (valid)
					phoneCodes.put(phone, text(q, "validationCode"));
				return ok(valid);
			}
			case "Register": {
				String phone = phoneDigits(text(q, "phoneNumber"));
				if (!phoneCodes.containsKey(phone))
					return failed("NOTVALIDATED", "Number not validated", "The phone number has not been validated.");
				if (user(text(q, "email")) != null)
					return failed("EMAILINUSE", "E-mail in use", "An account already uses this e-mail address.");
				phoneCodes.remove(phone);
				addUser(text(q, "email"), text(q, "password"), text(q, "firstName"), text(q, "lastName"), text(q, "phoneNumber"));
				return ok(null);
			}
			case "RegisterDeviceForNotifications":
				if (!user.pushIds.contains(text(q, "registrationId")))
					user.pushIds.add(text(q, "registrationId"));
				return ok(null);
			case "UnRegisterDeviceForNotifications":
				user.pushIds.remove(text(q, "deviceToken"));
				return ok(null);
			case "NearestAddress": {
				double lat = q.optDouble("latitude", 0), lon = q.optDouble("longitude", 0);
				List<JSONObject> found = sorted(addresses, lat, lon, 500);
				if (!addressServiceAvailable)
					return failed("SERVICEUNAVAILABLE", "Service unavailable", "The address service is not available right now.");
				return found.isEmpty() ? failed("NOADDRESS", "No address", "No address was found here.") : ok(new JSONArray().put(found.get(0)));
			}
			case "AddressListByQuery": {
				String query = text(q, "query").toLowerCase(Locale.UK);
				List<JSONObject> matches = new ArrayList<>();
				for (JSONObject a : addresses)
					if (a.getString("AddressText").toLowerCase(Locale.UK).contains(query))
						matches.add(poi(a, "0", "0", null));
				for (JSONObject p : places)
					if (p.getString("AddressText").toLowerCase(Locale.UK).contains(query))
						matches.add(p);
				double lat = q.optDouble("latitude", 0), lon = q.optDouble("longitude", 0);
				List<JSONObject> near = sorted(matches, lat, lon, q.optInt("radius"));
				return ok(list((near.isEmpty() ? sorted(matches, lat, lon, Double.MAX_VALUE) : near), 20));
			}
			case "BusinessList": {
				String street = text(q, "streetId").split("-")[0];
				List<JSONObject> found = new ArrayList<>();
				for (JSONObject a : addresses)
					if (street(street) != null ? a.getString("AddressId").split("-")[0].equals(street)
							: a.getString("StreetName").equalsIgnoreCase(text(q, "streetName")))
						found.add(a);
				return ok(list(sorted(found, q.optDouble("latitude", 0), q.optDouble("longitude", 0), Double.MAX_VALUE), Integer.MAX_VALUE));
			}
			case "MapMarkers":
				return mapMarkers(q, user);
			case "GetNearestMapMarkers":
				return ok(list(sorted(places, q.optDouble("latitude", 0), q.optDouble("longitude", 0), Double.MAX_VALUE), q.optInt("maximum")));
			case "CabXVendorCoverage": {
				JSONArray vendors = data.getJSONArray("vendors"), content = new JSONArray();
				for (int i = 0; i < vendors.length(); i++) {
					JSONObject v = vendors.getJSONObject(i);
					content.put(new JSONObject().put("Id", v.getInt("id")).put("Latitude", v.getDouble("latitude"))
							.put("Longitude", v.getDouble("longitude")).put("Radius", 2 * v.getInt("radius")));
				}
				return ok(content);
			}
			case "Route":
				return route(q.optJSONArray("points"));
			case "DeleteFavourite":
				return remove(user.favourites, "FavouriteId", q.optInt("favouriteId"), "NOFAVOURITE", "This favourite no longer exists.");
			case "DeleteRecent":
				return remove(user.recents, "PointOfInterestId", q.optInt("recentId"), "NORECENT", "This recent place no longer exists.");
			case "SearchBestOffer":
				return searchBestOffer(q, user);
			case "ConfirmOffer":
				return confirmOffer(q, user, base);
			case "BookingList": {
				List<Booking> mine = new ArrayList<>();
				for (Booking b : bookings)
					if (b.user == user)
						mine.add(0, b);
				mine.sort(Comparator.comparing((Booking b) -> b.bookingDate).reversed());
				int size = Math.max(q.optInt("pageSize"), 1), from = (Math.max(q.optInt("page"), 1) - 1) * size;
				JSONArray content = new JSONArray();
				for (int i = from; i < Math.min(from + size, mine.size()); i++)
					content.put(record(mine.get(i)));
				return ok(content);
			}
			case "CancelBooking": {
				Booking b = booking(q.optInt("bookingId"), user);
				if (b == null || !("CONFIRMED".equals(b.status) || "BOOKEDACTIVE".equals(b.status)))
					return failed("NOTCANCELLABLE", "Not cancelled", "This booking can no longer be cancelled.");
				b.status = "CANCELLED";
				return ok(null);
			}
			case "RateBooking": {
				Booking b = booking(q.optInt("bookingId"), user);
				int rating = q.optInt("rating");
				if (b == null || !"COMPLETED".equals(b.status) || b.rating > 0 || rating < 1 || rating > 5)
					return failed("NOTRATED", "Not rated", "This booking can't be rated.");
				b.rating = rating;
				return ok(null);
			}
			case "CarDetails":
				return carDetails(booking(q.optInt("bookingId"), user));
			case "DefaultCreditCard": {
				JSONObject c = user.card;
				return ok(c == null ? new JSONArray() : new JSONArray().put(new JSONObject().put("Id", c.getInt("id"))
						.put("MaskedNumber", masked(c)).put("Valid", notExpired(c.getInt("expiryMonth"), c.getInt("expiryYear")))));
			}
			case "AddCreditCard":
				return addCreditCard(q, user);
			case "GetNonPurseBookingAccounts":
				return ok(new JSONArray(user.accounts));
			case "ValidateNonPurseBookingAccount":
			case "SaveNonPurseBookingAccount": {
				JSONObject account = businessAccount(text(q, "cabExchangeIdentifier"), text(q, "password"));
				if (account == null)
					return failed("INVALIDACCOUNT", "Invalid account", "The account identifier or password is wrong.");
				return ok(method.startsWith("Validate") ? account.getString("name") : saveAccount(user, account, text(q, "accountName"), q.optBoolean("purseAccount")));
			}
			case "DeleteNonPurseBookingAccount": {
				JSONObject reply = remove(user.accounts, "BookingAccountId", q.optInt("bookingAccountId"), "NOACCOUNT", "This account is not saved.");
				return reply.getString("Status").equals("SUCCESS") ? reply.put("Content", 1) : reply;
			}
			default:
				return null;
		}
	}

	private JSONObject mapMarkers(JSONObject q, User user) throws JSONException {
		String version = text(q, "version");
		if (!version.isEmpty() && compareVersions(version, minimumVersion) < 0) {
			JSONObject reply = failed("UPDATEREQUIRED", "Update required", "A newer version of the app is needed.");
			reply.getJSONArray("Messages").getJSONObject(0).put("Url", data.getString("updateUrl"));
			return reply;
		}
		double lat = q.optDouble("latitude", 0), lon = q.optDouble("longitude", 0);
		JSONArray types = q.optJSONArray("types"), content = new JSONArray();
		for (int t = 0; types != null && t < types.length(); t++) {
			String type = types.getString(t);
			List<JSONObject> found = new ArrayList<>();
			if (type.equals("POI_TAXIS")) {
				JSONArray taxis = data.getJSONArray("taxis");
				for (int i = 0; i < taxis.length(); i++) {
					JSONObject taxi = taxis.getJSONObject(i);
					double metres = distance(lat, lon, taxi.getDouble("latitude"), taxi.getDouble("longitude"));
					if (metres <= 3000 && isFree(taxi))
						found.add(poi(new JSONObject().put("Latitude", taxi.getDouble("latitude")).put("Longitude", taxi.getDouble("longitude")),
								taxi.getString("id"), "0", type).put("AverageEta", (int) Math.round(metres / SPEED)));
				}
				found = sorted(found, lat, lon, Double.MAX_VALUE);
			} else if (type.equals("POI_FAVOURITES") || type.equals("POI_RECENT")) {
				if (user != null)
					found.addAll(type.equals("POI_RECENT") ? user.recents : user.favourites);
			} else {
				for (JSONObject p : sorted(places, lat, lon, 20000))
					if (p.getString("Type").equals(type))
						found.add(p);
			}
			for (JSONObject record : found)
				content.put(record);
		}
		return ok(content);
	}

	/** Dotted version numbers compared part by part; a missing part counts as 0. */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int difference = versionPart(x, i) - versionPart(y, i);
			if (difference != 0)
				return difference;
		}
		return 0;
	}

	private static int versionPart(String[] parts, int i) {
		String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	/** Straight legs between the points, split into steps of about 100 m. */
	private static JSONObject route(JSONArray points) throws JSONException {
		if (points == null || points.length() < 2)
			return failed("NOROUTE", "No route", "A route needs two points or more.");
		JSONArray path = new JSONArray();
		double total = 0;
		for (int i = 0; i + 1 < points.length(); i++) {
			JSONObject a = points.getJSONObject(i), b = points.getJSONObject(i + 1);
			double metres = distance(a, b);
			long steps = Math.max(1, Math.round(metres / 100));
			total += metres;
			for (long s = i == 0 ? 0 : 1; s <= steps; s++)
				path.put(new JSONObject()
						.put("Latitude", a.getDouble("latitude") + (b.getDouble("latitude") - a.getDouble("latitude")) * s / steps)
						.put("Longitude", a.getDouble("longitude") + (b.getDouble("longitude") - a.getDouble("longitude")) * s / steps));
		}
		int metres = (int) Math.round(total), minutes = (int) Math.ceil(metres / SPEED / 60);
		return ok(new JSONArray().put(new JSONObject().put("Distance", metres)
				.put("DurationText", minutes == 1 ? "1 min" : minutes + " mins").put("Points", path)));
	}

	private JSONObject searchBestOffer(JSONObject q, User user) throws JSONException {
		Booking b = new Booking();
		b.user = user;
		b.passengers = q.optInt("numberOfPax");
		b.vehicle = text(q, "vehicleType");
		b.pickupTime = text(q, "pickUpDate");
		b.pickup = place(text(q, "pickUpAddressId"), text(q, "pickUpHouseOrBusiness"), text(q, "pickUpStreetName"),
				text(q, "pickUpAddressText"), q.optDouble("pickUpLatitude", 0), q.optDouble("pickUpLongitude", 0));
		double toLat = q.optDouble("destinationLatitude", 0), toLon = q.optDouble("destinationLongitude", 0);
		if (toLat != 0 || toLon != 0)
			b.dropoff = place(text(q, "destinationAddressId"), text(q, "destinationHouseOrBusiness"), text(q, "destinationStreetName"),
					text(q, "destinationAddressText").isEmpty() ? text(q, "destinationAddress") : text(q, "destinationAddressText"), toLat, toLon);
		JSONArray vendors = data.getJSONArray("vendors");
		for (int i = 0; i < vendors.length() && b.vendor == null; i++) {
			JSONObject v = vendors.getJSONObject(i), vehicle = v.getJSONObject("vehicles").optJSONObject(b.vehicle);
			if (distance(b.pickup, v) <= v.getInt("radius") && vehicle != null && vehicle.getInt("maxPassengers") >= b.passengers
					&& (v.getBoolean("wheelchair") || !text(q, "wheelChair").equals("YES")))
				b.vendor = v;
		}
		if (b.vendor != null) {
			JSONObject pricing = data.getJSONObject("pricing");
			if (b.dropoff != null)
				b.price = round((pricing.getDouble("base") + pricing.getDouble("perKm") * pricing.getDouble("routeFactor") * distance(b.pickup, b.dropoff) / 1000)
						* b.vendor.getJSONObject("vehicles").getJSONObject(b.vehicle).getDouble("factor")
						+ pricing.getDouble("perExtraPassenger") * Math.max(0, b.passengers - 1));
			b.preAuthPrice = !text(q, "paymentType").equals("Account") ? "" : String.format(Locale.US, "%.2f",
					b.price > 0 ? b.price * pricing.getDouble("preAuthFactor") : pricing.getDouble("preAuthWithoutPrice"));
			b.offerId = nextId++;
			offers.put(b.offerId, b);
		}
		return ok(new JSONArray().put(offer(b)));
	}

	private JSONObject offer(Booking b) throws JSONException {
		return new JSONObject().put("OfferId", b.offerId).put("Price", b.price).put("Currency", data.getJSONObject("pricing").getString("currency"))
				.put("PricingMethod", b.dropoff != null && b.price > 0 ? "fixed" : "estimated").put("PreAuthPrice", b.preAuthPrice == null ? "" : b.preAuthPrice);
	}

	private JSONObject confirmOffer(JSONObject q, User user, String base) throws JSONException {
		Booking b = offers.get(q.optInt("offerId"));
		if (b == null || b.user != user)
			return failed("NOOFFER", "No offer", "This offer is no longer available.");
		if (!q.isNull("creditCardId")) {
			JSONObject card = user.card;
			if (card == null || card.getInt("id") != q.optInt("creditCardId") || !notExpired(card.getInt("expiryMonth"), card.getInt("expiryYear")))
				return failed("INVALIDCARD", "Card refused", "This card can't be used.");
			if (!text(q, "cv2").isEmpty() && !text(q, "cv2").equals(card.getString("cvv2")))
				return failed("CV2", "Card refused", "The card security code is wrong.");
			b.card = card;
			if (card.optBoolean("threeDSecure")) {
				String token = UUID.randomUUID().toString();
				pendingVerifications.put(token, b);
				return failed("THREEDSECURE", "Card verification", "Your card issuer needs to verify this payment.")
						.put("Content", new JSONArray().put(offer(b).put("AcsUrl", base + "/ThreeDSecure").put("PaReq", token)
								.put("ThreeDSecurePostPage", base + "/ThreeDSecureComplete")));
			}
		}
		offers.remove(b.offerId);
		book(b);
		return ok(new JSONArray().put(offer(b)));
	}

	private void book(Booking b) throws JSONException {
		b.bookingId = nextId++;
		b.status = "CONFIRMED";
		b.bookingDate = date(new Date());
		bookings.add(b);
		for (JSONObject place : new JSONObject[] {b.pickup, b.dropoff}) {
			if (place == null)
				continue;
			boolean known = false;
			for (JSONObject saved : b.user.recents)
				known |= saved.getString("AddressText").equals(place.getString("AddressText"));
			for (JSONObject saved : b.user.favourites)
				known |= saved.getString("AddressText").equals(place.getString("AddressText"));
			if (!known) {
				String id = String.valueOf(nextId++);
				b.user.recents.add(0, poi(place, id, "0", "POI_RECENT"));
			}
		}
	}

	/** The BOOKING record. */
	private JSONObject record(Booking b) throws JSONException {
		String currency = data.getJSONObject("pricing").getString("currency");
		JSONObject r = new JSONObject().put("BookingId", b.bookingId).put("BookingReference", String.format(Locale.US, "RX%06d", b.bookingId))
				.put("utcBookingDate", b.bookingDate).put("utcPickUpTime", b.pickupTime.isEmpty() ? null : b.pickupTime).put("Status", b.status)
				.put("StatusLabel", STATUS_LABELS[Arrays.asList(STATUS_LABELS).indexOf(b.status) + 1])
				.put("FromAddress", b.pickup.getString("AddressText")).put("FromLatitude", b.pickup.getDouble("Latitude"))
				.put("FromLongitude", b.pickup.getDouble("Longitude")).put("Passengers", b.passengers).put("VehicleType", b.vehicle)
				.put("PricingMethod", offer(b).getString("PricingMethod")).put("Currency", currency)
				.put("EtaSeconds", "DISPATCHED".equals(b.status) ? (int) Math.round(carToPickup(b) / SPEED) : 0)
				.put("JobNumber", "J" + b.bookingId).put("CabExchangeVendorId", b.vendor.getString("id"))
				.put("VendorName", b.vendor.getString("name")).put("VendorPhone", b.vendor.getString("phone"));
		if (b.dropoff != null)
			r.put("ToAddress", b.dropoff.getString("AddressText")).put("ToLatitude", b.dropoff.getDouble("Latitude"))
					.put("ToLongitude", b.dropoff.getDouble("Longitude"));
		r.put("Price", b.price);
		if ("COMPLETED".equals(b.status))
			r.put("ConfirmedPrice", b.confirmedPrice).put("ConfirmedCurrency", currency);
		return b.card == null ? r : r.put("CreditCardNo", masked(b.card));
	}

	private static final String[] STATUS_LABELS = {"CONFIRMED", "Confirmed", "DISPATCHED", "Dispatched", "VEHICLEARRIVED", "Vehicle Arrived",
			"PASSENGERONBOARD", "On Board", "COMPLETED", "Completed", "CANCELLED", "Cancelled"};

	/** Metres from the car to the pickup while it drives there; 0 otherwise. */
	private static double carToPickup(Booking b) {
		return "DISPATCHED".equals(b.status) ? distance(b.carLatitude, b.carLongitude, b.pickup.optDouble("Latitude"), b.pickup.optDouble("Longitude")) : 0;
	}

	/** The CAR record. Each time it is asked, the car drives one step towards the pickup (or the drop-off once on board). */
	private JSONObject carDetails(Booking b) throws JSONException {
		if (b == null || b.taxi == null)
			return failed("NOCAR", "No car", "No car has been assigned to this booking yet.");
		JSONObject target = "DISPATCHED".equals(b.status) ? b.pickup : "PASSENGERONBOARD".equals(b.status) ? b.dropoff : null;
		if (target != null) {
			double left = distance(b.carLatitude, b.carLongitude, target.getDouble("Latitude"), target.getDouble("Longitude"));
			double f = left <= CAR_STEP ? 1 : CAR_STEP / left;
			b.carLatitude += (target.getDouble("Latitude") - b.carLatitude) * f;
			b.carLongitude += (target.getDouble("Longitude") - b.carLongitude) * f;
		}
		double left = carToPickup(b);
		return ok(new JSONArray().put(new JSONObject().put("VehicleMake", b.taxi.getString("make")).put("VehicleModel", b.taxi.getString("model"))
				.put("VehicleRegistrationNumber", b.taxi.getString("registration")).put("DriverTelephoneNumber", b.taxi.getString("driverPhone"))
				.put("LocationLatitude", b.carLatitude).put("LocationLongitude", b.carLongitude)
				.put("EtaSeconds", (int) Math.round(left / SPEED)).put("Distance", Math.round(left) / 1000.0)));
	}

	private static String masked(JSONObject card) throws JSONException {
		String number = card.getString("number");
		return "**** **** **** " + number.substring(number.length() - 4);
	}

	private static boolean notExpired(int month, int year) {
		Calendar now = Calendar.getInstance();
		return month >= 1 && month <= 12 && (year > now.get(Calendar.YEAR) || year == now.get(Calendar.YEAR) && month > now.get(Calendar.MONTH));
	}

	private JSONObject addCreditCard(JSONObject q, User user) throws JSONException {
		String number = text(q, "creditCardNumber").replaceAll("[\\s-]", "");
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int digit = Character.digit(number.charAt(number.length() - 1 - i), 10) * (i % 2 + 1);
			sum += digit > 9 ? digit - 9 : digit;
		}
		if (!number.matches("\\d{13,19}") || sum % 10 != 0)
			return failed("INVALIDCARD", "Card refused", "The card number is not valid.");
		if (!notExpired(q.optInt("expiryMonth"), q.optInt("expiryYear")))
			return failed("CARDEXPIRED", "Card refused", "The card has expired.");
		if (!text(q, "cvv2").matches("\\d{3,4}"))
			return failed("CV2", "Card refused", "The card security code must have 3 or 4 digits.");
		user.card = new JSONObject().put("id", nextId++).put("number", number).put("expiryMonth", q.optInt("expiryMonth"))
				.put("expiryYear", q.optInt("expiryYear")).put("cvv2", text(q, "cvv2")).put("threeDSecure", true);
		return ok(null);
	}

	/** Records within maxMetres of the point, nearest first. */
	private static List<JSONObject> sorted(List<JSONObject> records, double lat, double lon, double maxMetres) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject r : records)
			if (distance(lat, lon, coordinate(r, "latitude"), coordinate(r, "longitude")) <= maxMetres)
				found.add(r);
		found.sort(Comparator.comparingDouble(r -> distance(lat, lon, coordinate(r, "latitude"), coordinate(r, "longitude"))));
		return found;
	}

	private static JSONArray list(List<JSONObject> records, int max) {
		JSONArray list = new JSONArray();
		for (int i = 0; i < Math.min(max, records.size()); i++)
			list.put(records.get(i));
		return list;
	}

	private static JSONObject remove(List<JSONObject> records, String key, int id, String code, String details) throws JSONException {
		for (JSONObject r : records)
			if (r.optInt(key) == id && id != 0) {
				records.remove(r);
				return ok(null);
			}
		return failed(code, "Not found", details);
	}

	/** Issuer stand-in: the verification page, the verification result, and the final page. */
	private void verificationPage(HttpExchange exchange, String path, String body, String base) throws IOException, JSONException {
		Map<String, String> form = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : (body + "&" + (query == null ? "" : query)).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		String html;
		synchronized (this) {
			if (path.equals("ThreeDSecure")) {
				Booking offer = pendingVerifications.get(form.get("PaReq"));
				// The Authorise and Decline buttons post PaRes as a bare "Y" or "N", and the
				// complete handler only checks for "Y". A real 3-D Secure 1.0 issuer page instead
				// posts a signed, encoded PaRes message to the TermUrl, and the merchant must have
				// it verified.
				html = offer == null ? "<p>This payment is unknown.</p>"
						: "<p>Verify the payment of " + (offer.preAuthPrice.isEmpty() ? String.format(Locale.US, "%.2f", offer.price) : offer.preAuthPrice)
						+ " GBP</p><form method=\"post\" action=\"" + form.get("TermUrl") + "\"><input type=\"hidden\" name=\"MD\" value=\""
						+ form.get("PaReq") + "\"><button name=\"PaRes\" value=\"Y\">Authorise</button><button name=\"PaRes\" value=\"N\">Decline</button></form>";
			} else if (exchange.getRequestMethod().equals("POST")) {
				Booking offer = pendingVerifications.remove(form.get("MD"));
				boolean verified = offer != null && "Y".equals(form.get("PaRes"));
				if (offer != null)
					offers.remove(offer.offerId);
				if (verified)
					book(offer);
				exchange.getResponseHeaders().set("Location", base + "/ThreeDSecureComplete?Status=" + (verified ? "SUCCESS" : "FAILED"));
				send(exchange, 303, "text/plain", "");
				return;
			} else
				html = "SUCCESS".equals(form.get("Status")) ? "<p>Payment verified</p>" : "<p>Payment not verified</p>";
		}
		send(exchange, 200, "text/html; charset=utf-8", "<html><body>" + html + "</body></html>");
	}

	// ---- shared helpers -------------------------------------------------------------------------

	private static JSONObject ok(Object content) throws JSONException {
		JSONObject reply = new JSONObject().put("Status", "SUCCESS").put("Messages", new JSONArray());
		return content == null ? reply : reply.put("Content", content);
	}

	private static JSONObject failed(String code, String summary, String details) throws JSONException {
		return new JSONObject().put("Status", "FAILED").put("Messages", new JSONArray()
				.put(new JSONObject().put("Code", code).put("Summary", summary).put("Details", details)));
	}

	/** A string value of the request; "" when absent or null. */
	private static String text(JSONObject q, String key) {
		return q.isNull(key) ? "" : q.optString(key);
	}

	private static double round(double value) {
		return Math.round(value * 100) / 100.0;
	}

	private static String date(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	/** Great-circle distance in metres. */
	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Distance in metres between two records with latitude/longitude keys in either case. */
	private static double distance(JSONObject a, JSONObject b) {
		return distance(coordinate(a, "latitude"), coordinate(a, "longitude"), coordinate(b, "latitude"), coordinate(b, "longitude"));
	}

	private static double coordinate(JSONObject record, String key) {
		return record.has(key) ? record.optDouble(key) : record.optDouble(Character.toUpperCase(key.charAt(0)) + key.substring(1));
	}

	/** An ADDRESS record: house number or business name, street, town ("London SW1Y 5AU"). */
	private static JSONObject address(String id, String house, String street, String town, double latitude, double longitude) throws JSONException {
		return place(id, house, street, (house.isEmpty() ? "" : house + " ") + street + ", " + town, latitude, longitude);
	}

	/** An ADDRESS record from its text "<house or business> <street>, <town>". */
	private static JSONObject place(String id, String house, String street, String text, double latitude, double longitude) throws JSONException {
		return new JSONObject().put("AddressId", id).put("HouseNumberOrBusinessName", house).put("StreetName", street)
				.put("StreetText", text).put("AddressText", text)
				.put("FullStreetName", !house.isEmpty() && text.startsWith(house) ? text.substring(house.length()).trim() : text)
				.put("Latitude", latitude).put("Longitude", longitude).put("Country", "GB");
	}

	/** A POI record: a copy of the address with the marker keys. */
	private static JSONObject poi(JSONObject address, String id, String favouriteId, String type) throws JSONException {
		String icon = "";
		for (int i = 0; i < ICONS.length; i += 2)
			if (ICONS[i].equals(type))
				icon = ICONS[i + 1];
		JSONObject poi = new JSONObject(address.toString()).put("PointOfInterestId", id).put("FavouriteId", favouriteId)
				.put("DetailsIcon", icon).put("ListIcon", icon);
		return type == null ? poi : poi.put("Type", type);
	}

	private JSONObject byId(String addressId) {
		for (JSONObject a : addresses)
			if (a.optString("AddressId").equals(addressId))
				return a;
		return null;
	}

	private JSONObject street(String id) throws JSONException {
		JSONArray streets = data.getJSONArray("streets");
		for (int i = 0; i < streets.length(); i++)
			if (streets.getJSONObject(i).getString("id").equals(id))
				return streets.getJSONObject(i);
		return null;
	}

	private User user(String email) {
		for (User user : users)
			if (user.email.equalsIgnoreCase(email))
				return user;
		return null;
	}

	private User addUser(String email, String password, String firstName, String lastName, String phone) {
		User user = new User();
		user.email = email;
		user.password = password;
		user.fullName = firstName + " " + lastName;
		user.phone = phone;
		users.add(user);
		return user;
	}

	private JSONObject businessAccount(String identifier, String password) throws JSONException {
		JSONArray list = data.getJSONArray("businessAccounts");
		for (int i = 0; i < list.length(); i++) {
			JSONObject account = list.getJSONObject(i);
			if (account.getString("identifier").equalsIgnoreCase(identifier) && (password == null || account.getString("password").equals(password)))
				return account;
		}
		return null;
	}

	/** Adds the business account to the user's saved accounts, or finds it there. Returns its id. */
	private int saveAccount(User user, JSONObject account, String name, boolean purse) throws JSONException {
		for (JSONObject saved : user.accounts)
			if (saved.getString("CabExchangeIdentifier").equals(account.getString("identifier")))
				return saved.getInt("BookingAccountId");
		int id = nextId++;
		user.accounts.add(new JSONObject().put("BookingAccountId", id).put("AccountId", String.valueOf(id))
				.put("Name", name == null || name.isEmpty() ? account.getString("name") : name)
				.put("CabExchangeIdentifier", account.getString("identifier")).put("ReferenceId", account.getString("accountId"))
				.put("IsPurseAccount", purse));
		return id;
	}

	private static String phoneDigits(String phone) {
		return phone == null ? "" : phone.replaceAll("[\\s()\\-+#]", "");
	}

	private Booking booking(int bookingId, User user) {
		for (Booking b : bookings)
			if (b.bookingId == bookingId && (user == null || b.user == user))
				return b;
		if (user == null)
			throw new IllegalArgumentException("No booking " + bookingId);
		return null;
	}

	/** The free taxi nearest the point (a busy one when all are busy). */
	private JSONObject nearestTaxi(JSONObject point) {
		JSONObject best = null;
		JSONArray taxis = data.optJSONArray("taxis");
		for (int pass = 0; pass < 2 && best == null; pass++)
			for (int i = 0; i < taxis.length(); i++) {
				JSONObject taxi = taxis.optJSONObject(i);
				if ((pass == 1 || isFree(taxi)) && (best == null || distance(point, taxi) < distance(point, best)))
					best = taxi;
			}
		return best;
	}

	private boolean isFree(JSONObject taxi) {
		for (Booking b : bookings)
			if (b.taxi == taxi && ("DISPATCHED".equals(b.status) || "VEHICLEARRIVED".equals(b.status) || "PASSENGERONBOARD".equals(b.status)))
				return false;
		return true;
	}
}
