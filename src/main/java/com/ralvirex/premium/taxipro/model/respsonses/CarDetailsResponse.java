/*
 * Reads a CarDetails reply's Content record into one CarDetails, decoding the image while it
 * parses, and hands the record out through getCarDetails.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import android.graphics.BitmapFactory;
import android.util.Base64;

import com.ralvirex.premium.taxipro.model.entities.CarDetails;
import com.ralvirex.premium.taxipro.model.entities.JSON;

/**
 * The car sent to a booking, as a one-record Content array. The image comes as base64 PNG.
 */
public class CarDetailsResponse extends BaseListResponse<CarDetails> {

	@Override
	protected CarDetails getNewItem() {
		return new CarDetails();
	}

	@Override
	public void parse(JSON.JSONParseEvent jsonParseEvent) {
		String name = jsonParseEvent.getName();
		String val = jsonParseEvent.getValue();

		if ("Content".equals(jsonParseEvent.getArrayName())) {
			// Unmatched keys are skipped. EtaSeconds must be integer text, and the coordinates and
			// Distance decimal text, or parsing throws NumberFormatException.
			if (name.equals("VehicleMake"))
				current.setVehicleMake(val);
			else if (name.equals("VehicleModel"))
				current.setVehicleModel(val);
			else if (name.equals("VehicleRegistrationNumber"))
				current.setVehicleRegistrationNumber(val);
			else if (name.equals("DriverTelephoneNumber"))
				current.setDriverTelephoneNumber(val);
			else if (name.equals("LocationLatitude"))
				current.setLocationLatitude(Double.parseDouble(val));
			else if (name.equals("LocationLongitude"))
				current.setLocationLongitude(Double.parseDouble(val));
			else if (name.equals("EtaSeconds"))
				current.setEtaSeconds(Integer.parseInt(val));
			else if (name.equals("Distance"))
				current.setDistance(Double.parseDouble(val));
			else if (name.equals("Image")) {
				// Base64.decode throws IllegalArgumentException on malformed text. If the bytes
				// are not a readable image, BitmapFactory.decodeByteArray returns null and
				// setImage receives null.
				byte[] png = Base64.decode(val, Base64.DEFAULT);
				current.setImage(BitmapFactory.decodeByteArray(png, 0, png.length));
			}
		}
	}

	/**
	 * Null when the reply holds no car.
	 */
	public CarDetails getCarDetails() {
		// getFirst also returns null when the list was never created.
		return getFirst();
	}
}
