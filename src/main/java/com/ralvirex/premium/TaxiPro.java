/*
 * Main screen of a taxi booking app. It hosts a Google map, a navigation drawer and a footer panel
 * that slides open, and it runs a booking from choosing a pickup point through offers and
 * confirmation to live tracking. Camera moves schedule a delayed nearest-address lookup and a
 * reload of nearby taxi markers, and the static AppState decides which of these run and which menu
 * and action bar layout appear. The booking under construction lives in an instance field. The
 * viewed booking, car and route are static, so the static event handlers can reach them through
 * the static instance. Server calls go through TaxiProApp's communicator with Action callbacks,
 * and safeAction posts view work to a Handler on the main looper.
 */
package com.ralvirex.premium;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvirex.premium.entities.POIMarker;
import com.ralvirex.premium.fragment.AccountsFragment;
import com.ralvirex.premium.fragment.AddCreditCardFragment;
import com.ralvirex.premium.fragment.AddressFragment;
import com.ralvirex.premium.fragment.AuthorisationFragment;
import com.ralvirex.premium.fragment.BookingConfirmationFragment;
import com.ralvirex.premium.fragment.BookingDetailFragment;
import com.ralvirex.premium.fragment.BookingFragment;
import com.ralvirex.premium.fragment.CardVerificationFragment;
import com.ralvirex.premium.fragment.CreditCardFragment;
import com.ralvirex.premium.fragment.FavouritesFragment;
import com.ralvirex.premium.fragment.Level1POIFragment;
import com.ralvirex.premium.fragment.Level2POIFragment;
import com.ralvirex.premium.fragment.Level3POIFragment;
import com.ralvirex.premium.fragment.LoginFragment;
import com.ralvirex.premium.fragment.MyBookingsFragment;
import com.ralvirex.premium.fragment.MyProfileFragment;
import com.ralvirex.premium.fragment.NavigationFragment;
import com.ralvirex.premium.fragment.NearbyPlacesFragment;
import com.ralvirex.premium.fragment.PreviousBookingsFragment;
import com.ralvirex.premium.fragment.QuickPickFragment;
import com.ralvirex.premium.fragment.RateFragment;
import com.ralvirex.premium.fragment.RefineAddressFragment;
import com.ralvirex.premium.fragment.RegisterFragment;
import com.ralvirex.premium.fragment.RegisterInfoFragment;
import com.ralvirex.premium.fragment.SearchLocationFragment;
import com.ralvirex.premium.fragment.SelectPOIFragment;
import com.ralvirex.premium.taxipro.model.DAL;
import com.ralvirex.premium.taxipro.model.Extensions;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.Address;
import com.ralvirex.premium.taxipro.model.entities.AutoLogin;
import com.ralvirex.premium.taxipro.model.entities.Booking;
import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.entities.BookingEvent;
import com.ralvirex.premium.taxipro.model.entities.BookingOffer;
import com.ralvirex.premium.taxipro.model.entities.BookingRoute;
import com.ralvirex.premium.taxipro.model.entities.CarDetails;
import com.ralvirex.premium.taxipro.model.entities.CarLocation;
import com.ralvirex.premium.taxipro.model.entities.CreditCard;
import com.ralvirex.premium.taxipro.model.entities.MapPoint;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;
import com.ralvirex.premium.taxipro.model.entities.PointOfInterest;
import com.ralvirex.premium.taxipro.model.entities.VendorCoverage;
import com.ralvirex.premium.taxipro.model.requests.AddCreditCardRequest;
import com.ralvirex.premium.taxipro.model.requests.CabXVendorCoverageRequest;
import com.ralvirex.premium.taxipro.model.requests.CancelBookingRequest;
import com.ralvirex.premium.taxipro.model.requests.CarDetailsRequest;
import com.ralvirex.premium.taxipro.model.requests.ConfirmOfferRequest;
import com.ralvirex.premium.taxipro.model.requests.DefaultCreditCardRequest;
import com.ralvirex.premium.taxipro.model.requests.MapMarkersRequest;
import com.ralvirex.premium.taxipro.model.requests.NearestAddressRequest;
import com.ralvirex.premium.taxipro.model.requests.RouteRequest;
import com.ralvirex.premium.taxipro.model.requests.SearchBestOfferRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.CabXVendorCoverageResponse;
import com.ralvirex.premium.taxipro.model.respsonses.CarDetailsResponse;
import com.ralvirex.premium.taxipro.model.respsonses.ConfirmOfferResponse;
import com.ralvirex.premium.taxipro.model.respsonses.DefaultCreditCardResponse;
import com.ralvirex.premium.taxipro.model.respsonses.MapMarkersResponse;
import com.ralvirex.premium.taxipro.model.respsonses.NearestAddressResponse;
import com.ralvirex.premium.taxipro.model.respsonses.RouteResponse;
import com.ralvirex.premium.taxipro.model.respsonses.SearchBestOfferResponse;
import com.ralvirex.premium.util.MapScaleGestureDetector;
import com.ralvirex.premium.view.MapLayout;
import com.ralvirex.premium.view.MyBookingsAdapter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The activity is itself the listener for map, marker, location client, drawer menu, back stack
 * and fragment callbacks, so every registration in this class passes this. Most of the work runs
 * in those callbacks rather than in a linear flow.
 */
