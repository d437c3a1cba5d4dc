/*
 * Single-method callback used for server replies, booking events and car locations.
 */
package com.ralvirex.premium.taxipro.model.entities;

/**
 * A callback that receives one value.
 */
public interface Action<T> {
	void run(T value);
}
