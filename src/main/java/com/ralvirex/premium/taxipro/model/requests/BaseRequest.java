/*
 * Base of every server request: a subclass names its method, supplies an empty response object and
 * declares its parameters as non-private fields. toJSON builds the body by reflection over those
 * fields, then lets addToJSON append extra members, and getJSONString turns each key and value
 * into JSON text.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.ModelLibrary;
import com.ralvirex.premium.taxipro.model.entities.MapPoint;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A request to one server method. The JSON body holds the session token, every non-private
 * field of the concrete class under its own name, then whatever addToJSON appends.
 */
public abstract class BaseRequest {

	protected abstract void addToJSON(StringBuilder builder);

	public abstract BaseResponse createResponse();

	public abstract String getRequestMethod();

	public String toJSON() {
		StringBuilder builder = new StringBuilder("{");
		// With no login the token is sent as ""; a login whose token is null sends null.
		builder.append(getJSONString("sessionToken", ModelLibrary.getSession().LOGIN == null ? "" : ModelLibrary.getSession().LOGIN.getSessionToken()));
		// Only fields declared in the concrete class are read, not inherited ones. Their order is
		// whatever getDeclaredFields returns, which Java does not fix.
		for (Field field : getClass().getDeclaredFields()) {
			int modifiers = field.getModifiers();
			if (Modifier.isPrivate(modifiers) || Modifier.isStatic(modifiers) || field.isSynthetic())
				continue;
			field.setAccessible(true);
			try {
				builder.append(",").append(getJSONString(field.getName(), field.get(this)));
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		// Runs after every field member, so anything appended here must start with a comma.
		addToJSON(builder);
		return builder.append("}").toString();
	}

	/**
	 * A complete "key":value member. Strings are quoted, dates are UTC text, lists become arrays
	 * and null becomes null.
	 */
	protected String getJSONString(String key, Object value) {
		return JSONObject.quote(key) + ":" + getJSONValue(value);
	}

	private static String getJSONValue(Object value) {
		if (value == null || value instanceof Number || value instanceof Boolean)
			return String.valueOf(value);
		if (value instanceof Calendar) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			return JSONObject.quote(format.format(((Calendar) value).getTime()));
		}
		if (value instanceof MapPoint)
			return "{\"latitude\":" + ((MapPoint) value).getLatitude() + ",\"longitude\":" + ((MapPoint) value).getLongitude() + "}";
		if (value instanceof List) {
			StringBuilder builder = new StringBuilder("[");
			for (Object item : (List<?>) value)
				builder.append(builder.length() > 1 ? "," : "").append(getJSONValue(item));
			return builder.append("]").toString();
		}
		return JSONObject.quote(value.toString());
	}
}
