// Stands in for Google Play services (not rebuilt: the map is a renderer): marker images from resources.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		if (resourceId == 0)
			throw new IllegalArgumentException("no image for resource id 0");
		return new BitmapDescriptor(resourceId);
	}
}
