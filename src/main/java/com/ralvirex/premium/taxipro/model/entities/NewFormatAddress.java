/*
 * Holds an address split into business name, house number, street and town, with coordinates, and
 * renders it as two display lines whose layout depends on a country code. A static last-known
 * country is updated whenever setCountry gets a non-empty value. It is the fallback when an
 * instance has no country, and it alone decides how setStreetAndHouseNumber splits its input, so a
 * country should be recorded before splitting. parseFromOldAddress builds instances from Address
 * objects, and getTwoLinesWithBold joins getFirstLine and getSecondLine into a spannable with the
 * first line in bold. A separate static locale is tracked by requiresNewLocaleSearch.
 */
package com.ralvirex.premium.taxipro.model.entities;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class NewFormatAddress {
    /**
     * Whole-string match of digits followed by optional letters: "12" and "12b" match, while "B12"
     * and "12-b" do not.
     */
    public static final String HOUSE_NUMBER_REGEX = "^[0-9]+[a-zA-Z]*$";
    /**
     * Shared by every instance for the whole process; while it is empty, requiresHouseAfterStreet
     * returns false, so the default number-first layout applies.
     */
    private static String lastKnownCountry = "";
    private static Locale lastCountryLocale = Locale.ENGLISH;
    /**
     * Two-letter country codes, compared case-insensitively by requiresEditStreetName.
     */
    private static final String[] editStreetCountries = {"BR", "AR", "UY", "EC", "PE", "RU", "BG", "ME", "CO"};
    /**
     * "CO" is in this list, but getFirstLine and getSecondLine test for "CO" before consulting it,
     * so Colombia gets its own layout.
     */
    private static final String[] houseAfterStreetCountries = {"ES", "BR", "PT", "RU", "SR", "CO", "PE", "EC", "ME", "UY"};

    private String businessName;
    private String houseNumber;
    private String street;
    private String town;
    private String addressId;
    private double longitude;
    private double latitude;
    /**
     * parseFromOldAddress sets this to true only when the source has non-empty
     * house-number-or-business text.
     */
    private boolean validAddress;
    private String country;

    public NewFormatAddress() {

    }

    /**
     * Copies every field of addr, so the new instance renders the same lines as the source.
     */
    public NewFormatAddress(NewFormatAddress addr) {
        businessName = addr.businessName;
        houseNumber = addr.houseNumber;
        street = addr.street;
        town = addr.town;
        addressId = addr.addressId;
        longitude = addr.longitude;
        latitude = addr.latitude;
        validAddress = addr.validAddress;
        country = addr.country;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public boolean isValidAddress() {
        return validAddress;
    }

    public void setValidAddress(boolean validAddress) {
        this.validAddress = validAddress;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
        // A non-empty country also becomes the shared last-known country, which later instances
        // without a country fall back to.
        if (country != null && !country.equals("")) {
            setLastKnownCountry(country);
        }
    }

    public static String getLastKnownCountry() {
        return lastKnownCountry;
    }

    public static void setLastKnownCountry(String lastKnownCountry) {
        NewFormatAddress.lastKnownCountry = lastKnownCountry;
    }

    /**
     * Linear case-insensitive scan; a null argument gives false because equalsIgnoreCase(null) is
     * false.
     */
    public static boolean requiresEditStreetName(String check_country) {
        boolean ret = false;
        for (String code : editStreetCountries) {
            if (code.equalsIgnoreCase(check_country)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public static boolean requiresHouseAfterStreet(String check_country) {
        boolean ret = false;
        for (String code : houseAfterStreetCountries) {
            if (code.equalsIgnoreCase(check_country)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public void setStreetAndHouseNumber(String value) {
        {
            // The layout comes from the shared last-known country, not from this instance's
            // country field.
            boolean houseNumberAtEnd = requiresHouseAfterStreet(lastKnownCountry);
            String houseNoRegEx;

            // The number-last pattern accepts "Rua Augusta 150" or "Rua Augusta-150". The
            // number-first pattern needs digits, an optional letter and whitespace at the start,
            // as in "12b High St".
            if (houseNumberAtEnd)
                houseNoRegEx = "^(.+)[- ](\\d+[a-zA-Z]?)$";
            else
                houseNoRegEx = "^(\\d+[a-zA-Z]?)\\s(.+)$";

            // value must be non-null. When it does not match, the whole value becomes the street
            // and houseNumber keeps its previous value.
            if (value.matches(houseNoRegEx)) {
                // House-after-street splits only at the separator before the number, so "Calle
                // Mayor-12" and "Calle Mayor 12" give house "12" and street "Calle Mayor". Otherwise
                // it splits on single whitespace: "12b High St" gives house "12b", street "High St".
                String[] parts = value.split(houseNumberAtEnd ? "[- ](?=\\d+[a-zA-Z]?$)" : "\\s");
                if (parts.length > 1) {
                    houseNumber = parts[houseNumberAtEnd ? parts.length - 1 : 0];
                    String sep = "";
                    street = "";
                    for (int i = (houseNumberAtEnd ? 0 : 1); i < (houseNumberAtEnd ? parts.length - 1 : parts.length); i++) {
                        street += sep + parts[i];
                        sep = " ";
                    }
                    // Strips separators left at the end of the street. For example, "Av. Brasil -
                    // 500" splits at the space before 500 into "Av. Brasil -" and "500", and this
                    // step turns the street into "Av. Brasil".
                    street = street.replaceAll("[- ]+$", "");
                }
            } else {
                street = value;
            }
        }
    }

    /**
     * The result is true only when both coordinates are non-zero and street plus town is
     * non-empty, so a coordinate of exactly 0.0 counts as no address.
     */
    public boolean hasAddress() {
        String street_town = "";

        if (street != null)
            street_town += street;
        if (town != null)
            street_town += town;

        return (latitude != 0 && longitude != 0 && street_town != null && !street_town.equals(""));
    }

    public static Locale getLastCountryLocale() {
        return lastCountryLocale;
    }

    public static void setLastCountryLocale(Locale locale) {
        lastCountryLocale = locale;
    }

    /**
     * new_country_code must be non-null, and the method returns false when it equals the
     * last-known country. Otherwise it stores the first available locale whose country matches and
     * returns true. It does not update the last-known country itself.
     */
    public static boolean requiresNewLocaleSearch(String new_country_code) {
        boolean ret = false;
        if (!new_country_code.equalsIgnoreCase(lastKnownCountry)) {
            Locale[] locales = Locale.getAvailableLocales();
            for (Locale locale : locales) {
                if (locale.getCountry().equalsIgnoreCase(new_country_code)) {
                    setLastCountryLocale(locale);
                    return true;
                }
            }

            // No locale for the country: fall back to English
            if (getLastCountryLocale() != Locale.ENGLISH) {
                ret = true;
                setLastCountryLocale(Locale.ENGLISH);
            }
        }
        return ret;
    }

    private static boolean isValidString(String s) {
        return (s != null && !s.equals(""));
    }

    /**
     * For example, business "Hilton" with house "12" gives "Hilton, 12". With no business name the
     * result is just the house number, and "" when both are missing.
     */
    public String getBusinessNameAndHouseNumber() {

        String ret;

        ret = businessName;

        if (!isValidString(ret)) {

            ret = houseNumber;

        } else {
            if (isValidString(houseNumber)) {
                ret += ", ";
                ret += houseNumber;
            }
        }

        if (ret == null) {
            ret = "";
        }

        return ret;
    }

    /**
     * input must be non-null. "12b" fills the house number and clears the business name. "Hilton"
     * fills the business name and clears the house number to "".
     */
    public void setBusinessNameAndHouseNumber(String input) {
        if (input.matches(HOUSE_NUMBER_REGEX)) {
            setHouseNumber(input);
            setBusinessName("");
        } else {
            setHouseNumber("");
            setBusinessName(input);
        }
    }

    /**
     * A business name, when present, is the whole line. Otherwise the street comes first, as in
     * "Rua Augusta 150".
     */
    private String getHouseAfterStreetFirstLine() {
        String ret;

        if (isValidString(businessName)) {
            ret = getBusinessName();
        } else {

            ret = "";

            if (isValidString(street)) {
                ret += street;
                if (isValidString(houseNumber)) {
                    ret += " ";
                }
            }

            if (isValidString(houseNumber)) {
                ret += houseNumber;
            }
        }
        return ret;
    }

    /**
     * The result is "" whenever the street is empty, even if a business or number exists. When
     * incomplete, " - " is always appended, so "Calle 10" gives "Calle 10 - ". When complete, it
     * is appended only if business or number text follows. For example, business "Hotel" with
     * house "45" gives "Calle 10 - Hotel 45".
     */
    private String getColombianFirstLine(boolean is_address_complete) {
        String ret = "";

        if (isValidString(street)) {
            ret += street;
            if ((is_address_complete && isValidString(getBusinessNameAndHouseNumber())) || !is_address_complete) {
                ret += " - ";
            }
            if (isValidString(businessName)) {
                ret += businessName;
                if (isValidString(houseNumber)) {
                    ret += " ";
                }
            }

            if (isValidString(houseNumber)) {
                ret += houseNumber;
            }
        }
        return ret;
    }

    /**
     * A business name alone, or number then street, as in "12 High St".
     */
    private String getDefaultFirstLine() {
        String ret;

        if (isValidString(businessName)) {
            ret = getBusinessName();
        } else {
            ret = "";

            if (isValidString(houseNumber)) {
                ret += houseNumber;
                if (isValidString(street)) {
                    ret += " ";
                }
            }

            if (isValidString(street)) {
                ret += street;
            }

        }
        return ret;
    }

    /**
     * The country is resolved the same way as in getSecondLine, so both lines always use one
     * layout. is_address_complete only affects the Colombian format.
     */
    public String getFirstLine(boolean is_address_complete) {
        String ret;
        String current_country = country;

        if (current_country == null || current_country.equals("")) {
            current_country = getLastKnownCountry();
        }

        if (current_country.equalsIgnoreCase("CO")) {
            ret = getColombianFirstLine(is_address_complete);
        } else if (requiresHouseAfterStreet(current_country)) {
            ret = getHouseAfterStreetFirstLine();
        } else {
            ret = getDefaultFirstLine();
        }

        return ret;
    }

    /**
     * When a business name took the first line, the street and number move here before the town,
     * as in "Rua Augusta 150, Lisboa". Otherwise only the town appears, because the first line
     * already holds the street.
     */
    public String getHouseAfterStreetSecondLine() {
        StringBuilder sb = new StringBuilder();

        if (isValidString(businessName)) {
            if (isValidString(street)) {
                sb.append(street);
            }
            if (isValidString(houseNumber)) {
                if (isValidString(street)) {
                    sb.append(" ");
                }
                sb.append(houseNumber);
            }
            if (isValidString(town)) {
                if (isValidString(street) || isValidString(houseNumber)) {
                    sb.append(", ");
                }
                sb.append(town);
            }
        } else {
            if (isValidString(town)) {
                sb.append(town);
            }
        }

        return sb.toString();
    }

    public String getColombianSecondLine() {
        String ret = "";

        if (isValidString(town))
            ret = town;

        return ret;
    }

    /**
     * This mirrors the house-after-street version with the number first. For example, with a
     * business name it gives "12 High St, London", and without one it gives just "London".
     */
    public String getDefaultSecondLine() {
        StringBuilder sb = new StringBuilder();

        if (isValidString(businessName)) {
            if (isValidString(houseNumber)) {
                sb.append(houseNumber);
            }
            if (isValidString(street)) {
                if (isValidString(houseNumber)) {
                    sb.append(" ");
                }
                sb.append(street);
            }
            if (isValidString(town)) {
                if (isValidString(street) || isValidString(houseNumber)) {
                    sb.append(", ");
                }
                sb.append(town);
            }
        } else {
            if (isValidString(town)) {
                sb.append(town);
            }
        }
        return sb.toString();
    }


    public String getSecondLine() {
        String ret;
        String current_country = country;

        if (current_country == null || current_country.equals("")) {
            current_country = getLastKnownCountry();
        }

        if (current_country.equalsIgnoreCase("CO")) {
            ret = getColombianSecondLine();
        } else if (requiresHouseAfterStreet(current_country)) {
            ret = getHouseAfterStreetSecondLine();
        } else {
            ret = getDefaultSecondLine();
        }
        return ret;
    }

    /**
     * For example, title "12 High St" (length 10) and town "London" give "12 High St\nLondon".
     * Bold covers indexes 0–10, the newline sits at index 10, and normal style covers 11–17.
     */
    public SpannableString getTwoLinesWithBold() {
        {
            String title = getFirstLine(true);
            String body = String.format("%s\n%s", title, getSecondLine());
            SpannableString value = new SpannableString(body);
            value.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), 0);
            value.setSpan(new StyleSpan(Typeface.NORMAL), title.length() + 1, body.length(), 0);
            return value;
        }
    }

    /**
     * A null input gives null. The street source is the first non-empty of street text, address
     * text and full street name. Setting the country at the end may also update the shared
     * last-known country.
     */
    public static NewFormatAddress parseFromOldAddress(Address old_address) {
        NewFormatAddress new_address;
        if (old_address == null) {
            new_address = null;
        } else {
            new_address = new NewFormatAddress();

            {
                String house_or_business = "";
                if (isValidString(old_address.getHouseNumberOrBusinessName())) {
                    house_or_business = old_address.getHouseNumberOrBusinessName().trim();
                }

                // A valid address means only that house-or-business text was present, whatever the
                // street holds.
                if (isValidString(house_or_business)) {
                    new_address.setValidAddress(true);
                    new_address.setBusinessNameAndHouseNumber(house_or_business);
                } else {
                    new_address.setValidAddress(false);
                }

                String full_address = old_address.getStreetText();
                if (!isValidString(full_address)) {
                    full_address = old_address.getAddressText();
                    if (!isValidString(full_address)) {

                        full_address = old_address.getFullStreetName();
                    }
                }

                if (isValidString(full_address)) {
                    if (isValidString(house_or_business)) {
                        // Removes the first literal occurrence of the house/business text that
                        // stands as a whole word, so house "2" leaves "London SW1A 2DY" whole.
                        // Pattern.quote keeps characters like "." or "(" from acting as regex.
                        full_address = full_address.replaceFirst("(?<!\\w)" + Pattern.quote(house_or_business) + "(?!\\w)", "").trim();
                    }
                    // The first comma-separated piece is the street, and the rest are rejoined as
                    // the town. For example, "High St, Camden, London" gives street "High St" and
                    // town "Camden, London". With no comma the town is "". When no street text
                    // exists at all, the town stays null.
                    String[] address_lines = full_address.split(",");
                    if (address_lines.length > 0) {
                        new_address.setStreet(address_lines[0].trim());
                    }
                    String town = "";
                    for (int i = 1; i < address_lines.length; i++) {
                        town += address_lines[i].trim();
                        if (i < address_lines.length - 1) {
                            town += ", ";
                        }
                    }
                    new_address.setTown(town);
                }
                // The id, coordinates and country are copied even when no street text was found.
                new_address.setAddressId(old_address.getAddressId());
                new_address.setLongitude(old_address.getLongitude());
                new_address.setLatitude(old_address.getLatitude());
                new_address.setCountry(old_address.getCountry());
            }
        }

        return new_address;
    }

    /**
     * The list must be non-null. A null element becomes a null entry in the same position.
     */
    public static List<NewFormatAddress> parseFromOldAddressList(List<Address> old_addresses) {
        List<NewFormatAddress> ret = new ArrayList<>();
        for (Address old : old_addresses) {
            ret.add(parseFromOldAddress(old));
        }

        return ret;
    }
}
