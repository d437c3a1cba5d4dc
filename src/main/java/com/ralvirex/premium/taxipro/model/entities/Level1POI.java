/*
 * Immutable top-level POI category built from one database row's values; the id, name, description
 * and drawable image name are fixed at construction and read back through getters.
 */
package com.ralvirex.premium.taxipro.model.entities;

/**
 * A top-level place category from the POI database. The image is a drawable name.
 */
public class Level1POI {
	private final int poiId;
	private final String name;
	private final String description;
	private final String image;

	public Level1POI(int poiId, String name, int sortOrder, String description, String image) {
		this.poiId = poiId;
		this.name = name;
		this.description = description;
		this.image = image;
	}

	public int getPoiId() {
		return poiId;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getImage() {
		return image;
	}
}
