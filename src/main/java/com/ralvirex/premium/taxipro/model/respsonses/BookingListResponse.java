package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.Booking;
import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.entities.JSON;

import java.util.List;

/**
 * Maps the fields of each element of the Content array onto the current BookingDescription. The
 * base class supplies current and list, and getNewItem gives it an empty description for every new
 * index. Events outside Content are ignored.
 */
public class BookingListResponse extends BaseListResponse<BookingDescription> {

	@Override
	public void parse(JSON.JSONParseEvent jsonParseEvent) {
		
		String name = jsonParseEvent.getName();
		String val = jsonParseEvent.getValue();
		String arrayName = jsonParseEvent.getArrayName();
		
		if(arrayName.equals("Content")){
			
			if (name.equals("utcBookingDate")){
				// The two utc date fields are read through getDateValue rather than the raw
				// string.
				current.setBookingDate(jsonParseEvent.getDateValue());
			}
			else if(name.equals("utcPickUpTime")){
				current.setPickupTime(jsonParseEvent.getDateValue());
			}
			else if(name.equals("BookingId")){
				current.setBookingId(Integer.parseInt(val));
			}
			else if(name.equals("BookingReference")){
				current.setBookingReference(val);
			}
			else if(name.equals("CabExchangeVendorId")){
				current.setCabExchangeVendorId(val);
			}
			else if(name.equals("ConfirmedCurrency")){
				current.setConfirmedCurrency(val);
			}
			else if(name.equals("ConfirmedPrice")){
				// Only a null value becomes a null price. Any other value must parse as a float,
				// or parseFloat throws NumberFormatException.
				current.setConfirmedPrice(val != null ? Float.parseFloat(val) : null);
			}
			else if(name.equals("CreditCardNo")){
				current.setCreditCardNo(val);
			}
			else if(name.equals("EtaSeconds")){
				current.setEtaSeconds(Integer.parseInt(val));
			}
			else if(name.equals("FromAddress")){
				// Pickup and dropoff objects are created on first use, so a booking with no From
				// or To fields keeps neither.
				current.getOrCreatePickup().setAddressText(val);
			}
			else if(name.equals("FromLatitude")){
				current.getOrCreatePickup().setLatitude(Double.parseDouble(val));
			}
			else if(name.equals("FromLongitude")){
				current.getOrCreatePickup().setLongitude(Double.parseDouble(val));
			}
			else if(name.equals("JobNumber")){
				current.setJobNumber(val);
			}
			else if(name.equals("Passengers")){
				// Passengers alone also treats an empty string as absent, mapping it to null
				// instead of failing to parse.
				current.setPassengers(val != null && !val.isEmpty() ? Integer.valueOf(val) : null);
			}
			else if(name.equals("Price")){
				current.setPrice(val != null ? Float.parseFloat(val) : null);			}
			else if(name.equals("PricingMethod")){
				current.setPricingMethod(val);
			}
			else if(name.equals("Status")){
				// Enum valueOf needs the exact constant name; any other text throws
				// IllegalArgumentException. The same holds for VehicleType below.
				current.setStatus(BookingDescription.BookingStatus.valueOf(val));
			}
			else if(name.equals("StatusLabel")){
				current.setStatusLabel(val);
			}
			else if(name.equals("ToAddress")){
				current.getOrCreateDropoff().setAddressText(val);
			}
			else if(name.equals("ToLatitude")){
				current.getOrCreateDropoff().setLatitude(Double.parseDouble(val));
			}
			else if(name.equals("ToLongitude")){
				current.getOrCreateDropoff().setLongitude(Double.parseDouble(val));
			}
			else if(name.equals("VehicleType")){
				current.setVehicle(Booking.VehicleType.valueOf(val));
			}
			else if(name.equals("VendorName")){
				current.setVendorName(val);
			}
			else if(name.equals("VendorPhone")){
				current.setVendorPhone(val);
			}
			else if(name.equals("Currency")){
				current.setCurrency(val);
			}			
		}
	}

	public List<BookingDescription> getBookings() {
		// Returns the base class's list itself, so changes made by the caller affect this
		// response.
		return list;
	}

	public void setBookings(List<BookingDescription> value) {
		list = value;
	}

	@Override
	protected BookingDescription getNewItem() {
		return new BookingDescription();
	}
}
