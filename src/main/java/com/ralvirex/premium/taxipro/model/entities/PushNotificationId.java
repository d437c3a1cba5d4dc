/*
 * Mutable pair of a push registration id and the app version number it belongs to; the version
 * defaults to 0 and the id to null until set.
 */
package com.ralvirex.premium.taxipro.model.entities;

/**
 * The push registration id and the app version it was made for.
 */
public class PushNotificationId {
	private String registrationId;
	private int version;

	public String getRegistrationId() {
		return registrationId;
	}

	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
