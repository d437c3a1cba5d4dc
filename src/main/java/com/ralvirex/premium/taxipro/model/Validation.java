/*
 * Checks an email address against the platform's email pattern.
 */
package com.ralvirex.premium.taxipro.model;

import android.util.Patterns;

public class Validation {

	public static boolean isValidEmailAddress(String email) {
		// Null is invalid; otherwise the whole string must match the pattern.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
