/*
 * Turns a JSON text into a flat stream of leaf events passed to a handler: parse tokenises the
 * text, walk recurses through objects and arrays, and each scalar becomes a JSONParseEvent
 * carrying its key, its string value, the enclosing array key and the index. Only a top-level
 * object is walked, so a top-level array or scalar gives no events. getDateValue lets a handler
 * read a value as a UTC time.
 */
package com.ralvirex.premium.taxipro.model.entities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Walks a JSON text and reports one event per leaf value. Containers give no event of their own,
 * and a JSON null gives none at all.
 */
public class JSON {

	/**
	 * Text that is not JSON gives no events, so the reply reads as failed.
	 */
	public static void parse(String json, Action<JSONParseEvent> handler) {
		try {
			Object value = new JSONTokener(json).nextValue();
			if (value instanceof JSONObject)
				walk(value, null, null, -1, handler);
		} catch (JSONException e) {
			// not JSON: nothing to report
		}
	}

	/**
	 * Objects pass their array context down unchanged to each member, while arrays set both name
	 * and arrayName to their own key: {"a":[{"b":1}]} gives name "b", value "1", arrayName "a",
	 * index 0, and {"a":[5,6]} gives name "a", value "5", arrayName "a", index 0. Outside any
	 * array the index stays -1.
	 */
	private static void walk(Object value, String name, String arrayName, int arrayIndex, Action<JSONParseEvent> handler) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				walk(object.get(key), key, arrayName, arrayIndex, handler);
			}
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.length(); i++) {
				walk(array.get(i), name, name, i, handler);
			}
		} else if (value != null && value != JSONObject.NULL) {
			handler.run(new JSONParseEvent(name, value.toString(), arrayName, arrayIndex));
		}
	}

	public static class JSONParseEvent {
		private final String name;
		private final String value;
		private final String arrayName;
		private final int arrayIndex;

		JSONParseEvent(String name, String value, String arrayName, int arrayIndex) {
			this.name = name;
			this.value = value;
			this.arrayName = arrayName;
			this.arrayIndex = arrayIndex;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}

		/**
		 * The key of the innermost enclosing array, or null outside every array.
		 */
		public String getArrayName() {
			return arrayName;
		}

		public int getArrayIndex() {
			return arrayIndex;
		}

		/**
		 * The value read as a UTC time "yyyy-MM-dd'T'HH:mm:ss'Z'", or null if it is not one.
		 */
		public Calendar getDateValue() {
			// Built on each call because SimpleDateFormat is not thread-safe; the zone is set to
			// UTC because the quoted 'Z' is matched as a literal letter, not read as a zone.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				Calendar result = Calendar.getInstance();
				result.setTime(format.parse(value));
				return result;
			} catch (ParseException e) {
				return null;
			}
		}
	}
}
