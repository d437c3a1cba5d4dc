package com.ralvirex.premium.taxipro.model.entities;

/**
 * A place category inside a Level1POI. The server POI name is the marker type to ask the server
 * for; the image is a drawable name.
 */
public class Level2POI {
	private final int level2PoiId;
	private final int poiId;
	private final String name;
	private final String image;
	private final int tag;
	private final String serverPoiName;

	public Level2POI(int level2PoiId, int poiId, String name, String image, int tag, String serverPoiName) {
		this.level2PoiId = level2PoiId;
		this.poiId = poiId;
		this.name = name;
		this.image = image;
		this.tag = tag;
		this.serverPoiName = serverPoiName;
	}

	public int getLevel2PoiId() {
		return level2PoiId;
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
