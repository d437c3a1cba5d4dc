/*
 * Helpers for hashing a password for the server and for formatting a distance as metres or
 * kilometres.
 */
package com.ralvirex.premium.taxipro.model;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class Extensions {

	/**
	 * The MD5 digest of the UTF-8 text, as 32 lower-case hex digits.
	 */
	public static String getMD5String(String value) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
			StringBuilder result = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff maps the signed byte to 0..255, so a byte of -1 prints "ff" rather than
				// a negative number.
				result.append(String.format("%02x", b & 0xff));
			}
			return result.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Kilometres as text: "850 m" below 1 km, else "2.3 km".
	 */
	public static String toDistance(double km) {
		if (km < 1) {
			// Locale.UK fixes the decimal point as ".". Rounding can give "1000 m": 0.9996 km
			// rounds to 1000.
			return String.format(Locale.UK, "%d m", Math.round(km * 1000));
		}
		return String.format(Locale.UK, "%.1f km", km);
	}
}
