/*
 * Turns pinch gestures into map zoom: each scale callback animates the camera and raises a flag
 * that a caller resets and later reads to tell a pinch from a two-finger tap.
 */
package com.ralvirex.premium.util;

import android.view.ScaleGestureDetector;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

public class MapScaleGestureDetector extends ScaleGestureDetector.SimpleOnScaleGestureListener {

	private GoogleMap  mMap        = null;
	private boolean    hasScaled   = false;
	
	public MapScaleGestureDetector(GoogleMap map) {
		mMap = map;
	}
	
	public boolean onScale(ScaleGestureDetector detector) {
		if (mMap != null) {
			// A factor of 1.25 zooms in one level; 0.9 zooms out 0.4.
			float zoomBy = (detector.getScaleFactor() - 1) * 4;
			hasScaled = true;
			mMap.animateCamera(CameraUpdateFactory.zoomBy(zoomBy), 1, null);
		}
		
		return true;
	}
	
	public boolean getHasScaled() {
		return hasScaled;
	}
	
	public void setHasScaled(boolean value) {
		hasScaled = value;
	}
	
	public GoogleMap getMap() {
		return mMap;
	}
}
