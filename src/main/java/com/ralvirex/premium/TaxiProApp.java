/*
 * Static entry points that drive the signed-in session: login, loading recent bookings and
 * favourite places, event and tracking streams, push-notification registration and logout. Every
 * server call goes through getCommunicator().makeRequest with an Action callback. Results are
 * written into fields of getSession() such as LOGIN, PROFILE, LATEST_BOOKINGS and FAVOURITES, then
 * passed on to TaxiPro. A successful login runs afterLogin, which fills the session, starts events
 * and fetches bookings and favourites, then registers the device for push messages. Logout runs as
 * a chain that unregisters the device, sends the logout request, then clears stored and session
 * data. Methods that need a session check getSession().LOGIN first and do nothing without it.
 */
package com.ralvirex.premium;

import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import com.ralvirex.premium.taxipro.model.DAL;
import com.ralvirex.premium.taxipro.model.Extensions;
import com.ralvirex.premium.taxipro.model.ModelLibrary;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.AutoLogin;
import com.ralvirex.premium.taxipro.model.entities.BookingComparator;
import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.entities.BookingEvent;
import com.ralvirex.premium.taxipro.model.entities.CarLocation;
import com.ralvirex.premium.taxipro.model.entities.Login;
import com.ralvirex.premium.taxipro.model.entities.PushNotificationId;
import com.ralvirex.premium.taxipro.model.requests.BookingListRequest;
import com.ralvirex.premium.taxipro.model.requests.LoginRequest;
import com.ralvirex.premium.taxipro.model.requests.LogoutRequest;
import com.ralvirex.premium.taxipro.model.requests.MapMarkersRequest;
import com.ralvirex.premium.taxipro.model.requests.RegisterDeviceForNotificationsRequest;
import com.ralvirex.premium.taxipro.model.requests.UnRegisterDeviceForNotificationsRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.BookingListResponse;
import com.ralvirex.premium.taxipro.model.respsonses.LoginResponse;
import com.ralvirex.premium.taxipro.model.respsonses.MapMarkersResponse;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Extends ModelLibrary, so getSession, getCommunicator, getEventsManager, getTrackManager and
 * getInstance used below come from that base class.
 */
public class TaxiProApp extends ModelLibrary {
	
	//callback event handlers.
	public static Action<BookingEvent> handleBookingEvent = new Action<BookingEvent>() {
		@Override
		public void run(BookingEvent value) {
			TaxiPro.handleBookingEvent(value);			
		}
	};
	
	/**
	 * Passed to the track manager by startTracking, so each car location update for the tracked
	 * booking reaches TaxiPro.handleTrackingEvent.
	 */
	private static Action<CarLocation> handleTrackingEvent = new Action<CarLocation>() {
		@Override
		public void run(CarLocation value) {
			TaxiPro.handleTrackingEvent(value);			
		}
	};
	
	public static void handleLogin(String username, String password, boolean autoLogin, final Runnable callback){
		final String encryptedPassword = Extensions.getMD5String(password);
		handleLoginWorker(username, encryptedPassword, autoLogin, callback);
	}
	
	public static void handleLogin(final AutoLogin login){
		handleLoginWorker(login.getUserName(), login.getPassword(), true, null);
	}
	
	private static void handleLoginWorker(final String username, final String encryptedPassword, final boolean autoLogin,  final Runnable callback){
		LoginRequest request = new LoginRequest();
		String osVersion = Build.VERSION.RELEASE;
		String deviceVersion = Build.MODEL;

		request.setUsername(username);
		request.setPassword(encryptedPassword);
		request.setVersion(getAppVersionName());
		request.setDeviceVersion(deviceVersion);
		request.setOsVersion(osVersion);		
		
		// The request carries the app version name plus the device model and OS release read from
		// Build.
		getCommunicator().makeRequest(request, new Action<BaseResponse>() {
			@Override
			public void run(BaseResponse value) {
				LoginResponse loginResp = (LoginResponse) value;
				if (loginResp != null && loginResp.isSuccess()){
					afterLogin(loginResp.getLogin());
					// This must come after afterLogin, because afterLogin replaces PROFILE with
					// the server's profile. checkPassword later compares against this stored hash.
					getSession().PROFILE.setPassword(encryptedPassword);
					getSession().retrieveAccounts();
					
					// Ticking auto-login saves the username and hash for the next start. Logging
					// in without it deletes any saved entry, so only the latest choice is kept.
					if (autoLogin){
						AutoLogin autoLoginData = new AutoLogin();
						autoLoginData.setUserName(username);
						autoLoginData.setPassword(encryptedPassword);
						DAL.autologinInsert(autoLoginData);
					} else {
						DAL.autologinDelete();
					}
					
					registerGoogleCloudMessaging();
				} else if (loginResp != null && loginResp.getMessage() != null){
					Toast.makeText(ModelLibrary.getInstance(), loginResp.getMessage().getDetails(), Toast.LENGTH_LONG).show();
				}
				
				// The callback runs in every case: on success, on a failure message, and when the
				// response is null.
				if (callback != null)
					callback.run();
			}
		});
	}
	
