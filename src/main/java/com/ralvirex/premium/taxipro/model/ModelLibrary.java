/*
 * Application subclass that builds the config, session, communicator and both managers once in
 * onCreate and hands them out through static getters. The config is created first because the
 * communicator and managers read it while they run. Every getter returns null until onCreate has
 * run.
 */
package com.ralvirex.premium.taxipro.model;

import android.app.Application;

/**
 * The application: holds the session, the settings and the services that talk to the server.
 */
public class ModelLibrary extends Application {
	private static ModelLibrary instance;
	private static Session session;
	private static Communicator communicator;
	private static EventsManager eventsManager;
	private static TrackManager trackManager;
	private static Config config;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		config = new Config(getResources());
		session = new Session();
		communicator = new Communicator();
		eventsManager = new EventsManager();
		trackManager = new TrackManager();
	}

	public static ModelLibrary getInstance() {
		return instance;
	}

	public static Session getSession() {
		return session;
	}

	public static Communicator getCommunicator() {
		return communicator;
	}

	public static EventsManager getEventsManager() {
		return eventsManager;
	}

	public static TrackManager getTrackManager() {
		return trackManager;
	}

	public static Config getConfig() {
		return config;
	}

	/**
	 * The id of the named resource of the given type ("drawable", "string"...), 0 when there is none.
	 */
	public static int getResourceByName(String defType, String name) {
		// getIdentifier returns 0 when there is no match. instance must already be set by
		// onCreate.
		return instance.getResources().getIdentifier(name, defType, instance.getPackageName());
	}
}
