/*
 * Describes a point of interest as an Address subtype carrying display and lookup data: ids,
 * titles, category type, radius, icons, ETA values and an index. Icon file names are converted to
 * drawable resource names and looked up through ModelLibrary.getResourceByName. getUIDisplay turns
 * the object into a NewFormatAddress and returns its two-line label with the first line bold. The
 * class also declares string constants naming categories such as favourites, recents, food kinds,
 * transport and medical places, which none of its own methods read.
 */
package com.ralvirex.premium.taxipro.model.entities;

import android.text.SpannableString;

import com.ralvirex.premium.taxipro.model.ModelLibrary;

import java.util.Locale;

public class PointOfInterest extends Address {
    /**
     * Category keys, each with a "POI_" prefix. SCHOOLS and SCHOOL are different keys, as are
     * RECENT, RECENT_PICKUPS and RECENT_DESTINATIONS.
     */
    public static final String FAVOURITE = "POI_FAVOURITES";
    public static final String RECENT = "POI_RECENT";
    public static final String RECENT_PICKUPS = "POI_RECENT_PICKUPS";
    public static final String RECENT_DESTINATIONS = "POI_RECENT_DESTINATIONS";
    public static final String NIGHTLIFE = "POI_NIGHTLIFE";
    public static final String SCHOOLS = "POI_SCHOOLS";
    public static final String COFFEE = "POI_COFFEE";
    public static final String PARKS = "POI_PARKS";
    public static final String FOOD_CHINESE = "POI_FOOD_CHINESE";
    public static final String FOOD_FASTFOOD = "POI_FOOD_FASTFOOD";
    public static final String FOOD_FRENCH = "POI_FOOD_FRENCH";
    public static final String FOOD_GREEK = "POI_FOOD_GREEK";
    public static final String FOOD_INDIAN = "POI_FOOD_INDIAN";
    public static final String FOOD_ITALIAN = "POI_FOOD_ITALIAN";
    public static final String FOOD_JAPANESE = "POI_FOOD_JAPANESE";
    public static final String FOOD_MEXICAN = "POI_FOOD_MEXICAN";
    public static final String FOOD_THAI = "POI_FOOD_THAI";
    public static final String FOOD_PUB = "POI_FOOD_PUB";
    public static final String FOOD_TAPAS = "POI_FOOD_TAPAS";
    public static final String FOOD_OTHER = "POI_FOOD_OTHER";
    public static final String FOOD_ALL = "POI_FOOD_ALL";
    public static final String TAXI = "POI_TAXIS";
    public static final String RECREATIONAL_PARKS = "POI_RECREATIONALPARK";
    public static final String HOTEL = "POI_HOTELS";
    public static final String CINEMA = "POI_CINEMA";
    public static final String THEATRE = "POI_THEATRE";
    public static final String CONCERT = "POI_CONCERT";
    public static final String MUSEUM = "POI_MUSEUM";
    public static final String ARTS = "POI_ARTS";
    public static final String HISTORICAL_BUILDING = "POI_HISTORICALBUILDING";
    public static final String BANKS = "POI_BANKS";
    public static final String GOVERNMENT_OFFICE = "POI_GOVERNMENTOFFICE";
    public static final String SHOP = "POI_SHOPS";
    public static final String SOCIAL = "POI_SOCIAL";
    public static final String SPORTS_CENTER = "POI_SPORTCENTRE";
    public static final String WORSHIP = "POI_WORSHIP";
    public static final String RAILWAY_STATION = "POI_RAILWAY";
    public static final String BUS = "POI_BUS";
    public static final String UNDERGROUND = "POI_UNDERGROUND";
    public static final String FERRY = "POI_FERRY";
    public static final String AIRPORT = "POI_AIRPORT";
    public static final String POSTOFFICE = "POI_POSTOFFICE";
    public static final String MEDICAL_SURGERY = "POI_MEDICAL_SURGERY";
    public static final String HOSPITAL = "POI_HOSPITAL";
    public static final String DENTIST = "POI_DENTIST";
    public static final String MEDICAL_OTHER = "POI_MEDICAL_OTHER";
    public static final String STADIUM = "POI_STADIUM";
    public static final String SCHOOL = "POI_SCHOOL";
    private String pointOfInterestId;
    private String text;
    private String title;
    private String type;
    private int radius;
    private String operation;
    private boolean houseNumberRequired;
    private String favouriteId;
    private String mapIcon;
    private String detailsIcon;
    private String listIcon;
    /**
     * averageEta and etaSeconds are independent fields, and nothing here keeps them consistent.
     */
    private int averageEta;
    private String actionType;
    private int index;
    private String annotationViewBackground;
    private int etaSeconds;

