/*
 * Keeps the booking, route and car in fields and draws each one through its own show method.
 * onCreateView calls all three, and every setter stores its value and then redraws only its own
 * part. Each show method returns early while rootView is null, so a setter may run before the view
 * exists. In that case the value is drawn later by onCreateView.
 */
package com.ralvirex.premium.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvirex.premium.R;
import com.ralvirex.premium.taxipro.model.Extensions;
import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.entities.BookingRoute;
import com.ralvirex.premium.taxipro.model.entities.CarDetails;

import java.util.Locale;

/**
 * The details tab of a viewed or tracked booking: the booking itself, its route and the car.
 * The host sets a new route or car on the shown fragment, so each setter refreshes the view once
 * it exists. A null route or car hides its line.
 */
public class BookingDetailFragment extends Fragment {

    /**
     * Null until onCreateView runs, and all drawing waits on it.
     */
    private View rootView;
    private BookingDescription booking;
    private BookingRoute route;
    private CarDetails car;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_booking_detail, null);

        showBooking();
        showRoute();
        showCar();

        return rootView;
    }

    public void setBooking(BookingDescription booking) {

        this.booking = booking;
        showBooking();
    }

    public void setRoute(BookingRoute route) {

        this.route = route;
        showRoute();
    }

    public void setCar(CarDetails car) {

        this.car = car;
        showCar();
    }

    private void showBooking() {

        // A null booking leaves the booking line as laid out, whereas a null route or car hides
        // its line. The date and time use the device's medium date format and time format.
        if (rootView == null || booking == null)
            return;

        ((TextView) rootView.findViewById(R.id.lblBooking)).setText(String.format(
                getString(R.string.booking_detail_view),
                DateFormat.getMediumDateFormat(getActivity()).format(booking.getPickupTime().getTime()),
                DateFormat.getTimeFormat(getActivity()).format(booking.getPickupTime().getTime()),
                booking.getJobNumber(), booking.getStatusLabel()));
    }

    private void showRoute() {

        if (rootView == null)
            return;

        // For example, a distance of 12500 becomes 12.5 before Extensions.toDistance formats it.
        TextView lblRoute = (TextView) rootView.findViewById(R.id.lblRoute);

        // Visibility is set in both directions, so a route later set to null hides a line that was
        // shown before.
        lblRoute.setVisibility(route == null ? View.GONE : View.VISIBLE);
        // The route distance is in metres.
        if (route != null)
            lblRoute.setText(String.format(Locale.UK, "%s (%s)", route.getDurationText(),
                    Extensions.toDistance(route.getDistance() / 1000.0f)));
    }

    private void showCar() {

        if (rootView == null)
            return;

        TextView lblCar = (TextView) rootView.findViewById(R.id.lblCar);

        // Set in both directions, as for the route.
        lblCar.setVisibility(car == null ? View.GONE : View.VISIBLE);
        // Make and model go on the first line and the registration on the second.
        if (car != null)
            lblCar.setText(String.format("%s %s\n%s", car.getVehicleMake(),
                    car.getVehicleModel(), car.getVehicleRegistrationNumber()));
    }
}
