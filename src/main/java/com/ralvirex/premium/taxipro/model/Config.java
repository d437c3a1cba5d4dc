/*
 * Reads the app settings from resources once, in the constructor, into public fields that the rest
 * of the app reads directly. Single values come straight from string, integer and bool resources.
 * The passenger choices and vehicle types are built from parallel arrays matched by index. The two
 * lookup methods scan those lists in order and return "" when nothing matches.
 */
package com.ralvirex.premium.taxipro.model;

import android.content.res.Resources;

import com.ralvirex.premium.R;

import java.util.ArrayList;

/**
 * The app's settings, read from res/values/config.xml. Empty lists and texts switch the matching
 * booking options off.
 */
public class Config {
	/**
	 * Communicator appends each request method straight onto this string with no separator.
	 */
	public String SERVER_URL;
	public int FLEET_ID;
	public String WEBSITE;
	public String EMAIL;
	public String PHONE;
	public String TWITTER;
	public String FACEBOOK;
	public boolean ACCOUNTS_ENABLED;
	public boolean CASH_PAYMENT_ENABLED;
	public boolean DESTINATION_REQUIRED;
	public boolean SHOW_PREVIOUS_BOOKINGS;
	public String SEARCH_PART_1;
	public String SEARCH_PART_2;
	public String WHEELCHAIR_FACILITY;
	public ArrayList<ValueDescriptionPair> NUMBER_OF_PASSENGERS = new ArrayList<ValueDescriptionPair>();
	public ArrayList<VehicleType> VEHICLE_TYPES = new ArrayList<VehicleType>();
	/**
	 * Delay in milliseconds between EventsManager polls.
	 */
	public int EVENTS_INTERVAL_MS;
	/**
	 * Delay in milliseconds between TrackManager polls.
	 */
	public int TRACKING_INTERVAL_MS;

	public Config(Resources res) {
		SERVER_URL = res.getString(R.string.config_server_url);
		FLEET_ID = res.getInteger(R.integer.config_fleet_id);
		WEBSITE = res.getString(R.string.config_website);
		EMAIL = res.getString(R.string.config_email);
		PHONE = res.getString(R.string.config_phone);
		TWITTER = res.getString(R.string.config_twitter);
		FACEBOOK = res.getString(R.string.config_facebook);
		ACCOUNTS_ENABLED = res.getBoolean(R.bool.config_accounts_enabled);
		CASH_PAYMENT_ENABLED = res.getBoolean(R.bool.config_cash_payment_enabled);
		DESTINATION_REQUIRED = res.getBoolean(R.bool.config_destination_required);
		SHOW_PREVIOUS_BOOKINGS = res.getBoolean(R.bool.config_show_previous_bookings);
		SEARCH_PART_1 = res.getString(R.string.config_search_part_1);
		SEARCH_PART_2 = res.getString(R.string.config_search_part_2);
		WHEELCHAIR_FACILITY = res.getString(R.string.config_wheelchair_facility);
		EVENTS_INTERVAL_MS = res.getInteger(R.integer.config_events_interval_ms);
		TRACKING_INTERVAL_MS = res.getInteger(R.integer.config_tracking_interval_ms);

		// Drives the loop. The descriptions array needs at least as many entries, or the loop
		// throws ArrayIndexOutOfBoundsException, and any extra descriptions are ignored.
		int[] numbers = res.getIntArray(R.array.config_passenger_numbers);
		String[] numberTexts = res.getStringArray(R.array.config_passenger_descriptions);
		for (int i = 0; i < numbers.length; i++) {
			NUMBER_OF_PASSENGERS.add(new ValueDescriptionPair(numbers[i], numberTexts[i]));
		}
		// The server types drive the loop. Descriptions and maximums are read at the same index,
		// so the three arrays must list vehicles in the same order.
		String[] serverTypes = res.getStringArray(R.array.config_vehicle_server_types);
		String[] vehicleTexts = res.getStringArray(R.array.config_vehicle_descriptions);
		int[] maxPassengers = res.getIntArray(R.array.config_vehicle_max_passengers);
		for (int i = 0; i < serverTypes.length; i++) {
			VEHICLE_TYPES.add(new VehicleType(serverTypes[i], vehicleTexts[i], maxPassengers[i]));
		}
	}

	/**
	 * The description of the passenger entry with this number, "" when there is none.
	 */
	public String getPassengerNumberDescription(int number) {
		// With duplicate numbers the first entry in resource order wins.
		for (ValueDescriptionPair pair : NUMBER_OF_PASSENGERS) {
			if (pair.getNumber() == number) {
				return pair.getDescription();
			}
		}
		return "";
	}

	/**
	 * The description of the vehicle type with this server type (any case), "" when there is none.
	 */
	public String getVehicleTypeDescription(String serverType) {
		for (VehicleType type : VEHICLE_TYPES) {
			// Case-insensitive: "ESTATE" matches a configured "estate". A null argument matches
			// nothing and gives "".
			if (type.getServerType().equalsIgnoreCase(serverType)) {
				return type.getDescription();
			}
		}
		return "";
	}

	/**
	 * One selectable passenger count and the text shown for it.
	 */
	public static class ValueDescriptionPair {
		private final int number;
		private final String description;

		public ValueDescriptionPair(int number, String description) {
			this.number = number;
			this.description = description;
		}

		public int getNumber() {
			return number;
		}

		public String getDescription() {
			return description;
		}
	}

	/**
	 * A vehicle the fleet offers. A negative maximum means any number of passengers.
	 */
	public static class VehicleType {
		/**
		 * Compared case-insensitively by getVehicleTypeDescription.
		 */
		private final String serverType;
		private final String description;
		private final int maxPassengers;

		public VehicleType(String serverType, String description, int maxPassengers) {
			this.serverType = serverType;
			this.description = description;
			this.maxPassengers = maxPassengers;
		}

		public String getServerType() {
			return serverType;
		}

		public String getDescription() {
			return description;
		}

		public int getMaxPassengers() {
			return maxPassengers;
		}
	}
}