	public static boolean checkPassword(String password){
		String encryptedPassword = Extensions.getMD5String(password);
		// Hashes the candidate the same way as at login, so it matches only the password of the
		// current session's login.
		return encryptedPassword.equals(ModelLibrary.getSession().PROFILE.getPassword());
	}
	
	public static String getAppVersionName(){
		String appVersion;
		try {
			appVersion = getInstance().getPackageManager().getPackageInfo(getInstance().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty version string is sent when the package lookup fails, instead of throwing.
			appVersion = "";
		}
		return appVersion;
	}
	
	/**
	 * The session is filled before events start and the fetches go out, so their callbacks can
	 * rely on LOGIN and PROFILE being set.
	 */
	public static void afterLogin(Login login){
		getSession().LOGIN = login;
		getSession().PROFILE = login.getProfile();
		
		startEvents();
		getLatestBookings();
		getFavourites();

		TaxiPro.handleLogin();
	}
	
	public static void getLatestBookings(){
		getLatestBookings(null);
	}
	
	public static void getLatestBookings(final Runnable runAfter){
		BookingListRequest bookingList = new BookingListRequest();
		bookingList.setPage(1);
		// Asks for the first page with a page size of three, so at most three bookings are kept on
		// the session.
		bookingList.setPageSize(3);

		getCommunicator().makeRequest(bookingList, new Action<BaseResponse>() {
			@Override
			public void run(BaseResponse value) {
				// On failure LATEST_BOOKINGS is reset to null and runAfter is not run. This
				// differs from getFavourites, which always runs its callback.
				if (value != null && value.isSuccess()){
					//sort before storing on session
					Collections.sort(((BookingListResponse)value).getBookings(), new BookingComparator());
					getSession().LATEST_BOOKINGS = ((BookingListResponse)value).getBookings();
					if (runAfter != null)
						TaxiPro.safeAction(runAfter);
				} else {
					getSession().LATEST_BOOKINGS = null;
				}
			}
		});
	}
	
	public static void getFavourites(){
		getFavourites(null);
	}
	
	public static void getFavourites(final Runnable callback){
		MapMarkersRequest markers = new MapMarkersRequest();
		
		ArrayList<String> types = new ArrayList<String>();
		// Requests both favourite and recent points of interest in one call. The returned markers
		// replace FAVOURITES as a whole.
		types.add("POI_FAVOURITES");
		types.add("POI_RECENT");
	
		markers.setTypes(types);
		markers.setVersion(getAppVersionName());
		
		getCommunicator().makeRequest(markers, new Action<BaseResponse>() {
			@Override
			public void run(BaseResponse value) {
				if (value != null && value.isSuccess()){
					getSession().FAVOURITES = ((MapMarkersResponse)value).getMarkers();
				} else {
					getSession().FAVOURITES = null;
				}
				
				if (callback != null)
					TaxiPro.safeAction(callback);
			}
		});
	}
	
	/**
	 * Does a linear search of the cached LATEST_BOOKINGS only, so it returns null when the list is
	 * absent or the id is not among the cached bookings.
	 */
	public static BookingDescription findBooking(int bookingId){
		BookingDescription found = null;
		if (getSession().LATEST_BOOKINGS == null)
			return found;
		Iterator<BookingDescription> iterator = getSession().LATEST_BOOKINGS.iterator();
		while (iterator.hasNext()) {
			BookingDescription booking = iterator.next();
			if (booking.getBookingId().intValue() == bookingId){
				found = booking;
				break;
			}
		}
		
		return found;
	}
	
	public static void startEvents(){
		getEventsManager().start(handleBookingEvent);
	}
	
	public static void stopEvents(){
		getEventsManager().stop();
	}

	public static void startTracking(int bookingId){
		getTrackManager().start(bookingId, handleTrackingEvent);	
	}
	
	public static void stopTracking(){
		getTrackManager().stop();
	}
	
	/**
	 * If nobody is logged in, unregisterForNotifications returns without invoking this action, so
	 * afterLogout is not called in that case.
	 */
	public static void logout(final Runnable afterLogout){
		unregisterForNotifications(new Action<Boolean>() {
			@Override
			public void run(Boolean value) {
				// On success, afterLogout runs before the local cleanup. Any failed step runs only
				// afterLogout and leaves the session intact.
				if (value){
					LogoutRequest logout = new LogoutRequest();
							
					getCommunicator().makeRequest(logout, new Action<BaseResponse>() {
						@Override
						public void run(BaseResponse value) {
							if (value != null && value.isSuccess()){
								if (afterLogout != null)
									afterLogout.run();
								
								DAL.autologinDelete();
								DAL.clearAccounts();
								getSession().clear();
								
								stopEvents();
								getTrackManager().stop();
								TaxiPro.handleLogout();
								
								Toast.makeText(getInstance(), R.string.logout_message, Toast.LENGTH_LONG).show();
							} else if (afterLogout != null)
								afterLogout.run();
						}
					});
				} else if (afterLogout != null)
					afterLogout.run();
			}
		});
	}
	
	//GCM
	private static void registerGoogleCloudMessaging(){
		// Without Play services no registration is attempted.
		if (!TaxiPro.hasGooglePlayServices()){
			return;
		}
		
		final int vCode;
		
		try {
			 // The app's version code is saved with the registration id so a stored id can be
			 // compared against the running version.
			 vCode = getInstance().getPackageManager().getPackageInfo(getInstance().getPackageName(), 0).versionCode;
	 	} catch (PackageManager.NameNotFoundException e) {
		 	return;
		}
		
		PushNotificationId push = DAL.pushNotificationGet();
		
		// If a stored id matches the current version code, it is unregistered and dropped, so the
		// block below always registers a fresh id.
		if (push != null && push.getVersion() == vCode){
			unregisterForNotifications(null);
			push = null;
		}
		
		if (push == null || push.getVersion() != vCode){
			// GoogleCloudMessaging.register blocks on the network, so it runs on a separate
			// thread. On IOException nothing is stored and the server is not told.
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						GoogleCloudMessaging gCloudMessaging = GoogleCloudMessaging.getInstance(getInstance());
						String registrationId = gCloudMessaging.register("YOUR_GCM_SENDER_ID"); 
						//successfully registered..
						PushNotificationId newPush = new PushNotificationId();
						newPush.setRegistrationId(registrationId);
						newPush.setVersion(vCode);
						DAL.pushNotificationUpdate(newPush);
						// Sends the new id to the server only after it is saved, because
						// registerForNotifications reads it back from DAL.
						registerForNotifications();
					} catch (IOException e) {
					}
				};
			});
			
			thread.start();
		}
	}
	
	private static void registerForNotifications(){
		if (getSession().LOGIN == null){
			//not logged in, so cannot register
			return;
		}
		
		// If no id has been stored yet, nothing is sent and no message is shown.
		final PushNotificationId push = DAL.pushNotificationGet();
		if (push != null){
			RegisterDeviceForNotificationsRequest req = new RegisterDeviceForNotificationsRequest();
			req.setRegistrationId(push.getRegistrationId());

			getCommunicator().makeRequest(req, new Action<BaseResponse>() {
				@Override
				public void run(BaseResponse value) {
					if (value == null){
						Toast.makeText(TaxiProApp.getInstance().getApplicationContext(), R.string.error_server, Toast.LENGTH_LONG).show();
					} else if (!value.isSuccess() && value.getMessage() != null){
						Toast.makeText(TaxiProApp.getInstance().getApplicationContext(), value.getMessage().getSummary(), Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}
	
	/**
	 * Reports success to action as a Boolean. When no id is stored it reports true at once,
	 * because there is nothing to remove.
	 */
	private static void unregisterForNotifications(final Action<Boolean> action){
		if (getSession().LOGIN == null){
			//not logged in, so cannot unregister
			return;
		}
		
		final PushNotificationId push = DAL.pushNotificationGet();
		if (push != null){
			UnRegisterDeviceForNotificationsRequest req = new UnRegisterDeviceForNotificationsRequest();
			req.setDeviceToken(push.getRegistrationId());

			getCommunicator().makeRequest(req, new Action<BaseResponse>() {
				@Override
				public void run(BaseResponse value) {
					// The action is invoked before any error toast, and receives false for both
					// null and unsuccessful responses.
					if (action != null)
						action.run(value != null && value.isSuccess());
					if (value == null){
						Toast.makeText(TaxiProApp.getInstance().getApplicationContext(), R.string.error_server, Toast.LENGTH_LONG).show();
					} else if (!value.isSuccess() && value.getMessage() != null){
						Toast.makeText(TaxiProApp.getInstance().getApplicationContext(), value.getMessage().getSummary(), Toast.LENGTH_LONG).show();
					}
				}
			});
		} else if (action != null)
			action.run(true);
	}

}
