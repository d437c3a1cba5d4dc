/*
 * Builds the SearchBestOffer request body from one Booking. addToJSON appends the pickup, time,
 * vehicle, payment and note fields, then either full dropoff fields or empty placeholders, then an
 * optional account id. The reply is parsed by a new SearchBestOfferResponse.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.entities.Booking;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.SearchBestOfferResponse;

import java.util.Calendar;

public class SearchBestOfferRequest extends BaseRequest {

	/**
	 * Must be set before serialisation, because addToJSON reads it and its pickup, vehicle and
	 * payment without null checks.
	 */
	private Booking booking;

	@Override
	protected void addToJSON(StringBuilder builder) {
		
		// A pickup time earlier than now is moved forward to the current time. This changes the
		// Booking object itself, not only the JSON sent, so the caller sees the new time
		// afterwards.
		if (booking.getTimeStamp().before(Calendar.getInstance())){
			booking.setTimeStamp(Calendar.getInstance());
		}
	
		// Every field is written with a leading comma, so the builder must already end with a JSON
		// member when this method is called.
		builder.append(",");
		builder.append(getJSONString("numberOfPax", booking.getPassengers()));
		builder.append(",");
		builder.append(getJSONString("pickUpAddress",booking.getPickup().getAddressText()));
		builder.append(",");
		builder.append(getJSONString("pickUpLatitude",booking.getPickup().getLatitude()));
		builder.append(",");
		builder.append(getJSONString("pickUpLongitude",booking.getPickup().getLongitude()));
		builder.append(",");
		builder.append(getJSONString("pickUpDate",booking.getTimeStamp()));
		
		builder.append(",");
		builder.append(getJSONString("wheelChair", booking.hasWheelchairAccess() ? "YES" : "NO"));
		builder.append(",");
		builder.append(getJSONString("vehicleType", booking.getVehicle().toString()));
		builder.append(",");
		builder.append(getJSONString("paymentType",booking.getPayment().toString()));
		builder.append(",");		
		builder.append(getJSONString("driverNote", booking.getNote()));
		builder.append(",");
		builder.append(getJSONString("pickUpAddressId", booking.getPickup().getAddressId()));
		builder.append(",");
		builder.append(getJSONString("pickUpHouseOrBusiness", booking.getPickup().getHouseNumberOrBusinessName()));
		builder.append(",");
		builder.append(getJSONString("pickUpAddressText", booking.getPickup().getAddressText()));
		builder.append(",");
		builder.append(getJSONString("pickUpStreetText", booking.getPickup().getStreetText()));
		builder.append(",");
		builder.append(getJSONString("pickUpStreetName", booking.getPickup().getStreetName()));
				
		// With a dropoff, seven destination keys are sent, including its id, house or business and
		// street name.
		if (booking.getDropoff()!=null){
			builder.append(",");
			builder.append(getJSONString("destinationAddressId", booking.getDropoff().getAddressId()));
			builder.append(",");
			builder.append(getJSONString("destinationHouseOrBusiness", booking.getDropoff().getHouseNumberOrBusinessName()));
			builder.append(",");
			builder.append(getJSONString("destinationAddressText", booking.getDropoff().getAddressText()));
			builder.append(",");
			builder.append(getJSONString("destinationStreetName", booking.getDropoff().getStreetName()));
			builder.append(",");
			builder.append(getJSONString("destinationAddress",booking.getDropoff().getAddressText()));
			builder.append(",");
			builder.append(getJSONString("destinationLatitude",booking.getDropoff().getLatitude()));
			builder.append(",");								
			builder.append(getJSONString("destinationLongitude",booking.getDropoff().getLongitude()));
		}else {
			builder.append(",");			
			builder.append(getJSONString("destinationAddress", ""));
			builder.append(",");			
			builder.append(getJSONString("destinationLatitude", 0));
			builder.append(",");			
			builder.append(getJSONString("destinationLongitude", 0));
		}
		
		// accountId is omitted entirely when it is null or the empty string, rather than sent
		// blank.
		if(booking.getAccountId() != null && !booking.getAccountId().equals("")) {
			builder.append(",");
			builder.append(getJSONString("accountId", booking.getAccountId()));
		}
	}

	@Override
	public BaseResponse createResponse() {
		return new SearchBestOfferResponse();
	}
		
	@Override
	public String getRequestMethod() {
		return "SearchBestOffer";
	}

	public Booking getBooking() {
		return booking;
	}

	public void setBooking(Booking value) {
		this.booking = value;
	}
}
