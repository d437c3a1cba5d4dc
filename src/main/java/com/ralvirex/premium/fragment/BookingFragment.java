/*
 * Shows a booking summary dialog where the user reviews pickup, drop-off and time, chooses how to
 * pay, and then confirms a priced offer. onCreateView loads the accounts and decides which payment
 * controls appear from config and session. Each payment path sets the booking's payment type and
 * hands the booking to the host activity through BookingActionListener.onBookingContinue. A true
 * result switches the view into a waiting state, marked by a visible but disabled Book Now button;
 * setBookingOffer accepts an offer only in that state and then shows its price. The nested pickers
 * and dialogs opened here write straight back into the shared booking object.
 */
package com.ralvirex.premium.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiPro;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.DAL;
import com.ralvirex.premium.taxipro.model.entities.Account;
import com.ralvirex.premium.taxipro.model.entities.Booking;
import com.ralvirex.premium.taxipro.model.entities.BookingOffer;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;
import com.ralvirex.premium.view.AccountAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Implements the click, key and spinner-selection listeners itself, so the single onClick switch
 * and onItemSelected serve every control in the layout.
 */
public class BookingFragment extends DialogFragment
		implements View.OnClickListener, View.OnKeyListener, AdapterView.OnItemSelectedListener 
{
    /**
     * Callbacks the host activity implements; when it does not, getBookingActionListener returns
     * null and the payment handlers dismiss the dialog instead of continuing.
     */
    public interface BookingActionListener
    {
        /**
         * Receives the booking once a payment choice is made; returning true puts the fragment
         * into its progress state to await setBookingOffer, while false leaves the form editable
         * as it was.
         */
        public boolean onBookingContinue(Booking booking, BookingFragment bookingFragment);
        /**
         * Called from Book Now with the stored offer; this fragment always passes false and an
         * empty string for the last two arguments.
         */
        public void onBookNow(BookingOffer bookingOffer, BookingFragment bookingFragment, boolean authorised, String cv2);
        /**
         * Both location callbacks are followed by dismiss(), whether or not a listener exists, so
         * the host takes over choosing the address.
         */
        public void onBookingPickup(Booking booking);
        public void onBookingDropoff(Booking booking);
    }

    /**
     * Set through setBooking before the view is created; onCreateView tolerates null, but every
     * click handler and picker callback reads and mutates it directly.
     */
    private Booking booking;
    /**
     * Null until onCreateView, and setBookingOffer and the view-state methods look up views
     * through it, so they may only run after the view exists.
     */
    private View rootView = null;
    /**
     * Stays null until an offer arrives while Book Now is visible; Book Now then passes whatever
     * is stored here.
     */
    private BookingOffer bookingOffer = null;
    
    /**
     * Loaded in setupAccounts; with more than one account a placeholder is appended last, so index
     * size()-1 means the placeholder in every other method.
     */
    private List<Account> accounts = null;
    
    public View onCreateView(LayoutInflater inflater,
		ViewGroup container, Bundle savedInstanceState) {
    	
	    	rootView = inflater.inflate(R.layout.fragment_booking, null);
	    	// setupAccounts must run before showPaymentOptions, because the latter counts the
	    	// loaded accounts to choose between the single Confirm button and the row of payment
	    	// buttons.
	    	setupAccounts();
	    	showPaymentOptions();
	    	
	    	// Addresses and time are filled only when a booking was set; the drop-off is optional
	    	// and its label keeps the layout text when absent.
	    	if (booking != null)
    		{
    			final NewFormatAddress newPickup =
						NewFormatAddress.parseFromOldAddress(booking.getPickup());
    			((TextView) rootView.findViewById(R.id.txtPickupAddress)).setText(
    					newPickup.getTwoLinesWithBold());
    			if (booking.getDropoff() != null) {
    				final NewFormatAddress newDropoff =
							NewFormatAddress.parseFromOldAddress(booking.getDropoff());
	                ((TextView) rootView.findViewById(R.id.txtDropOffAddress)).setText(
	                        newDropoff.getTwoLinesWithBold());
    			}
    			
    			setDateView(booking.getTimeStamp());
    		}
	    	
	        // Cash and Confirm are both routed to btnConfirm_Click in onClick; the account button
	        // gets its listener only when accounts are usable.
	        rootView.findViewById(R.id.btnConfirm).setOnClickListener(this);
	        rootView.findViewById(R.id.btnPayCash).setOnClickListener(this);
	        rootView.findViewById(R.id.btnPayCredit).setOnClickListener(this);
	        rootView.findViewById(R.id.llPickupAddress).setOnClickListener(this);
	        rootView.findViewById(R.id.llDropoffAddress).setOnClickListener(this);
	        rootView.findViewById(R.id.llPickupTime).setOnClickListener(this);
	        rootView.findViewById(R.id.lblDriverNote).setOnClickListener(this);
	        rootView.findViewById(R.id.lblPassengerOptions).setOnClickListener(this);
	        rootView.findViewById(R.id.btnBookNow).setOnClickListener(this);
	        
	        // The root view must be focusable and hold focus to receive the Back key through
	        // onKey.
	        rootView.setFocusableInTouchMode(true);
	        rootView.requestFocus();
	        rootView.setOnKeyListener(this);
	        
	        rootView.findViewById(R.id.lblPreAuthPrice).setOnClickListener(this);
	        rootView.findViewById(R.id.btnDismiss).setOnClickListener(this);
	        
	        // The passenger options entry is hidden only when all three requirement settings are
	        // empty; the blocks below hide each setting's own label pair separately.
	        if (TaxiProApp.getConfig().NUMBER_OF_PASSENGERS.size() <= 0 
	        		&& TaxiProApp.getConfig().VEHICLE_TYPES.size() <= 0
	        		&& TaxiProApp.getConfig().WHEELCHAIR_FACILITY.equals(""))
			{
				rootView.findViewById(R.id.lblPassengerOptions).setVisibility(View.GONE);
				rootView.findViewById(R.id.passenger_divider).setVisibility(View.GONE);
			}
	        
	        if (TaxiProApp.getConfig().NUMBER_OF_PASSENGERS.size() == 0)
	        {
	        	rootView.findViewById(R.id.lblNoPaxLabel).setVisibility(View.GONE);
	        	rootView.findViewById(R.id.lblNoPaxValue).setVisibility(View.GONE);
	        }
	        
	        if (TaxiProApp.getConfig().VEHICLE_TYPES.size() == 0)
	        {
	        	rootView.findViewById(R.id.lblVehicleTypeLabel).setVisibility(
						View.GONE);
				rootView.findViewById(R.id.lblVehicleType).setVisibility(View.GONE);
	        }

	        // The wheelchair pair is hidden for both a null and an empty facility text.
	        if (TaxiProApp.getConfig().WHEELCHAIR_FACILITY == null 
	        		|| TaxiProApp.getConfig().WHEELCHAIR_FACILITY.equals(""))
			{
				rootView.findViewById(R.id.lblWheelchairLabel).setVisibility(
						View.GONE);
				rootView.findViewById(R.id.lblWheelchair).setVisibility(View.GONE);
			}

	        return rootView; 
	}
    
    
    /**
     * Cancelling the dialog tells the host to clear its booking; the cast requires the host
     * activity to be a TaxiPro.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        ((TaxiPro)getActivity()).clearBooking();
    }

    /**
     * Resolves the listener from the current activity on each call rather than caching it.
     */
    private BookingActionListener getBookingActionListener() {
        if (getActivity() instanceof BookingActionListener) {
            return (BookingActionListener)getActivity();
        } else {
            return null;
        }
    }

    public Booking getBooking() {
        return booking;
    }

    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    public BookingOffer getBookingOffer() {
        return bookingOffer;
    }

    /**
     * An offer is stored and shown only while Book Now is visible, which is from showProgress
     * until showCreateBooking; an offer arriving after the user went back to the form is dropped.
     */
    public void setBookingOffer(BookingOffer bookingOffer) {
        if (this.rootView.findViewById(R.id.btnBookNow).getVisibility() == View.VISIBLE) {
            this.bookingOffer = bookingOffer;
            showBookingOffer();
        }
    }
	
    /**
     * Ids without a case are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPayCash:
            case R.id.btnConfirm:
                btnConfirm_Click();
                break;
            case R.id.btnPayCredit:
                btnPayCredit_Click();
                break;
            case R.id.btnPayAccount:
                btnPayAccount_Click();
                break;
            case R.id.btnBookNow:
                btnBookNow_Click();
                break;
            case R.id.btnDismiss:
                btnDismissClick();
                break;
            case R.id.llPickupAddress:
                llPickup_Click();
                break;
            case R.id.llDropoffAddress:
                llDropoff_Click();
                break;
            case R.id.llPickupTime:
                llPickupDate_Click();
                break;
            case R.id.lblPassengerOptions:
                lblPassengerOptions_Click();
                break;
            case R.id.lblDriverNote:
                llDriverNote_Click();
                break;
            case R.id.lblPreAuthPrice:
            	preAuthPriceClick();
            	break;
        }
    }

    /**
     * Opens the requirements dialog pre-filled with the booking's current passengers, vehicle type
     * and wheelchair flag under the keys it reads.
     */
    private void lblPassengerOptions_Click() {
        BookingRequirementsFragment requirements = new BookingRequirementsFragment();
        Bundle args = new Bundle();
        args.putInt("PASSENGERS", booking.getPassengers());
        args.putString("VEHICLE", booking.getVehicleType());
        args.putBoolean("WHEELCHAIR", booking.hasWheelchairAccess());
        requirements.setArguments(args);
        // The done callback writes all three values into the booking first, then refreshes only
        // the labels whose settings are configured.
        requirements.show(getFragmentManager(), "requirements", new BookingRequirementsFragment.DoneButtonClickListener(){
            public void onDoneButtonClick(BookingRequirementsFragment view, int numPassengers, String vehicleType, boolean wheelchairAccess) {
                booking.setPassengers(numPassengers);
                booking.setVehicleType(vehicleType);
                booking.setWheelchairAccess(wheelchairAccess);

                // A passenger count of 0 or an empty vehicle type leaves the previous label text
                // unchanged, though the booking still stores the new value.
                if (TaxiProApp.getConfig().NUMBER_OF_PASSENGERS.size() > 0 
                		&& numPassengers > 0) {
                    ((TextView) rootView.findViewById(R.id.lblNoPaxValue))
					.setText(
                           TaxiProApp.getConfig().getPassengerNumberDescription(numPassengers)
                    );
                }

                if (TaxiProApp.getConfig().VEHICLE_TYPES.size() > 0 && !vehicleType.equals("")) {
                    ((TextView) rootView.findViewById(R.id.lblVehicleType))
					.setText(
                            TaxiProApp.getConfig().getVehicleTypeDescription(vehicleType));
                }

                // The wheelchair label takes its caption from the configured facility text and its
                // value from yes or no.
                if (!TaxiProApp.getConfig().WHEELCHAIR_FACILITY.equals("")) {
                    ((TextView) rootView.findViewById(R.id.lblWheelchairLabel))
					.setText(
                            TaxiProApp.getConfig().WHEELCHAIR_FACILITY);
                    if (wheelchairAccess) {
                        ((TextView) rootView.findViewById(R.id.lblWheelchair))
                                .setText(R.string.yes);
                    } else {
                        ((TextView) rootView.findViewById(R.id.lblWheelchair))
                                .setText(R.string.no);
                    }
                }
            }
        });
    }

    /**
     * Collapses the pre-auth description over 500 ms while fading it out; the view stays VISIBLE,
     * ending at height 0 and held there by fill-after.
     */
    private void btnDismissClick() {

    	final View preAuthDescription = rootView.findViewById(R.id.llPreAuthDescription);
    	preAuthDescription.setVisibility(View.VISIBLE);
    	
    	preAuthDescription.measure(ViewGroup.LayoutParams.MATCH_PARENT, 0);
    	// Half the dialog's current height is the full size, e.g. a root 1200 px tall gives 600
    	// px.
    	final int targetHeight = rootView.getHeight()/2;

    	// A view holds one current animation, so the set started at the end replaces this loaded
    	// one at once.
    	preAuthDescription.startAnimation(AnimationUtils.loadAnimation(
    			getActivity(), R.anim.fade_up_50_percent));
    	
    	AnimationSet fadeUp = new AnimationSet(true);
    	// Fill-after keeps the final alpha instead of snapping back when the animation ends.
    	fadeUp.setFillAfter(true);
    	fadeUp.setFillEnabled(true);
    	fadeUp.setDuration(500);
    	
    	AlphaAnimation fade = new AlphaAnimation(1.0f, 0f);
    	fade.setDuration(500);
    	
    	Animation expand = new Animation() {
    	    @Override
    	    public boolean willChangeBounds() {
    	        return true;
    	    }

    	    @Override
    	    protected void applyTransformation(float interpolatedTime, Transformation t) {
		    	// Height shrinks linearly with time: with a 600 px target it is 300 px at the
		    	// halfway point and 0 at the end.
		    	preAuthDescription.getLayoutParams().height = Math.round((1-interpolatedTime)*targetHeight);
		        preAuthDescription.requestLayout();
    	    }
    	};
    	expand.setDuration(500);
    	
    	fadeUp.addAnimation(fade);
    	fadeUp.addAnimation(expand);
    	
    	preAuthDescription.startAnimation(fadeUp);
    }
    
    /**
     * Expands and fades in the pre-auth description, the reverse of btnDismissClick, growing it
     * from almost nothing to half the dialog height.
     */
    private void preAuthPriceClick() {
    	final View preAuthDescription = rootView.findViewById(R.id.llPreAuthDescription);
    	preAuthDescription.setVisibility(View.VISIBLE);
    	
    	// Starting at 1 px makes the panel grow from almost nothing instead of flashing at its
    	// full layout height first.
    	preAuthDescription.getLayoutParams().height = 1;
    	preAuthDescription.requestLayout();
    	
    	preAuthDescription.measure(ViewGroup.LayoutParams.MATCH_PARENT, 0);
    	final int targetHeight = rootView.getHeight()/2;

    	preAuthDescription.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_up_50_percent));
    	
    	AnimationSet fadeUp = new AnimationSet(true);
    	fadeUp.setFillAfter(true);
    	fadeUp.setFillEnabled(true);
    	fadeUp.setDuration(500);
    	
    	AlphaAnimation fade = new AlphaAnimation(0f, 1.0f); 
    	fade.setDuration(500);
    	
    	Animation expand = new Animation() {
    	    @Override
    	    public boolean willChangeBounds() {
    	        return true;
    	    }

    	    @Override
    	    protected void applyTransformation(float interpolatedTime, Transformation t) {
		    	// With a 600 px target the panel is 150 px at a quarter of the way and 600 px at
		    	// the end.
		    	preAuthDescription.getLayoutParams().height = Math.round(targetHeight * interpolatedTime);
		        preAuthDescription.requestLayout();
    	    }
    	};
    	expand.setDuration(500);
    	
    	fadeUp.addAnimation(fade);
    	fadeUp.addAnimation(expand);
    	
    	preAuthDescription.startAnimation(fadeUp);
    }
    
    /**
     * A cash booking falls through to the shared continue step below; the other paths return after
     * delegating.
     */
    protected void btnConfirm_Click() {
        // When cash is disabled, the single confirm button stands for the one option left: the
        // card when the user can pay by card (with its drop-off check), otherwise the account.
        if (TaxiProApp.getConfig().CASH_PAYMENT_ENABLED) {
            booking.setPayment(Booking.PaymentType.Cash);
        } else {
            if (TaxiProApp.getSession().PROFILE.canPayCreditCard())
                btnPayCredit_Click();
            else
                btnPayAccount_Click();
            return;
        }
        
        // The continue step shared by every payment path: a true result from the host shows
        // progress, false leaves the form as is, and no listener closes the dialog.
        if (getBookingActionListener() != null) {
            if (getBookingActionListener().onBookingContinue(booking, this))
            {
            	showProgress();
            }
        } else {
            dismiss();
        }
    }

    /**
     * A card payment needs a destination; without one the user is alerted and sent to choose the
     * drop-off.
     */
    protected void btnPayCredit_Click() {
        if (booking.getDropoff() == null) {
            TaxiPro.showAlert(getString(R.string.destination_required)
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing the drop-off hands control to the host and dismisses this
                            // dialog.
                            llDropoff_Click();
                        }
                    });
        } else {
            // The card path records PaymentType.Account, while the account button and spinner
            // record InvoicedAccount.
            booking.setPayment(Booking.PaymentType.Account);
            
            if (getBookingActionListener() != null) {
                if (getBookingActionListener().onBookingContinue(booking, this))
                {
                	showProgress();
                }
            } else {
                dismiss();
            }
        }
    }
    
    protected void btnPayAccount_Click()
    {
    	// With exactly one account no placeholder was added, so index 0 is the real account; with
    	// more, the spinner is opened and onItemSelected finishes the payment.
    	if (accounts.size() == 1)
    	{	
    		booking.setAccountId(accounts.get(0).getAccountId());
    		
            booking.setPayment(Booking.PaymentType.InvoicedAccount);
        	if (getBookingActionListener() != null) 
        	{
        		if (getBookingActionListener().onBookingContinue(booking, this))
        		{
        			showProgress();
        		}
        	} 
        	else 
        	{
        		dismiss();
        	}
    	}
    	else
    	{
    		((Spinner)rootView.findViewById(R.id.ddlAccounts)).performClick();    		
    	}
    }
    
    /**
     * Without a listener nothing happens and the dialog stays open in its offer state.
     */
    protected void btnBookNow_Click() {
    	if (getBookingActionListener() != null)
    		getBookingActionListener().onBookNow(this.bookingOffer, this, false, "");
    }
    
    /**
     * Lets the host pick a new pickup, then closes the dialog.
     */
    protected void llPickup_Click() {
        if (getBookingActionListener() != null) {
            getBookingActionListener().onBookingPickup(booking);
        }
        dismiss();
    }

    protected void llDropoff_Click() {
        if (getBookingActionListener() != null) {
            getBookingActionListener().onBookingDropoff(booking);
        }
        dismiss();
    }

    /**
     * The picker starts from the booking's time, and on selection updates both the booking and the
     * time label; it uses the activity's support fragment manager.
     */
    protected void llPickupDate_Click() {
        DateTimePickerFragment datePicker = new DateTimePickerFragment();
        datePicker.setSelectedDate(booking.getTimeStamp());
        datePicker.setOnDateSelectedListener(new DateTimePickerFragment.DateSelectedListener() {
            public void onDateSelected(Calendar date)
            {
                booking.setTimeStamp(date);
                setDateView(date);
            }
        });
    	
    	datePicker.show(getActivity().getSupportFragmentManager(), "datepicker");   
    }


    /**
     * A time at or before now shows the ASAP text; a later one shows day, short month name, the
     * word at, and 24-hour time, such as ending in at 14:30.
     */
    @SuppressLint("SimpleDateFormat")
	protected void setDateView(Calendar date) {


        if (date.compareTo(Calendar.getInstance()) <= 0) {
            ((TextView) rootView.findViewById(R.id.txtPickupTime))
                    .setText(
                            getActivity().getResources().getString(R.string.asap));
        } else {
            SimpleDateFormat fmt = new SimpleDateFormat("dd MMM 'at' HH:mm");
            ((TextView) rootView.findViewById(R.id.txtPickupTime))
                    .setText(
                       fmt.format(date.getTime()));
        }
    }

    /**
     * Pre-fills the note dialog with the booking's note, which the callback replaces with the
     * user's text.
     */
    protected void llDriverNote_Click() {
        AddDriverNoteFragment addDriverNote = new AddDriverNoteFragment();
        addDriverNote.setDriverNote(booking.getNote());
        addDriverNote.setAddDriverNoteListener(new AddDriverNoteFragment.AddDriverNoteClickListener(){
            public void onAddDriverNote(String driverNote) {
                booking.setNote(driverNote);
            }
        });
        addDriverNote.show(getFragmentManager(), "adddrivernote");
    }
	   
	/**
	 * Puts the dialog into its waiting state after the host accepts the booking.
	 */
	private void showProgress() {
		rootView.findViewById(R.id.llDriverNote).setVisibility(View.GONE);
		rootView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
		
		// Clearing these listeners stops the user from changing locations or time while an offer
		// is pending; showCreateBooking restores them.
		rootView.findViewById(R.id.llPickupAddress).setOnClickListener(null);
		rootView.findViewById(R.id.llDropoffAddress).setOnClickListener(null);
		rootView.findViewById(R.id.llPickupTime).setOnClickListener(null);
		
		rootView.findViewById(R.id.btnConfirm).setVisibility(View.GONE);
        rootView.findViewById(R.id.llPaymentOptions).setVisibility(View.GONE);
        // A visible, disabled Book Now is the flag setBookingOffer and onKey test;
        // showBookingOffer enables it.
        rootView.findViewById(R.id.btnBookNow).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.btnBookNow).setEnabled(false);
	}
	
    /**
     * Returns from the offer or waiting state to the editable form, recomputing which payment
     * controls show.
     */
    public void showCreateBooking() {
    	showPaymentOptions();
    	
    	rootView.findViewById(R.id.llDriverNote).setVisibility(View.VISIBLE);
    	rootView.findViewById(R.id.progress).setVisibility(View.GONE);
    	
    	rootView.findViewById(R.id.llPickupAddress).setOnClickListener(this);
		rootView.findViewById(R.id.llDropoffAddress).setOnClickListener(this);
		rootView.findViewById(R.id.llPickupTime).setOnClickListener(this);
		
		// Hiding Book Now makes setBookingOffer ignore late offers and stops onKey from
		// intercepting Back.
		rootView.findViewById(R.id.btnBookNow).setVisibility(View.GONE);
        rootView.findViewById(R.id.btnBookNow).setEnabled(false);
        rootView.findViewById(R.id.llNoPax).setVisibility(View.GONE);
        rootView.findViewById(R.id.llPrice).setVisibility(View.GONE);
        
        rootView.findViewById(R.id.lblPreAuthPrice).setVisibility(View.GONE);
	}
    
    /**
     * Counts payment choices to decide the layout: cash counts 1 if enabled, and a logged-in user
     * adds 1 for card and 1 for usable accounts.
     */
    private void showPaymentOptions() {

    	int numPaymentOptions = 1;
    	
    	if (!TaxiProApp.getConfig().CASH_PAYMENT_ENABLED) {
    		numPaymentOptions = 0;
            rootView.findViewById(R.id.btnPayCash).setVisibility(View.GONE);
        }
        // Without a login only cash is counted, and the account frame keeps its layout visibility.
        if (TaxiProApp.getSession().LOGIN != null) {
            if (TaxiProApp.getSession().PROFILE.canPayCreditCard())
            {
                numPaymentOptions++;
            }
        
            if (accounts != null && accounts.size() > 0 
            		&& TaxiProApp.getConfig().ACCOUNTS_ENABLED)
            {
            	final Button accountButton = ((Button)rootView.findViewById(R.id.btnPayAccount));
            	numPaymentOptions++;
                accountButton.setOnClickListener(this);
                if (accounts.size() == 1)
                {
                	accountButton.setText(accounts.get(0).getAccountName());
                	accountButton.setSelected(true);
                }
                else
                {
                	final Spinner ddlAccounts = (Spinner)rootView.findViewById(
                			R.id.ddlAccounts);
                	// Resets the spinner to the placeholder, so picking the same account again
                	// after returning to the form still counts as a new selection.
                	ddlAccounts.setSelection(accounts.size()-1);
                }
            }
            else
            {
            	rootView.findViewById(R.id.flPayAccount).setVisibility(View.GONE);
            }
        }
        
        // With cash enabled and no other choice, or cash disabled and card only, the single
        // Confirm button shows; two or more choices show the payment row instead.
        if (numPaymentOptions == 1)
        {
        	rootView.findViewById(R.id.llPaymentOptions).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnConfirm).setVisibility(View.VISIBLE);        
        }
        else
        {
        	rootView.findViewById(R.id.llPaymentOptions).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.btnConfirm).setVisibility(View.GONE);        
        }
    }
    
    /**
     * Loads accounts and sets up the account button or spinner; it repeats the button setup found
     * in showPaymentOptions, but only here is the placeholder added.
     */
    private void setupAccounts()
    {
        accounts = DAL.getAccounts(false);
       
        if (accounts != null && accounts.size() > 0 
        		&& TaxiProApp.getConfig().ACCOUNTS_ENABLED)
        {
        	final Button accountButton = ((Button)rootView.findViewById(R.id.btnPayAccount));
            accountButton.setOnClickListener(this);
            if (accounts.size() == 1)
            {
            	accountButton.setText(accounts.get(0).getAccountName());
            	accountButton.setSelected(true);
            }
            else
            {
            	// A placeholder entry is appended and kept selected, so picking any
            	// real account is reported as a new selection
            	Account fakeAccount = new Account();
            	fakeAccount.setAccountId("-1");
            	fakeAccount.setAccountName("FAKE ACCOUNT");
            	accounts.add(fakeAccount);
            	
            	AccountAdapter adapter = new AccountAdapter(getActivity(), 
            			android.R.layout.simple_spinner_dropdown_item, accounts);
            	final Spinner ddlAccounts = (Spinner)rootView.findViewById(R.id.ddlAccounts);
            	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            	ddlAccounts.setAdapter(adapter);
            	ddlAccounts.setSelection(accounts.size()-1);
            	// The selection listener is attached in a posted task rather than at once, and a
            	// selection of the placeholder is ignored in any case.
            	ddlAccounts.post(new Runnable() {
            	    public void run() {
            	    	ddlAccounts.setOnItemSelectedListener(BookingFragment.this);
            	    }
            	});
            }
        }
    }
    
    /**
     * Ends the waiting state by enabling Book Now and fills in the price rows from the offer.
     */
    private void showBookingOffer() {
        rootView.findViewById(R.id.progress).setVisibility(View.GONE);
        rootView.findViewById(R.id.btnBookNow).setEnabled(true);

        // The requirements summary is shown when any of the three settings has values.
        if (TaxiProApp.getConfig().NUMBER_OF_PASSENGERS.size() > 0 
        		|| TaxiProApp.getConfig().VEHICLE_TYPES.size() > 0
        		|| (TaxiProApp.getConfig().WHEELCHAIR_FACILITY != null 
        		&& !TaxiProApp.getConfig().WHEELCHAIR_FACILITY.equals("")))
            rootView.findViewById(R.id.llNoPax).setVisibility(View.VISIBLE);
        
        rootView.findViewById(R.id.llPrice).setVisibility(View.VISIBLE);
        // A positive price shows currency and two decimals, e.g. a price of 12.5 shows the
        // currency followed by 12.50.
        if (bookingOffer.getPrice() > 0) {
            ((TextView) rootView.findViewById(R.id.txtPrice))
                    .setText(
                       String.format("%s %.2f", bookingOffer.getCurrency(), bookingOffer.getPrice())
                    );
            rootView.findViewById(R.id.txtPriceType).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.txtPriceType))
                    .setText(bookingOffer.getPricingMethod().equals("fixed")
                            ? getString(R.string.fixed_brackets)
                            : getString(R.string.estimated_brackets));  
            
            // Pre-auth details appear only when the booking has a non-zero card id and the offer's
            // pre-auth text is non-empty.
            if (booking.getCreditCardId() != 0)
            {
            	if (!bookingOffer.getPreAuthPrice().equals(""))
    	        {
                	final TextView txtPreAuthDetails = ((TextView) rootView.findViewById(R.id.lblPreAuthPrice));	
                	
                	txtPreAuthDetails.setText(String.format( getString(R.string.pre_auth_message, 
    	                 		bookingOffer.getCurrency(), bookingOffer.getPreAuthPrice())
    	                ));
                	
                	txtPreAuthDetails.setVisibility(View.VISIBLE);
    	        	
    	        	rootView.findViewById(R.id.llPreAuthDescription).setVisibility(View.VISIBLE);
                	((TextView) rootView.findViewById(R.id.lblEstimatedAmount))
                    	.setText(String.format("%s %.2f", bookingOffer.getCurrency(), 
                    			bookingOffer.getPrice()));
                	
                	((TextView) rootView.findViewById(R.id.lblPreAuthAmount))
                    	.setText(String.format("%s %s", bookingOffer.getCurrency(), 
                    			bookingOffer.getPreAuthPrice()));
    	        }
            }
            
        } else {
            ((TextView) rootView.findViewById(R.id.txtPrice))
                    .setText(R.string.pay_at_end_of_journey);
            rootView.findViewById(R.id.txtPriceType).setVisibility(View.GONE);
        }    
    }

    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Back returns to booking creation while the offer is being shown
        if ((keyCode == KeyEvent.KEYCODE_BACK) &&
            (rootView.findViewById(R.id.btnBookNow).getVisibility() == View.VISIBLE)) {
            showCreateBooking();
            return true;
        }
        // Other keys, and Back while the form is editable, fall through to normal handling.
        return false;
    }

    /**
     * Choosing a real account from the spinner pays by invoiced account and continues as the other
     * payment paths do.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {	
    	// The placeholder's index is ignored, which also skips the spinner's own selection of it.
    	if (position == accounts.size()-1)
    		return;
    	
		booking.setPayment(Booking.PaymentType.InvoicedAccount);
		booking.setAccountId(accounts.get(position).getAccountId());
		
		if (getBookingActionListener() != null) 
		{
	        if (getBookingActionListener().onBookingContinue(booking, this))
	        {
	        	showProgress();
	        }
		} 
		else 
		{
	        dismiss();
		}
    }

	/**
	 * No action is needed, since a payment is made only when a real account is picked.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{
	}
}