    public PointOfInterest() {
    }

    /**
     * Only the listed Address properties are copied. Every point-of-interest field keeps its Java
     * default (null, 0 or false).
     */
    public PointOfInterest(Address addr) {
        setAddressId(addr.getAddressId());
        setAddressText(addr.getAddressText());
        setFullStreetName(addr.getFullStreetName());
        setHouseNumberOrBusinessName(addr.getHouseNumberOrBusinessName());
        setLatitude(addr.getLatitude());
        setLongitude(addr.getLongitude());
        setStreetName(addr.getStreetName());
        setStreetText(addr.getStreetText());
        setValidAddress(addr.isValidAddress());
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getAnnotationViewBackground() {
        return annotationViewBackground;
    }

    public void setAnnotationViewBackground(String annotationViewBackground) {
        this.annotationViewBackground = annotationViewBackground;
    }

    public int getAverageEta() {
        return averageEta;
    }

    public void setAverageEta(int averageEta) {
        this.averageEta = averageEta;
    }

    public String getDetailsIcon() {
        return detailsIcon;
    }

    public void setDetailsIcon(String detailsIcon) {
        this.detailsIcon = detailsIcon;
    }

    /**
     * detailsIcon must be non-null. ".png" is removed, spaces become underscores and the text is
     * lowercased, so "Coffee Shop.png" becomes "coffee_shop". Locale.UK keeps the lowercasing the
     * same whatever the device locale.
     */
    public int getDetailsIconResource() {
        String imageResourceName = detailsIcon.replace(".png", "").replace(' ', '_').toLowerCase(Locale.UK);
        return ModelLibrary.getResourceByName("drawable", imageResourceName);
    }

    public int getEtaSeconds() {
        return etaSeconds;
    }

    public void setEtaSeconds(int etaSeconds) {
        this.etaSeconds = etaSeconds;
    }

    public String getFavouriteId() {
        return favouriteId;
    }

    public void setFavouriteId(String favouriteId) {
        this.favouriteId = favouriteId;
    }

    public boolean isHouseNumberRequired() {
        return houseNumberRequired;
    }

    public void setHouseNumberRequired(boolean houseNumberRequired) {
        this.houseNumberRequired = houseNumberRequired;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getListIcon() {
        return listIcon;
    }

    public void setListIcon(String listIcon) {
        this.listIcon = listIcon;
    }

    /**
     * This uses the same name conversion as getDetailsIconResource, applied to listIcon, which
     * must be non-null.
     */
    public int getListIconResource() {
        String imageResourceName = listIcon.replace(".png", "").replace(' ', '_').toLowerCase(Locale.UK);
        return ModelLibrary.getResourceByName("drawable", imageResourceName);
    }

    public String getMapIcon() {
        return mapIcon;
    }

    /**
     * The name is built from detailsIcon, not from the mapIcon field, with a "pin_" prefix, so
     * "Coffee Shop.png" becomes "pin_coffee_shop".
     */
    public int getMapIconResource() {
        String imageResourceName = "pin_" + detailsIcon.replace(".png", "").replace(' ', '_').toLowerCase(Locale.UK);
        return ModelLibrary.getResourceByName("drawable", imageResourceName);
    }

    public void setMapIcon(String mapIcon) {
        this.mapIcon = mapIcon;
    }

    public String getPointOfInterestId() {
        return pointOfInterestId;
    }

    public void setPointOfInterestId(String pointOfInterestId) {
        this.pointOfInterestId = pointOfInterestId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    /**
     * Passing this means parseFromOldAddress never returns null here. Its setCountry call may also
     * change the shared last-known country that other addresses use for layout.
     */
    public SpannableString getUIDisplay() {

        NewFormatAddress addr = NewFormatAddress.parseFromOldAddress(this);
        return addr.getTwoLinesWithBold();

    }
}
