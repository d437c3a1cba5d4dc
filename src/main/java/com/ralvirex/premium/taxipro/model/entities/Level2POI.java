/*
 * Immutable sub-category of a POI category, holding its display name, drawable image name and the
 * marker type string sent to the server; all are fixed at construction.
 */
package com.ralvirex.premium.taxipro.model.entities;

/**
 * A place category inside a Level1POI. The server POI name is the marker type to ask the server
 * for; the image is a drawable name.
 */
public class Level2POI {
	private final String name;
	private final String image;
	private final String serverPoiName;

	public Level2POI(int level2PoiId, int poiId, String name, String image, int tag, String serverPoiName) {
		this.name = name;
		this.image = image;
		this.serverPoiName = serverPoiName;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getServerPoiName() {
		return serverPoiName;
	}
}