public class TaxiPro extends ActionBarActivity implements GoogleMap.InfoWindowAdapter, GoogleMap.OnCameraChangeListener,
        View.OnClickListener, NavigationFragment.NavigationItemSelected, RefineAddressFragment.AddressSelectedListener,
        BookingFragment.BookingActionListener, QuickPickFragment.QuickPickActionHandler,
        FragmentManager.OnBackStackChangedListener, GoogleMap.OnMarkerClickListener,
        MyBookingsAdapter.BookingActionListener, CreditCardFragment.AddCreditCardListener,
        AddCreditCardFragment.OnSaveCreditCardListener, Events.DialogListener, Events.CustomDialogButtonClickHandler,
        GoogleMap.OnInfoWindowClickListener, GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener, LocationListener,
        CardVerificationFragment.CardVerificationListener {
    /**
     * Camera zoom threshold shared by showCabX and onCameraChange. Below it, taxi markers are
     * removed and coverage circles may show. At or above it, taxis and the centre address are
     * loaded. For example, zoom 8.5 shows coverage and zoom 14 loads taxis.
     */
    private static final float CABX_ZOOM_LEVEL = 9.2f;
    /**
     * Set once in onCreate by checkGooglePlayServices. It is static so hasGooglePlayServices can
     * answer without an instance, and both init and the map setup in onResume run only when it is
     * true.
     */
    private static boolean googlePlayServices;
    /**
     * Assigned in the constructor. The static helpers (safeAction's Handler, showAlert,
     * showConfirm, hideKeyboard and the booking and tracking event handlers) reach the activity
     * only through this field, so they need an activity to have been constructed first.
     */
    private static TaxiPro instance;
    private GoogleMap map;
    /**
     * The RefineAddressFragment currently shown in the footer, or null. setPickup and
     * btnCollapse_OnClick take the refined address from it, so it must be reset when the footer
     * closes, as btnCollapse_OnClick does.
     */
    private Fragment currentPopupView = null;
    /**
     * Makes sure the alert that comes with a URL from a marker response is shown at most once for
     * this activity, however many later reloads return the same message.
     */
    private boolean versionDialogueShown = false;
    /**
     * Version name read in init and sent with every taxi marker request.
     */
    private String version;
    /**
     * POI markers placed from a chosen list. findPOIFromMarker searches them, and while any exist
     * the coverage circles stay hidden. Created in init, so it is null if Play services are
     * missing.
     */
    private List<POIMarker> pois = null;
    /**
     * Taxi markers from the last marker response. clearTaxis empties it before each redraw, and
     * onMarkerClick checks it so taps on taxis are swallowed.
     */
    private List<POIMarker> taxis = null;
    /**
     * Coverage circles drawn once by invokeCabXCoverage. Later code only switches their visibility
     * and never recreates them.
     */
    private List<Circle> cabx = null;
    /**
     * Polylines of the route currently drawn. showRouteDetails replaces the list, and clearRoute
     * removes the lines and empties it.
     */
    private List<Polyline> bookingRoute = null;
    private Marker pickupMarker = null;
    private Marker dropoffMarker = null;
    /**
     * Booking being assembled in DEFAULT state. A null booking or a null pickup means pickup mode
     * (see isPickupMode). Setting a pickup switches the screen to choosing a dropoff. The field
     * returns to null on entering DEFAULT and after a confirmed booking.
     */
    private Booking booking = null;
    /**
     * Address last resolved for the map centre or picked from a list or marker. It is the target
     * of the pickup and dropoff menu items, the edit view and the quick pick panel, and it may
     * hold an address that failed validation.
     */
    private Address selectedAddr = null;
    /**
     * At most one of these two items is non-null. onCreateOptionsMenu keeps the one for the
     * current mode, and enablePickupOption acts on whichever exists.
     */
    private MenuItem mnuPickup;
    private MenuItem mnuDropOff;
    private DrawerLayout mDrawer;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Drawer menu fragment, replaced on every initDrawerLayout call. Login, logout and the About
     * toggle call invalidateMenu on it so onCreateNavigationMenu rebuilds the items.
     */
    private NavigationFragment navigationMenu;
    private LocationClient locationClient = null;
    /**
     * Non-null while updates are requested or pending. removeLocationUpdates resets it to null,
     * which lets centreOnMe build a fresh one-shot request and stops onConnected from
     * re-requesting.
     */
    private LocationRequest locationRequest = null;
    /**
     * True while the camera should jump to the user's next known position. onLocationChanged and
     * invokeLocationInfo(true) clear it, the latter when the user moves the map by hand.
     */
    private boolean centreOnMe = false;
    /**
     * Raised when a code-driven camera animation finishes, so the camera change that follows does
     * not count as a user move and does not cancel centreOnMe.
     */
    private boolean ignoreNextUpdate = false;
    /**
     * False while code moves the camera or the footer animates. The next camera change then skips
     * the address lookup and sets it back to true. Collapsing the footer also restores it when the
     * animation ends.
     */
    private boolean loadAddressOnFinish = true;
    /**
     * True for the 500 ms collapse animation. It blocks a second collapse and makes
     * isFooterVisible report false.
     */
    private boolean isCollapsing = false;
    /**
     * Tab shown in the booking details footer: -1 none, 0 pickup, 1 dropoff, 2 details. The show
     * methods skip their work when their tab is already current.
     */
    private int currentDetailsTab = -1;
    /**
     * Static, so the static event handlers can read it and it outlives a recreated activity.
     * onResume uses a surviving TRACKING value to resume tracking.
     */
    private static AppState appState = AppState.DEFAULT;
    /**
     * Marker of the tracked car. clearTaxis keeps it while in TRACKING and removes it in any other
     * state.
     */
    private static Marker dispatch = null;
    /**
     * Position from the last centreOnMe fix. The POI booking dialog gets it as the other location
     * in pickup mode, and it is null until a fix has arrived.
     */
    private static LatLng lastKnownLocation = null;
    /**
     * Booking, car and route shown in BOOKING_DETAILS or TRACKING. Each start of viewing or
     * tracking resets the car and route to null, and server replies fill them in.
     */
    private static BookingDescription viewedBooking = null;
    private static CarDetails viewedCar = null;
    private static BookingRoute viewedRoute = null;
    /**
     * Created on the first safeAction call from the instance's main looper, so every posted
     * Runnable runs on the UI thread.
     */
    private static Handler safeHandler = null;
    /**
     * Chooses between the main and About drawer menus in onCreateNavigationMenu.
     */
    private boolean showAbout = false;
    /**
     * Tag used by init to add the map fragment and by onResume to find it again.
     */
    public static final String MAP_FRAGMENT = "TAXI_PRO_MAP_FRAGMENT";
    Action<Boolean> onMapTouch = new Action<Boolean>() {

        @Override
        public void run(Boolean value) {
        }
    };

    /**
     * Handles the coverage reply. It adds one circle per vendor, and the circles stay hidden until
     * showCabXCoverage makes them visible at low zoom.
     */
    Action<BaseResponse> invokeCabXCoverage = new Action<BaseResponse>() {

        @Override
        public void run(BaseResponse value) {
            // Alpha 64 gives translucent orange and blue fills. The margin colour has alpha 0, so
            // the 1 px stroke is invisible.
            final int vendorColour = Color.argb(64, 255, 128, 0);
            final int fleetColour = Color.argb(64, 0, 148, 255);
            final int margin = Color.argb(0, 64, 64, 64);
            // A missing or failed reply leaves cabx empty, so low zoom then shows no coverage at
            // all.
            if (value == null || !value.isSuccess())
                return;
            CabXVendorCoverageResponse response = (CabXVendorCoverageResponse) value;
            for (VendorCoverage v : response.getCabXVendorCoverage()) {
                // Circles start hidden, and showCabXCoverage sets visibility from the zoom. The
                // vendor whose id equals FLEET_ID gets fleetColour. Half the reported radius value is
                // used, e.g. 8000 becomes a 4000 m circle.
                cabx.add(map.addCircle(new CircleOptions()
                        .center(new LatLng(v.getCentre().getLatitude(), v.getCentre().getLongitude()))
                        .fillColor((v.getId() == TaxiProApp.getConfig().FLEET_ID) ? fleetColour : vendorColour)
                        .radius(v.getRadius() / 2)
                        .strokeWidth(1)
                        .strokeColor(margin)
                        .visible(false)));
            }
        }
    };

    /**
     * Posted with a 500 ms delay by invokeLocationInfo. Each delayed post removes the pending copy
     * first, so camera changes at 0, 200 and 400 ms give one lookup at 900 ms. The state is
     * checked again at run time because it may have changed during the wait.
     */
    public Runnable showLocationInfo = new Runnable() {

        @Override
        public void run() {
            if (appState == AppState.DEFAULT)
                getAddressInfo();
        }
    };
    /**
     * Posted 250 ms after a drawer item is chosen, alongside the closeDrawer call. The other
     * doShow Runnables below work the same way.
     */
    private Runnable doShowLogin = new Runnable() {

        @Override
        public void run() {
            showLogin();
        }

    };
    private Runnable doShowMyBookings = new Runnable() {

        @Override
        public void run() {
            showMyBookings();
        }
    };
    private Runnable doShowCreditCards = new Runnable() {

        @Override
        public void run() {
            showCreditCardDialog();
        }
    };

    private Runnable doShowMyProfile = new Runnable() {

        @Override
        public void run() {
            showMyProfile();
        }
    };

    private Runnable doShowAccounts = new Runnable() {

        @Override
        public void run() {
            showAccounts();
        }
    };


    /**
     * Runs before onCreate, so instance is set before any static helper can be reached. A
     * recreated activity overwrites it.
     */
    public TaxiPro() {
        instance = this;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the drawer is set up first, then the Play services flag is set, then
        // init runs only when that flag is true.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        initDrawerLayout();
        // When services are missing, this shows a non-cancelable dialog whose OK button finishes
        // the activity. The lists then stay null because init is skipped.
        this.checkGooglePlayServices();

        // Default custom title layout. setAppState swaps it for the tracking and details layouts,
        // whose arrival time label showEtaDetails and showCarDetails look for.
        getSupportActionBar().setCustomView(R.layout.actionbar_custom_title);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        if (googlePlayServices)
            this.init();

        getSupportActionBar().setIcon(R.drawable.blank_icon);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator with the restored open or closed state once the activity's
        // views are restored.
        mDrawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map is looked up and configured once per activity, finding the fragment that init
        // added by tag. Later resumes skip this block while the map field is set.
        if (this.map == null && googlePlayServices) {
            this.map = ((SupportMapFragment) getSupportFragmentManager().findFragmentByTag(MAP_FRAGMENT)).getMap();
            ((MapLayout) findViewById(R.id.mapLayout))
                    .setMapScaleGestureDetector(new MapScaleGestureDetector(this.map));
            // Built-in zoom, my-location and compass controls are turned off, and btnCenterOnMe
            // calls centreOnMe instead. Rotation is disabled too.
            this.map.getUiSettings().setZoomControlsEnabled(false);
            this.map.getUiSettings().setMyLocationButtonEnabled(false);
            this.map.getUiSettings().setCompassEnabled(false);
            this.map.getUiSettings().setRotateGesturesEnabled(false);

            // The activity supplies info window contents, marker taps, camera changes and info
            // window taps for the map.
            this.map.setInfoWindowAdapter(this);
            this.map.setOnMarkerClickListener(this);
            this.map.setOnCameraChangeListener(this);
            this.map.setOnInfoWindowClickListener(this);
            // The coverage request is delayed 10 seconds after the map is set up. safeAction's
            // delayed path drops any pending copy of this Runnable first.
            this.safeAction(new Runnable() {

                @Override
                public void run() {
                    initCabXCoverage();
                }

            }, 10000);
            // Starts centring on the user. If the location client is not connected yet this only
            // connects it, and onConnected calls centreOnMe again.
            this.centreOnMe();

            // A restored login also reloads the user's accounts.
            if (TaxiProApp.getSession().LOGIN != null)
                TaxiProApp.getSession().retrieveAccounts();


        }
        // Tracking survives a pause. If the car is already known, tracking restarts directly;
        // otherwise onTrackClick refetches car details. Any other state falls back to DEFAULT, and
        // setAppState returns at once if DEFAULT is already set.
        if (appState == AppState.TRACKING && viewedBooking != null) {
            if (viewedCar != null)
                this.initialiseTracking();
            else
                this.onTrackClick(0, viewedBooking);
        } else
            this.setAppState(AppState.DEFAULT);

        // Server events run only while logged in and while the activity is resumed; onPause stops
        // them.
        if (TaxiProApp.getSession().LOGIN != null)
            TaxiProApp.startEvents();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops events, server tracking and location updates and disconnects the client.
        // centreOnMe or initialiseTracking connect it again later.
        TaxiProApp.stopEvents();
        TaxiProApp.stopTracking();
        this.removeLocationUpdates();
        if (locationClient != null && locationClient.isConnected())
            locationClient.disconnect();
    }

    private void init() {
        // The lists are created here before any map callback can use them. Without Play services
        // they stay null.
        this.pois = new ArrayList<POIMarker>();
        this.taxis = new ArrayList<POIMarker>();
        this.cabx = new ArrayList<Circle>();


        // The search labels keep their layout text unless the config gives non-empty replacements.
        if (findViewById(R.id.lblSearchPart1) != null
                && TaxiProApp.getConfig().SEARCH_PART_1 != null && !TaxiProApp.getConfig().SEARCH_PART_1.equals(""))
            ((TextView) findViewById(R.id.lblSearchPart1)).setText(TaxiProApp.getConfig().SEARCH_PART_1);
        if (findViewById(R.id.lblSearchPart2) != null
                && TaxiProApp.getConfig().SEARCH_PART_2 != null && !TaxiProApp.getConfig().SEARCH_PART_2.equals(""))
            ((TextView) findViewById(R.id.lblSearchPart2)).setText(TaxiProApp.getConfig().SEARCH_PART_2);

        // The map fragment is added under MAP_FRAGMENT. The map object itself is fetched later in
        // onResume.
        this.getSupportFragmentManager().beginTransaction()
                .add(R.id.mapLayout, SupportMapFragment.newInstance(), MAP_FRAGMENT)
                .commit();

        ((MapLayout) findViewById(R.id.mapLayout)).setTouchOverride(onMapTouch);
        // The activity serves as both the connection callback and the failure listener. The client
        // is not connected here; centreOnMe or initialiseTracking connect it.
        this.locationClient = new LocationClient(this, this, this);
        // Kept null so the first centreOnMe builds its own one-shot request.
        this.locationRequest = null;
        this.version = TaxiProApp.getAppVersionName();

        findViewById(R.id.btnEdit).setOnClickListener(this);
        findViewById(R.id.btnCollapse).setOnClickListener(this);
        findViewById(R.id.btnCenterOnMe).setOnClickListener(this);
        findViewById(R.id.btnMapOverlay).setOnClickListener(this);
        findViewById(R.id.btnFavourite).setOnClickListener(this);
        findViewById(R.id.btnPreviousPage).setOnClickListener(this);
        findViewById(R.id.btnMore).setOnClickListener(this);
        findViewById(R.id.btnCall).setOnClickListener(this);
        findViewById(R.id.btnSelectDropoff).setOnClickListener(this);
        findViewById(R.id.btnSelectPickup).setOnClickListener(this);
        findViewById(R.id.btnSelectDetails).setOnClickListener(this);


        // A stored auto-login is replayed through TaxiProApp, which may later call handleLogin to
        // refresh the drawer menu.
        AutoLogin autoLogin = DAL.autologinGet();

        if (autoLogin != null)
            TaxiProApp.handleLogin(autoLogin);
    }

    /**
     * The drawer and its toggle are built only once. The navigation fragment is replaced on every
     * call, so the drawer menu is rebuilt from current login state.
     */
    protected void initDrawerLayout() {
        if (this.mDrawer == null) {
            this.mDrawer = (DrawerLayout) this.findViewById(R.id.drwNavigation);
            this.mDrawer.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
            this.mDrawerToggle = new ActionBarDrawerToggle(
                    this,                  /* host Activity */
                    this.mDrawer,         /* DrawerLayout object */
                    R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
                    R.string.close,  /* "open drawer" description for accessibility */
                    R.string.close  /* "close drawer" description for accessibility */
            ) {
                @Override
                public void onDrawerOpened(View drawerView) {
                    // Invalidating makes onCreateOptionsMenu rebuild the action bar for the
                    // current state whenever the drawer opens or closes.
                    supportInvalidateOptionsMenu();
                    super.onDrawerOpened(drawerView);
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    supportInvalidateOptionsMenu();
                    super.onDrawerClosed(drawerView);
                }
            };
            this.mDrawer.setDrawerListener(mDrawerToggle);
            this.mDrawerToggle.setDrawerIndicatorEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        this.navigationMenu = new NavigationFragment();

        getSupportFragmentManager().beginTransaction().replace(R.id.frmNavigationMenu, this.navigationMenu).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The drawer toggle handles the home button first; anything it consumes goes no further.
        if (this.mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // Handle presses on the action bar items
        switch (item.getItemId()) {
            // Exit leaves tracking or details for DEFAULT, which also clears the map and the
            // booking.
            case R.id.mnuExit:
                this.setAppState(AppState.DEFAULT);
                break;
            // Pickup and dropoff both use the address resolved at the map centre. setPickup may
            // open the edit view instead when that address has no house number.
            case R.id.mnuPickup:
                this.setPickup(this.selectedAddr);
                break;
            case R.id.mnuDropoff:
                this.setDropoff(this.selectedAddr);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu follows the state. In DEFAULT the pickup or dropoff menu is chosen by whether
        // the booking has a pickup, and the centre cross image changes to match.
        switch (appState) {
            case DEFAULT:
                if (this.booking == null || this.booking.getPickup() == null) {
                    this.mnuDropOff = null;
                    getMenuInflater().inflate(R.menu.pickup_menu, menu);
                    this.mnuPickup = menu.findItem(R.id.mnuPickup);
                    ((ImageView) this.findViewById(R.id.imgMapCenter))
                            .setImageResource(R.drawable.cross_pickup);
                } else {
                    this.mnuPickup = null;
                    getMenuInflater().inflate(R.menu.dropoff_menu, menu);
                    this.mnuDropOff = menu.findItem(R.id.mnuDropoff);
                    ((ImageView) this.findViewById(R.id.imgMapCenter))
                            .setImageResource(R.drawable.cross_dropoff);
                }
                break;
            case TRACKING:
                getMenuInflater().inflate(R.menu.tracking_menu, menu);
                break;
            case BOOKING_DETAILS:
                getMenuInflater().inflate(R.menu.view_menu, menu);
                break;
            default:
                break;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back presses are handled in order. An open footer pops a page, or collapses when no page
        // is stacked (clearing the booking in DEFAULT). Tracking or details return to DEFAULT. A
        // chosen pickup is undone. Otherwise the default back runs.
        if (this.isFooterVisible()) {
            if (this.getSupportFragmentManager().getBackStackEntryCount() > 0)
                super.onBackPressed();
            else {
                this.btnCollapse_OnClick(null);
                if (appState == AppState.DEFAULT)
                    this.clearBooking();
            }
        } else if (appState != AppState.DEFAULT)
            this.setAppState(AppState.DEFAULT);
        else if (this.booking != null && this.booking.getPickup() != null && this.pickupMarker != null) {
            // Undoing the pickup removes both pins and both addresses, then re-centres on the old
            // pickup without a lookup so it stays shown as the selected address.
            Address current = this.booking.getPickup();
            this.clearPickupPin();
            this.clearDropoffPin();
            this.booking.setPickup(null);
            this.booking.setDropoff(null);
            this.onAddressSelected(current, false);
            supportInvalidateOptionsMenu();
        } else
            super.onBackPressed();
    }

    public static boolean hasGooglePlayServices() {
        return googlePlayServices;
    }

    private void checkGooglePlayServices() {
        // Any result other than SUCCESS, such as an out-of-date or disabled service, counts as
        // unavailable.
        TaxiPro.googlePlayServices = (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS);

        if (!TaxiPro.googlePlayServices) {
            final AlertDialog dlg = new AlertDialog.Builder(this)
                    .setMessage(R.string.error_google_play_services)
                    .setCancelable(false)
                    .create();
            // OK tries to open the store page for Play services. If nothing can handle that link
            // the failure is ignored, and the activity finishes in either case.
            dlg.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=com.google.android.gms")));
                            } catch (Exception e) {
                                //NOP
                            }
                            dlg.dismiss();
                            TaxiPro.this.finish();
                        }
                    });
            dlg.show();
        }
    }

    /**
     * Returns at once when the state is unchanged. Every real change first clears taxi markers and
     * stops server tracking and location updates, then sets views for the new state and rebuilds
     * the menu.
     */
    private void setAppState(AppState state) {
        if (TaxiPro.appState == state)
            return;
        boolean stateChanged = (TaxiPro.appState != state);
        // The state is stored before the switch so that methods called below, such as
        // invokeLocationInfo and hideBookingDetailsView, see the new value.
        TaxiPro.appState = state;
        this.clearTaxis();
        TaxiProApp.stopTracking();
        this.removeLocationUpdates();
        switch (state) {
            // Entering DEFAULT removes pins, the route and the details footer, drops the booking
            // back to pickup mode and schedules an address lookup for the map centre.
            case DEFAULT:
                findViewById(R.id.imgMapCenter).setVisibility(View.VISIBLE);
                getSupportActionBar().setCustomView(R.layout.actionbar_custom_title);
                this.clearPickupPin();
                this.clearDropoffPin();
                this.clearRoute();
                this.hideBookingDetailsView();
                findViewById(R.id.txtPopupTitle).setVisibility(View.VISIBLE);
                findViewById(R.id.tabBar).setVisibility(View.GONE);
                this.booking = null;
                // invokeLocationInfo(true) also cancels any pending centre-on-me, so the lookup
                // uses the camera as it is now.
                if (stateChanged)
                    this.invokeLocationInfo(true);
                break;
            case TRACKING:
                // The centre cross is hidden outside DEFAULT because the map centre is no longer
                // being chosen.
                findViewById(R.id.imgMapCenter).setVisibility(View.GONE);
                getSupportActionBar().setCustomView(R.layout.actionbar_tracking_title);
                break;
            case BOOKING_DETAILS:
                findViewById(R.id.imgMapCenter).setVisibility(View.GONE);
                getSupportActionBar().setCustomView(R.layout.actionbar_view_title);
                break;
            default:
                findViewById(R.id.imgMapCenter).setVisibility(View.GONE);
                break;
        }
        supportInvalidateOptionsMenu();
    }

    /**
     * Posts to run as soon as possible on the main thread, with no de-duplication.
     */
    public static void safeAction(Runnable action) {
        safeAction(action, 0);
    }

    /**
     * Cancels a pending post of that Runnable. It relies on safeAction having created the Handler
     * already.
     */
    public static void removeActions(Runnable action) {
        TaxiPro.safeHandler.removeCallbacks(action);
    }

    /**
     * A positive delay replaces any pending post of the same Runnable, which gives the debounce
     * used for lookups and drawer actions. A zero delay just posts and can queue duplicates.
     */
    public static void safeAction(Runnable action, int delay) {
        if (TaxiPro.safeHandler == null)
            TaxiPro.safeHandler = new Handler(TaxiPro.instance.getMainLooper());

        if (delay > 0) {
            TaxiPro.safeHandler.removeCallbacks(action);
            TaxiPro.safeHandler.postDelayed(action, delay);
        } else
            TaxiPro.safeHandler.post(action);
    }

    /**
     * Wraps a drawable resource as a marker icon; each call creates a new descriptor.
     */
    protected BitmapDescriptor createPin(int resId) {
        return BitmapDescriptorFactory.fromResource(resId);
    }

    /**
     * Below the coverage zoom, taxi markers are cleared instead of fetched. Otherwise nearby taxis
     * are requested for the camera target and drawn by showTaxiMarkers.
     */
    private void reloadTaxis() {
        if (!this.showCabX()) {
            MapMarkersRequest request = new MapMarkersRequest();

            request.setLatitude(this.map.getCameraPosition().target.latitude);
            request.setLongitude(this.map.getCameraPosition().target.longitude);
            request.setVersion(this.version);
            final ArrayList<String> types = new ArrayList<String>();
            // Only the taxi marker type is requested here; POI markers come from the list
            // fragments instead.
            types.add("POI_TAXIS");
            request.setTypes(types);

            TaxiProApp.getCommunicator().makeRequest(request, new Action<BaseResponse>() {

                @Override
                public void run(BaseResponse value) {
                    // A successful reply draws markers. A message with a URL shows a one-time,
                    // non-cancelable alert whose OK button opens that URL and finishes the
                    // activity. Any other message becomes a toast, and a null reply changes
                    // nothing.
                    if (value != null && value.isSuccess()) {
                        showTaxiMarkers(((MapMarkersResponse) value).getMarkers());
                    } else if (value != null && value.getMessage() != null
                            && value.getMessage().getUrl() != null) {
                        if (!versionDialogueShown) {
                            final String url = value.getMessage().getUrl();
                            versionDialogueShown = true;
                            showAlert(value.getMessage().getDetails(),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse(url));
                                            startActivity(intent);
                                            dialog.dismiss();
                                            finish();
                                        }
                                    });
                        }
                    } else if (value != null && value.getMessage() != null) {
                        Toast.makeText(TaxiPro.this, value.getMessage().getSummary(), Toast.LENGTH_LONG)
                                .show();
                    }
                }
            });
        } else
            this.clearTaxis();
    }

    /**
     * Enables or disables whichever menu item exists and shows the matching normal or grey centre
     * cross. With neither item inflated, it does nothing.
     */
    private void enablePickupOption(boolean enabled) {
        if (this.mnuPickup != null) {
            this.mnuPickup.setEnabled(enabled);
            ((ImageView) this.findViewById(R.id.imgMapCenter))
                    .setImageResource(enabled ? R.drawable.cross_pickup
                            : R.drawable.cross_pickup_disabled);
        } else if (this.mnuDropOff != null) {
            this.mnuDropOff.setEnabled(enabled);
            ((ImageView) this.findViewById(R.id.imgMapCenter))
                    .setImageResource(enabled ? R.drawable.cross_dropoff
                            : R.drawable.cross_dropoff_disabled);
        }
    }

    /**
     * Reverse-looks-up the camera target. The pickup option and the edit button stay disabled from
     * the request until showAddressInfo gets a valid address, so an address still loading cannot
     * be chosen.
     */
    private void getAddressInfo() {
        NearestAddressRequest request = new NearestAddressRequest();
        request.setLatitude(this.map.getCameraPosition().target.latitude);
        request.setLongitude(this.map.getCameraPosition().target.longitude);

        ((TextView) findViewById(R.id.txtAddressLine1))
                .setText(R.string.looking_for_address);
        ((TextView) findViewById(R.id.txtAddressLine2)).setText("");
        this.enablePickupOption(false);
        this.findViewById(R.id.btnEdit).setEnabled(false);

        TaxiProApp.getCommunicator().makeRequest(request, new Action<BaseResponse>() {

            @Override
            public void run(BaseResponse value) {
                // A SERVICEUNAVAILABLE code only adds a warning toast. The response's address is
                // still passed on (null without a reply), and showAddressInfo shows the
                // invalid-address text when it is null or empty.
                if (value != null && !value.isSuccess() && value.getMessage() != null &&
                        value.getMessage().getCode() != null && value.getMessage().getCode().equalsIgnoreCase("SERVICEUNAVAILABLE"))
                    TaxiPro.this.showGoogleLocationServiceUnavailableWarning();
                // The reply is cast without a success check, and a null reply passes null. Taxis
                // are reloaded after each lookup, whatever the outcome.
                TaxiPro.this.showAddressInfo(value != null ? ((NearestAddressResponse) value).getAddress() : null);
                TaxiPro.this.reloadTaxis();
            }
        });
    }

    /**
     * Replaces the taxi markers on the main thread and shows the smallest average ETA as two digit
     * images. The ETA is in seconds and is shown in whole minutes. An empty list shows unknown
     * digits.
     */
    private void showTaxiMarkers(final List<PointOfInterest> response) {
        Runnable execute = new Runnable() {

            @Override
            public void run() {
                TaxiPro.this.clearTaxis();
                int minEta = -1;
                for (PointOfInterest poi : response) {
                    POIMarker newMarker = new POIMarker();
                    newMarker.setPOI(poi);
                    newMarker.setMarker(TaxiPro.this.map.addMarker(new MarkerOptions()
                            .position(new LatLng(poi.getLatitude(), poi.getLongitude()))
                            .flat(false)
                            .icon(createPin(R.drawable.marker_taxi))));
                    // Keeps the minimum ETA, with -1 meaning none seen yet; for example ETAs 420,
                    // 150 and 300 give 150.
                    int eta = newMarker.getPOI().getAverageEta();
                    if (minEta == -1)
                        minEta = eta;
                    else if (eta < minEta)
                        minEta = eta;
                    TaxiPro.this.taxis.add(newMarker);
                }
                View v = getSupportActionBar().getCustomView();
                // Only action bar layouts that contain the digit views get updated; the tracking
                // and details layouts are skipped.
                if (v.findViewById(R.id.imgMinutes01) != null) {
                    ImageView digitOne = (ImageView) v.findViewById(R.id.imgMinutes01);
                    ImageView digitTwo = ((ImageView) v.findViewById(R.id.imgMinutes02));
                    if (minEta != -1) {
                        // Integer division gives whole minutes: 150 s becomes 2, and "2" is drawn
                        // as digit_00 then digit_02. 1500 s becomes 25, drawn as '2' and '5'.
                        minEta = minEta / 60;
                        String eta = String.format(Locale.UK, "%d", minEta);
                        if (eta.length() < 2) {
                            digitOne.setImageResource(R.drawable.digit_00);
                            digitTwo.setImageResource(getDigitResource(eta.charAt(0)));
                        } else {
                            digitOne
                                    .setImageResource(getDigitResource(eta.charAt(0)));
                            digitTwo.setImageResource(getDigitResource(eta.charAt(1)));
                        }
                    } else {
                        digitOne.setImageResource(R.drawable.digit_unknown);
                        digitTwo.setImageResource(R.drawable.digit_unknown);
                    }
                }
            }
        };

        safeAction(execute);
    }

    /**
     * Sets the selected address and the two address lines on the main thread. Only an address that
     * parses with content enables the pickup option and edit button. Otherwise line one shows the
     * invalid-address text and the buttons keep their current state.
     */
    public void showAddressInfo(final Address address) {
        Runnable exec = new Runnable() {

            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                TextView line1 = (TextView) findViewById(R.id.txtAddressLine1);
                TextView line2 = (TextView) findViewById(R.id.txtAddressLine2);

                // Stored even when null or invalid, so showEditView and showQuickPickView may
                // still act on the last reply.
                TaxiPro.this.selectedAddr = address;
                NewFormatAddress addr = NewFormatAddress.parseFromOldAddress(address);
                if (address != null && addr.hasAddress()) {
                    TaxiPro.this.enablePickupOption(true);
                    TaxiPro.this.findViewById(R.id.btnEdit).setEnabled(true);
                    String first = addr.getFirstLine(true);
                    String second = addr.getSecondLine();
                    line1.setText(first);
                    line2.setText(second);
                } else {
                    line1.setText(R.string.error_invalid_address);
                }
            }
        };

        safeAction(exec);
    }

    /**
     * Maps a character '0' to '9' to its digit image; any other character gives the unknown-digit
     * image.
     */
    private int getDigitResource(char digit) {
        int resId;
        switch (digit) {
            case '0':
                resId = R.drawable.digit_00;
                break;
            case '1':
                resId = R.drawable.digit_01;
                break;
            case '2':
                resId = R.drawable.digit_02;
                break;
            case '3':
                resId = R.drawable.digit_03;
                break;
            case '4':
                resId = R.drawable.digit_04;
                break;
            case '5':
                resId = R.drawable.digit_05;
                break;
            case '6':
                resId = R.drawable.digit_06;
                break;
            case '7':
                resId = R.drawable.digit_07;
                break;
            case '8':
                resId = R.drawable.digit_08;
                break;
            case '9':
                resId = R.drawable.digit_09;
                break;
            default:
                resId = R.drawable.digit_unknown;
                break;
        }
        return resId;
    }

    /**
     * Makes one coverage request; invokeCabXCoverage adds the circles when the reply arrives.
     */
    private void initCabXCoverage() {
        CabXVendorCoverageRequest request = new CabXVendorCoverageRequest();
        TaxiProApp.getCommunicator().makeRequest(request, this.invokeCabXCoverage);
    }

    /**
     * False until the map exists. Otherwise it compares the current zoom with the threshold, for
     * example zoom 9.0 gives true.
     */
    private boolean showCabX() {
        return this.map != null && this.map.getCameraPosition().zoom < CABX_ZOOM_LEVEL;
    }

    /**
     * Circles may show only when no POI markers are on the map. For example, at zoom 8 with a POI
     * list shown, they stay hidden. Only circles whose visibility differs are touched.
     */
    private void showCabXCoverage(boolean visible) {
        boolean show = visible && (this.pois == null || this.pois.size() == 0);
        if (this.cabx == null || this.cabx.size() < 0)
            return;

        for (Circle circle : this.cabx)
            if (circle.isVisible() != show)
                circle.setVisible(show);
    }

    /**
     * The tracked car marker is kept while in TRACKING so its position survives taxi reloads. All
     * taxi markers are removed and the list emptied.
     */
    private void clearTaxis() {
        if (TaxiPro.dispatch != null && appState != AppState.TRACKING) {
            TaxiPro.dispatch.remove();
            TaxiPro.dispatch = null;
        }

        for (POIMarker taxi : this.taxis)
            taxi.getMarker().remove();
        this.taxis.clear();
    }

    /**
     * Removes drawn route lines; the list is null before the first route.
     */
    private void clearRoute() {
        if (this.bookingRoute != null) {
            for (Polyline line : this.bookingRoute)
                line.remove();
            this.bookingRoute.clear();
        }
    }

    /**
     * Removes every POI marker, which lets coverage circles show again at low zoom.
     */
    private void clearPOIs() {
        for (POIMarker poi : this.pois)
            poi.getMarker().remove();
        this.pois.clear();
    }

    private void clearPickupPin() {
        if (this.pickupMarker != null) {
            this.pickupMarker.remove();
            this.pickupMarker = null;
        }
    }


    private void clearDropoffPin() {
        if (this.dropoffMarker != null) {
            this.dropoffMarker.remove();
            this.dropoffMarker = null;
        }
    }

    /**
     * Redraws the pickup pin from the booking. The old pin is removed even when the booking has no
     * pickup to place.
     */
    private void setPickupPin() {
        this.clearPickupPin();
        if (this.booking != null && this.booking.getPickup() != null)
            this.setPickupPin(new LatLng(this.booking.getPickup().getLatitude(), this.booking.getPickup()
                    .getLongitude()));
    }

    /**
     * Replaces any existing pickup pin, so at most one exists.
     */
    private void setPickupPin(LatLng position) {
        this.clearPickupPin();
        this.pickupMarker = this.map.addMarker(new MarkerOptions().position(position).icon(
                this.createPin(R.drawable.marker_pickup)));
    }

    private void setDropoffPin() {
        this.clearDropoffPin();
        if (this.booking != null && this.booking.getDropoff() != null)
            this.setDropoffPin(new LatLng(this.booking.getDropoff().getLatitude(), this.booking.getDropoff()
                    .getLongitude()));
    }

    /**
     * Replaces any existing dropoff pin, so at most one exists.
     */
    private void setDropoffPin(LatLng position) {
        this.clearDropoffPin();
        this.dropoffMarker = this.map.addMarker(new MarkerOptions().position(position).icon(
                this.createPin(R.drawable.marker_dropoff)));
    }

    /**
     * Location counts as on when either GPS or network location is enabled. An exception from
     * either check counts as that provider being off.
     */
    private boolean isLocationServicesEnabled() {
        boolean gps_enabled = false;
        boolean network_enabled = false;

        LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            // don't need to do anything as gps_enabled will be false
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            // don't need to do anything as network_enabled will be false
        }

        return gps_enabled || network_enabled;
    }

    /**
     * When location is off, this shows a dialog whose OK opens the system location settings, and
     * returns false so centreOnMe skips the fix.
     */
    private boolean checkLocationServices() {
        boolean enabled = this.isLocationServicesEnabled();
        if (!enabled) {
            final AlertDialog dlg = new AlertDialog.Builder(this).create();
            dlg.setMessage(String.format(getString(R.string.warning_no_gps),
                    getString(R.string.app_name)));
            dlg.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final Intent intent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            TaxiPro.this.startActivity(intent);
                            dlg.dismiss();
                        }
                    });
            dlg.show();
        }
        return enabled;
    }

    /**
     * Sets the flag first so onConnected and onLocationChanged can finish the job later. When
     * connected, it moves to the last known fix at once and asks for one fresh high-accuracy
     * update. When not connected, it only starts connecting.
     */
    private void centreOnMe() {
        this.centreOnMe = true;
        if (this.locationClient != null && this.locationClient.isConnected()) {
            if (this.checkLocationServices()) {
                Location location = this.locationClient.getLastLocation();
                if (location != null) {

                    TaxiPro.lastKnownLocation = new LatLng(location.getLatitude(), location
                            .getLongitude());
                    setLocation(new LatLng(location.getLatitude(), location.getLongitude()));
                }

                // A new request is made only when none is pending. Intervals of 1 s fastest and 5
                // s normal, with a single update, give at most one extra callback.
                if (this.locationRequest == null) {
                    this.locationRequest = new LocationRequest();
                    this.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    this.locationRequest.setFastestInterval(1000);
                    this.locationRequest.setInterval(5000);
                    this.locationRequest.setNumUpdates(1);

                    this.locationClient.requestLocationUpdates(this.locationRequest, this);
                }
            }
        } else if (this.locationClient != null)
            this.locationClient.connect();
    }

    /**
     * Moves the camera to a position at max zoom minus 6 (for example 21 becomes 15). It first
     * cancels any pending lookup and any in-flight nearest-address request, so a stale address
     * cannot overwrite the new position.
     */
    private void setLocation(LatLng location) {
        TaxiPro.this.removeActions(this.showLocationInfo);
        TaxiProApp.getCommunicator().cancelRequest(NearestAddressResponse.class.getName());
        // The camera listener is detached for the animation so intermediate camera changes start
        // no lookups; both callbacks reattach it.
        this.map.setOnCameraChangeListener(null);
        // centreOnMe is read now and written back in onFinish.
        final boolean isCentreOnMe = this.centreOnMe;

        this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(location,
                this.map.getMaxZoomLevel() - 6), new GoogleMap.CancelableCallback() {

            @Override
            public void onFinish() {
                // A lookup runs at the end unless the caller set loadAddressOnFinish to false to
                // keep its own chosen address.
                if (loadAddressOnFinish)
                    TaxiPro.this.invokeLocationInfo(false);

                centreOnMe = isCentreOnMe;
                // The camera change that follows reattachment should not cancel centreOnMe, so
                // onCameraChange is told to let it through once.
                ignoreNextUpdate = true;
                map.setOnCameraChangeListener(TaxiPro.this);
            }

            @Override
            public void onCancel() {
                // A cancelled animation, for example one the user interrupts, drops centre-on-me
                // and the skip flag.
                map.setOnCameraChangeListener(TaxiPro.this);
                centreOnMe = false;
                ignoreNextUpdate = false;
            }
        });
    }

    /**
     * cancelCentre is true for user-driven camera changes, which stops a pending move to the
     * user's position. The lookup is scheduled only in DEFAULT and while lookups are allowed.
     */
    public void invokeLocationInfo(boolean cancelCentre) {
        if (cancelCentre && this.centreOnMe)
            this.centreOnMe = false;
        if (this.loadAddressOnFinish && appState == AppState.DEFAULT)
            this.safeAction(this.showLocationInfo, 500);
    }

    @Override
    public void onAddressSelected(Address address, boolean autopickup) {
        if (this.isPickupMode()) {
            this.selectedAddr = address;
            // Lookups are off so the animation's end keeps this address instead of
            // reverse-looking-up the new centre.
            this.loadAddressOnFinish = false;
            this.setLocation(new LatLng(address.getLatitude(), address.getLongitude()));
            this.showAddressInfo(address);
            if (autopickup)
                this.setPickup(address);
        } else if (autopickup)
            this.setDropoff(address);
    }

    @Override
    public View getInfoContents(Marker marker) {
        View window = null;
        POIMarker poi = this.findPOIFromMarker(marker);
        if (poi != null) {
            window = View.inflate(this, R.layout.info_window, null);
            ((TextView) window.findViewById(R.id.lblInfo)).setText(
                    poi.getPOI().getUIDisplay(), TextView.BufferType.SPANNABLE);
            if (!this.isPickupMode())
                ((TextView) window.findViewById(R.id.btnPickup)).setText(R.string.set_as_destination);
        }
        return window;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Null keeps the map's default window frame, which then holds the view from
        // getInfoContents.
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        POIMarker poi = this.findPOIFromMarker(marker);
        if (poi != null) {
            this.selectedAddr = poi.getPOI();
            this.onAddressSelected(this.selectedAddr, false);
            this.showPOIBooking(poi);
        }
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        if (appState == AppState.DEFAULT)
            if (position.zoom < CABX_ZOOM_LEVEL) {
                this.clearTaxis();
                this.showCabXCoverage(true);
            } else {
                this.showCabXCoverage(false);
                if (this.loadAddressOnFinish) {
                    // After a code-driven move, ignoreNextUpdate is true, so centre-on-me is kept
                    // once and the flag resets; later user moves cancel it.
                    this.invokeLocationInfo(!ignoreNextUpdate);
                    ignoreNextUpdate = false;
                } else
                    this.loadAddressOnFinish = true;
            }
        else
            this.showCabXCoverage(false);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        boolean consumed = true;
        if (this.isTaxiMarker(marker))
            return true;
        else {
            POIMarker poi = this.findPOIFromMarker(marker);
            if (poi != null) {
                this.selectedAddr = poi.getPOI();
                this.onAddressSelected(this.selectedAddr, false);
                consumed = false;
            } else
                consumed = false;
        }

        return consumed;
    }

    /**
     * Matches by marker id against the POI list and returns null for taxi, pin or car markers.
     */
    private POIMarker findPOIFromMarker(Marker marker) {
        POIMarker poi = null;

        for (POIMarker candidate : this.pois)
            if (marker.getId().equals(candidate.getMarker().getId())) {
                poi = candidate;
                break;
            }
        return poi;
    }

    /**
     * Matches by marker id against the taxi list.
     */
    private boolean isTaxiMarker(Marker marker) {
        boolean isTaxi = false;

        for (POIMarker poi : this.taxis)
            if (poi.getMarker().getId().equals(marker.getId())) {
                isTaxi = true;
                break;
            }

        return isTaxi;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if (this.centreOnMe)
            this.centreOnMe();
        if (this.locationRequest != null)
            this.locationClient.requestLocationUpdates(this.locationRequest, this);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {

            if (this.centreOnMe) {
                this.setLocation(new LatLng(location.getLatitude(), location.getLongitude()));
                this.centreOnMe = false;
            }

            if (appState == AppState.DEFAULT)
                this.removeLocationUpdates();
            else if (appState == AppState.TRACKING &&
                    viewedBooking.getStatus() == BookingDescription.BookingStatus.PASSENGERONBOARD) { // passenger location tracking
                // The phone position and the current time are written into the viewed car, which
                // setDispatchMarker then draws.
                viewedCar.setLocationLatitude(location.getLatitude());
                viewedCar.setLocationLongitude(location.getLongitude());
                viewedCar.setLocationDateTime(Calendar.getInstance());
                this.setDispatchMarker();

            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCenterOnMe:
                this.centreOnMe();
                break;
            case R.id.btnFavourite:
                this.btnQuickPick_OnClick();
                break;
            case R.id.btnEdit:
                this.btnEdit_OnClick(v);
                break;
            case R.id.btnCall:
                this.makeCall();
                break;

            case R.id.btnMore:
                this.showMoreDetail();
                break;
            case R.id.btnMapOverlay:
            case R.id.btnCollapse:
                this.btnCollapse_OnClick(v);
                break;
            case R.id.btnSelectPickup:
                this.showPickupFragment();
                break;
            case R.id.btnSelectDropoff:
                this.showDropoffFragment();
                break;
            case R.id.btnSelectDetails:
                this.showBookingDetailsFragment();
                break;
            case R.id.btnPreviousPage:
                btnPreviousPage_Click(v);
                break;
        }
    }

    public void btnEdit_OnClick(View v) {
        this.showEditView();
    }


    @SuppressWarnings("deprecation")
    public void expandFooterDetail(int top) {
        final View rootView = findViewById(R.id.rootLayout);
        final View footerDetail = findViewById(R.id.footerDetail);
        final View footer = findViewById(R.id.footer);
        // The collapse button is shown only in pickup mode; in other modes it is kept invisible
        // but still takes space.
        findViewById(R.id.btnCollapse)
                .setVisibility(this.isPickupMode() ? View.VISIBLE : View.INVISIBLE);

        findViewById(R.id.btnMapOverlay).setVisibility(View.VISIBLE);

        // Detached so map moves behind the open panel start no lookups; the end of the collapse
        // animation reattaches it.
        this.map.setOnCameraChangeListener(null);

        footer.measure(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        footerDetail.measure(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        rootView.measure(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        final int startHeight = 0;

        // Example: a 1920 px screen at density 3 with top 150 gives 1920 - 450 = 1470 px, while a
        // non-DEFAULT state gives 960 px.
        final int endHeight = appState == AppState.DEFAULT ?
                getWindowManager().getDefaultDisplay().getHeight() -
                        (int) (top * this.getResources().getDisplayMetrics().density) :
                getWindowManager().getDefaultDisplay().getHeight() / 2;
        this.loadAddressOnFinish = false;

        final Animation resizeAnim = new Animation() {

            @Override
            public boolean willChangeBounds() {
                return true;
            }

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Intermediate frames scale linearly, so 0.5 of 1470 gives 735. The last frame
                // uses the exact target so rounding cannot leave it short.
                footerDetail.getLayoutParams().height = interpolatedTime == 1 ? endHeight
                        : (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
                rootView.requestLayout();
            }
        };

        resizeAnim.setDuration(500);
        resizeAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the panel is fully open, the small footer takes the same height and is
                // hidden behind it.
                footer.getLayoutParams().height = footerDetail.getLayoutParams().height;
                footer.setVisibility(View.INVISIBLE);
            }
        });

        footerDetail.startAnimation(resizeAnim);

    }

    /**
     * A panel that is still collapsing counts as closed, so a back press during the animation goes
     * to the next case in onBackPressed.
     */
    private boolean isFooterVisible() {
        return findViewById(R.id.footerDetail).getVisibility() == View.VISIBLE
                && !this.isCollapsing;
    }

    /**
     * Static, so it uses the instance's window token. It hides the soft keyboard only if it was
     * not forced open.
     */
    public static void hideKeyboard() {
        InputMethodManager inputManager =
                (InputMethodManager) instance.getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(instance.getWindow().getDecorView().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @SuppressLint("InlinedApi")
    @SuppressWarnings("deprecation")
    public void btnCollapse_OnClick(View v) {
        if (this.isCollapsing)
            return;

        // A refined address is shown in the address lines before the refine view goes away, so the
        // edited address is not lost from display.
        if (this.currentPopupView instanceof RefineAddressFragment)
            this.showAddressInfo(((RefineAddressFragment) currentPopupView).getSelectedAddress());
        this.currentPopupView = null;

        this.isCollapsing = true;

        this.hideKeyboard();

        final View rootView = findViewById(R.id.rootLayout);
        final View footerDetail = findViewById(R.id.footerDetail);
        final View footer = findViewById(R.id.footer);

        findViewById(R.id.btnMapOverlay).setVisibility(View.GONE);

        footer.measure(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        footerDetail.measure(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        rootView.measure(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // The animation starts from the panel's current drawn height; for example 1470 px shrinks
        // to 735 px halfway through.
        final int startHeight = footerDetail.getHeight();
        final int endHeight = 0;

        this.loadAddressOnFinish = false;

        final Animation resizeAnim = new Animation() {

            @Override
            public boolean willChangeBounds() {
                return true;
            }

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                footerDetail.getLayoutParams().height = interpolatedTime == 1 ? endHeight
                        : (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
                rootView.requestLayout();
            }
        };
        resizeAnim.setDuration(500);

        resizeAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The small footer returns to 75 dp, which is 225 px at density 3. Then the panel
                // is hidden, and camera lookups and collapsing are re-enabled in that order.
                footer.getLayoutParams().height = (int) (75 * TaxiPro.this.getResources()
                        .getDisplayMetrics().density);
                footer.setVisibility(View.VISIBLE);
                footerDetail.setVisibility(View.GONE);
                TaxiPro.this.map.setOnCameraChangeListener(TaxiPro.this);
                TaxiPro.this.loadAddressOnFinish = true;
                TaxiPro.this.isCollapsing = false;

            }
        });
        // The panel must be visible while it animates down; the end of the animation hides it.
        footerDetail.setVisibility(View.VISIBLE);
        footerDetail.startAnimation(resizeAnim);

        if (appState == AppState.DEFAULT && !this.isPickupMode() && v != null)
            this.clearBooking();
        this.clearFooterViews();
    }

    /**
     * Drops the pickup and dropoff, which returns the screen to pickup mode. It re-centres on the
     * old pickup without a lookup and rebuilds the menu. It does nothing when no pickup is set.
     */
    public void clearBooking() {
        if (this.booking != null && this.booking.getPickup() != null) {
            Address current = this.booking.getPickup();
            this.clearPickupPin();
            this.clearDropoffPin();
            this.booking.setPickup(null);
            this.booking.setDropoff(null);
            this.onAddressSelected(current, false);
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Goes back one footer page and hides the keyboard, which a search page may have opened.
     */
    public void btnPreviousPage_Click(View v) {
        this.getSupportFragmentManager().popBackStack();
        TaxiPro.hideKeyboard();
    }

    /**
     * popBackStack is asynchronous, so one pop is queued per entry counted at the start; three
     * entries queue three pops.
     */
    private void clearFooterViews() {
        int count = this.getSupportFragmentManager().getBackStackEntryCount();
        for (int i = count; i > 0; i--)
            this.getSupportFragmentManager().popBackStack();
    }

    /**
     * Opens the refine-address page in a panel leaving a 150 dp gap at the top. Nothing happens
     * without a selected address. Any previous popup is removed, and choices come back through
     * onAddressSelected.
     */
    public void showEditView() {
        if (this.selectedAddr == null)
            return;
        this.clearFooterViews();
        View footerDetail = findViewById(R.id.footerDetail);
        this.expandFooterDetail(150);
        findViewById(R.id.btnCollapse).setVisibility(View.VISIBLE);

        RefineAddressFragment frag = new RefineAddressFragment();
        if (this.currentPopupView != null) {
            this.getSupportFragmentManager().beginTransaction().remove(this.currentPopupView)
                    .commit();
            this.currentPopupView = null;
        }

        this.currentPopupView = frag;

        frag.setSelectedAddress(this.selectedAddr);
        frag.setOnAddressSelected(this);

        this.getSupportFragmentManager().beginTransaction()
                .replace(R.id.popupContent, frag).commit();
        footerDetail.setVisibility(View.VISIBLE);
    }

    /**
     * Removes POI markers from an earlier list before opening the quick pick panel.
     */
    public void btnQuickPick_OnClick() {
        this.clearPOIs();
        this.showQuickPickView();
    }

    public void setPopupTitle(String title) {
        ((TextView) findViewById(R.id.txtPopupTitle)).setText(title);
    }

    /**
     * Opens the quick pick panel for the selected address. The gap is 150 dp in pickup mode and 0
     * in dropoff mode, so the dropoff panel is taller. Quick pick is the root page and is not put
     * on the back stack.
     */
    public void showQuickPickView() {
        if (this.selectedAddr == null)
            return;

        this.clearFooterViews();
        View footerDetail = findViewById(R.id.footerDetail);
        this.expandFooterDetail(isPickupMode() ? 150 : 0);

        QuickPickFragment quickPick = new QuickPickFragment();

        quickPick.setLatitude(this.selectedAddr.getLatitude());
        quickPick.setLongitude(this.selectedAddr.getLongitude());

        // Lets onBackStackChanged show the previous-page button once list pages are pushed on top.
        this.getSupportFragmentManager().addOnBackStackChangedListener(this);

        this.getSupportFragmentManager().beginTransaction()
                .replace(R.id.popupContent, quickPick)
                .commit();

        footerDetail.setVisibility(View.VISIBLE);


    }

    /**
     * Each list page below is pushed onto the back stack, so the previous-page button and back
     * return to the page before it. Coordinates are passed under LATITUDE and LONGITUDE.
     */
    public void showLevel1POIView(double latitude, double longitude) {
        Level1POIFragment poiList = new Level1POIFragment();
        Bundle args = new Bundle();

        args.putDouble("LATITUDE", latitude);
        args.putDouble("LONGITUDE", longitude);
        poiList.setArguments(args);

        this.getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(R.id.popupContent, poiList)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }

    /**
     * The chosen level-1 id is passed as POI_ID for the second level.
     */
    public void showLevel2POIView(double latitude, double longitude, int id) {
        Level2POIFragment poiList = new Level2POIFragment();
        Bundle args = new Bundle();

        args.putInt("POI_ID", id);
        args.putDouble("LATITUDE", latitude);
        args.putDouble("LONGITUDE", longitude);
        poiList.setArguments(args);

        this.getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(R.id.popupContent, poiList)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }

    /**
     * The chosen level-2 name is passed as POI_NAME for the third level.
     */
    public void showLevel3POIView(double latitude, double longitude, String type) {
        Level3POIFragment poiList = new Level3POIFragment();
        Bundle args = new Bundle();

        args.putString("POI_NAME", type);
        args.putDouble("LATITUDE", latitude);
        args.putDouble("LONGITUDE", longitude);
        poiList.setArguments(args);

        this.getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(R.id.popupContent, poiList)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }

    public void showNearestMarkersView(double latitude, double longitude) {
        NearbyPlacesFragment poiList = new NearbyPlacesFragment();
        Bundle args = new Bundle();

        args.putDouble("LATITUDE", latitude);
        args.putDouble("LONGITUDE", longitude);
        poiList.setArguments(args);

        this.getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(R.id.popupContent, poiList)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }

    public void showFindAddressView(double latitude, double longitude) {
        SearchLocationFragment search = new SearchLocationFragment();
        Bundle args = new Bundle();

        args.putDouble("LATITUDE", latitude);
        args.putDouble("LONGITUDE", longitude);
        search.setArguments(args);

        this.getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(R.id.popupContent, search)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }

    public void showRecents(double latitude, double longitude) {
        FavouritesFragment recents = new FavouritesFragment();
        Bundle args = new Bundle();

        args.putDouble("LATITUDE", latitude);
        args.putDouble("LONGITUDE", longitude);
        recents.setArguments(args);

        this.getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(R.id.popupContent, recents)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }

    public void showPreviousBookings() {
        PreviousBookingsFragment previous = new PreviousBookingsFragment();
        this.getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(R.id.popupContent, previous)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }

    @Override
    public void onNavigationItemSelected(int id) {
        switch (id) {
            case R.id.mnuBack:
                showAbout = false;
                this.navigationMenu.hideBackButton();
                this.navigationMenu.invalidateMenu();
                break;
            case R.id.mnuWebsite:
                this.openWebPage(TaxiProApp.getConfig().WEBSITE);
                break;
            case R.id.mnuEmail:
                this.sendEmail(TaxiProApp.getConfig().EMAIL);
                break;
            case R.id.mnuFacebook:
                this.openWebPage(TaxiProApp.getConfig().FACEBOOK);
                break;
            case R.id.mnuPhone:
                this.makeCall(TaxiProApp.getConfig().PHONE);
                break;
            case R.id.mnuTwitter:
                this.openWebPage(TaxiProApp.getConfig().TWITTER);
                break;
            case R.id.mnuAccounts:
                this.safeAction(this.doShowAccounts, 250);
                this.mDrawer.closeDrawer(Gravity.START);
                break;
            case R.id.mnuAbout:
                showAbout = true;
                this.navigationMenu.showBackButton();
                this.navigationMenu.invalidateMenu();
                break;
            case R.id.mnuCreditCard:
                this.safeAction(this.doShowCreditCards, 250);
                this.mDrawer.closeDrawer(Gravity.START);
                break;
            case R.id.mnuMyBookings:
                this.safeAction(this.doShowMyBookings, 250);
                this.mDrawer.closeDrawer(Gravity.START);
                break;
            case R.id.mnuMyProfile:
                this.safeAction(this.doShowMyProfile, 250);
                this.mDrawer.closeDrawer(Gravity.START);
                break;
            case R.id.mnuLogout:
                this.logout();
                this.mDrawer.closeDrawer(Gravity.START);
                break;
            case R.id.mnuLogin:
                this.safeAction(this.doShowLogin, 250);
                this.mDrawer.closeDrawer(Gravity.START);
                break;
            default:
                break;
        }
    }

    private void openWebPage(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens the link from config in whatever app handles ACTION_VIEW; startActivity throws if
        // no app can.
        intent.setData(Uri.parse(url)); // url is a String variable that contains the webpage url
        this.startActivity(intent);
    }

    /**
     * Builds a mailto link for the address and lets the user choose the mail app.
     */
    private void sendEmail(String emailAddress) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", emailAddress, null));
        startActivity(Intent.createChooser(intent, this.getString(R.string.email_us)));
    }

    @Override
    public void onCreateNavigationMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        if (!showAbout) {
            inflater.inflate(R.menu.navigation_base, menu);
            if (TaxiProApp.getSession().LOGIN == null) {
                inflater.inflate(R.menu.navigation_logged_out, menu);
            } else {
                inflater.inflate(R.menu.navigation_logged_in, menu);
                menu.findItem(R.id.mnuLogout).setTitleCondensed(TaxiProApp.getSession().PROFILE.getUsername());
                if (TaxiProApp.getSession().PROFILE.canPayCreditCard())
                    inflater.inflate(R.menu.navigation_credit_card, menu);
                if (TaxiProApp.getConfig().ACCOUNTS_ENABLED)
                    inflater.inflate(R.menu.navigation_account, menu);
            }

        } else {
            inflater.inflate(R.menu.navigation_about_base, menu);
            menu.findItem(R.id.mnuWebsite).setTitleCondensed(TaxiProApp.getConfig().WEBSITE);
            menu.findItem(R.id.mnuEmail).setTitleCondensed(TaxiProApp.getConfig().EMAIL);
            if (TaxiProApp.getConfig().TWITTER != null && !TaxiProApp.getConfig().TWITTER.equals(""))
            {
                inflater.inflate(R.menu.navigation_about_twitter, menu);
                menu.findItem(R.id.mnuTwitter).setTitleCondensed(TaxiProApp.getConfig().TWITTER);
            }
            if (TaxiProApp.getConfig().FACEBOOK != null && !TaxiProApp.getConfig().FACEBOOK.equals(""))
            {
                inflater.inflate(R.menu.navigation_about_facebook, menu);
                menu.findItem(R.id.mnuFacebook).setTitleCondensed(TaxiProApp.getConfig().FACEBOOK);
            }
            if (TaxiProApp.getConfig().PHONE != null && !TaxiProApp.getConfig().PHONE.equals(""))
            {
                inflater.inflate(R.menu.navigation_about_phone, menu);
                menu.findItem(R.id.mnuPhone).setTitleCondensed(TaxiProApp.getConfig().PHONE);
            }

        }
    }

    /**
     * The dialog showers share the tag "dialog" and dismiss the current holder first, so only one
     * such dialog is open at a time.
     */
    private void showLogin() {
        DialogFragment currentDlg = (DialogFragment) this.getSupportFragmentManager().findFragmentByTag("dialog");

        if (currentDlg != null)
            currentDlg.dismiss();

        LoginFragment login = new LoginFragment();
        login.show(this.getSupportFragmentManager(), "dialog");
    }

    private void showRegister() {
        DialogFragment currentDlg = (DialogFragment) this.getSupportFragmentManager().findFragmentByTag("dialog");

        if (currentDlg != null)
            currentDlg.dismiss();

        RegisterFragment register = new RegisterFragment();
        register.show(this.getSupportFragmentManager(), "dialog");
    }

    /**
     * Same single-dialog rule; the phone number is handed to the registration info dialog.
     */
    public void showRegisterInfoDialog(String phoneNo) {
        DialogFragment currentDlg = (DialogFragment) this.getSupportFragmentManager().findFragmentByTag("dialog");

        if (currentDlg != null)
            currentDlg.dismiss();

        RegisterInfoFragment register = new RegisterInfoFragment();
        register.setTelephone(phoneNo);
        register.show(this.getSupportFragmentManager(), "dialog");
    }

    /**
     * A non-cancelable progress dialog blocks input until TaxiProApp.logout runs the callback that
     * dismisses it.
     */
    private void logout() {
        final ProgressDialog dlg = new ProgressDialog(this);
        dlg.setCancelable(false);
        dlg.show();

        TaxiProApp.logout(new Runnable() {

            @Override
            public void run() {
                dlg.dismiss();
            }
        });

    }

    /**
     * Rebuilds the drawer menu so logged-out items replace the account items.
     */
    protected void afterLogout() {
        this.navigationMenu.invalidateMenu();
    }

    public void doLogin() {
        this.navigationMenu.invalidateMenu();
    }

    /**
     * Static entry point. It posts the menu refresh to the main looper, so it works from any
     * thread.
     */
    public static void handleLogin() {
        Runnable doLogin = new Runnable() {

            @Override
            public void run() {
                instance.doLogin();
            }
        };

        safeAction(doLogin);
    }

    public static void handleLogout() {
        Runnable logoutAction = new Runnable() {

            @Override
            public void run() {
                instance.afterLogout();
            }
        };

        safeAction(logoutAction);
    }

    public static void showAlert(String message) {
        showAlert(message, null);
    }

    /**
     * Single-button alert. With an OK action, the alert cannot be cancelled, so the action runs
     * only when OK is pressed. The alert is dismissed before the action runs.
     */
    public static void showAlert(String message, final DialogInterface.OnClickListener onOkClick) {
        final AlertDialog dlg = new AlertDialog.Builder(instance).create();
        dlg.setButton(AlertDialog.BUTTON_POSITIVE, instance.getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dlg.dismiss();
                        if (onOkClick != null)
                            onOkClick.onClick(dialog, which);
                    }
                });
        dlg.setMessage(message);
        if (onOkClick != null)
            dlg.setCancelable(false);
        dlg.show();
    }

    /**
     * Two-button confirm. Both actions are called without a null check, so callers must supply
     * both.
     */
    public static void showConfirm(String message, String positiveText, String negativeText,
                                   final DialogInterface.OnClickListener positiveAction, final DialogInterface.OnClickListener negativeAction) {
        final AlertDialog dlg = new AlertDialog.Builder(instance).create();
        dlg.setButton(AlertDialog.BUTTON_POSITIVE, positiveText,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dlg.dismiss();
                        positiveAction.onClick(dialog, which);
                    }
                });
        dlg.setButton(AlertDialog.BUTTON_NEGATIVE, negativeText,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dlg.dismiss();
                        negativeAction.onClick(dialog, which);
                    }
                });
        dlg.setMessage(message);
        dlg.show();
    }

    /**
     * Three outcomes. An alert for the booking already being tracked is just shown. A booking the
     * app knows about gets a yes/no prompt, where yes starts tracking it. A booking it cannot find
     * gets the message with a tracking hint.
     */
    public static void requestTracking(final String message, final int bookingId) {
        final AlertDialog dlg = new AlertDialog.Builder(instance).create();

        final BookingDescription booking = TaxiProApp.findBooking(bookingId);

        if (appState == AppState.TRACKING && viewedBooking != null
                && viewedBooking.getBookingId() == bookingId)
            TaxiPro.showAlert(message);
        else if (booking != null) {

            dlg.setButton(AlertDialog.BUTTON_POSITIVE, instance.getString(R.string.yes),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dlg.dismiss();
                            instance.onTrackClick(0, booking);
                        }
                    });
            dlg.setButton(AlertDialog.BUTTON_NEGATIVE, instance.getString(R.string.no),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dlg.dismiss();
                        }
                    });
            dlg.setMessage(message + "\n\n" + instance.getString(R.string.warning_start_tracking));
            dlg.show();
        } else
            TaxiPro.showAlert(message + ". " + instance.getString(R.string.track_message));
    }

    /**
     * An open refine view supplies the pickup, and an invalid refinement keeps the view open. A
     * pickup without a house number opens the edit view instead. When the config requires a
     * destination and none is set, the dropoff flow starts. Otherwise the booking dialog opens.
     */
    private void setPickup(Address pickup) {
        if (this.currentPopupView instanceof RefineAddressFragment) {
            // A cleared house number leaves the refine view open for one to be typed.
            if (!((RefineAddressFragment) this.currentPopupView).isValidAddress())
                return;
            pickup = ((RefineAddressFragment) this.currentPopupView).getSelectedAddress();
        }
        if (pickup == null || !pickup.hasHouseNumber()) {
            this.btnEdit_OnClick(null);
            return;
        }

        if (this.booking == null)
            this.booking = new Booking();
        this.booking.setPickup(pickup);

        if (TaxiProApp.getConfig().DESTINATION_REQUIRED &&
                this.booking.getDropoff() == null) {
            Toast.makeText(this, R.string.pickup_selected_toast, Toast.LENGTH_LONG).show();
            // Switches to choosing a dropoff: places the pickup pin, rebuilds the menu and opens
            // quick pick after 250 ms.
            this.onBookingDropoff(this.booking);
        } else
            this.showBookingDialogue();
    }

    /**
     * A dropoff completes the addresses needed, so the booking dialog opens straight away.
     */
    private void setDropoff(Address dropoff) {
        if (this.booking == null)
            this.booking = new Booking();
        this.booking.setDropoff(dropoff);
        this.showBookingDialogue();
    }

    /**
     * Shows the bookings dialog and then collapses the footer, so the panel does not stay open
     * under it.
     */
    public void showMyBookings() {
        MyBookingsFragment dlg = new MyBookingsFragment();
        DialogFragment currentDlg = (DialogFragment) this.getSupportFragmentManager().findFragmentByTag("dialog");

        if (currentDlg != null)
            currentDlg.dismiss();

        dlg.show(this.getSupportFragmentManager(), "dialog");
        this.btnCollapse_OnClick(null);
    }

    public void showMyProfile() {
        MyProfileFragment dlg = new MyProfileFragment();
        DialogFragment currentDlg = (DialogFragment) this.getSupportFragmentManager().findFragmentByTag("dialog");

        if (currentDlg != null)
            currentDlg.dismiss();

        dlg.show(this.getSupportFragmentManager(), "dialog");
        this.btnCollapse_OnClick(null);
    }

    public void showAccounts() {
        AccountsFragment dlg = new AccountsFragment();
        DialogFragment currentDlg = (DialogFragment) this.getSupportFragmentManager().findFragmentByTag("dialog");

        if (currentDlg != null)
            currentDlg.dismiss();

        dlg.show(this.getSupportFragmentManager(), "dialog");
        this.btnCollapse_OnClick(null);
    }

    /**
     * Collapses the footer first, then shows the booking dialog for the current booking in the
     * shared "dialog" slot.
     */
    private void showBookingDialogue() {
        this.btnCollapse_OnClick(null);

        BookingFragment bookingDialog = new BookingFragment();
        DialogFragment currentDlg = (DialogFragment) this.getSupportFragmentManager().findFragmentByTag("dialog");

        if (currentDlg != null)
            currentDlg.dismiss();

        bookingDialog.setBooking(this.booking);
        bookingDialog.show(this.getSupportFragmentManager(), "dialog");
    }

    private void showPOIBooking(POIMarker marker) {
        SelectPOIFragment bookingDialog = new SelectPOIFragment();
        DialogFragment currentDlg = (DialogFragment) this.getSupportFragmentManager().findFragmentByTag("dialog");

        if (currentDlg != null)
            currentDlg.dismiss();

        bookingDialog.setPickupMode(this.isPickupMode());
        bookingDialog.setPoiMarker(marker);
        // In pickup mode the other point is the last known fix, which may be null. In dropoff mode
        // it is the booking's pickup, which that mode guarantees.
        bookingDialog.setOtherLocation(isPickupMode() ? TaxiPro.lastKnownLocation :
                new LatLng(this.booking.getPickup().getLatitude(), this.booking.getPickup().getLongitude())
        );

        bookingDialog.show(this.getSupportFragmentManager(), "dialog");
        this.btnCollapse_OnClick(null);
    }

    @Override
    public boolean onBookingContinue(final Booking booking, final BookingFragment view) {

        boolean handled = false;

        // Puts the dropoff pin on the map before any branch, so it shows while offers load or
        // login opens.
        this.setDropoffPin();

        if (TaxiProApp.getSession().LOGIN == null) {
            this.showLogin();
            Toast.makeText(this, R.string.warning_booking_login, Toast.LENGTH_LONG).show();
        } else {
            if (booking.getPayment() == Booking.PaymentType.Cash) {
                booking.setCreditCardId(0);
                booking.setAccountId(null);
                this.searchOffers(booking, view);
            }
            else if (booking.getPayment() == Booking.PaymentType.InvoicedAccount) {
                booking.setCreditCardId(0);
                this.searchOffers(booking, view);
            }
            else {
                DefaultCreditCardRequest getCC = new DefaultCreditCardRequest();
                TaxiProApp.getCommunicator().makeRequest(getCC, new Action<BaseResponse>() {

                    @Override
                    public void run(BaseResponse value) {
                        if (value == null || !value.isSuccess()) {
                            view.showCreateBooking();
                            showAlert(getString(R.string.cc_invalid));
                            return;
                        }

                        DefaultCreditCardResponse ccResponse = (DefaultCreditCardResponse) value;

                        CreditCard card = ccResponse.getCreditCard();
                        if (card != null && card.isValid()) {
                            booking.setCreditCardId(card.getId());
                            TaxiPro.this.searchOffers(booking, view);
                        } else {
                            view.showCreateBooking();
                            TaxiPro.this.showAddCreditCardDialog(card == null ? 0 : card.getId(), 2);
                        }
                    }
                });
            }
            // True once any payment path has started, even though the offer search replies later.
            handled = true;
        }

        return handled;
    }

    /**
     * Normalises pickup and dropoff by a round trip through NewFormatAddress before the offer
     * request is sent. A reply without success, or with offer id 0, returns the dialog to its
     * create view with a no-offers toast. Otherwise the offer is handed to the dialog.
     */
    protected void searchOffers(Booking booking, final BookingFragment view) {
        SearchBestOfferRequest bookingOfferRequest = new SearchBestOfferRequest();
        bookingOfferRequest.setBooking(booking);
        NewFormatAddress newPickup = NewFormatAddress.parseFromOldAddress(booking.getPickup());
        booking.setPickup(Address.parseFromNewFormatAddress(newPickup));
        if (booking.getDropoff() != null) {
            NewFormatAddress newDropoff = NewFormatAddress.parseFromOldAddress(booking.getDropoff());
            booking.setDropoff(Address.parseFromNewFormatAddress(newDropoff));
        }
        Action<BaseResponse> searchAction = new Action<BaseResponse>() {

            @Override
            public void run(BaseResponse value) {
                if (value == null || !value.isSuccess()) {
                    view.showCreateBooking();
                    Toast.makeText(TaxiPro.this, R.string.no_offers, Toast.LENGTH_LONG).show();
                    return;
                }

                SearchBestOfferResponse offerResponse = (SearchBestOfferResponse) value;

                if (offerResponse.getOffer().getOfferId() != 0) {
                    view.setBookingOffer(offerResponse.getOffer());
                } else {
                    view.showCreateBooking();
                    Toast.makeText(TaxiPro.this, R.string.no_offers, Toast.LENGTH_LONG).show();
                }
            }
        };

        TaxiProApp.getCommunicator().makeRequest(bookingOfferRequest, searchAction);

    }

    @Override
    public void onBookNow(final BookingOffer bookingOffer, final BookingFragment view, boolean authorised, String cv2) {
        ConfirmOfferRequest confirm = new ConfirmOfferRequest();

        if (this.booking.getCreditCardId() != 0 && !authorised)
            TaxiPro.showAuthorisationDialogue(new Runnable() {

                        @Override
                        public void run() {
                            TaxiPro.this.onBookNow(bookingOffer, view, true, "");
                        }
                    },
                    new Runnable() {

                        @Override
                        public void run() {
                            view.showCreateBooking();
                        }
                    },
                    new Action<String>() {

                        @Override
                        public void run(String value) {
                            TaxiPro.this.onBookNow(bookingOffer, view, true, value);
                        }
                    }
            );
        else {
            confirm.setCv2(cv2);
            confirm.setOfferId(bookingOffer.getOfferId());
            // For Account payment the card id and the offer's pre-auth price are sent. Other
            // payments send no card id and the plain price as text.
            confirm.setCreditCardId(this.booking.getPayment() == Booking.PaymentType.Account ? this.booking.getCreditCardId() : null);
            confirm.setFullName(TaxiProApp.getSession().PROFILE.getFullName());
            confirm.setPhone(TaxiProApp.getSession().PROFILE.getPhone());
            confirm.setPreAuthPrice(this.booking.getPayment() == Booking.PaymentType.Account ? bookingOffer.getPreAuthPrice() : String.valueOf(bookingOffer.getPrice()));
            // A non-cancelable progress dialog blocks input until the confirm reply arrives.
            final ProgressDialog progress = new ProgressDialog(this);
            progress.setCancelable(false);
            progress.show();

            TaxiProApp.getCommunicator().makeRequest(confirm, new Action<BaseResponse>() {

                @Override
                public void run(BaseResponse value) {
                    progress.dismiss();
                    // The reply is cast before its success flag is read. An offer that needs card
                    // verification opens that step first. Then a failure shows the server's detail
                    // or the no-offers toast, and only the remaining case completes the booking.
                    final BookingOffer offer = value != null ? ((ConfirmOfferResponse) value).getOffer() : null;
                    if (offer != null && offer.hasSagePay3DAuth()) {
                        TaxiPro.this.showBookingCardVerification(offer);
                    } else if (value == null || !value.isSuccess() || offer == null) {
                        if (value != null && value.getMessage() != null) {
                            Toast.makeText(TaxiPro.this, value.getMessage().getDetails(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(TaxiPro.this, R.string.no_offers, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        TaxiPro.this.showBookingComplete(offer);
                    }
                }
            });
        }
    }

    /**
     * After a confirmed booking, the pins and the booking are cleared, which returns to pickup
     * mode. Favourites and latest bookings are refreshed and the confirmation dialog opens.
     */
    private void showBookingComplete(BookingOffer offer) {
        this.clearDropoffPin();
        this.clearPickupPin();
        this.booking = null;
        TaxiProApp.getFavourites();
        this.supportInvalidateOptionsMenu();
        this.showBookingConfirmation(offer);
        TaxiProApp.getLatestBookings();
    }

    /**
     * Hands the offer's three card verification fields to the verification dialog as CVV_URL,
     * SUCCESS_URL and POST_REQUEST. The result comes back through onTransactionSuccess or
     * onTransactionFailed.
     */
    private void showBookingCardVerification(BookingOffer offer) {
        CardVerificationFragment fragment = new CardVerificationFragment();
        fragment.setOffer(offer);
        DialogFragment currentDlg = (DialogFragment) this.getSupportFragmentManager().findFragmentByTag("dialog");

        if (currentDlg != null)
            currentDlg.dismiss();

        fragment.setArguments(new Bundle());
        fragment.getArguments().putString("CVV_URL", offer.getSagePay3DAuth().getThreeDSecurePostPage());
        fragment.getArguments().putString("SUCCESS_URL", offer.getSagePay3DAuth().getAcsUrl());
        fragment.getArguments().putString("POST_REQUEST", offer.getSagePay3DAuth().getPaReq());

        fragment.show(this.getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onBookingPickup(Booking booking) {
        booking.setPickup(null);
        this.clearPickupPin();
        this.supportInvalidateOptionsMenu();
    }

    @Override
    public void onBookingDropoff(Booking booking) {
        this.setPickupPin();
        this.supportInvalidateOptionsMenu();
        this.safeAction(new Runnable() {

            @Override
            public void run() {
                TaxiPro.this.btnQuickPick_OnClick();
            }
        }, 250);
    }

    protected void showBookingConfirmation(BookingOffer offer) {
        DialogFragment currentDlg = (DialogFragment) this.getSupportFragmentManager().findFragmentByTag("dialog");

        if (currentDlg != null)
            currentDlg.dismiss();

        BookingConfirmationFragment confirm = new BookingConfirmationFragment();
        confirm.setBookingOffer(offer);
        confirm.show(this.getSupportFragmentManager(), "dialog");
    }

    /**
     * Uses the tag "rate" rather than "dialog", so it can appear on top of another dialog without
     * dismissing it.
     */
    protected void showRateDialogue(int bookingId) {
        RateFragment rateDialogue = new RateFragment();
        rateDialogue.setBookingId(bookingId);
        rateDialogue.show(this.getSupportFragmentManager(), "rate");
        this.btnCollapse_OnClick(null);
    }

    private void showCreditCardDialog() {
        CreditCardFragment dlg = new CreditCardFragment();
        DialogFragment currentDlg = (DialogFragment) this.getSupportFragmentManager().findFragmentByTag("dialog");

        if (currentDlg != null)
            currentDlg.dismiss();

        dlg.show(this.getSupportFragmentManager(), "dialog");
        this.btnCollapse_OnClick(null);
    }

    /**
     * source records where the flow began: 1 returns to the cards dialog and 2 to the booking
     * dialog, both after a save in onSaveCreditCard and after a cancel in onDialogCancel.
     */
    private void showAddCreditCardDialog(int existingCardId, int source) {
        AddCreditCardFragment dlg = new AddCreditCardFragment();
        Bundle args = new Bundle();
        args.putInt("SOURCE", source);
        dlg.setArguments(args);
        dlg.setExistingCreditCardId(existingCardId);
        DialogFragment currentDlg = (DialogFragment) this.getSupportFragmentManager().findFragmentByTag("dialog");

        if (currentDlg != null)
            currentDlg.dismiss();

        dlg.show(this.getSupportFragmentManager(), "dialog");
        this.btnCollapse_OnClick(null);
    }

    @Override
    public void onQuickNavigationSelected(double latitude, double longitude, long id) {
        switch ((int) id) {
            case R.id.qpFindAddress:
                this.showFindAddressView(latitude, longitude);
                break;
            case R.id.qpRecents:
                this.showRecents(latitude, longitude);
                break;
            case R.id.qpPoi:
                this.showLevel1POIView(latitude, longitude);
                break;
            case R.id.qpPrevious:
                this.showPreviousBookings();
                break;
            case R.id.qpCurrent:
                this.loadAddressOnFinish = true;
                this.centreOnMe();
                break;
            case R.id.qpNearbyPlaces:
                this.showNearestMarkersView(latitude, longitude);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPOILevel1Selected(double latitude, double longitude, int id) {
        this.showLevel2POIView(latitude, longitude, id);
    }

    @Override
    public void onPOILevel2Selected(double latitude, double longitude, String name) {
        this.showLevel3POIView(latitude, longitude, name);
    }

    @Override
    public void onShowOnMapClick(List<PointOfInterest> poi) {
        this.clearPOIs();

        LatLngBounds.Builder bounds = LatLngBounds.builder();
        // only the first five markers are used to frame the camera
        int markersToFrame = 5;
        for (PointOfInterest p : poi) {
            POIMarker marker = new POIMarker();
            marker.setPOI(p);
            marker.setMarker(this.map.addMarker(new MarkerOptions().position(new LatLng(p.getLatitude(),
                    p.getLongitude())).icon(this.createPin(p.getMapIconResource()))));
            this.pois.add(marker);
            // The count goes down once per marker, so only the first five markers reach the
            // bounds.
            if (markersToFrame-- > 0)
                bounds.include(marker.getMarker().getPosition());
        }
        this.btnCollapse_OnClick(null);
        this.map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 0));
    }

    @Override
    public void onBookingSelected(BookingDescription item) {
        this.booking = new Booking();
        this.booking.setPickup(item.getPickup());
        this.setPickupPin();

        if (item.getDropoff() != null && !item.getDropoff().getAddressText().equals("")) {
            this.booking.setDropoff(item.getDropoff());
            this.setDropoffPin();
            setLocation(new LatLng(item.getDropoff().getLatitude(), item.getDropoff()
                    .getLongitude()));
        } else {
            this.clearDropoffPin();
            this.booking.setDropoff(null);
            this.setLocation(new LatLng(item.getPickup().getLatitude(), item.getPickup().getLongitude()));
        }

        this.supportInvalidateOptionsMenu();
        this.showBookingDialogue();
    }

    @Override
    public void onBackStackChanged() {
        int count = this.getSupportFragmentManager().getBackStackEntryCount();

        if (count > 0) {
            View v = findViewById(R.id.btnPreviousPage);
            if (v != null)
                v.setVisibility(View.VISIBLE);
        } else {
            View v = findViewById(R.id.btnPreviousPage);
            if (v != null)
                v.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewClick(int position, BookingDescription booking) {
        DialogFragment currentDlg = (DialogFragment) this.getSupportFragmentManager().findFragmentByTag("dialog");

        if (currentDlg != null)
            currentDlg.dismiss();

        // The state changes before viewedBooking is replaced, so setAppState's clearing runs
        // first.
        this.setAppState(AppState.BOOKING_DETAILS);

        viewedBooking = booking;
        viewedCar = null;
        viewedRoute = null;
        ((ImageView) findViewById(R.id.imgDriver)).setImageResource(R.drawable.nodriver);

        this.showBookingDetailsView();
        this.clearTaxis();
        this.clearPOIs();
        this.clearPickupPin();
        this.clearDropoffPin();
        this.clearRoute();

        final LatLng pickup = new LatLng(booking.getPickup().getLatitude(), booking.getPickup().getLongitude());
        this.setPickupPin(pickup);

        // A dropoff is drawn only with non-empty text and coordinates that are not both zero.
        // Otherwise the camera centres on the pickup alone.
        if (booking.getDropoff() != null && booking.getDropoff().getAddressText() != null && !booking.getDropoff().getAddressText().equals("") &&
                (booking.getDropoff().getLatitude() != 0 || booking.getDropoff().getLongitude() != 0)) {
            final LatLng dropoff = new LatLng(booking.getDropoff().getLatitude(), booking.getDropoff().getLongitude());
            this.setDropoffPin(dropoff);
            LatLngBounds bounds = LatLngBounds.builder().include(pickup).include(dropoff).build();
            this.map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));

            RouteRequest route = new RouteRequest();
            route.setStart(new MapPoint(booking.getPickup().getLatitude(), booking.getPickup().getLongitude()));
            route.setEnd(new MapPoint(booking.getDropoff().getLatitude(), booking.getDropoff().getLongitude()));
            TaxiProApp.getCommunicator().makeRequest(route, new Action<BaseResponse>() {

                @Override
                public void run(BaseResponse value) {
                    clearRoute();
                    if (value != null && value.isSuccess()) {
                        viewedRoute = ((RouteResponse) value).getRoute();
                        showEtaDetails();
                        showRouteDetails(true);
                    }
                }
            });

        } else
            this.onAddressSelected(booking.getPickup(), false);


        CarDetailsRequest request = new CarDetailsRequest();
        request.setBookingId(booking.getBookingId());
        // Car details arrive separately and fill the driver image, the footer text and the detail
        // fragment when they come.
        TaxiProApp.getCommunicator().makeRequest(request, new Action<BaseResponse>() {

            @Override
            public void run(BaseResponse value) {
                if (value != null && value.isSuccess()) {

                    viewedCar = ((CarDetailsResponse) value).getCarDetails();
                    showCarDetails();

                }
            }
        });
    }

    @Override
    public void onTrackClick(int position, BookingDescription booking) {
        DialogFragment currentDlg = (DialogFragment) this.getSupportFragmentManager().findFragmentByTag("dialog");

        this.showCabXCoverage(false);

        if (currentDlg != null)
            currentDlg.dismiss();

        // Tracking another booking is no change of state, so the old booking's tracking and car
        // marker are let go through another state first.
        if (appState == AppState.TRACKING)
            setAppState(AppState.BOOKING_DETAILS);
        // Entering TRACKING clears taxis and stops older tracking before the new booking is set.
        setAppState(AppState.TRACKING);

        viewedBooking = booking;
        viewedCar = null;
        viewedRoute = null;
        ((ImageView) findViewById(R.id.imgDriver)).setImageResource(R.drawable.nodriver);

        this.showBookingDetailsView();

        this.clearTaxis();
        this.clearPOIs();
        this.clearPickupPin();
        this.clearDropoffPin();
        this.clearRoute();

        final LatLng pickup = new LatLng(booking.getPickup().getLatitude(), booking.getPickup().getLongitude());

        this.setPickupPin(pickup);
        if (booking.getDropoff() != null && !booking.getDropoff().getAddressText().equals("")) {
            final LatLng dropoff = new LatLng(booking.getDropoff().getLatitude(), booking.getDropoff().getLongitude());
            this.setDropoffPin(dropoff);
            LatLngBounds bounds = LatLngBounds.builder().include(pickup).include(dropoff).build();
            this.map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
        } else
            this.onAddressSelected(booking.getPickup(), false);

        CarDetailsRequest request = new CarDetailsRequest();
        request.setBookingId(booking.getBookingId());
        TaxiProApp.getCommunicator().makeRequest(request, new Action<BaseResponse>() {

            @Override
            public void run(BaseResponse value) {
                if (value != null && value.isSuccess()) {

                    viewedCar = ((CarDetailsResponse) value).getCarDetails();
                    showCarDetails();
                    if (viewedCar != null)
                        initialiseTracking();
                }
            }
        });
    }

    @Override
    public void onCancelClick(int position, final BookingDescription booking) {
        final AlertDialog dlg = new AlertDialog.Builder(instance).create();

        dlg.setButton(AlertDialog.BUTTON_POSITIVE, instance.getString(R.string.yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dlg.dismiss();
                        CancelBookingRequest cancelRequest = new CancelBookingRequest();
                        cancelRequest.setBookingId(booking.getBookingId());
                        final ProgressDialog progress = new ProgressDialog(TaxiPro.this);
                        progress.setCancelable(false);
                        progress.show();
                        TaxiProApp.getCommunicator().makeRequest(cancelRequest, new Action<BaseResponse>() {

                            @Override
                            public void run(BaseResponse value) {
                                progress.dismiss();
                                if (value != null && value.isSuccess()) {
                                    booking.setStatus(BookingDescription.BookingStatus.CANCELLED);
                                    booking.setStatusLabel(getString(R.string.cancelled));
                                }
                                DialogFragment currentDlg = (DialogFragment) TaxiPro.this.getSupportFragmentManager()
                                        .findFragmentByTag("dialog");
                                if (currentDlg instanceof MyBookingsFragment)
                                    ((MyBookingsFragment) currentDlg).refreshList();

                            }
                        });
                    }
                });
        dlg.setButton(AlertDialog.BUTTON_NEGATIVE, instance.getString(R.string.no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dlg.dismiss();
                    }
                });
        dlg.setMessage(this.getString(R.string.warning_cancel_booking));
        dlg.show();
    }

    @Override
    public void onRateClick(int position, BookingDescription booking) {
        this.showRateDialogue(booking.getBookingId());
    }

    /**
     * Every status shows the same formatted alert with booking id, reference and status label.
     * Dispatched also asks to start tracking, so two dialogs appear. Passenger-on-board while
     * tracking restarts tracking in phone-location mode. Completed waits for OK, then leaves the
     * viewed booking and opens rating.
     */
    public static void handleBookingEvent(final BookingEvent event) {
        switch (event.getStatus()) {
            case DISPATCHED:
                TaxiPro.showAlert(String.format(instance.getString(R.string.booking_event_popup),
                        event.getBookingId(),
                        event.getBookingReference(),
                        event.getStatusLabel()));
                TaxiPro.requestTracking(String.format(instance.getString(R.string.booking_event_popup),
                        event.getBookingId(),
                        event.getBookingReference(),
                        event.getStatusLabel()), event.getBookingId());
                break;
            case PASSENGERONBOARD:
                TaxiPro.showAlert(String.format(instance.getString(R.string.booking_event_popup),
                        event.getBookingId(),
                        event.getBookingReference(),
                        event.getStatusLabel()));
                // Server tracking stops first, and the restart is posted so it runs on the main
                // thread after the alert is created.
                if (appState == AppState.TRACKING) {
                    TaxiProApp.stopTracking();
                    TaxiPro.safeAction(new Runnable() {

                        @Override
                        public void run() {
                            if (viewedCar != null)
                                instance.initialiseTracking();
                            else
                                instance.onTrackClick(1, viewedBooking);
                        }

                    });
                }
                break;
            case CANCELLED:
                TaxiPro.showAlert(String.format(instance.getString(R.string.booking_event_popup),
                        event.getBookingId(),
                        event.getBookingReference(),
                        event.getStatusLabel()));
                break;
            case VEHICLEARRIVED:
                TaxiPro.showAlert(String.format(instance.getString(R.string.booking_event_popup),
                        event.getBookingId(),
                        event.getBookingReference(),
                        event.getStatusLabel()));
                break;
            case COMPLETED:
                TaxiPro.showAlert(String.format(instance.getString(R.string.booking_event_popup),
                                event.getBookingId(),
                                event.getBookingReference(),
                                event.getStatusLabel()),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // DEFAULT is entered only when the completed booking is the one
                                // being viewed; the rating dialog opens in either case.
                                if (viewedBooking != null &&
                                        viewedBooking.getBookingId() == event.getBookingId())
                                    instance.setAppState(AppState.DEFAULT);
                                instance.showRateDialogue(event.getBookingId());
                            }
                        });
                break;
            default:
                break;
        }
        // The cached bookings list is updated after the alerts for every event, whatever its
        // status.
        TaxiPro.updateBookingStatus(event);
    }

    /**
     * Copies the event's status and label into every cached booking with the same id. The
     * confirmed price is copied only for completed bookings.
     */
    private static void updateBookingStatus(BookingEvent event) {
        if (TaxiProApp.getSession().LATEST_BOOKINGS != null)
            for (BookingDescription booking : TaxiProApp.getSession().LATEST_BOOKINGS)
                if (booking.getBookingId() == event.getBookingId()) {
                    booking.setStatus(event.getStatus());
                    booking.setStatusLabel(event.getStatusLabel());
                    if (event.getStatus() == BookingDescription.BookingStatus.COMPLETED)
                        booking.setConfirmedPrice(event.getConfirmedPrice());
                }
    }

    /**
     * Copies the server's ETA, distance and position into the viewed car, then posts the marker
     * and ETA refresh to the main thread.
     */
    public static void handleTrackingEvent(final CarLocation event) {
        if (viewedCar != null) {
            viewedCar.setEtaSeconds(event.getEtaSeconds());
            viewedCar.setDistance(event.getDistance());
            viewedCar.setLocationLatitude(event.locationLatitude);
            viewedCar.setLocationLongitude(event.locationLongitude);
        }
        TaxiPro.safeAction(new Runnable() {

            @Override
            public void run() {
                instance.setDispatchMarker();
                instance.showEtaDetails();
            }
        });
    }

    /**
     * A POI chosen from a dialog becomes the pickup in pickup mode and the dropoff otherwise.
     */
    public void onSetPOI(PointOfInterest poi) {
        if (this.isPickupMode())
            this.setPickup(poi);
        else
            this.setDropoff(poi);
    }

    /**
     * Shows the pickup tab of the details footer and centres the map on the pickup. Nothing
     * happens when that tab is already showing.
     */
    private void showPickupFragment() {
        if (this.currentDetailsTab != 0) {
            this.onAddressSelected(viewedBooking.getPickup(), false);
            this.findViewById(R.id.indPickup).setVisibility(View.VISIBLE);
            this.findViewById(R.id.indDropoff).setVisibility(View.GONE);
            this.findViewById(R.id.indDetails).setVisibility(View.GONE);

            AddressFragment fragment = new AddressFragment();
            fragment.setAddress(viewedBooking.getPickup());
            fragment.setPickup(true);
            this.getSupportFragmentManager().beginTransaction().replace(R.id.popupContent, fragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
            this.currentDetailsTab = 0;
        }
    }

    private void showDropoffFragment() {
        if (this.currentDetailsTab != 1) {
            // The camera moves only when the dropoff has text; the tab still shows when there is
            // none.
            if (viewedBooking.getDropoff() != null && !viewedBooking.getDropoff().getAddressText().equals(""))
                this.onAddressSelected(viewedBooking.getDropoff(), false);
            this.findViewById(R.id.indPickup).setVisibility(View.GONE);
            this.findViewById(R.id.indDropoff).setVisibility(View.VISIBLE);
            this.findViewById(R.id.indDetails).setVisibility(View.GONE);

            AddressFragment fragment = new AddressFragment();
            fragment.setAddress(viewedBooking.getDropoff());
            fragment.setPickup(false);
            this.getSupportFragmentManager().beginTransaction().replace(R.id.popupContent, fragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
            this.currentDetailsTab = 1;
        }
    }

    /**
     * Swaps the normal footer for the booking footer and fills it by status. Confirmed, cancelled
     * or unknown bookings show date, time, job number and status. Bookings in progress show a
     * placeholder until car details arrive. Completed ones say the status was completed.
     */
    private void showBookingDetailsView() {
        findViewById(R.id.viewFooter).setVisibility(View.VISIBLE);
        findViewById(R.id.footer).setVisibility(View.INVISIBLE);
        findViewById(R.id.txtPopupTitle).setVisibility(View.GONE);
        findViewById(R.id.tabBar).setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.btnSelectDetails)).setText(this.getString(R.string.details));

        switch (viewedBooking.getStatus()) {
            case CANCELLED:
            case CONFIRMED:
            case UNKNOWN:
                findViewById(R.id.imgDriver).setVisibility(View.GONE);

                String description = String
                        .format(this.getString(R.string.booking_detail_view), DateFormat
                                        .getMediumDateFormat(this)
                                        .format(viewedBooking.getPickupTime().getTime()),
                                DateFormat.getTimeFormat(this).format(viewedBooking.getPickupTime().getTime()),
                                viewedBooking.getJobNumber(), viewedBooking.getStatusLabel());

                ((TextView) findViewById(R.id.txtBookingDetails)).setText(description);
                break;
            case DISPATCHED:
            case PASSENGERONBOARD:
            case VEHICLEARRIVED:
                findViewById(R.id.imgDriver).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.btnSelectDetails)).setText(this.getString(R.string.driver));
                ((TextView) findViewById(R.id.txtBookingDetails))
                        .setText(R.string.getting_driver_details);
                break;
            case COMPLETED:
                findViewById(R.id.imgDriver).setVisibility(View.VISIBLE);
                description = String.format("%s %s", this.getString(R.string.status_was),
                        this.getString(R.string.completed));
                ((TextView) findViewById(R.id.txtBookingDetails)).setText(description);
                break;
            default:
                findViewById(R.id.imgDriver).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Shows the details tab and zooms to the route if one is known. The fragment is tagged
     * "booking_detail" so later car and route replies can update it.
     */
    private void showBookingDetailsFragment() {
        if (this.currentDetailsTab != 2) {

            if (viewedRoute != null)
                animateToRoute();

            this.findViewById(R.id.indPickup).setVisibility(View.GONE);
            this.findViewById(R.id.indDropoff).setVisibility(View.GONE);
            this.findViewById(R.id.indDetails).setVisibility(View.VISIBLE);
            View footerDetail = findViewById(R.id.footerDetail);

            footerDetail.setVisibility(View.VISIBLE);

            BookingDetailFragment frag = new BookingDetailFragment();
            frag.setBooking(viewedBooking);
            frag.setRoute(viewedRoute);
            frag.setCar(viewedCar);

            this.getSupportFragmentManager().beginTransaction().replace(R.id.popupContent, frag, "booking_detail")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
            this.currentDetailsTab = 2;
        }
    }

    /**
     * Shows the driver image when it has a width, updates the detail fragment and, while tracking,
     * shows make, model and registration. For a dispatched booking the arrival label gets hours
     * and minutes. For example, 4000 s gives 1 hour and (4000 - 3600) / 60 = 6 minutes.
     */
    private void showCarDetails() {
        if (viewedCar == null)
            return;

        if (viewedCar.getImage() != null && viewedCar.getImage().getWidth() != 0)
            ((ImageView) findViewById(R.id.imgDriver)).setImageBitmap(viewedCar.getImage());
        BookingDetailFragment detail = (BookingDetailFragment) this.getSupportFragmentManager()
                .findFragmentByTag("booking_detail");
        if (detail != null)
            detail.setCar(viewedCar);

        if (appState == AppState.TRACKING) {
            String description = String.format("%s %s\n%s", viewedCar.getVehicleMake(),
                    viewedCar.getVehicleModel(), viewedCar.getVehicleRegistrationNumber());
            ((TextView) findViewById(R.id.txtBookingDetails)).setText(description);
        }

        if (this.getSupportActionBar().getCustomView().findViewById(R.id.lblArrivalTime) != null &&
                viewedBooking.getStatus() == BookingDescription.BookingStatus.DISPATCHED) {
            int hours = (int) Math.floor(viewedCar.getEtaSeconds() / 3600);
            int minutes = (int) Math.floor((viewedCar.getEtaSeconds() - hours * 3600) / 60);
            String etaTime;
            if (hours > 0)
                etaTime = String.format(Locale.UK, "%d %s %d %s (%s)", hours, this.getString(R.string.hours), minutes, this.getString(R.string.minutes), Extensions.toDistance(viewedCar.getDistance()));
            else
                etaTime = String.format(Locale.UK, "%d %s (%s)", minutes, this.getString(R.string.minutes), Extensions.toDistance(viewedCar.getDistance()));
            ((TextView) this.getSupportActionBar().getCustomView().findViewById(R.id.lblArrivalTime)).setText(etaTime);
        }
    }

    /**
     * A dispatched booking is tracked through server updates. In any other status the phone's own
     * position is requested every 30 s at high accuracy and fed through onLocationChanged.
     */
    private void initialiseTracking() {
        this.setDispatchMarker();

        if (viewedBooking.getStatus() == BookingDescription.BookingStatus.DISPATCHED)
            TaxiProApp.startTracking(viewedBooking.getBookingId());
        else {
            this.locationRequest = new LocationRequest();
            this.locationRequest.setInterval(30000);
            this.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            if (this.locationClient.isConnected())
                this.locationClient.requestLocationUpdates(this.locationRequest, this);
            else
                this.locationClient.connect();
        }
    }

    /**
     * Creates the car marker on first use and moves it afterwards. With a known route, a new route
     * is requested once the car is at least 50 m from the route's start. For example, 80 m
     * refetches while 20 m keeps the route. Without a route, one is requested straight away.
     */
    private void setDispatchMarker() {
        if (TaxiPro.dispatch == null && viewedCar != null)
            TaxiPro.dispatch = this.map.addMarker(new MarkerOptions()
                    .position(new LatLng(viewedCar.getLocationLatitude(), viewedCar.getLocationLongitude()))
                    .flat(true)
                    .icon(this.createPin(R.drawable.marker_tracking)));
        else
            TaxiPro.dispatch.setPosition(new LatLng(viewedCar.getLocationLatitude(), viewedCar.getLocationLongitude()));

        if (this.viewedRoute != null) {
            double startLat = viewedRoute.getPoints().get(0).getLatitude();
            double startLong = viewedRoute.getPoints().get(0).getLongitude();
            // Location.distanceBetween writes the distance in metres into distances[0].
            float[] distances = new float[1];
            if (viewedBooking.getStatus() == BookingDescription.BookingStatus.DISPATCHED) {
                Location.distanceBetween(startLat, startLong, TaxiPro.dispatch.getPosition().latitude,
                        TaxiPro.dispatch.getPosition().longitude, distances);
                if (distances[0] >= 50)
                    instance.showRouteToVehicle(false);
            } else {
                Location.distanceBetween(TaxiPro.dispatch.getPosition().latitude,
                        TaxiPro.dispatch.getPosition().longitude, startLat, startLong, distances);
                if (distances[0] >= 50)
                    instance.showRouteToDestination(false);
            }
        } else if (viewedBooking.getStatus() == BookingDescription.BookingStatus.DISPATCHED)
            instance.showRouteToVehicle(false);
        else
            instance.showRouteToDestination(false);
    }

    /**
     * Requests a route from the car to the pickup. The old line is removed when the reply arrives,
     * and a successful reply draws the new one and updates the ETA.
     */
    private void showRouteToVehicle(final boolean zoomToRoute) {
        RouteRequest route = new RouteRequest();
        route.addPoint(new MapPoint(viewedCar.getLocationLatitude(), viewedCar.getLocationLongitude()));
        route.addPoint(new MapPoint(viewedBooking.getPickup().getLatitude(), viewedBooking.getPickup().getLongitude()));

        TaxiProApp.getCommunicator().makeRequest(route, new Action<BaseResponse>() {

            @Override
            public void run(BaseResponse value) {
                clearRoute();
                if (value != null && value.isSuccess()) {
                    viewedRoute = ((RouteResponse) value).getRoute();
                    showEtaDetails();
                    showRouteDetails(zoomToRoute);
                }
            }
        });
    }

    /**
     * Requests a route from the car to the dropoff, only when the dropoff has text and both
     * coordinates are non-zero.
     */
    private void showRouteToDestination(final boolean zoomToRoute) {
        if (viewedBooking.getDropoff() != null && viewedBooking.getDropoff().getAddressText() != null && !viewedBooking.getDropoff().getAddressText().equals("") &&
                viewedBooking.getDropoff().getLatitude() != 0 && viewedBooking.getDropoff().getLongitude() != 0) {
            RouteRequest route = new RouteRequest();
            route.addPoint(new MapPoint(viewedCar.getLocationLatitude(), viewedCar.getLocationLongitude()));
            route.addPoint(new MapPoint(viewedBooking.getDropoff().getLatitude(), viewedBooking.getDropoff().getLongitude()));
            TaxiProApp.getCommunicator().makeRequest(route, new Action<BaseResponse>() {

                @Override
                public void run(BaseResponse value) {
                    clearRoute();
                    if (value != null && value.isSuccess()) {
                        viewedRoute = ((RouteResponse) value).getRoute();
                        showEtaDetails();
                        showRouteDetails(zoomToRoute);
                    }
                }
            });

        }
    }

    /**
     * Stops updates only while connected. Clearing the request also keeps onConnected from
     * re-requesting it.
     */
    private void removeLocationUpdates() {
        if (this.locationClient != null && this.locationClient.isConnected()) {
            this.locationClient.removeLocationUpdates(this);
            this.locationRequest = null;
        }
    }

    /**
     * Shows "--:--" without a route. A dispatched booking being tracked shows the route duration
     * with the car's distance. Any other route shows the route distance divided by 1000, so 12500
     * becomes 12.5, before toDistance formats it.
     */
    private void showEtaDetails() {
        if (this.getSupportActionBar().getCustomView().findViewById(R.id.lblArrivalTime) != null) {
            String etaTime = "--:--";
            if (viewedCar != null && viewedRoute != null && appState == AppState.TRACKING && viewedBooking.getStatus() == BookingDescription.BookingStatus.DISPATCHED)
                etaTime = String.format(Locale.UK, "%s (%s)", viewedRoute.getDurationText(),
                        Extensions.toDistance(viewedCar.getDistance()));
            else if (viewedRoute != null)
                etaTime = String.format(Locale.UK, "%s (%s)", viewedRoute.getDurationText(),
                        Extensions.toDistance(viewedRoute.getDistance() / 1000.0f));

            ((TextView) this.getSupportActionBar().getCustomView().findViewById(R.id.lblArrivalTime))
                    .setText(etaTime);
        }
    }

    /**
     * Builds one geodesic polyline through every route point, optionally frames it and passes the
     * route to the detail fragment. Callers run clearRoute first, so the new list replaces removed
     * lines.
     */
    private void showRouteDetails(boolean zoomToRoute) {
        this.bookingRoute = new ArrayList<Polyline>();
        final PolylineOptions options = new PolylineOptions();


        for (MapPoint point : viewedRoute.getPoints())
            options.add(new LatLng(point.getLatitude(), point.getLongitude()))
                    .color(Color.argb(176, 115, 185, 255)).width(10).geodesic(true);
        if (zoomToRoute)
            this.animateToRoute();
        this.bookingRoute.add(TaxiPro.this.map.addPolyline(options));
        BookingDetailFragment detail = (BookingDetailFragment) this.getSupportFragmentManager()
                .findFragmentByTag("booking_detail");
        if (detail != null)
            detail.setRoute(viewedRoute);
    }

    /**
     * Frames the route's own southwest and northeast corners with 30 px padding.
     */
    private void animateToRoute() {
        LatLngBounds newBounds = new LatLngBounds(new LatLng(viewedRoute.getSouthwest().getLatitude(),
                viewedRoute.getSouthwest().getLongitude()),
                new LatLng(viewedRoute.getNortheast().getLatitude(),
                        viewedRoute.getNortheast().getLongitude()));
        TaxiPro.this.map.animateCamera(CameraUpdateFactory.newLatLngBounds(newBounds, 30));
    }

    /**
     * Restores the normal footer and closes the panel if it is fully open.
     */
    private void hideBookingDetailsView() {
        findViewById(R.id.viewFooter).setVisibility(View.GONE);
        findViewById(R.id.footer).setVisibility(View.VISIBLE);

        if (this.isFooterVisible())
            this.btnCollapse_OnClick(null);
    }

    /**
     * Opens the panel and resets the tab to -1 so the details fragment is shown again even if it
     * was the last tab.
     */
    private void showMoreDetail() {
        this.findViewById(R.id.footerDetail).setVisibility(View.VISIBLE);
        this.expandFooterDetail(150);
        this.currentDetailsTab = -1;
        this.showBookingDetailsFragment();
    }

    /**
     * Calls the driver if a number is known, otherwise the booking's vendor, otherwise the
     * configured phone.
     */
    private void makeCall() {
        if (viewedCar != null && viewedCar.getDriverTelephoneNumber() != null && !viewedCar.getDriverTelephoneNumber().equals(""))
            this.makeCall(viewedCar.getDriverTelephoneNumber());
        else if (viewedBooking != null && viewedBooking.getVendorPhone() != null && !viewedBooking.getVendorPhone().equals(""))
            this.makeCall(viewedBooking.getVendorPhone());
        else
            this.makeCall(TaxiProApp.getConfig().PHONE);
    }

    private void makeCall(String number) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        // ACTION_CALL dials straight away and needs the CALL_PHONE permission.
        callIntent.setData(Uri.parse("tel:" + number));
        startActivity(callIntent);
    }

    @Override
    public void onClickAddCard(int existingCardId) {
        this.showAddCreditCardDialog(existingCardId, 1);
    }

    /**
     * Sends the new card behind a non-cancelable progress dialog, sending "000" when the postcode
     * is empty. Success reopens the cards dialog or the booking dialog according to source. A
     * failure shows the server detail or a generic alert, and a null reply shows nothing.
     */
    @Override
    public void onSaveCreditCard(String creditCardType, String creditCardNumber,
                                 String firstName, String lastName, int expiryMonth, int expiryYear,
                                 String cvc, String address1, String city, String postcode,
                                 String country, final int source) {

        AddCreditCardRequest addCC = new AddCreditCardRequest();
        addCC.setCreditCardType(creditCardType);
        addCC.setCreditCardNumber(creditCardNumber);
        addCC.setFirstName(firstName);
        addCC.setLastName(lastName);
        addCC.setExpiryMonth(expiryMonth);
        addCC.setExpiryYear(expiryYear);
        addCC.setCvv2(cvc);
        addCC.setAddress1(address1);
        addCC.setCity(city);
        addCC.setPostCode(postcode == null || postcode.equals("") ? "000" : postcode);
        addCC.setCountry(country);
        final ProgressDialog dlg = new ProgressDialog(this);
        dlg.setCancelable(false);
        dlg.show();
        TaxiProApp.getCommunicator().makeRequest(addCC, new Action<BaseResponse>() {

            @Override
            public void run(BaseResponse value) {
                dlg.dismiss();
                if (value != null && value.isSuccess()) {
                    if (source == 1)
                        TaxiPro.this.showCreditCardDialog();
                    else if (source == 2)
                        TaxiPro.this.showBookingDialogue();
                } else if (value != null) {
                    if (value.getMessage() != null)
                        showAlert(value.getMessage().getDetails());
                    else
                        showAlert(TaxiPro.this.getString(R.string.warning_credit_card_not_added));
                }
            }
        });
    }

    @Override
    public void onDialogCancel(DialogFragment dialog) {
        if (dialog instanceof AddCreditCardFragment)
            if (((AddCreditCardFragment) dialog).getSource() == 1)
                this.showCreditCardDialog();
            else if (((AddCreditCardFragment) dialog).getSource() == 2)
                this.showBookingDialogue();
    }

    @Override
    public void onCustomDialogButtonClick(View v, String value) {
        switch (v.getId()) {
            case R.id.btnRegister:
                this.showRegister();
                break;
            default:
                break;
        }
    }

    /**
     * Pickup mode needs DEFAULT and no chosen pickup; tracking and details never count as pickup
     * mode.
     */
    public boolean isPickupMode() {
        return appState == AppState.DEFAULT && (this.booking == null || this.booking.getPickup() == null);
    }

    private void showGoogleLocationServiceUnavailableWarning() {
        // Posted so the toast is made on the main thread even when the address reply arrives
        // elsewhere.
        safeAction(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(TaxiPro.this, R.string.google_location_service_unavailable, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onTransactionFailed(BookingOffer offer) {
        Toast.makeText(this, R.string.could_not_authorise_payment, Toast.LENGTH_LONG).show();
        this.showBookingDialogue();
    }

    @Override
    public void onTransactionSuccess(BookingOffer offer) {
        // A successful card verification finishes the booking the same way as a direct
        // confirmation.
        this.showBookingComplete(offer);
    }

    /**
     * Shows the authorisation dialog. "success" or "fail", in any letter case, post onSuccess or
     * onFail to the main thread. Any other result, such as an entered cv2, goes straight to
     * resultString on the calling thread.
     */
    public static void showAuthorisationDialogue(final Runnable onSuccess, final Runnable onFail, final Action<String> resultString) {
        AuthorisationFragment auth = new AuthorisationFragment();
        auth.setOnComplete(new Action<String>() {

            @Override
            public void run(String result) {
                if (result.equalsIgnoreCase("success"))
                    TaxiPro.safeAction(onSuccess);
                else if (result.equalsIgnoreCase("fail"))
                    TaxiPro.safeAction(onFail);
                else
                    resultString.run(result);
            }
        });
        auth.show(instance.getSupportFragmentManager(), "Auth");
    }

    /**
     * Screen modes: DEFAULT for choosing addresses and booking, TRACKING for following a car, and
     * BOOKING_DETAILS for viewing a booking.
     */
    enum AppState {
        DEFAULT,
        TRACKING,
        BOOKING_DETAILS
    }

}
