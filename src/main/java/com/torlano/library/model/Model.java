/*
 * Keeps the app's shared state as a lazily created singleton: channel configuration, favorites,
 * categories, cached post lists, saved posts, recent searches, the city and département found from
 * location, and the device identity. getInstance(Context) builds it and calls load(), which builds
 * a first category list at once and reads the cached files on an AsyncTask, then broadcasts
 * "model_loaded". Activities report onStartActivity and onStopActivity; the first start runs
 * startInner() once loading has ended, and the last stop halts location updates and records the
 * stop time. Each *_api method builds a parameter list for a RemoteExecutor, parses the JSON
 * answer in onAsyncCompletion, writes some answers to the cache directory and reports in
 * onCompletion through a callback or a broadcast limited to this package. Freshness checks compare
 * cache file modification times with fixed windows of ten minutes or one hour.
 */
package com.torlano.library.model;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.torlano.library.BuildConfig;
import com.torlano.library.R;
import com.torlano.library.tools.ImageLoader;
import com.torlano.library.tools.JSONDataTools;
import com.torlano.library.tools.RemoteExecutor;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Model
{
	/**
	 * Set only by getInstance(Context), so the no-argument getInstance() returns null until that
	 * has run once.
	 */
	private static Model instance; //me
	/**
	 * Application context, not the caller's, so the process-wide singleton never keeps an Activity
	 * from being collected.
	 */
	private Context appContext;

	/**
	 * Built by reflection in initAppInterface(); holds null when the package's App class can't be
	 * loaded and cast to AppInterface.
	 */
	public AppInterface app; //App customizations

	/**
	 * Reports only whether the server answered with an OK status.
	 */
	public interface Generic_Callback
	{
		void onCompleted(boolean statusOK);
	}

	/**
	 * posts is null whenever statusOK is false, and may also be null with statusOK true when the
	 * "posts" array can't be read; noMore copies the answer's "nomore" flag and is false on any
	 * failure.
	 */
	public interface ListPosts_Callback
	{
		void onCompleted(boolean statusOK, ArrayList<PressPost> posts, boolean noMore);
	}

	/**
	 * post is null when the status isn't OK or when the answer has no "post" object.
	 */
	public interface Post_Callback
	{
		void onCompleted(boolean statusOK, PressPost post);
	}

	/**
	 * Used by the asynchronous cache readers, which hand over an empty list rather than null and
	 * call back on the main thread.
	 */
	public interface PostArrayCompletion
	{
		void onComplete(ArrayList<PressPost> posts);
	}

	/**
	 * One pending action at a time; start() uses it to put off startInner() until load()'s
	 * background task has finished.
	 */
	private interface OnModelLoadedListener
	{
		void onModelLoaded();
	}

	/**
	 * Raised in onStartActivity and lowered in onStopActivity; going from 0 to 1 starts the model
	 * and going from 1 to 0 stops it.
	 */
	private volatile int nbActivities = 0; //number of activities started
	/**
	 * Kept by onCreateTask and onDestroyTask and never allowed below zero.
	 */
	private volatile int nbTasks = 0; //number of tasks created
	/**
	 * Weak, so holding the last started activity doesn't keep it in memory; cleared when the
	 * activity count returns to zero.
	 */
	private WeakReference<Activity> lastActivity = null; //last activity onStart

	/**
	 * Code of the nearest city within 50 km of the last accepted fix, or null; used by the "gps"
	 * category filter.
	 */
	private String city = null; //user's city
	/**
	 * Filled from the "country" field of a successful new_session answer.
	 */
	private String country = null; //user's country
	/**
	 * Computed from polygon data only when the app id is 8, 9 or 10; otherwise stays null.
	 */
	private String departement = null; //user's departement

	/**
	 * Push token; stays null until update_token_api(String) receives a non-empty value, and
	 * startInner() asks for one again while it is null.
	 */
	private String token = null; //user's token

	/**
	 * Cache for getDeviceUid(), which also persists the value in preferences.
	 */
	private String device_uid = null; //uniq identifier of device

	/**
	 * Cache for getPackageName().
	 */
	private String app_identifier = null; //app's identifier
	/**
	 * Cache for getAppVersion(); filled on first call.
	 */
	private String app_version = null; //store app's version
	/**
	 * Version stored by the previous launch, read in storeAppVersion(); null on a first install.
	 */
	private String previous_app_version = null; //store previous app's version
	/**
	 * Set by storeAppVersion() when the model is built and cleared by stop(), so only the first
	 * foreground session sees them.
	 */
	public boolean firstLaunchAfterInstall; //first launch after install
	public boolean firstLaunchAfterUpdate; //first launch after update

	/**
	 * The four server bases are decoded from Base64 in the constructor; every endpoint URL is one
	 * of them with a script name appended by concat().
	 */
	private String api_srv; //api servers
	private String secure_srv; //ssl api servers
	private String cac_srv; //cache servers
	private String img_srv; //images servers

	/**
	 * load() puts an empty PressConfig here before the background read, which replaces it only
	 * with a parsed, non-null config.
	 */
	private PressConfig config; //list of channels, editors and countries

	/**
	 * Persisted in favorites.json; an entry is matched to a channel by editor, ident and country.
	 */
	private ArrayList<PressFavorite> favorites; //list of favorite channels

	/**
	 * Non-null only while a network-provider listener is registered; cleared together with
	 * locationListener.
	 */
	private LocationManager locationManager;
	private LocationListener locationListener;
	/**
	 * Set once a fix has been handled; keeps the providers-changed receiver from starting a new
	 * listener after that.
	 */
	private boolean locationFound = false;
	/**
	 * load() sets 1 when the app is multi-country and no country code is stored yet.
	 */
	public int welcomeStepMulti = 0;

	/**
	 * Latest post per channel keyed "editor/channel"; null until read from cache or fetched, and
	 * startInner() fetches while it is null.
	 */
	private HashMap<String, PressPost> lastPosts = null; //last posts

	/**
	 * Keywords from the last-posts answer; a search equal to one of them is not added to
	 * lastSearches.
	 */
	private ArrayList<String> lastKeywords = null; //last keywords

	/**
	 * Newest first and trimmed to maxSearches entries, persisted in last_searches.json.
	 */
	private ArrayList<String> lastSearches = null; //last searches
	private static final int maxSearches = 10; //maximum number of saved searches

	/**
	 * Rebuilt by the loadCategories variants; the configured lists start with the favorite
	 * category.
	 */
	public ArrayList<PressCategory> categories = null; //list of categories

	/**
	 * Newest first, since addSavedPosts inserts at index 0; persisted in saved_posts.json.
	 */
	private ArrayList<PressPost> savedPosts; //posts saved by users

	/**
	 * Set when favorites are added or removed, cleared after a usable get_pushed_posts answer;
	 * shouldReloadPushedPosts() then reports true regardless of cache age.
	 */
	private boolean shouldReloadPushedPosts = false; //push has been added or removed

	/**
	 * Language codes joined with no separator and kept in the "lng" preference; membership is
	 * tested with contains().
	 */
	private String selectedLanguages = null; //selected languages

	/**
	 * Set at the end of the background load; waitUntilLoaded() and start() test it.
	 */
	private boolean isLoaded = false; //model's data are loaded

	/**
	 * True between startInner() and stop().
	 */
	private boolean isStarted = false; //model is started

	/**
	 * Registered only while no location listener could be set up, to retry when providers change.
	 */
	private BroadcastReceiver locationProvidersChanged = null; //receiver listening when location providers are (dis)activated

	/**
	 * Times in milliseconds; startInner() compares now with lastStop to decide whether to refresh
	 * everything.
	 */
	private long lastStart = 0; //time of last start of the model
	private long lastStop = 0; //time of last stop of the model

	/**
	 * Starts true and is overwritten by the check in load(); stays true if that check throws.
	 */
	public boolean isGooglePlayServicesAvailable = true; //true if google play services is installed and active

	public boolean isFlurryAvailable = false; //true if flurry sdk is available

	/**
	 * In multi-country apps, picks the categories, the last-posts file and the country sent with
	 * several requests.
	 */
	public PressCountry selectedCountry = null; //keep reference to selected country when app is multi countries

	/**
	 * Built once in strDateToTimestamp with Locale.US and the GMT zone, then reused for every
	 * parse.
	 */
	private SimpleDateFormat sdf; //used to parse post dates

	/**
	 * Filled by start() when loading isn't done; onPostExecute of load() calls it.
	 */
	private OnModelLoadedListener onModelLoadedListener = null;

	/**
	 * Returns null before getInstance(Context) has been called once.
	 */
	public static Model getInstance()
	{
		return instance;
	}

	/**
	 * First call builds the model and starts load(); later calls ignore the context and return the
	 * same object.
	 */
	public static Model getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new Model(context);
			// The instance is assigned before load() runs, so code reached from load() that calls
			// getInstance() gets this object.
			instance.load();
		}

		return instance;
	}

	public Context getAppContext()
	{
		return appContext;
	}

	/**
	 * Private so the only way to build the model is getInstance(Context).
	 */
	private Model(Context context)
	{
		appContext = context.getApplicationContext();
		// Must come after the appContext assignment, because initAppInterface() builds the class
		// name from getPackageName(), which reads appContext.
		app = initAppInterface();

		// Decoded once here; the strings are never changed afterwards.
		api_srv = new String(Base64.decode("aHR0cDovL2FwaS5wcmVzc2UuYmFiZHJlYW1zLmNvbS9iYWJkZXYvcHJlc3NlLw==", Base64.DEFAULT));
		secure_srv = new String(Base64.decode("aHR0cHM6Ly9hcGkucHJlc3NlLmJhYmRyZWFtcy5jb20vYmFiZGV2L3ByZXNzZS8=", Base64.DEFAULT));
		cac_srv = new String(Base64.decode("aHR0cDovL2NhYy5wcmVzc2UuYmFiZHJlYW1zLmNvbS9iYWJkZXYvcHJlc3NlLw==", Base64.DEFAULT));
		img_srv = new String(Base64.decode("aHR0cDovL2ltZy5wcmVzc2UuYmFiZHJlYW1zLmNvbS9pLw==", Base64.DEFAULT));

		// Runs before any activity starts, so the first startInner() already sees the install and
		// update flags.
		storeAppVersion();

		// Keep reference to the default uncaught exception handler.
		final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Register a new uncaught exception handler that will prevent an app crash when an exception occurs on AdWorker thread.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
		{
			@Override
			public void uncaughtException(Thread thread, Throwable ex)
			{
				// Only threads whose name starts with "AdWorker" are logged and not passed on.
				if (thread.getName().startsWith("AdWorker"))
				{
					Log.w("Model.uncaughtException", "AdWorker thread thrown an exception.", ex);
				}
				else if (defaultHandler != null)
				{
					// Every other thread goes to the handler that was installed before this one,
					// so normal crash handling is kept.
					defaultHandler.uncaughtException(thread, ex);
				}
				else
				{
					// With no earlier handler the exception is rethrown wrapped, rather than being
					// silently dropped.
					throw new RuntimeException("No default uncaught exception handler.", ex);
				}
			}
		});
	}

	//load info
	private void load()
	{
		//load categories
		if (app.isMultiCountry())
			loadCategories(null);
		else
			loadCategories();

		//special case
		if (app.isMultiCountry() && !hasSelectedCountry())
			welcomeStepMulti = 1; //start in country selection state

		// Empty config so the background task and callers have an object to work with before
		// loadConfig() replaces it.
		config = new PressConfig();

		//load data from files
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... arg0)
			{
				// Must run first in this task: the selected country, favorite matching and
				// saved-post filtering all read the config it sets.
				loadConfig(); //load app's config
				if (app.isMultiCountry())
				{
					loadSelectedCountry();
					// Replaces the favorite-only list built before the task, now that the stored
					// country is known.
					loadCategories(selectedCountry);
				}
				else
				{
					loadCategories();
				}

				loadFavorites(); //load favorites
				// Marks the config's channel objects as favorite or muted from the list just read.
				updateChannelsWithFavorites(); //assign favorites to fresh channels

				// Runs after loadSelectedCountry() because the last-posts file name depends on the
				// selected country.
				loadLastPosts(); //load last posts and keywords from files

				// Saved posts whose channel isn't in the config are dropped here, which is why the
				// config must already be loaded.
				loadSavedPosts(); //load posts saved by user
				loadLastSearches(); //load last searches of user

				// Set from the background thread so waitUntilLoaded() can return without waiting
				// for the main thread.
				isLoaded = true;

				return null;
			}

			@Override
			protected void onPostExecute(String result)
			{
				// Set again on the main thread just before the deferred startInner() runs through
				// the listener.
				isLoaded = true;

				//warn receiver : loading is ok
				if (onModelLoadedListener != null)
					onModelLoadedListener.onModelLoaded();

				//send broadcast
				Intent intent = new Intent();
				intent.setAction("model_loaded");
				// setPackage limits delivery of the broadcast to receivers in this app.
				intent.setPackage(appContext.getPackageName());
				appContext.sendBroadcast(intent);
			}
		}.execute(null, null, null);

		//check for google play services
		try
		{
			// Any exception from the check leaves the previous value, which starts as true.
			isGooglePlayServicesAvailable = (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext) == ConnectionResult.SUCCESS);
		}
		catch (Exception e)
		{
		}

		//init firebase
		try
		{
			// Failures are ignored; UpdateTokenPush() also swallows its own exceptions.
			FirebaseApp.initializeApp(appContext);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Turns true as soon as the background load has finished, even before its main-thread step.
	 */
	public boolean isLoaded()
	{
		return isLoaded;
	}
	
	/**
	 * Polls every 200 ms until the background load sets isLoaded; it blocks the calling thread,
	 * and an interrupt only starts the next poll.
	 */
	public void waitUntilLoaded()
	{
		while(!isLoaded)
		{
			try
			{
				synchronized (this)
				{
					Thread.sleep(200);
				}
			}
			catch(InterruptedException e){}
		}
	}

	private void start()
	{
		// When loading is done the startup runs at once and any pending listener is dropped.
		if (isLoaded)
		{
			startInner();
			onModelLoadedListener = null;
		}
		else
		{
			// Otherwise the startup waits for load()'s onPostExecute, so refreshes never start
			// against the empty placeholder config.
			onModelLoadedListener = new OnModelLoadedListener() {

				@Override
				public void onModelLoaded()
				{
					startInner();
					onModelLoadedListener = null;
				}
			};
		}
	}

	/**
	 * Decides which refreshes to run: a break of more than two minutes since the last stop
	 * triggers the full set, otherwise only missing or stale data is fetched.
	 */
	private void startInner()
	{
		boolean reload = false;
		long currTime = System.currentTimeMillis();
		// Example: stop at 10:00:00 and start at 10:01:30 gives 90 000 ms, under 120 000, so no
		// new session; the first start compares with lastStop 0 and always reloads.
		if (Math.abs(currTime - lastStop) > 2 * 60000) //if time between stop and start is > 2 min
			reload = true;
		// Recorded after the comparison so getLastStart() reflects this start.
		lastStart = currTime;

		if (reload)
		{
			//check for clear cache
			checkLastCacheClear();
			//new session
			new_session_api();
			//location updates
			startLocationUpdates();
		}

		//update token
		if (token == null || reload) //only when nedded
		{
			// Asks for a push token when none is known yet or after a long break.
			registerPush();
		}

		//update config
		if (firstLaunchAfterInstall || firstLaunchAfterUpdate || reload || getLastUpdateOfConfig() == 0) //only when nedded
		{
			// A missing config.json gives 0 here, so a device with no cached config always asks
			// the server.
			get_config_api();
		}

		//update last posts
		if (lastPosts == null || shouldReloadLastPosts()) //only when nedded
		{
			// Stale means the last-posts cache file is older than ten minutes or missing.
			get_last_posts_api(null);
		}

		isStarted = true;
	}

	private void stop()
	{
		//location updates are stopped to save battery
		stopLocationUpdates();

		// Clearing here means later starts in the same process no longer see the first-launch
		// flags.
		firstLaunchAfterInstall = false; //erase flags after first start on activity
		firstLaunchAfterUpdate = false;

		isStarted = false;

		// startInner() uses this time to decide whether the next start is a long break.
		lastStop = System.currentTimeMillis();
	}

	public boolean isStarted()
	{
		return isStarted;
	}

	public long getLastStart()
	{
		return lastStart;
	}

	public long getLastStop()
	{
		return lastStop;
	}

	/**
	 * Switches the country used for categories, cached last posts and requests, and tells
	 * receivers through "country_updated".
	 */
	public void changeCountry(PressCountry country)
	{
		if (country == null)
			return;

		// Choosing the already selected country code does nothing, so no broadcast and no refetch.
		if (selectedCountry != null && selectedCountry.getCode().equals(country.getCode()))
			return;

		// Set before loadCategories and getLastPostsFileName read it.
		selectedCountry = country;
		loadCategories(selectedCountry);
		saveSelectedCountry();

		//send broadcast
		Intent intent = new Intent();
		intent.setAction("country_updated");
		intent.setPackage(appContext.getPackageName());
		appContext.sendBroadcast(intent);

		// Cleared so the old country's posts aren't shown while the new ones load.
		lastPosts = null;
		get_last_posts_api(null);
	}

	/**
	 * Reads the stored preference, not selectedCountry, so it answers correctly before the
	 * background load finishes.
	 */
	public boolean hasSelectedCountry()
	{
		String code = PreferenceManager.getDefaultSharedPreferences(appContext).getString(PREF_SELECTED_COUNTRY, null);
		if (code != null)
			return true;
		else
			return false;
	}

	/**
	 * Needs the config loaded; selectedCountry stays null if the stored code isn't among the
	 * config's countries.
	 */
	private void loadSelectedCountry()
	{
		String code = PreferenceManager.getDefaultSharedPreferences(appContext).getString(PREF_SELECTED_COUNTRY, null);
		if (code != null)
			selectedCountry = config.countryWithCode(code);
	}

	/**
	 * A null selectedCountry leaves the stored code untouched.
	 */
	private void saveSelectedCountry()
	{
		if (selectedCountry != null)
		{
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(PREF_SELECTED_COUNTRY, selectedCountry.getCode());
			editor.apply();
		}
	}

	//check user's app version and store it in preferences
	private static final String PREF_APP_VERSION = "presseAppVersion";
	/**
	 * Compares the installed versionName with the one stored last time: missing means first
	 * install, different means update, same means neither; the preference is rewritten only in the
	 * first two cases.
	 */
	private void storeAppVersion()
	{
		String version = getAppVersion();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
		previous_app_version = settings.getString(PREF_APP_VERSION, null);
		// A missing stored value is how a first install is recognised.
		if (previous_app_version == null)
		{
			firstLaunchAfterInstall = true;
			firstLaunchAfterUpdate = false;
		}
		else if (!previous_app_version.equals(version))
		{
			firstLaunchAfterInstall = false;
			firstLaunchAfterUpdate = true;
		}
		else
		{
			firstLaunchAfterInstall = false;
			firstLaunchAfterUpdate = false;
		}

		//store version
		if (firstLaunchAfterInstall || firstLaunchAfterUpdate)
			settings.edit().putString(PREF_APP_VERSION, version).apply();
	}

	//etag of config
	private static final String PREF_CONFIG_ETAG = "presseConfigEtag";
	/**
	 * ETag sent with the config request; null when none was stored or after a fallback to the
	 * bundled config.
	 */
	private String getConfigEtag()
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
		return settings.getString(PREF_CONFIG_ETAG, null);
	}

	/**
	 * apply() writes the preference asynchronously; a null etag removes the stored value.
	 */
	private void saveConfigEtag(String etag)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_CONFIG_ETAG, etag);
		editor.apply();
	}


	//returns user's app version
	public String getAppVersion()
	{
		// Looked up once and cached; API 33 and later need the PackageInfoFlags overload of
		// getPackageInfo.
		if (app_version == null)
		{
			try
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
					app_version = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.PackageInfoFlags.of(0)).versionName;
				else
					app_version = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
			}
			catch (PackageManager.NameNotFoundException e)
			{}
		}

		// Returns "" instead of null when the package lookup failed.
		return (app_version != null) ? app_version : "";
	}

	public String getPreviousAppVersion()
	{
		// Returns "" on a first install, when nothing was stored.
		return (previous_app_version != null) ? previous_app_version : "";
	}

	public String getAppName()
	{
		return appContext.getString(R.string.app_name);
	}

	//returns user's app identifier
	public String getPackageName()
	{
		// Cached after the first call; reads the package name from the application context.
		if (app_identifier == null)
			app_identifier = appContext.getPackageName();

		return app_identifier;
	}
	
	public String getBuild()
	{
		return BuildConfig.BUILD;
	}

	//returns app's config or null
	public PressConfig getConfig()
	{
		return config;
	}

	//clear image cache every week
	private static final String PREF_LAST_CACHE_CLEAR = "press_last_cache_clear";
	/**
	 * The first call only records the time; later calls clear the image cache when more than seven
	 * days have passed, then record the new time.
	 */
	private void checkLastCacheClear()
	{
		long now = System.currentTimeMillis();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);

		long last = settings.getLong(PREF_LAST_CACHE_CLEAR, 0);
		// 7 * 86400000 = 604 800 000 ms, which still fits in an int; abs() also treats a clock
		// moved back by a week as expired.
		if (last == 0 || Math.abs(now - last) > 7 * 86400000)
		{
			//clear cache
			if (last != 0)
				new ClearCacheTask(appContext).execute();

			SharedPreferences.Editor editor = settings.edit();
			editor.putLong(PREF_LAST_CACHE_CLEAR, now);
			editor.apply();
		}
	}

	/**
	 * Clears the image cache off the main thread; holds only the application context.
	 */
	private class ClearCacheTask extends AsyncTask<Void, Void, Void> {

		private final Context appContext;

		public ClearCacheTask(Context context)
		{
			this.appContext = context.getApplicationContext();
		}

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected Void doInBackground(Void... arg0)
		{
			try
			{
				// Errors are swallowed, and the new clear time is already stored, so a failed
				// clear waits another week.
				ImageLoader imageLoader = new ImageLoader(appContext);
				imageLoader.clearCache();
			}
			catch (Exception e)
			{}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
		}
	}

	//set config
	private void setConfig(PressConfig pressConfig)
	{
		config = pressConfig;
	}

	//load config from cache or resources
	private void loadConfig()
	{
		// Prefers config.json from the cache directory; otherwise falls back to the bundled
		// "config" resource.
		String configContent;
		JSONObject jsonObj;

		//request cached file
		configContent = JSONDataTools.readFileFromCache(appContext, "config.json");
		// A cached config is accepted only with at least one channel and one editor, the same rule
		// get_config_api applies before caching.
		if (configContent != null && configContent.length() > 0)
		{
			jsonObj = JSONDataTools.getJsonObject(configContent);
			if (jsonObj != null)
			{
				PressConfig pressConfig = PressConfig.fromJSONObject(jsonObj);
				if (pressConfig != null)
				{
					ArrayList<PressChannel> channels = pressConfig.getChannels();
					ArrayList<PressEditor> editors = pressConfig.getEditors();
					if (channels != null && channels.size() > 0 && editors != null && editors.size() > 0)
					{
						//store config
						setConfig(pressConfig);
					}
				}
			}
		}

		// Also taken when the cached file held a config with channels but no editors, since config
		// is then still the empty placeholder.
		if (config == null || config.getChannels() == null || config.getChannels().size() == 0)
		{
			//get config from resources
			String content = JSONDataTools.readFileFromResource(appContext, "config");

			jsonObj = JSONDataTools.getJsonObject(content);
			if (jsonObj != null)
			{
				PressConfig pressConfig = PressConfig.fromJSONObject(jsonObj);
				if (pressConfig != null)
				{
					setConfig(pressConfig);
				}
			}

			// Drops the stored ETag so the next get_config_api request carries none, since the
			// cached file it described is missing or unusable.
			saveConfigEtag(null);
		}
	}

	/**
	 * Returns the cached config file's modification time in milliseconds, or 0 when there is no
	 * cached file.
	 */
	private long getLastUpdateOfConfig()
	{
		File cachedFile = new File(appContext.getCacheDir(), "config.json");
		if (cachedFile.exists())
		{
			return cachedFile.lastModified();
		}
		else
		{
			return 0;
		}
	}

	/**
	 * True when there is no cached config or it is more than one hour (3 600 000 ms) old.
	 */
	private boolean shouldReloadConfig()
	{
		long time = getLastUpdateOfConfig();
		if (time == 0 || Math.abs(System.currentTimeMillis() - time) > 60 * 60000)
			return true;
		else
			return false;
	}

	//returns JSON string of favorite channels
	private String getJSONStringOfFavotiteChannels(boolean excludeNoPush)
	{
		// Builds a JSON array of {"editor", "id", "country"} objects; country is omitted when
		// null, and null or empty favorites give "[]".
		JSONArray arr = new JSONArray();
		if (favorites != null)
		{
			for (PressFavorite favorite : favorites)
			{
				// excludeNoPush drops muted favorites, which is used when telling the server which
				// channels should push.
				if (excludeNoPush && favorite.getNoPush())
					continue;

				JSONObject obj = new JSONObject();

				try
				{
					obj.put("editor", favorite.getEditor());
					obj.put("id", favorite.getIndent());
					if (favorite.getCountry() != null)
						obj.put("country", favorite.getCountry());

					arr.put(obj);
				}
				catch (JSONException e)
				{}
			}
		}

		return arr.toString();
	}

	//returns favorite for the specific channel
	private PressFavorite getFavoriteFromChannel(PressChannel channel)
	{
		// A match needs equal editor and ident, and the channel's country must be null or equal to
		// the favorite's.
		if (favorites != null && channel != null)
		{
			for (PressFavorite favorite : favorites)
			{
				if (favorite.getEditor().equals(channel.getEditor()) && favorite.getIndent().equals(channel.getIdent())
					&& (channel.getCountry() == null || channel.getCountry().equals(favorite.getCountry())))
				{
					return favorite;
				}
			}
		}

		return null;
	}

	//returns channel for the specific favorite
	private PressChannel getChannelFromFavorite(PressFavorite favorite)
	{
		// Country test is the reverse of getFavoriteFromChannel: a favorite without a country
		// matches a channel of any country; the first match in config order wins.
		if (favorite != null)
		{
			for (PressChannel channel : config.getChannels())
			{
				if (favorite.getEditor().equals(channel.getEditor()) && favorite.getIndent().equals(channel.getIdent())
					&& (favorite.getCountry() == null || favorite.getCountry().equals(channel.getCountry())))
				{
					return channel;
				}
			}
		}

		return null;
	}

	//add channel to list of favorites
	public void addChannelAsFavorite(PressChannel channel)
	{
		//update channel object
		channel.setIsFavori(true);
		// Adding a channel as favorite always turns its push back on.
		channel.setNoPush(false);

		//add favorite to internal list
		PressFavorite favorite = getFavoriteFromChannel(channel);
		// An existing entry is reused and only unmuted instead of adding a second one; favorites
		// is created by loadFavorites(), so this expects loading to have finished.
		if (favorite != null)
			favorite.setNoPush(false);
		else
			favorites.add(new PressFavorite(channel, false));

		//update favorite file
		saveFavorites();
		
		//pushed posts must be reloaded
		shouldReloadPushedPosts = true;
	}

	//remove channel from list of favorites
	public void removeChannelAsFavorite(PressChannel channel)
	{
		//update channel object
		channel.setIsFavori(false);
		channel.setNoPush(false);

		//remove favorite from internal list
		PressFavorite favorite = getFavoriteFromChannel(channel);
		// Removes only the first matching entry.
		if (favorite != null)
			favorites.remove(favorite);

		//update favorite file
		saveFavorites();
		
		//pushed posts must be reloaded
		shouldReloadPushedPosts = true;
	}

	/**
	 * Changes the mute state on the channel and its favorite entry and saves; it doesn't set
	 * shouldReloadPushedPosts.
	 */
	public void setNoPushForChannel(PressChannel channel, boolean noPush)
	{
		channel.setNoPush(noPush);

		//update favorite
		PressFavorite favorite = getFavoriteFromChannel(channel);
		// A channel that isn't a favorite is still flagged, but nothing new is stored for it.
		if (favorite != null)
		{
			favorite.setNoPush(noPush);
		}

		//update favorite file
		saveFavorites();
	}

	//save list of favorite channels to file
	private void saveFavorites()
	{
		// Rewrites favorites.json from the whole list every time; entries whose getJSONObject()
		// returns null are skipped.
		JSONArray arr = new JSONArray();
		if (favorites != null)
		{
			for (PressFavorite favorite : favorites)
			{
				JSONObject obj = favorite.getJSONObject();
				if (obj != null)
					arr.put(obj);
			}	
		}

		String datas = arr.toString();
		if (datas != null)
			JSONDataTools.saveToDocuments(appContext, datas, "favorites.json");
	}

	//load list of favorite channels from file
	private void loadFavorites()
	{
		// Always leaves a non-null list, empty when the file is missing or unreadable.
		favorites = new ArrayList<PressFavorite>();

		String content = JSONDataTools.readFileFromDocuments(appContext, "favorites.json");
		if (content != null && content.length() > 0)
		{
			JSONArray jsonArr = JSONDataTools.getJsonArray(content);
			if (jsonArr != null)
			{
				// A bad entry is skipped on its own, so one corrupt entry doesn't discard the
				// others.
				for (int i = 0; i < jsonArr.length(); ++i)
				{
					try
					{
						JSONObject jsonObj = jsonArr.getJSONObject(i);
						PressFavorite favorite = PressFavorite.fromJSONObject(jsonObj);
						if (favorite != null)
							favorites.add(favorite);
					}
					catch (JSONException e)
					{
						continue;
					}
				}
			}
		}
	}
	
	/**
	 * Deletes an SQLite database file together with its -journal, -shm and -wal files and any
	 * master journals named <name>-mj*; throws IllegalArgumentException on null.
	 */
	private static boolean deleteDatabase(File file)
	{
        if (file == null)
            throw new IllegalArgumentException("file must not be null");

        boolean deleted = false;
        // |= keeps the result true once any file was removed; for example, when only the -wal file
        // exists the result is still true.
        deleted |= file.delete();
        deleted |= new File(file.getPath() + "-journal").delete();
        deleted |= new File(file.getPath() + "-shm").delete();
        deleted |= new File(file.getPath() + "-wal").delete();

        File dir = file.getParentFile();
        if (dir != null)
		{
            // Master journal names start with the database file name followed by "-mj".
            final String prefix = file.getName() + "-mj";
            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File candidate)
				{
                    return candidate.getName().startsWith(prefix);
                }
            });
            if (files != null)
			{
                for (File masterJournal : files)
				{
                    deleted |= masterJournal.delete();
                }
            }
        }
        // False only when none of the files could be deleted.
        return deleted;
    }

	//update channels with favorites
	private void updateChannelsWithFavorites()
	{
		// Only sets flags on channels that match; a favorite with no matching channel stays in the
		// list and keeps being saved.
		if (favorites != null)
		{
			for (PressFavorite favorite : favorites)
			{
				PressChannel channel = getChannelFromFavorite(favorite);
				if (channel != null)
				{
					// The mute state comes from the stored favorite, since the config's channel
					// objects don't keep it.
					channel.setIsFavori(true);
					channel.setNoPush(favorite.getNoPush());
				}
			}
		}
	}

	/*
	 * Get the folder that contains the images of the app custom banner
	 */
	public String getBannerFolderURL(PressEditor editor)
	{
		//if multi country
		if (app.isMultiCountry())
		{
			// Multi-country apps use the editor's country as folder, so the editor must not be
			// null there.
			return cac_srv.concat("banner/" + editor.getCountry() + "/");
		}
		else if (app.getAppId() >= 11)
		{
			// App ids from 11 upward get their own folder; for example id 12 gives "banner/12/"
			// after the cache base.
			return cac_srv.concat("banner/" + app.getAppId() + "/");
		}
		else
		{
			// Apps with an id below 11 share the plain banner folder.
			return cac_srv.concat("banner/");
		}
	}

	/*
	 * Get the folder that contains the images of the country flags
	 */
	public String getFlagFolderURL()
	{
		// Flags are served from the cache server base.
		return cac_srv.concat("img/flags/");
	}

	/*
	 * Get the channel object from a post object 
	 */
	public PressChannel getChannelFromPost(PressPost post)
	{
		// A channel id of 0 means the post isn't tied to a channel, so no lookup is made.
		if (post == null || post.getChannelId() == 0)
			return null;

		return config.getChannelWithNum(post.getChannelId());
	}

	/*
	 * Get the editor of given channel.
	 */
	public PressEditor getEditorOfChannel(PressChannel channel)
	{
		// Returns the editor already attached to the channel; otherwise looks it up in the config
		// by code, with country in multi-country apps, without attaching it.
		PressEditor editor;
		if (channel != null)
		{
			//test if we already have assign the editor object
			if (channel.getEditorObj() != null)
				return channel.getEditorObj();

			// Multi-country configs can reuse an editor code in several countries, so the country
			// is part of the key.
			if (app.isMultiCountry())
			{
				editor = config.getEditorWithCode(channel.getCountry(), channel.getEditor());
			}
			else
			{
				editor = config.getEditorWithCode(channel.getEditor());
			}

			return editor;
		}
		else
		{
			return null;
		}
	}

	/*
	 * Returns list of favorite channels objects 
	 */
	public ArrayList<PressChannel> getFavoriteChannels()
	{
		// Returns a new list in config order; only channels flagged by the favorite updates are
		// included.
		ArrayList<PressChannel> favoriteChannels = new ArrayList<PressChannel>();
		for (PressChannel channel : config.getChannels())
		{
			if (channel.getIsFavori())
				favoriteChannels.add(channel);
		}

		return favoriteChannels;
	}

	/*
	 * Update the given channel to assign the editor object
	 */
	public void updateEditorOfChannel(PressChannel channel)
	{
		// Attaches the editor once; a channel that already has one is left as is.
		if (channel != null && channel.getEditorObj() == null)
			channel.setEditorObj(getEditorOfChannel(channel));
	}

	/*
	 * Update the given channels array to assign the editor objects
	 */
	public void updateEditorOfChannelArray(ArrayList<PressChannel> channels)
	{
		// Null list is ignored; the same attach-once rule as updateEditorOfChannel applies to each
		// channel.
		if (channels == null)
			return;

		for (PressChannel channel : channels)
		{
			if (channel.getEditorObj() == null)
				channel.setEditorObj(getEditorOfChannel(channel));
		}
	}

	/*
	 * Returns number of favorite channels for the given country
	 */
	public int numberOfFavoriteChannelsForCountry(PressCountry country)
	{
		// Counts favorite channels whose country equals the country's code; null gives 0.
		int nbFavorites = 0;
		if (country != null)
		{
			for (PressChannel channel : config.getChannels())
			{
				if (channel.getIsFavori() && channel.getCountry() != null && channel.getCountry().equals(country.getCode()))
					++nbFavorites;
			}
		}

		return nbFavorites;
	}
	
	/*
	 * Returns number of favorite channels for the given editor
	 */
	public int numberOfFavoriteChannelsForEditor(PressEditor editor)
	{
		// An editor without a country counts its favorite channels across every country.
		int nbFavorites = 0;
		if (editor != null)
		{
			for (PressChannel channel : config.getChannels())
			{
				// Channels are matched to the editor by its ident, not by the attached editor
				// object.
				if (channel.getIsFavori() && channel.getEditor() != null && channel.getEditor().equals(editor.getIdent()) 
					&& (editor.getCountry() == null || editor.getCountry().equals(channel.getCountry())))
					++nbFavorites;
			}
		}

		return nbFavorites;
	}

	//read data into categories table
	private void loadCategories()
	{
		// Order in the config branch: favorite, configured categories, a generated video category
		// when needed, gps when location is managed, then saved.
		categories = new ArrayList<PressCategory>();
		if (config == null)
		{
			//config might not be ready > just add favorite category
			categories.add(PressCategory.favoriteCategory());
			// Before the config exists only the favorite category is offered; updateCategories()
			// or the background load rebuilds the list later.
			return;
		}
		// Without configured categories the list comes from the bundled "menus" resource, which
		// supplies its own entries.
		if (config != null && config.getCategories() != null && config.getCategories().size() > 0)
		{
			categories.add(PressCategory.favoriteCategory());
			categories.addAll(config.getCategories());

			//add a video category if there are video channels but no video category
			boolean hasVideos = false;
			boolean hasVideoCategory = false;
			// Stops at the first video channel: one is enough to decide, and the inner loop then
			// looks for a category coded "video".
			for (PressChannel chan : config.getChannels())
			{
				if (chan.isVideo())
				{
					hasVideos = true;
					for (PressCategory cat : config.getCategories())
					{
						if ("video".equals(cat.getCode()))
						{
							hasVideoCategory = true;
							break;
						}
					}
					break;
				}
			}

			// Example: two video channels and no category coded "video" give one generated video
			// category.
			if (hasVideos && !hasVideoCategory)
				categories.add(PressCategory.videoCategory());

			if (app.isManagingLocation())
				categories.add(PressCategory.gpsCategory());

			categories.add(PressCategory.savedCategory());
		}
		else
		{
			// An empty or unreadable resource leaves the list empty in this branch.
			String content = JSONDataTools.readFileFromResource(appContext, "menus");
			if (content == null || content.length() <= 0)
				return;

			JSONArray jsonArr = JSONDataTools.getJsonArray(content);
			if (jsonArr == null)
				return;

			for (int i = 0; i < jsonArr.length(); ++i)
			{
				try
				{
					JSONObject jsonObj = jsonArr.getJSONObject(i);
					if (jsonObj == null)
						continue; //jump
					PressCategory categ = PressCategory.fromJSONObjectMenu(jsonObj);
					if (categ != null)
					{
						// The gps entry is kept only when the app manages location; an entry with
						// an empty code stands for all channels and is recorded on the config.
						if (!categ.getCode().equals("gps") || app.isManagingLocation())
						   categories.add(categ);

						//check if there is an entry for "all"
						if ("".equals(categ.getCode()) && config != null)
							config.setHaveCategoryAll(true);
					}
				}
				catch (JSONException e)
				{
					continue;
				}
			}
		}
	}

	//read categories of the given country into categories table
	private void loadCategories(PressCountry country)
	{
		// Favorite always comes first; a null country leaves it as the only category.
		categories = new ArrayList<PressCategory>();
		categories.add(PressCategory.favoriteCategory());

		if (country != null)
		{
			categories.addAll(country.getCategories());

			//add a video category if there are video channels but no video category
			if (app.getAppId() == 17)
			{
				// The generated video category is added only for app id 17, built for the given
				// country.
				boolean hasVideos = false;
				boolean hasVideoCategory = false;
				for (PressChannel chan : country.getChannels())
				{
					if (chan.isVideo())
					{
						hasVideos = true;
						for (PressCategory cat : country.getCategories())
						{
							if ("video".equals(cat.getCode()))
							{
								hasVideoCategory = true;
								break;
							}
						}
						break;
					}
				}

				if (hasVideos && !hasVideoCategory)
					categories.add(PressCategory.videoCategory(country));
			}

			if (app.isManagingLocation())
				categories.add(PressCategory.gpsCategory());

			categories.add(PressCategory.savedCategory());
		}
	}

	/**
	 * Rebuilds categories from the current config and, in multi-country apps, the selected
	 * country.
	 */
	public void updateCategories()
	{
		//load categories
		if (app.isMultiCountry())
			loadCategories(selectedCountry);
		else
			loadCategories();
	}

	/*
	 * Get category with given code
	 */
	public PressCategory getCategoryByCode(String code)
	{
		// Returns the first category with that code, or null when the list or code is null or
		// nothing matches.
		if (categories == null || code == null)
			return null;

		for (int i = 0; i < categories.size(); ++i)
		{
			PressCategory category = categories.get(i);
			if (code.equals(category.getCode()))
				return category;
		}

		return null;
	}

	/*
	 * Get editors of channels included in the category
	 */
	public ArrayList<PressEditorWithChannels> getEditorsAndChannelsOfCategory(PressCategory category)
	{
		// Groups the channels shown in a category by editor, in order of each editor's first
		// channel in the config; the group's new flag is set when any of its channels is new.
		ArrayList<PressEditorWithChannels> editorsWC = new ArrayList<PressEditorWithChannels>();
		String pressCategoryCode = category.getCode();
		String categoryCountry = category.getCountry();

		//get current languages
		boolean languageMgt = app.isManagingLanguages();
		// Special codes: "favoris" keeps favorite channels, "ville" channels with a city, "gps"
		// channels of the user's city or département, "video" video channels and "" every channel.
		boolean selectFav = pressCategoryCode.equals("favoris");
		boolean selectVille = pressCategoryCode.equals("ville");
		boolean selectLoc = pressCategoryCode.equals("gps");
		boolean selectVideo = pressCategoryCode.equals("video");
		boolean selectAll = pressCategoryCode.equals("");
		// With language management on, a channel is kept only when its language code is contained
		// in this string, for example "en" in "fren".
		String selectedLanguages = getSelectedLanguages();

		// Favorites in the favorite category bypass the language and country filters; every other
		// channel must pass language, country and one of the category tests.
		for (PressChannel channel : config.getChannels())
		{
			//favorite channels are always kept in the favorite category, other channels must match language, country and category
			if ((selectFav && channel.getIsFavori())
					|| ((!languageMgt || selectedLanguages.contains(channel.getLang()))
						&& (categoryCountry == null || categoryCountry.equals(channel.getCountry()))
						&& (selectAll
							|| (selectVille && !channel.getVille().equals(""))
							|| (selectVideo && channel.isVideo())
							|| (selectLoc && (channel.getVille().equals(city) || channel.getDept().equals(departement)))
							|| (channel.getCatego().equals(pressCategoryCode))
							|| (pressCategoryCode.equals(channel.getCatego2())))))
			{
				//find editor indice in arraylist
				String editorIdn = channel.getEditor();
				int editorArrayIndice = -1;
				// Linear search for an existing group of this editor, scanning from the most
				// recently added group.
				for (int i = editorsWC.size() - 1; i >= 0; --i)
				{
					PressEditorWithChannels editorWithChannels = editorsWC.get(i);
					if (editorWithChannels.getEditor().getIdent().equals(editorIdn))
					{
						editorArrayIndice = i;
						break;
					}
				}

				if (editorArrayIndice != -1)
				{
					PressEditorWithChannels editorWithChannels = editorsWC.get(editorArrayIndice);
					editorWithChannels.getListChannel().add(channel);
					if (channel.isNouveau())
						editorWithChannels.setNouveau(true);

				}
				else
				{
					// Uses the editor object attached to the channel, which updateEditorOfChannel
					// or updateEditorOfChannelArray set.
					PressEditor editor = channel.getEditorObj();
					PressEditorWithChannels editorWithChannels = new PressEditorWithChannels();
					editorWithChannels.setEditor(editor);
					editorWithChannels.setExpended(false);
					editorWithChannels.getListChannel().add(channel);
					if (channel.isNouveau())
						editorWithChannels.setNouveau(true);

					editorsWC.add(editorWithChannels);
				}
			}
		}

		return editorsWC;
	}

	/*
	 * Get editors of channels included in the category
	 */
	public ArrayList<PressEditor> getEditorsOfCategory(PressCategory category)
	{
	    // A null category or the code "" both mean every channel.
	    String categoryId = null;
	    if (category != null)
            categoryId = category.getCode();

		// Editors are deduplicated with contains(), so each appears once, in order of its first
		// channel.
		if ("".equals(categoryId))
			categoryId = null;

		ArrayList<PressEditor> editors = new ArrayList<PressEditor>();

		for (PressChannel channel : config.getChannels())
		{
			if (categoryId == null || channel.getCatego().equals(categoryId))
			{
				//get editor
				if (!editors.contains(channel.getEditorObj()))
					editors.add(channel.getEditorObj());
			}
		}

		return editors;
	}
	
	/*
	 * Get editors of channels included in the category
	 */
	public ArrayList<PressEditor> getEditorsOfCountryCategory(PressCategory category)
	{
		// Empty codes are turned into null, which means no filter on that field.
		String categoryId = (category != null) ? category.getCode() : null;
		if (categoryId != null && "".equals(categoryId))
			categoryId = null;
		
		String countryId = (category != null) ? category.getCountry() : null;
		if (countryId != null && "".equals(countryId))
			countryId = null;

		ArrayList<PressEditor> editors = new ArrayList<PressEditor>();

		for (PressChannel channel : config.getChannels())
		{
			// Country and category filters apply together; either may be absent.
			if (countryId != null && !channel.getCountry().equals(countryId))
				continue;
			if (categoryId != null && !channel.getCatego().equals(categoryId))
				continue;

			//get editor
			if (!editors.contains(channel.getEditorObj()))
				editors.add(channel.getEditorObj());
		}

		return editors;
	}
	
	//returns all editors for the specified country
	public ArrayList<PressEditor> getEditorsOfCountry(PressCountry country)
	{
		// Returns an empty list for a null country or a country without code.
		ArrayList<PressEditor> editors = new ArrayList<PressEditor>();
		if (country == null)
			return editors;
		
		String countryCode = country.getCode();
		if (countryCode == null)
			return editors;
		
		for (PressEditor editor : config.getEditors())
		{
			if (countryCode.equals(editor.getCountry()))
				editors.add(editor);
		}

		return editors;
	}
	
	//returns number of channels that can operate with the specified language
	public int getNbChannelWithLanguage(String lang)
	{
		// Null or empty language gives 0; otherwise counts channels whose language equals it
		// exactly.
		if (lang == null || lang.length() <= 0)
			return 0;

		int nb = 0;
		for (PressChannel channel : config.getChannels())
		{
			if (lang.equals(channel.getLang()))
				++nb;
		}
		return nb;
	}
	
	//returns number of editors that propose channels that can operate with the specified language
	public int getNbEditorWithLanguage(String lang)
	{
		if (lang == null || lang.length() <= 0)
			return 0;

		int nb = 0;
		// Counts changes of editor between successive matching channels, so editors A, A, B, A in
		// config order give 3.
		String lastEditor = null;
		for (PressChannel channel : config.getChannels())
		{
			// Non-matching channels don't reset lastEditor, so A, other language, A still counts A
			// once.
			if (lang.equals(channel.getLang()) && !channel.getEditor().equals(lastEditor))
			{
				lastEditor = channel.getEditor();
				++nb;
			}
		}
		return nb;
	}
	
	//returns number of editors that propose channels for the specified country
	public int getNbEditorOfCountry(PressCountry country)
	{
		// Counts editors whose country equals the code; null country or code gives 0.
		if (country == null)
			return 0;
		
		String countryCode = country.getCode();
		if (countryCode == null)
			return 0;

		int nb = 0;
		for (PressEditor editor : config.getEditors())
		{
			if (countryCode.equals(editor.getCountry()))
			{
				++nb;
			}
		}
		return nb;
	}

	//returns number of channels for the specified country
	public int getNbChannelOfCountry(PressCountry country)
	{
		// Counts channels whose country equals the code; null country or code gives 0.
		if (country == null)
			return 0;

		String countryCode = country.getCode();
		if (countryCode == null)
			return 0;

		int nb = 0;
		for (PressChannel channel : config.getChannels())
		{
			if (countryCode.equals(channel.getCountry()))
			{
				++nb;
			}
		}
		return nb;
	}

	/*
	 * Save posts array to a file
	 */
	public void saveSerializableToFile(ArrayList<PressPost> array, String fileName)
	{
		// Java-serializes the list into the app's private files directory; any failure is dropped
		// without a trace.
		FileOutputStream fos;
		ObjectOutputStream out;
		try
		{
			// MODE_PRIVATE replaces an existing file of the same name.
			fos = appContext.openFileOutput(fileName, Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(array);
			out.close();
			fos.close();
		}
		catch (Exception e)
		{}
	}

	/*
	 * Read an array serialized in a file
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<PressPost> readPostListFromFile(String filename)
	{
		// Returns null when the file is missing, can't be read or doesn't hold an ArrayList;
		// element types aren't checked, hence the unchecked cast.
		Object serializable = readSerializableFromFile(filename);
		if (serializable instanceof ArrayList)
			return (ArrayList<PressPost>) serializable;
		else
			return null;
	}

	/*
	 * Read an object serialized in a file
	 */
	public Object readSerializableFromFile(String filename)
	{
		Object serializable = null;
		// try-with-resources closes both streams even when reading fails.
		try (FileInputStream fis = appContext.openFileInput(filename); ObjectInputStream inp = new ObjectInputStream(fis))
		{
			serializable = inp.readObject();
		}
		catch (Exception e)
		{}

		return serializable;
	}

	//  :: LANGUAGE

	//get selected languages of user
	public String getSelectedLanguages()
	{
		// Read once and cached; falls back to app.getLanguages() when the "lng" preference has
		// never been written.
		if (selectedLanguages == null)
		{
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
			// The default from app.getLanguages() isn't written back, so it keeps applying until a
			// language is selected or deselected.
			selectedLanguages = settings.getString("lng", app.getLanguages());
		}

		return selectedLanguages;
	}

	//add a language to selections
	public void selectLanguage(String code)
	{
		// Codes are appended with no separator: selecting "en" when "fr" is selected gives "fren".
		if (getSelectedLanguages() == null)
		{
			selectedLanguages = code;
			saveSelectedLanguages();
		}
		else
		{
			if (!selectedLanguages.contains(code))
			{
				// A code already contained in the string is not added again.
				selectedLanguages = selectedLanguages.concat(code);
				saveSelectedLanguages();
			}
		}
	}

	//unassign a language from selections
	public void deselectLanguage(String code)
	{
		// Removes the code as a substring: deselecting "en" from "fren" gives "fr".
		if (getSelectedLanguages() != null && selectedLanguages.contains(code))
		{
			// replace() removes every occurrence of the code.
			selectedLanguages = selectedLanguages.replace(code, "");
			saveSelectedLanguages();
		}
	}

	//save slected languages
	private void saveSelectedLanguages()
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("lng", selectedLanguages);
		editor.apply();
	}

	//  :: API functions

	private static final String PREF_SELECTED_COUNTRY = "presseSelectedCountry";

	/* New session, returns user's country
	 */
	private void new_session_api()
	{
		//get machine
		String machine = Build.MODEL;

		//get time zone
		Date now = new Date();
		// Short display name of the zone in its daylight or standard form, depending on whether
		// now is in daylight time.
		TimeZone tz = TimeZone.getDefault();
		String timeZone = tz.getDisplayName(tz.inDaylightTime(now), TimeZone.SHORT, Locale.ENGLISH);

		//gmt sec
		int tzRaw = TimeZone.getDefault().getRawOffset();
		// DST savings are added only while daylight time is in effect.
		int tzDst = (TimeZone.getDefault().inDaylightTime(now)) ? TimeZone.getDefault().getDSTSavings() : 0;
		// Offset in seconds: a raw offset of 3 600 000 ms plus 3 600 000 ms of DST gives "7200".
		String gmtSec = String.valueOf((tzRaw + tzDst)/1000);

		//set up parameters
		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("app_identifier", getPackageName()));
		// Every request in this class sends the constant "2" for the OS field.
		params.add(new Pair<String, String>("sys_os", "2"));
		params.add(new Pair<String, String>("app_version", getAppVersion()));
		params.add(new Pair<String, String>("uuid", getDeviceUid()));
		params.add(new Pair<String, String>("sys_machine", machine));
		params.add(new Pair<String, String>("sys_version", Build.VERSION.RELEASE));
		params.add(new Pair<String, String>("sys_rom", Build.DISPLAY));
		params.add(new Pair<String, String>("language", appContext.getString(R.string.current_language)));
		params.add(new Pair<String, String>("sys_language", Locale.getDefault().getLanguage()));
		params.add(new Pair<String, String>("timezone", timeZone));
		params.add(new Pair<String, String>("gmt_sec", gmtSec));
		// uuid is the hashed id from getDeviceUid(), while uuid_vendor sends the raw Android ID,
		// or "" when unavailable.
		params.add(new Pair<String, String>("uuid_vendor", getAndroidID()));
		params.add(new Pair<String, String>("sys_vendor", Build.BRAND));
		params.add(new Pair<String, String>("sys_sdk", String.valueOf(Build.VERSION.SDK_INT)));
		params.add(new Pair<String, String>("app_build", app.getBuild()));
		params.add(new Pair<String, String>("store", app.getFlavor()));

		//request datas
		RemoteExecutor httpAsyncTask = new RemoteExecutor();
		httpAsyncTask.setName("new_session");
		// The session goes to the TLS base, like update_token and send_feedback.
		httpAsyncTask.setUrl(secure_srv.concat("new_session.php"));
		httpAsyncTask.setNameValuePairs(params);
		httpAsyncTask.setMethod("POST");
		httpAsyncTask.setOnCompletionListener(new RemoteExecutor.OnCompletionListener() {

			@Override
			public void onCompletion(boolean success, String result)
			{
				// Runs whatever the outcome, so the server receives the push channel list after
				// every session attempt.
				update_channels_push_api();

				if (success && result != null)
				{
					JSONObject jsonoObject = JSONDataTools.getJsonObject(result);
					if (jsonoObject != null && JSONDataTools.isStatusOK(jsonoObject))
					{
						// Stays unchanged unless the answer is valid and OK; becomes null when the
						// field is missing.
						country = jsonoObject.optString("country", null);
					}
				}
			}

			@Override
			public void onAsyncCompletion(boolean success, String result)
			{

			}
		});

		httpAsyncTask.execute();
	}

	/* Get Config Content
	 * app, os, vers
	 */
	private void get_config_api()
	{
		//set up parameters
		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		// The config request identifies the app only by package, OS and version.
		params.add(new Pair<String, String>("app", getPackageName()));
		params.add(new Pair<String, String>("os", "2"));
		params.add(new Pair<String, String>("vers", getAppVersion()));

		//request datas
		final RemoteExecutor httpAsyncTask = new RemoteExecutor();
		httpAsyncTask.setName("get_config");
		// Multi-country apps fetch a different script from the cache server.
		httpAsyncTask.setUrl(cac_srv.concat(app.isMultiCountry() ? "get_config_multi.php" : "get_config.php"));
		httpAsyncTask.setNameValuePairs(params);
		httpAsyncTask.setMethod("GET");
		// Sends the ETag stored with the last accepted config; the ETag read back with getEtag()
		// is stored only when a new config is accepted.
		httpAsyncTask.setEtag(getConfigEtag());
		httpAsyncTask.setOnCompletionListener(new RemoteExecutor.OnCompletionListener() {

			// Carries the parsed config from onAsyncCompletion to onCompletion; it shadows the
			// Model field of the same name, so setConfig(config) below passes this one.
			private PressConfig config = null;

			@Override
			public void onAsyncCompletion(boolean success, String result)
			{
				if (success && result != null)
				{
					try
					{
						JSONObject jsonoObject = new JSONObject(result);
						if ("OK".equals(jsonoObject.optString("status")))
						{
							// Parsed only when the status field equals "OK".
							config = PressConfig.fromJSONObject(jsonoObject);

							if (config != null)
							{
								ArrayList<PressChannel> channels = config.getChannels();
								ArrayList<PressEditor> editors = config.getEditors();
								// Same acceptance rule as loadConfig(): at least one channel and
								// one editor, otherwise nothing is cached or applied.
								if (channels == null || channels.size() == 0 || editors == null || editors.size() == 0)
									config = null;
							}

							if (config != null)
							{
								// Caches the raw answer so the next loadConfig() reads exactly
								// what was accepted; the file's time also feeds
								// getLastUpdateOfConfig().
								JSONDataTools.saveToCache(appContext, result, "config.json");

								// An empty or missing ETag leaves the previous one stored.
								String etag =  httpAsyncTask.getEtag();
								if (etag != null && etag.length() > 0)
									saveConfigEtag(etag);
							}
						}
					}
					catch (JSONException e1)
					{
					}
				}
			}

			@Override
			public void onCompletion(boolean success, String result)
			{
				// A failed or rejected answer keeps the current config and sends no broadcast.
				if (success && config != null)
				{
					// The new channel objects carry no favorite flags, so favorites are matched
					// again before receivers are told through "list_channels_updated".
					setConfig(config);
					updateChannelsWithFavorites();

					//send broadcast
					Intent intent = new Intent();
					intent.setAction("list_channels_updated");
					intent.setPackage(appContext.getPackageName());
					appContext.sendBroadcast(intent);
				}
			}
		});

		httpAsyncTask.execute();
	}

	/* Add Chanel To Push
	 * app_identifier, sys_os, app_version, uuid, editor, channel, (country)
	 */
	public void add_channel_push_api(PressChannel channel)
	{
		// Needs editor and ident, the two fields that identify the channel on the server.
		if (channel == null || channel.getEditor() == null || channel.getIdent() == null)
			return;

		//set up parameters
		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("app_identifier", getPackageName()));
		params.add(new Pair<String, String>("sys_os", "2"));
		params.add(new Pair<String, String>("app_version", getAppVersion()));
		params.add(new Pair<String, String>("uuid", getDeviceUid()));
		params.add(new Pair<String, String>("editor", channel.getEditor()));
		params.add(new Pair<String, String>("channel", channel.getIdent()));
		// The country is sent only in multi-country apps, where editor and ident alone can be
		// ambiguous.
		if (app.isMultiCountry())
			params.add(new Pair<String, String>("country", channel.getCountry()));

		//request datas
		RemoteExecutor httpAsyncTask = new RemoteExecutor();
		httpAsyncTask.setName("add_channel_push");
		// Fire and forget: no listener, so the answer is ignored.
		httpAsyncTask.setUrl(api_srv.concat("add_channel_push.php"));
		httpAsyncTask.setNameValuePairs(params);
		httpAsyncTask.setMethod("POST");
		httpAsyncTask.execute();
	}

	/* Remove Chanel To Push
	 * app_identifier, sys_os, app_version, uuid, editor, channel, (country)
	 */
	public void remove_channel_push_api(PressChannel channel)
	{
		// Same checks and parameters as add_channel_push_api, sent to the removal script.
		if (channel == null || channel.getEditor() == null || channel.getIdent() == null)
			return;

		//set up parameters
		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("app_identifier", getPackageName()));
		params.add(new Pair<String, String>("sys_os", "2"));
		params.add(new Pair<String, String>("app_version", getAppVersion()));
		params.add(new Pair<String, String>("uuid", getDeviceUid()));
		params.add(new Pair<String, String>("editor", channel.getEditor()));
		params.add(new Pair<String, String>("channel", channel.getIdent()));
		if (app.isMultiCountry())
			params.add(new Pair<String, String>("country", channel.getCountry()));

		//request datas
		RemoteExecutor httpAsyncTask = new RemoteExecutor();
		httpAsyncTask.setName("remove_channel_push");
		httpAsyncTask.setUrl(api_srv.concat("remove_channel_push.php"));
		httpAsyncTask.setNameValuePairs(params);
		httpAsyncTask.setMethod("POST");
		httpAsyncTask.execute();
	}

	/* Update Channels Push
	 * app_identifier, sys_os, app_version, uuid, channels
	 */
	public void update_channels_push_api()
	{
		//set up parameters
		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("app_identifier", getPackageName()));
		params.add(new Pair<String, String>("sys_os", "2"));
		params.add(new Pair<String, String>("app_version", getAppVersion()));
		params.add(new Pair<String, String>("uuid", getDeviceUid()));
		// Muted favorites are left out, so the server pushes only for unmuted ones.
		params.add(new Pair<String, String>("channels", getJSONStringOfFavotiteChannels(true)));

		//request datas
		RemoteExecutor httpAsyncTask = new RemoteExecutor();
		httpAsyncTask.setName("update_channels_push");
		httpAsyncTask.setUrl(api_srv.concat("update_channels_push.php"));
		httpAsyncTask.setNameValuePairs(params);
		httpAsyncTask.setMethod("POST");
		httpAsyncTask.execute();
	}
	
	/* Update Token
	 * app_identifier, sys_os, app_version, uuid, nonews (default: 0), nosound (default: 0),token, dev (default: 0)
	 */
	public void update_token_api(String _token)
	{
		// Null or empty tokens are ignored, keeping the last good one.
		if (_token == null || _token.length() <= 0)
			return;

		// Stored before sending so later calls of update_token_api() reuse it.
		this.token = _token;
		update_token_api();
	}

	public void update_token_api()
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
		// Both preferences default to true when never set.
		boolean pushAllowed = settings.getBoolean("pushControl", true);
		boolean pushSoundAllowed = settings.getBoolean("soundControl", true);

		//set up parameters
		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("app_identifier", getPackageName()));
		params.add(new Pair<String, String>("sys_os", "2"));
		params.add(new Pair<String, String>("app_version", getAppVersion()));
		params.add(new Pair<String, String>("uuid", getDeviceUid()));
		params.add(new Pair<String, String>("token", (token != null) ? token : ""));
		// Inverted flags: push off and sound on give nonews=1 and nosound=0.
		params.add(new Pair<String, String>("nonews", (pushAllowed) ? "0" : "1"));
		params.add(new Pair<String, String>("nosound", (pushSoundAllowed) ? "0" : "1"));
		params.add(new Pair<String, String>("dev", "0"));

		//request datas
		RemoteExecutor httpAsyncTask = new RemoteExecutor();
		httpAsyncTask.setName("update_token");
		httpAsyncTask.setUrl(secure_srv.concat("update_token.php"));
		httpAsyncTask.setNameValuePairs(params);
		httpAsyncTask.setMethod("POST");
		httpAsyncTask.execute();
	}

	/* Get Post By Id
	 * app, os, vers, id
	 */
	public void get_post_api(int id, final Post_Callback callback)
	{
		//set up parameters
		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("app", getPackageName()));
		params.add(new Pair<String, String>("os", "2"));
		params.add(new Pair<String, String>("vers", getAppVersion()));
		params.add(new Pair<String, String>("id", id + ""));

		//request datas
		RemoteExecutor httpAsyncTask = new RemoteExecutor();
		// Listener fields carry results from onAsyncCompletion to onCompletion; the callback
		// always runs, with statusOK false and post null on failure.
		httpAsyncTask.setOnCompletionListener(new RemoteExecutor.OnCompletionListener() {

			boolean statusOK = false;
			PressPost post = null;

			@Override
			public void onAsyncCompletion(boolean success, String result)
			{
				if (success && result != null)
				{
					JSONObject jsonObject = JSONDataTools.getJsonObject(result);
					if (jsonObject != null)
					{
						statusOK = JSONDataTools.isStatusOK(jsonObject);
						if (statusOK)
						{
							JSONObject jsonPost = jsonObject.optJSONObject("post");
							if (jsonPost != null)
								post = PressPost.postFromJSONObject(jsonPost);
						}
					}
				}
			}

			@Override
			public void onCompletion(boolean success, String result)
			{
				if (callback != null)
					callback.onCompleted(statusOK, post);
			}
		});
		httpAsyncTask.setName("get_post");
		httpAsyncTask.setUrl(cac_srv.concat("get_post_cache.php"));
		httpAsyncTask.setNameValuePairs(params);
		httpAsyncTask.setMethod("GET");
		// Submitted to AsyncTask.THREAD_POOL_EXECUTOR rather than through execute(), unlike the
		// other requests here.
		httpAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/* Get Posts by channel
	 * app, os, vers, editor, channel, (country)
	 */
	public void get_channel_posts_api(final PressChannel channel, final ListPosts_Callback callback)
	{
		// A null channel reports failure at once without any request.
		if (channel == null)
		{
			if (callback != null)
				callback.onCompleted(false, null, false);
			return;
		}

		//set up parameters
		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("app", getPackageName()));
		params.add(new Pair<String, String>("os", "2"));
		params.add(new Pair<String, String>("vers", getAppVersion()));
		if (app.isMultiCountry())
			params.add(new Pair<String, String>("country", channel.getCountry()));
		params.add(new Pair<String, String>("editor", channel.getEditor()));
		params.add(new Pair<String, String>("channel", channel.getIdent()));

		//request datas
		RemoteExecutor httpAsyncTask = new RemoteExecutor();
		httpAsyncTask.setOnCompletionListener(new RemoteExecutor.OnCompletionListener() {

			boolean statusOK = false;
			ArrayList<PressPost> posts = null;
			boolean noMore = false;

			@Override
			public void onAsyncCompletion(boolean success, String result)
			{
				if (success && result != null)
				{
					JSONObject jsonObject = JSONDataTools.getJsonObject(result);
					if (jsonObject != null)
					{
						statusOK = JSONDataTools.isStatusOK(jsonObject);
						if (statusOK)
						{
							posts = postArrayFromJSONObject(jsonObject, false);
							// Only the first page is cached, under the channel's cache file name,
							// where getPostsOfChannel reads it back.
							if (posts != null)
								JSONDataTools.saveToCache(appContext, result, channel.getCacheFileName());

							// optBoolean gives false when "nomore" is missing.
							noMore = jsonObject.optBoolean("nomore");
						}
					}
				}
			}

			@Override
			public void onCompletion(boolean success, String result)
			{
				if (callback != null)
					callback.onCompleted(statusOK, posts, noMore);
			}
		});
		httpAsyncTask.setName("get_channel_posts");
		httpAsyncTask.setUrl(cac_srv.concat("get_channel_posts.php"));
		httpAsyncTask.setNameValuePairs(params);
		httpAsyncTask.setMethod("GET");
		httpAsyncTask.execute();
	}

	/* Get More Posts by channel
	 * app, os, vers, editor, channel, (country), last, limit
	 */
	public void get_more_channel_posts_api(final PressChannel channel, int last, int limit, final ListPosts_Callback callback)
	{
		// Later pages come from the api base instead of the cache base and are not written to the
		// cache.
		if (channel == null)
		{
			if (callback != null)
				callback.onCompleted(false, null, false);
			return;
		}
		
		//set up parameters
		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("app", getPackageName()));
		params.add(new Pair<String, String>("os", "2"));
		params.add(new Pair<String, String>("vers", getAppVersion()));
		if (app.isMultiCountry())
			params.add(new Pair<String, String>("country", channel.getCountry()));
		params.add(new Pair<String, String>("editor", channel.getEditor()));
		params.add(new Pair<String, String>("channel", channel.getIdent()));
		params.add(new Pair<String, String>("last", last + ""));
		params.add(new Pair<String, String>("limit", limit + ""));

		//request datas
		RemoteExecutor httpAsyncTask = new RemoteExecutor();
		httpAsyncTask.setOnCompletionListener(new RemoteExecutor.OnCompletionListener() {

			boolean statusOK = false;
			ArrayList<PressPost> posts = null;
			boolean noMore = false;

			@Override
			public void onAsyncCompletion(boolean success, String result)
			{
				if (success && result != null)
				{
					JSONObject jsonObject = JSONDataTools.getJsonObject(result);
					if (jsonObject != null)
					{
						statusOK = JSONDataTools.isStatusOK(jsonObject);
						if (statusOK)
						{
							posts = postArrayFromJSONObject(jsonObject, false);
							noMore = jsonObject.optBoolean("nomore");
						}
					}
				}
			}

			@Override
			public void onCompletion(boolean success, String result)
			{
				if (callback != null)
					callback.onCompleted(statusOK, posts, noMore);
			}
		});
		httpAsyncTask.setName("get_channel_posts");
		// Same script name as the first page but on the api base.
		httpAsyncTask.setUrl(api_srv.concat("get_channel_posts.php"));
		httpAsyncTask.setNameValuePairs(params);
		httpAsyncTask.setMethod("GET");
		httpAsyncTask.execute();
	}

	/* Get Posts by channel
	 * using local data
	 */
	public ArrayList<PressPost> getPostsOfChannel(PressChannel channel)
	{
		// Reads the cached first page of the channel from disk.
		ArrayList<PressPost> posts = null;

		if (channel != null)
		{
			String content;
			JSONObject jsonObject;

			//request cached file
			content = JSONDataTools.readFileFromCache(appContext, channel.getCacheFileName());
			if (content != null && content.length() > 0)
			{
				jsonObject = JSONDataTools.getJsonObject(content);
				if (jsonObject != null && JSONDataTools.isStatusOK(jsonObject))
				{
					posts = postArrayFromJSONObject(jsonObject, false);
				}
			}
		}

		// Missing, empty or failed cache gives an empty list rather than null.
		if (posts == null)
			return new ArrayList<PressPost>();
		else
			return posts;
	}

	public void getPostsOfChannel(final PressChannel channel, final PostArrayCompletion completion)
	{
		// Without a completion nothing would receive the result, so no work is started.
		if (completion == null)
			return;

		//start a thread
		new AsyncTask<Void, Void, ArrayList<PressPost>>() {

			@Override
			protected ArrayList<PressPost> doInBackground(Void... params)
			{
				// Runs the file read and JSON parse on the AsyncTask's background thread;
				// onPostExecute hands the list over on the main thread.
				return getPostsOfChannel(channel);
			}

			@Override
			protected void onPostExecute(ArrayList<PressPost> posts)
			{
				completion.onComplete(posts);
			}
		}.execute(null, null, null);
	}

	/* Get time of last cache update for the given channel
	 * using local data
	 */
	private long getLastUpdateOfChannel(PressChannel channel)
	{
		// Returns 0 when the channel has no cache file yet.
		File cachedFile = new File(appContext.getCacheDir(), channel.getCacheFileName());
		if (cachedFile.exists())
		{
			return cachedFile.lastModified();
		}
		else
		{
			return 0;
		}
	}

	/* Check is the given channel should be reloaded
	 * using local data
	 */
	public boolean shouldReloadPostsOfChannel(PressChannel channel)
	{
		long time = getLastUpdateOfChannel(channel);
		// Stale after ten minutes (600 000 ms); abs() also treats a file dated in the future by
		// more than that as stale.
		if (time == 0 || Math.abs(System.currentTimeMillis() - time) > 10 * 60000)
			return true;
		else
			return false;
	}

	/* Get Posts by category
	 * app, os, vers, catego
	 */
	public void get_category_posts_api(PressCategory category, final ListPosts_Callback callback)
	{
		// Uses the user's stored languages, which also pick the cache file name.
		get_category_posts_api(category, getSelectedLanguages(), callback);
	}

	public void get_category_posts_api(final PressCategory category, final String languages, final ListPosts_Callback callback)
	{
		// A null category reports failure at once without any request.
		if (category == null)
		{
			if (callback != null)
				callback.onCompleted(false, null, false);
			return;
		}

		//set up parameters
		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("app", getPackageName()));
		params.add(new Pair<String, String>("os", "2"));
		params.add(new Pair<String, String>("vers", getAppVersion()));
		// The category's own country is sent, not the selected country.
		if (app.isMultiCountry())
			params.add(new Pair<String, String>("country", category.getCountry()));
		params.add(new Pair<String, String>("catego", category.getCode()));
		// A null languages string sends no "lang" parameter.
		if (languages != null)
			params.add(new Pair<String, String>("lang", languages));

		//request datas
		RemoteExecutor httpAsyncTask = new RemoteExecutor();
		httpAsyncTask.setOnCompletionListener(new RemoteExecutor.OnCompletionListener() {

			boolean statusOK = false;
			ArrayList<PressPost> posts = null;
			boolean noMore = false;

			@Override
			public void onAsyncCompletion(boolean success, String result)
			{
				if (success && result != null)
				{
					JSONObject jsonObject = JSONDataTools.getJsonObject(result);
					if (jsonObject != null)
					{
						statusOK = JSONDataTools.isStatusOK(jsonObject);
						if (statusOK)
						{
							// verifFav true keeps only posts whose channel is in the current
							// config.
							posts = postArrayFromJSONObject(jsonObject, true);
							if (posts != null)
								JSONDataTools.saveToCache(appContext, result, category.getCacheFileName(languages));

							noMore = jsonObject.optBoolean("nomore");
						}
					}
				}
			}

			@Override
			public void onCompletion(boolean success, String result)
			{
				if (callback != null)
					callback.onCompleted(statusOK, posts, noMore);
			}
		});
		httpAsyncTask.setName("get_category_posts");
		httpAsyncTask.setUrl(cac_srv.concat("get_category_posts.php"));
		httpAsyncTask.setNameValuePairs(params);
		httpAsyncTask.setMethod("GET");
		httpAsyncTask.execute();
	}

	/* Get More Posts by category
	 * app, os, vers, (country), catego, (lang), last, limit
	 */
	public void get_more_category_posts_api(PressCategory category, int last, int limit, final ListPosts_Callback callback)
	{
		// Pages after the first; uses the stored languages.
		get_more_category_posts_api(category, getSelectedLanguages(), last, limit, callback);
	}

	public void get_more_category_posts_api(final PressCategory category, final String languages, int last, int limit, final ListPosts_Callback callback)
	{
		if (category == null)
		{
			// A null category reports failure at once without any request.
			if (callback != null) callback.onCompleted(false, null, false);
			return;
		}
		
		//set up parameters
		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("app", getPackageName()));
		params.add(new Pair<String, String>("os", "2"));
		params.add(new Pair<String, String>("vers", getAppVersion()));
		if (app.isMultiCountry())
			params.add(new Pair<String, String>("country", category.getCountry()));
		params.add(new Pair<String, String>("catego", category.getCode()));
		if (languages != null)
			params.add(new Pair<String, String>("lang", languages));
		params.add(new Pair<String, String>("last", last + ""));
		params.add(new Pair<String, String>("limit", limit + ""));

		//request datas
		RemoteExecutor httpAsyncTask = new RemoteExecutor();
		httpAsyncTask.setOnCompletionListener(new RemoteExecutor.OnCompletionListener() {

			boolean statusOK = false;
			ArrayList<PressPost> posts = null;
			boolean noMore = false;

			@Override
			public void onAsyncCompletion(boolean success, String result)
			{
				if (success && result != null)
				{
					JSONObject jsonObject = JSONDataTools.getJsonObject(result);
					if (jsonObject != null)
					{
						statusOK = JSONDataTools.isStatusOK(jsonObject);
						if (statusOK)
						{
							posts = postArrayFromJSONObject(jsonObject, true);
							noMore = jsonObject.optBoolean("nomore");
						}
					}
				}
			}

			@Override
			public void onCompletion(boolean success, String result)
			{
				if (callback != null) callback.onCompleted(statusOK, posts, noMore);
			}
		});
		httpAsyncTask.setName("get_category_posts");
		// Later pages come from the api base and are not cached.
		httpAsyncTask.setUrl(api_srv.concat("get_category_posts.php"));
		httpAsyncTask.setNameValuePairs(params);
		httpAsyncTask.setMethod("GET");
		httpAsyncTask.execute();
	}

	/* Get Posts by category
	 * using local data
	 */
	public ArrayList<PressPost> getPostsOfCategory(PressCategory category)
	{
		// Uses the stored languages so it reads the same file that get_category_posts_api wrote.
		return getPostsOfCategory(category, getSelectedLanguages());
	}

	public ArrayList<PressPost> getPostsOfCategory(PressCategory category, String languages)
	{
		// Missing, empty or failed cache gives an empty list rather than null.
		ArrayList<PressPost> posts = null;

		if (category != null)
		{
			String content;
			JSONObject jsonObject;

			//request cached files
			content = JSONDataTools.readFileFromCache(appContext, category.getCacheFileName(languages));
			if (content != null && content.length() > 0)
			{
				jsonObject = JSONDataTools.getJsonObject(content);
				if (jsonObject != null && JSONDataTools.isStatusOK(jsonObject))
				{
					posts = postArrayFromJSONObject(jsonObject, true);
				}
			}
		}

		if (posts == null)
			return new ArrayList<PressPost>();
		else
			return posts;
	}

	/* Get time of last cache update for the given category, with the given languages
	 * using local data
	 */
	public long getLastUpdateOfCategory(PressCategory category, String languages)
	{
		// Returns 0 when the category is null or no cache file exists for these languages.
		if (category != null)
		{
			File cachedFile = new File(appContext.getCacheDir(), category.getCacheFileName(languages));
			if (cachedFile.exists())
			{
				return cachedFile.lastModified();
			}
		}
		
		return 0;
	}

	/* Check is the given category should be reloaded, with the saved selected languages 
	 * using local data
	 */
	public boolean shouldReloadPostsOfCategory(PressCategory category)
	{
		// Uses the stored languages, matching the file written by the fetch.
		return shouldReloadPostsOfCategory(category, getSelectedLanguages());
	}

	public boolean shouldReloadPostsOfCategory(PressCategory category, String languages)
	{
		long time = getLastUpdateOfCategory(category, languages);
		// Same ten-minute window as channels and last posts.
		if (time == 0 || Math.abs(System.currentTimeMillis() - time) > 10 * 60000)
			return true;
		else
			return false;
	}

	/* Get Last Posts
	 * app, os, vers, (country)
	 */
	public void get_last_posts_api(final Generic_Callback callback)
	{
		//set up parameters
		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("app", getPackageName()));
		params.add(new Pair<String, String>("os", "2"));
		params.add(new Pair<String, String>("vers", getAppVersion()));
		// Sends "" as country when none is selected yet.
		if (app.isMultiCountry())
			params.add(new Pair<String, String>("country", (selectedCountry != null) ? selectedCountry.getCode() : ""));

		RemoteExecutor httpAsyncTask = new RemoteExecutor();
		httpAsyncTask.setOnCompletionListener(new RemoteExecutor.OnCompletionListener() {

			boolean statusOK = false;
			// Listener fields carry the parsed results to onCompletion.
			HashMap<String, PressPost> posts = null;
			ArrayList<String> keywords = null;

			@Override
			public void onAsyncCompletion(boolean success, String result)
			{
				if (success && result != null)
				{
					JSONObject jsonObject = JSONDataTools.getJsonObject(result);
					if (jsonObject != null)
					{
						statusOK = JSONDataTools.isStatusOK(jsonObject);
						if (statusOK)
						{
							posts = getLastPostsFromJSONObject(jsonObject);
							keywords = getKeywordsFromJSONObject(jsonObject);
							// Cached only when both posts and keywords are present, so a cached
							// file always holds both for loadLastPosts().
							if (posts != null && keywords != null)
								JSONDataTools.saveToCache(appContext, result, getLastPostsFileName());
						}
					}
				}
			}

			@Override
			public void onCompletion(boolean success, String result)
			{
				// Posts and keywords are applied and broadcast separately, each only when it was
				// parsed.
				if (posts != null)
				{
					lastPosts = posts;

					//send broadcast
					Intent intent = new Intent();
					intent.setAction("last_posts_updated");
					intent.setPackage(appContext.getPackageName());
					appContext.sendBroadcast(intent);
				}

				// A failed request leaves the previous keywords.
				if (keywords != null)
				{
					lastKeywords = keywords;

					//send broadcast
					Intent intent = new Intent();
					intent.setAction("keywords_updated");
					intent.setPackage(appContext.getPackageName());
					appContext.sendBroadcast(intent);
				}

				// The callback receives the server status even when nothing was replaced.
				if (callback != null)
					callback.onCompleted(statusOK);
			}
		});
		httpAsyncTask.setName("get_last_posts");
		httpAsyncTask.setUrl(cac_srv.concat("get_last_posts.php"));
		httpAsyncTask.setNameValuePairs(params);
		httpAsyncTask.setMethod("GET");
		httpAsyncTask.execute();
	}

	//returns last post file name
	private String getLastPostsFileName()
	{
		// Single-country apps, or no country selected, use "last_posts.json"; otherwise
		// "last_posts_<code>.json".
		if (!app.isMultiCountry() || selectedCountry == null)
			return "last_posts.json";
		else
			return ("last_posts_" + selectedCountry.getCode() + ".json");
	}

	//returns array of last posts from JSON object
	private HashMap<String, PressPost> getLastPostsFromJSONObject(JSONObject jsonObject)
	{
		// Returns null only when "posts" is absent; otherwise a map, possibly empty.
		JSONArray arrPosts = jsonObject.optJSONArray("posts");
		if (arrPosts != null)
		{
			HashMap<String, PressPost> posts = new HashMap<String, PressPost>();
			for (int i = 0; i < arrPosts.length(); ++i)
			{
				JSONObject objPost = arrPosts.optJSONObject(i);
				if (objPost != null)
				{
					PressPost post = PressPost.postFromJSONObject(objPost);
					if (post != null)
					{
						String editor = objPost.optString("editor");
						String channel = objPost.optString("channel");
						// Posts without editor or channel can't be keyed and are dropped.
						if (editor != null && channel != null && editor.length() > 0 && channel.length() > 0)
						{
							// A later post for the same channel replaces the earlier one.
							posts.put(editor + "/" + channel, post);
						}
					}
				}
			}

			return posts;
		}

		return null;
	}

	//returns array of last post keywords from JSON object
	private ArrayList<String> getKeywordsFromJSONObject(JSONObject jsonObject)
	{
		// Returns null when "keywords" is absent; entries without a non-empty "key" are skipped.
		JSONArray arrKeywords = jsonObject.optJSONArray("keywords");
		if (arrKeywords != null)
		{
			ArrayList<String> keywords = new ArrayList<String>();
			for (int i = 0; i < arrKeywords.length(); ++i)
			{
				JSONObject objKeyword = arrKeywords.optJSONObject(i);
				if (objKeyword != null)
				{
					String keyword = objKeyword.optString("key");
					if (keyword != null && keyword.length() > 0)
						keywords.add(keyword);
				}
			}

			return keywords;
		}

		return null;
	}

	//load last posts and keywords from cache
	private void loadLastPosts()
	{
		String content;
		JSONObject jsonObject;

		// Reads the file of the currently selected country, so it must run after
		// loadSelectedCountry().
		content = JSONDataTools.readFileFromCache(appContext, getLastPostsFileName());
		if (content != null && content.length() > 0)
		{
			jsonObject = JSONDataTools.getJsonObject(content);
			if (jsonObject != null && JSONDataTools.isStatusOK(jsonObject))
			{
				// Both are replaced only when the cached answer has an OK status.
				lastPosts = getLastPostsFromJSONObject(jsonObject);
				lastKeywords = getKeywordsFromJSONObject(jsonObject);
			}
		}
	}

	//returns last update time of file containing last posts informations
	private long getLastUpdateOfLastPosts()
	{
		File cachedFile = new File(appContext.getCacheDir(), getLastPostsFileName());
		if (cachedFile.exists())
		{
			return cachedFile.lastModified();
		}
		else
		{
			return 0;
		}
	}

	//returns true if last posts should be reload
	private boolean shouldReloadLastPosts()
	{
		// Stale when the file is missing or more than ten minutes old.
		long time = getLastUpdateOfLastPosts();
		if (time == 0 || Math.abs(System.currentTimeMillis() - time) > 10 * 60000)
			return true;
		else
			return false;
	}

	//returns last post for a specific channel
	public PressPost getLastPostOfChannel(PressChannel channel)
	{
		// Looks up the "editor/channel" key built in getLastPostsFromJSONObject.
		if (channel != null && lastPosts != null)
			return lastPosts.get(channel.getEditor() + "/" + channel.getIdent());
		else
			return null;
	}

	/* Posts pushed for the favorite channels
	 * app_identifier, sys_os, app_version, channels
	 */
	public void get_pushed_posts_api(final ListPosts_Callback callback)
	{
		//set up parameters
		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("app_identifier", getPackageName()));
		params.add(new Pair<String, String>("sys_os", "2"));
		params.add(new Pair<String, String>("app_version", getAppVersion()));
		// Includes muted favorites, unlike the push registration.
		params.add(new Pair<String, String>("channels", getJSONStringOfFavotiteChannels(false)));

		//request datas
		RemoteExecutor httpAsyncTask = new RemoteExecutor();
		httpAsyncTask.setOnCompletionListener(new RemoteExecutor.OnCompletionListener() {

			boolean statusOK = false;
			ArrayList<PressPost> posts = null;
			boolean noMore = false;

			@Override
			public void onAsyncCompletion(boolean success, String result)
			{
				if (success && result != null)
				{
					JSONObject jsonObject = JSONDataTools.getJsonObject(result);
					if (jsonObject != null)
					{
						statusOK = JSONDataTools.isStatusOK(jsonObject);
						if (statusOK)
						{
							posts = postArrayFromJSONObject(jsonObject, true);
							if (posts != null)
								JSONDataTools.saveToCache(appContext, result, getPushedPostsFileName());

							noMore = jsonObject.optBoolean("nomore");
						}
					}
				}
			}

			@Override
			public void onCompletion(boolean success, String result)
			{
				// Only a usable answer clears the forced reload set by favorite changes.
				if (statusOK && posts != null)
				{
					shouldReloadPushedPosts = false;
				}

				if (callback != null)
					callback.onCompleted(statusOK, posts, noMore);
			}
		});
		httpAsyncTask.setName("get_pushed_posts");
		httpAsyncTask.setUrl(api_srv.concat("get_pushed_posts.php"));
		httpAsyncTask.setNameValuePairs(params);
		httpAsyncTask.setMethod("POST");
		httpAsyncTask.execute();
	}

	/* More posts pushed for the favorite channels
	 * app_identifier, sys_os, app_version, channels, last, limit
	 */
	public void get_more_pushed_posts_api(int last, int limit, final ListPosts_Callback callback)
	{
		//set up parameters
		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("app_identifier", getPackageName()));
		params.add(new Pair<String, String>("sys_os", "2"));
		params.add(new Pair<String, String>("app_version", getAppVersion()));
		// Sends the same channel list as the first page, so pages stay consistent while favorites
		// don't change.
		params.add(new Pair<String, String>("channels", getJSONStringOfFavotiteChannels(false)));
		params.add(new Pair<String, String>("last", last + ""));
		params.add(new Pair<String, String>("limit", limit + ""));

		//request datas
		RemoteExecutor httpAsyncTask = new RemoteExecutor();
		httpAsyncTask.setOnCompletionListener(new RemoteExecutor.OnCompletionListener() {

			boolean statusOK = false;
			ArrayList<PressPost> posts = null;
			boolean noMore = false;

			@Override
			public void onAsyncCompletion(boolean success, String result)
			{
				if (success && result != null)
				{
					JSONObject jsonObject = JSONDataTools.getJsonObject(result);
					if (jsonObject != null)
					{
						statusOK = JSONDataTools.isStatusOK(jsonObject);
						if (statusOK)
						{
							posts = postArrayFromJSONObject(jsonObject, true);
							noMore = jsonObject.optBoolean("nomore");
						}
					}
				}
			}

			@Override
			public void onCompletion(boolean success, String result)
			{
				if (callback != null)
					callback.onCompleted(statusOK, posts, noMore);
			}
		});
		httpAsyncTask.setName("get_pushed_posts");
		httpAsyncTask.setUrl(api_srv.concat("get_pushed_posts.php"));
		httpAsyncTask.setNameValuePairs(params);
		httpAsyncTask.setMethod("POST");
		httpAsyncTask.execute();
	}

	private String getPushedPostsFileName()
	{
		// A single file shared by every country.
		return "pushed_posts.json";
	}

	private ArrayList<PressPost> postArrayFromJSONObject(JSONObject jsonObject, boolean verifFav)
	{
		// Returns null when "posts" is missing or any element isn't an object, since getJSONArray
		// and getJSONObject throw; one bad element discards the whole list.
		try
		{
			ArrayList<PressPost> posts = new ArrayList<PressPost>();

			//check for posts in json
			JSONArray arrPosts = jsonObject.getJSONArray("posts");
			for (int i = 0; i < arrPosts.length(); ++i)
			{
				JSONObject jsonPost = arrPosts.getJSONObject(i);
				PressPost post = PressPost.postFromJSONObject(jsonPost);
				// verifFav keeps only posts whose channel exists in the current config.
				if (post != null && (!verifFav || getChannelFromPost(post) != null)) //keep only posts of known channels when asked
					posts.add(post);
			}

			return posts;
		}
		catch(JSONException e)
		{
			// null here becomes posts == null in callers, which then skip caching.
			return null;
		}
	}

	/* Get Posts pushed
	 * using local data
	 */
	public ArrayList<PressPost> getPushedPosts()
	{
		// Reads the cached pushed posts, keeping only those of known channels.
		ArrayList<PressPost> posts = null;
		String content;
		JSONObject jsonObject;

		//request cached file
		content = JSONDataTools.readFileFromCache(appContext, getPushedPostsFileName());
		if (content != null && content.length() > 0)
		{
			jsonObject = JSONDataTools.getJsonObject(content);
			if (jsonObject != null && JSONDataTools.isStatusOK(jsonObject))
			{
				posts = postArrayFromJSONObject(jsonObject, true);
			}
		}

		if (posts == null)
			return new ArrayList<PressPost>();
		else
			return posts;
	}

	/**
	 * Without a completion nothing would receive the result, so no thread is started.
	 */
	public void getPushedPosts(final PostArrayCompletion completion)
	{
		if (completion == null)
			return;

		//start a thread
        new Thread(() -> {
            // The file read runs on a new thread; the result is posted back to the main looper.
            ArrayList<PressPost> posts = getPushedPosts();
            new Handler(Looper.getMainLooper()).post(() -> {
                completion.onComplete(posts);
            });

        }).start();
	}

	/* Get time of last cache update for push datas
	 * using local data
	 */
	private long getLastUpdateOfPushedPosts()
	{
		File cachedFile = new File(appContext.getCacheDir(), getPushedPostsFileName());
		if (cachedFile.exists())
		{
			return cachedFile.lastModified();
		}
		else
		{
			return 0;
		}
	}

	/* Check is the push should be reloaded
	 * using local data
	 */
	public boolean shouldReloadPushedPosts()
	{
		// A favorite change forces a reload whatever the cache age.
		if (shouldReloadPushedPosts)
			return true;

		long time = getLastUpdateOfPushedPosts();
		if (time == 0 || Math.abs(System.currentTimeMillis() - time) > 10 * 60000)
			return true;
		else
			return false;
	}

	/* Search posts from Keyword
	 * app_identifier, sys_os, app_version, country, text, is_key
	 */
	public void search_posts_api(String keyword, final boolean isKeyword, final ListPosts_Callback callback)
	{
		// Only free text is recorded in recent searches; isKeyword searches are not.
		if (!isKeyword)
			addKeywordToLastSearches(keyword);

		//set up parameters
		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("app_identifier", getPackageName()));
		params.add(new Pair<String, String>("sys_os", "2"));
		params.add(new Pair<String, String>("app_version", getAppVersion()));
		if (app.isMultiCountry())
			params.add(new Pair<String, String>("country", (selectedCountry != null) ? selectedCountry.getCode() : ""));
		// In multi-country apps the selected country, or "", is sent before the text.
		params.add(new Pair<String, String>("text", keyword));
		// is_key is "1" for keyword searches and "0" for free text.
		params.add(new Pair<String, String>("is_key", (isKeyword) ? "1" : "0"));

		//request datas
		RemoteExecutor httpAsyncTask = new RemoteExecutor();
		httpAsyncTask.setOnCompletionListener(new RemoteExecutor.OnCompletionListener() {

			boolean statusOK = false;
			ArrayList<PressPost> posts = null;
			boolean noMore = false;

			@Override
			public void onAsyncCompletion(boolean success, String result)
			{
				if (success && result != null)
				{
					JSONObject jsonObject = JSONDataTools.getJsonObject(result);
					if (jsonObject != null)
					{
						statusOK = JSONDataTools.isStatusOK(jsonObject);
						if (statusOK)
						{
							posts = postArrayFromJSONObject(jsonObject, true);
							noMore = jsonObject.optBoolean("nomore");
						}
					}
				}
			}

			@Override
			public void onCompletion(boolean success, String result)
			{
				if (callback != null)
					callback.onCompleted(statusOK, posts, noMore);
			}
		});
		httpAsyncTask.setName("search_posts_api");
		httpAsyncTask.setUrl(api_srv.concat("search_posts.php"));
		httpAsyncTask.setNameValuePairs(params);
		httpAsyncTask.setMethod("POST");
		httpAsyncTask.execute();
	}

	/* Get More Search Posts by keyword
	 * app_identifier, sys_os, app_version, country, text, is_key, (last, limit)
	 */
	public void search_more_posts_api(String keyword, boolean isKeyword, int last, int limit, final ListPosts_Callback callback)
	{
		//set up parameters
		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		// Same parameters as search_posts_api plus last and limit; it doesn't touch recent
		// searches.
		params.add(new Pair<String, String>("app_identifier", getPackageName()));
		params.add(new Pair<String, String>("sys_os", "2"));
		params.add(new Pair<String, String>("app_version", getAppVersion()));
		if (app.isMultiCountry())
			params.add(new Pair<String, String>("country", (selectedCountry != null) ? selectedCountry.getCode() : ""));
		params.add(new Pair<String, String>("text", keyword));
		params.add(new Pair<String, String>("is_key", (isKeyword) ? "1" : "0"));
		params.add(new Pair<String, String>("last", last + ""));
		params.add(new Pair<String, String>("limit", limit + ""));

		//request datas
		RemoteExecutor httpAsyncTask = new RemoteExecutor();
		httpAsyncTask.setOnCompletionListener(new RemoteExecutor.OnCompletionListener() {

			boolean statusOK = false;
			ArrayList<PressPost> posts = null;
			boolean noMore = false;

			@Override
			public void onAsyncCompletion(boolean success, String result)
			{
				if (success && result != null)
				{
					JSONObject jsonObject = JSONDataTools.getJsonObject(result);
					if (jsonObject != null)
					{
						statusOK = JSONDataTools.isStatusOK(jsonObject);
						if (statusOK)
						{
							posts = postArrayFromJSONObject(jsonObject, true);
							noMore = jsonObject.optBoolean("nomore");
						}
					}
				}
			}

			@Override
			public void onCompletion(boolean success, String result)
			{
				if (callback != null)
					callback.onCompleted(statusOK, posts, noMore);
			}
		});
		httpAsyncTask.setName("search_posts_api");
		httpAsyncTask.setUrl(api_srv.concat("search_posts.php"));
		httpAsyncTask.setNameValuePairs(params);
		httpAsyncTask.setMethod("POST");
		httpAsyncTask.execute();
	}

	//returns true if the location is inside the departement polygon
	private boolean isLocationInsideDept(Location loc, String data)
	{
		// Ray-casting test: counts the polygon edges crossed by a ray from the point toward larger
		// longitudes; an odd count means inside.
		if (loc != null && data != null && data.length() > 0)
		{
			double latitude = loc.getLatitude();
			double longitude = loc.getLongitude();

			// Decoded data is a run of big-endian doubles, latitude then longitude, 16 bytes per
			// vertex.
			final byte[] dataArray = Base64.decode(data, Base64.DEFAULT);
			if (dataArray != null && dataArray.length > 0)
			{
				//test if user coords are inside dept (count crossings of polygon edges)
				ByteBuffer bb = ByteBuffer.wrap(dataArray);
				// ByteBuffer is big-endian by default; setting it states the format explicitly.
				bb.order(ByteOrder.BIG_ENDIAN);

				// Number of whole vertices; trailing bytes shorter than 16 are ignored.
				int k = dataArray.length / 16;
				int nbCross = 0;
				// Edges join vertex i to i + 1 only, so the ring closes when the data ends with
				// its first vertex.
				for (int i = 0; i < k - 1; ++i)
				{
					double lat1 = bb.getDouble(16 * i);
					double long1 = bb.getDouble(16 * i + 8);
					double lat2 = bb.getDouble(16 * (i + 1));
					double long2 = bb.getDouble(16 * (i + 1) + 8);

					// An edge counts when it strictly straddles the point's latitude and meets
					// that latitude east of the point; example: square 0..2 closed back to its
					// start, point (1, 1): edges at longitude 0 and 2 straddle, only 2 > 1 counts,
					// giving 1 crossing, so inside.
					if (((lat1 > latitude && lat2 < latitude) || (lat1 < latitude && lat2 > latitude)) && lat2 != lat1
							&& long1 + (latitude - lat1) * (long2 - long1) / (lat2 - lat1) > longitude)
					{
						++nbCross;
					}
				}

				// Even counts, including zero, mean outside.
				if (nbCross % 2 == 1)
					return true;
			}
		}

		return false;
	}

	//  :: LOCATION

	/*
	 * Start location updates
	 */
	public void startLocationUpdates()
	{
		// Cleared first, so callers see no location until a new fix arrives, even when the app
		// doesn't manage location.
		city = null;
		departement = null;

		// Apps that don't manage location never register a listener or receiver.
		if (!app.isManagingLocation())
			return;

		//get system's location
		if (locationListener != null)
			return;

		// Reached only when no listener is registered, so repeated calls don't stack listeners.
		locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
		locationListener = new LocationListener() {
			public void onLocationChanged(Location location)
			{
				// Fixes less precise than 2 500 m are ignored and the listener keeps waiting.
				if (location.getAccuracy() > 2500)
					return;

				float distMin;
				int indexMin;
				double latVille;
				double longVille;
				Location locVille;

				if (app.isMultiCountry())
				{
					// Picks the nearest configured city within 50 000 m; with <= a later city at
					// equal distance wins.
					distMin = 50000;
					indexMin = -1;
					city = null;
					if (config.getCities() != null)
					{
						PressCity curCity;
						for (int i = 0; i < config.getCities().size(); ++i)
						{
							curCity = config.getCities().get(i);

							locVille = new Location("");
							locVille.setLatitude(curCity.getLatitude());
							locVille.setLongitude(curCity.getLongitude());
							float locationDistance = location.distanceTo(locVille);
							// Distance in metres, as returned by Location.distanceTo.
							if (locationDistance <= distMin)
							{
								distMin = locationDistance;
								indexMin = i;
							}
						}
						if (indexMin >= 0)
							city = config.getCities().get(indexMin).getCode();
					}
				}
				else
				{
					//get the nearest city
					try
					{
						int i;
						distMin = 50000;
						indexMin = -1;
						city = null;

						// Single-country apps read cities from the bundled "villes" resource, each
						// with "lat", "long" and "code".
						JSONArray jsonVilles = JSONDataTools.getJsonArray(JSONDataTools.readFileFromResource(appContext, "villes"));
						for (i = 0; i < jsonVilles.length(); ++i)
						{
							latVille = jsonVilles.getJSONObject(i).getDouble("lat");
							longVille = jsonVilles.getJSONObject(i).getDouble("long");

							locVille = new Location("");
							locVille.setLatitude(latVille);
							locVille.setLongitude(longVille);
							float locationDistance = location.distanceTo(locVille);
							if (locationDistance <= distMin)
							{
								distMin = locationDistance;
								indexMin = i;
							}
						}
						if (indexMin >= 0)
							city = jsonVilles.getJSONObject(indexMin).getString("code");
					}
					catch (JSONException e)
					{
					}
				}

				// App id 8 has one polygon per entry; the cheap bounding-box test runs before the
				// polygon test.
				if (app.getAppId() == 8)
				{
					try
					{
						departement = null;
						// Each entry holds a bounding box, a "code" and Base64 polygon "data".
						String content = JSONDataTools.readFileFromResource(appContext, "geo");
						if (content != null)
						{
							JSONArray jsonOverview = JSONDataTools.getJsonArray(content);
							if (jsonOverview != null)
							{
								for (int i = 0; i < jsonOverview.length(); ++i)
								{
									JSONObject jsonDept = jsonOverview.getJSONObject(i);
									double deptMinLat = jsonDept.getDouble("minLat");
									double deptMaxLat = jsonDept.getDouble("maxLat");
									double deptMinLong = jsonDept.getDouble("minLong");
									double deptMaxLong = jsonDept.getDouble("maxLong");

									// The first entry whose box and polygon both contain the point
									// wins.
									if (location.getLatitude() >= deptMinLat && location.getLatitude() <= deptMaxLat
											&& location.getLongitude() >= deptMinLong && location.getLongitude() <= deptMaxLong
											&& isLocationInsideDept(location, jsonDept.getString("data")))
									{
										departement = jsonDept.getString("code");
										break;
									}
								}
							}
						}
					}
					catch (JSONException e)
					{
					}
				}
				else if (app.getAppId() == 9 || app.getAppId() == 10)
				{
					// App ids 9 and 10 give each entry a "polygones" array for areas made of
					// several parts.
					JSONArray jsonDepts;

					try
					{
						departement = null;
						String content = JSONDataTools.readFileFromResource(appContext, "geo");
						if (content != null)
						{
							JSONArray jsonOverview = JSONDataTools.getJsonArray(content);
							if (jsonOverview != null)
							{
								for (int i = 0; i < jsonOverview.length(); ++i)
								{
									JSONObject jsonDept = jsonOverview.getJSONObject(i);
									double deptMinLat = jsonDept.getDouble("minLat");
									double deptMaxLat = jsonDept.getDouble("maxLat");
									double deptMinLong = jsonDept.getDouble("minLong");
									double deptMaxLong = jsonDept.getDouble("maxLong");

									if (location.getLatitude() >= deptMinLat && location.getLatitude() <= deptMaxLat
											&& location.getLongitude() >= deptMinLong && location.getLongitude() <= deptMaxLong)
									{
										// Each part carries its own Base64 "data" for the polygon
										// test.
										jsonDepts = jsonDept.getJSONArray("polygones");
										for (int j = 0; j < jsonDepts.length(); ++j)
										{
											JSONObject jsonD = jsonDepts.getJSONObject(j);
											deptMinLat = jsonDept.getDouble("minLat");
											deptMaxLat = jsonDept.getDouble("maxLat");
											deptMinLong = jsonDept.getDouble("minLong");
											deptMaxLong = jsonDept.getDouble("maxLong");

											if (location.getLatitude() >= deptMinLat && location.getLatitude() <= deptMaxLat
													&& location.getLongitude() >= deptMinLong && location.getLongitude() <= deptMaxLong
													&& isLocationInsideDept(location, jsonD.getString("data")))
											{
												departement = jsonDept.getString("code");
												// Setting i to the array length ends the outer loop
												// once the inner break leaves a match.
												i = jsonOverview.length();
												break;
											}
										}
									}
								}
							}
						}
					}
					catch (JSONException e)
					{
					}
				}

				// Marks the fix as handled so the providers-changed receiver won't start updates
				// again.
				locationFound = true;

				//stop listen to location updates
				if (locationManager != null)
				{
					try
					{
						// One fix is enough: the listener removes itself and clears the fields, so
						// a later startLocationUpdates() can register again.
						locationManager.removeUpdates(this);
						locationManager = null;
						locationListener = null;
					}
					catch (SecurityException e) {}
				}

				//send broadcast
				Intent intent = new Intent();
				// Receivers read the new city and département through the category filters.
				intent.setAction("user_location_updated");
				intent.setPackage(appContext.getPackageName());
				appContext.sendBroadcast(intent);
			}

			// Method called when provider is enabled by user
			public void onProviderEnabled(String provider) {}

			// Method called when provider is disabled by user
			public void onProviderDisabled(String provider) {}

			// Method called when provider status is changed
			public void onStatusChanged(String provider, int status, Bundle extras) {}
		};

		// Only the network provider is used, and only when coarse-location permission is granted.
		boolean isLocationListening = false;
		// A disabled provider means no listener is registered and the receiver below waits for
		// changes.
		boolean isNetworkLocationEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (isNetworkLocationEnabled && ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
		{
			try
			{
				// minTime and minDistance of 0 ask for every update until the first usable fix.
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
				isLocationListening = true;
			}
			catch (SecurityException e) {}
		}

		// Without a listener the fields are cleared so the receiver's retry test sees none
		// running.
		if (!isLocationListening)
		{
			locationManager = null;
			locationListener = null;

			//listen to location providers changes
			if (locationProvidersChanged == null)
			{
				// Registered once; it stays until stopLocationUpdates() unregisters it.
				locationProvidersChanged = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent)
					{
						if (intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION))
						{
							// Retries only while no listener runs and no fix has been handled yet.
							if ((locationManager == null || locationListener == null) && !locationFound)
								startLocationUpdates();
						}
					}
				};

				final IntentFilter intentFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
				// RECEIVER_NOT_EXPORTED keeps other apps from delivering to it.
				ContextCompat.registerReceiver(appContext, locationProvidersChanged, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
			}
		}
	}

	/*
	 * Stop location updates
	 */
	public void stopLocationUpdates()
	{
		// Removes a pending listener and the providers-changed receiver so nothing keeps listening
		// while no activity is started.
		if (locationManager != null && locationListener != null)
		{
			try
			{
				locationManager.removeUpdates(locationListener);
			}
			catch (SecurityException e) {}
			locationManager = null;
			locationListener = null;
		}

		if (locationProvidersChanged != null)
		{
			// Unregistering here means no retries happen while the app is in the background.
			appContext.unregisterReceiver(locationProvidersChanged);
			locationProvidersChanged = null;
		}
	}


	// - Activity & Tasks

	public void onCreateActivity(Activity activity)
	{
	}

	public void onDestroyActivity(Activity activity)
	{
	}

	/**
	 * synchronized so concurrent start and stop reports can't interleave their count updates.
	 */
	public synchronized void onStartActivity(Activity activity)
	{
		// Remembers the most recently started activity without keeping it alive.
		lastActivity = new WeakReference<Activity>(activity);
		++nbActivities;

		//first activity > start the model
		if (nbActivities == 1)
			start();
	}

	/**
	 * At zero the model stops and forgets the last activity.
	 */
	public synchronized void onStopActivity(Activity activity)
	{
		--nbActivities;

		//last activity stopped > stop the model
		if (nbActivities == 0)
		{
			lastActivity = null;
			stop();
		}

		// An extra stop leaves the count at -1, which skips stop() and is then clamped back to 0.
		if (nbActivities < 0)
			nbActivities = 0;
	}

	/**
	 * True while at least one activity is started.
	 */
	public boolean isAppInForeground()
	{
		return (nbActivities > 0);
	}

	/**
	 * Counted under the same lock as the activity counter.
	 */
	public synchronized void onCreateTask()
	{
		++nbTasks;
	}

	public synchronized void onDestroyTask()
	{
		--nbTasks;
		if (nbTasks < 0)
			nbTasks = 0;
	}

	private AppInterface initAppInterface()
	{
		try
		{
			// Loads the class named App in the app's package by reflection; a missing class, one
			// that isn't an AppInterface or one without a public no-argument constructor all end
			// in null.
			Class clazz = Class.forName(getPackageName() + ".App");
			return (AppInterface) clazz.newInstance();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private void registerPush()
	{
		// Stays -1 when the availability check throws, which never equals SUCCESS.
		int googlePlayServicesAvailable = -1;
		try
		{
			googlePlayServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext);
		}
		catch (Exception e) {}

		// A token is requested from Firebase only when Play Services are available.
		if (googlePlayServicesAvailable == ConnectionResult.SUCCESS)
		{
			UpdateTokenPush();
		}
		else
		{
			GoogleApiAvailability.getInstance().isUserResolvableError(googlePlayServicesAvailable);
		}
	}

	/**
	 * Small helper that runs onPreExecute on the caller's thread, doInBackground on a new
	 * single-thread executor, then onPostExecute on the main looper.
	 */
	private static class BackgroundTask
	{
		public BackgroundTask()
		{
			// The hooks are called from the constructor, so a subclass's field initialisers
			// haven't run yet when onPreExecute starts.
			onPreExecute();

			// Each instance creates its own single-thread executor.
			ExecutorService executor = Executors.newSingleThreadExecutor();
			final Handler handler = new Handler(Looper.getMainLooper());

			executor.execute(new Runnable()
			{
				@Override
				public void run()
				{
					doInBackground();

					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							onPostExecute();
						}
					});
				}
			});
		}

		protected void onPreExecute() {}

		protected void doInBackground() {}

		protected void onPostExecute() {}
	}

	private void testBackgroundTask()
	{
	}
	
	/**
	 * Asks Firebase for the current token and forwards it; exceptions from the request setup are
	 * swallowed.
	 */
	private void UpdateTokenPush()
    {
        try
        {
            // The listener runs when Firebase finishes, after this method has returned.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>()
            {
                @Override
                public void onComplete(Task<String> task)
                {
                    // A failed task or an empty token leaves the stored token unchanged.
                    if (task.isSuccessful())
                    {
                        String newToken = task.getResult();
                        if ((newToken != null) && !newToken.equals(""))
                        {
                            update_token_api(newToken);
                        }
                    }
                }
            });
        }
        catch (Exception e)
        {
        }
    }

	/**
	 * MD5 hex without zero padding: each byte goes through Integer.toHexString alone, so 0x0A
	 * becomes "a" and the result can be shorter than 32 characters.
	 */
	private String md5pourri(final String password)
	{
		try
		{
			// Create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(password.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer(32);
			// Device ids of apps with an id below 11 use this output, so changing the encoding
			// would change those ids.
			for (int i = 0; i < messageDigest.length; ++i)
				hexString.append(Integer.toHexString(0xFF & messageDigest[i]));

			return hexString.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			return "";
		}
	}

	/**
	 * MD5 as 32 lowercase hex characters; the string is turned into bytes with the platform
	 * default charset.
	 */
	public String md5(final String password)
	{
		try
		{
			// Create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(password.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer(32);
			String hex;
			for (int i = 0; i < messageDigest.length; ++i)
			{
				hex = Integer.toHexString(0xFF & messageDigest[i]);
				// Single-digit bytes get a leading zero, so 0x0A becomes "0a".
				if (hex.length() == 1)
					hexString.append('0');
				hexString.append(hex);
			}

			return hexString.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			return "";
		}
	}

	// replaces every text enclosed between start and end (included) by replaceTxt
	public String replaceStringBetween(String start, String end, String orginTxt, String replaceTxt)
	{
		// Example: start "<", end ">", text "a<b>c<d>e", replacement "" gives "ace" after two
		// passes.
		boolean haveBetween = true;

		while (haveBetween)
		{
			int iStart = orginTxt.indexOf(start);
			// The end marker is searched only after the start marker, so an end that comes first
			// is ignored.
			int iEnd = orginTxt.indexOf(end, iStart + start.length());
			if ((iStart >= 0) && (iEnd > iStart))
			{
				// Each pass rescans from the beginning of the updated text.
				orginTxt = orginTxt.substring(0, iStart) + replaceTxt + orginTxt.substring(iEnd + end.length(), orginTxt.length());
			}
			else
			{
				haveBetween = false;
			}
		}

		return orginTxt;
	}

	public String getStringBetween(String inputString, String firstDelimiter, String secondDelimiter)
	{
		// Returns the text between the first firstDelimiter and the next secondDelimiter after it:
		// "x[ab]y" with "[" and "]" gives "ab"; null when either is missing.
		int firstDelimiterIndex = inputString.indexOf(firstDelimiter);
		if (firstDelimiterIndex != -1)
		{
			// The search starts after the first delimiter, so identical delimiters work: "|a|"
			// with "|" and "|" gives "a".
			int secondDelimiterInex = inputString.indexOf(secondDelimiter, firstDelimiter.length() + firstDelimiterIndex);
			if (secondDelimiterInex != -1)
			{
				return inputString.substring(firstDelimiterIndex + firstDelimiter.length(), secondDelimiterInex);
			}
		}

		return null;
	}
	
	//xor every byte of the UTF-8 string with the given key
	public String fs1(String str, int key)
	{
		// XORs each UTF-8 byte with the low 8 bits of key and decodes the bytes as UTF-8 again;
		// returns null on any exception, including a null input.
		try
		{
			byte[] bytes = str.getBytes("UTF-8");
			// Example with key 1: "b" (0x62) becomes "c" (0x63), and applying key 1 again gives
			// "b".
			for (int i = 0; i < bytes.length; ++i)
				bytes[i] ^= (byte)key;

			return new String(bytes, 0, bytes.length, "UTF-8");
		}
		catch (Exception e)
		{}

		return null;
	}

	private static final String PREF_DEVICE_ID = "deviceID";
	private static final String PREF_DEVICE_MODEL = "press_device_model";
	private String getDeviceUid()
	{
		// Cached after the first call; the persisted id is reused across launches.
		if (device_uid != null)
			return device_uid;

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);

		device_uid = settings.getString(PREF_DEVICE_ID, null);
		String build = Build.MODEL;
		String oldBuild = settings.getString(PREF_DEVICE_MODEL, null);

		// A model name different from the recorded one discards the stored id, so a new one is
		// derived below.
		if (build != null && build.length() > 0 && oldBuild != null && oldBuild.length() > 0 && !oldBuild.equals(build))
		{
			device_uid = null;
		}
		
		// Records the model when none was recorded or when it changed.
		if (oldBuild == null || oldBuild.length() == 0 || ((build != null && build.length() > 0) && !oldBuild.equals(build)))
		{
			settings.edit().putString(PREF_DEVICE_MODEL, build).apply();
		}

		// A new id is derived only when none is stored or it was just discarded.
		if (device_uid == null || device_uid.length() <= 0)
		{
			String uid = getAndroidID();
			// An empty Android ID or the one fixed value compared here falls back to a random
			// UUID.
			if (uid != null && uid.length() != 0 && !uid.equals("9774d56d682e549c"))
			{
				// Both forms hash the package name followed by the Android ID, so the same device
				// gets a different id in each app.
				if (app.getAppId() >= 11)
					device_uid = md5(getPackageName().concat(uid));
				else
					device_uid = md5pourri(getPackageName().concat(uid));
			}
			else
			{
				// A random UUID makes the id unique per install rather than per device.
				uid = UUID.randomUUID().toString();
				device_uid = md5(getPackageName().concat(uid));
			}

			// Persisted so later launches reuse it while the model stays the same.
			settings.edit().putString(PREF_DEVICE_ID, device_uid).apply();
		}

		return device_uid;
	}

	public String getAndroidID()
	{
		// Returns "" when the secure setting can't be read.
		String id = null;

		try
		{
			id = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		catch (Exception e) {}

		return (id != null) ? id : "";
	}

	/*
	 * Returns Admob banner id
	 */
	public String getAdmobBannerID()
	{
		// Ad unit ids come from the config; null before a config exists.
		return (config != null) ? config.getAdmobPublisherID() : null;
	}

	/*
	 * Returns Admob interstitial id
	 */
	public String getAdmobInterstitialID()
	{
		return (config != null) ? config.getAdmobInterstitialID() : null;
	}

	/*
	 * Returns Admob mediation id
	 */
	public String getAdmobMediationID()
	{
		// An empty or missing mediation id falls back to the banner id.
		String mediationId = (config != null) ? config.getAdmobMediationID() : null;
		if (mediationId == null || mediationId.length() == 0)
			mediationId = getAdmobBannerID();
		return mediationId;
	}

	//returns admob rewarded id
	public String getAdmobRewardID()
	{
		// Null when there is no config.
		return (config != null) ? config.getAdmobRewardID() : null;
	}

	/*
	 * Convert the date string in format YYYY-MM-DD hh:mm:ss (GMT) into a timestamp
	 */
	public long strDateToTimestamp(String dateStr)
	{
		// The parser is built on first use and kept in sdf.
		if (sdf == null)
		{
			sdf = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.US);
			// Dates are read as GMT, so the timestamp doesn't depend on the device zone.
			TimeZone gmtZone = TimeZone.getTimeZone("GMT"); 
			sdf.setTimeZone(gmtZone);
		}

		Date d;
		// Returns 0 for null, empty or unparseable input, which getFormattedDate(PressPost) treats
		// as no date.
		if (dateStr != null && dateStr.length() > 0)
		{
			try
			{
				d = sdf.parse(dateStr);
				if (d != null)
				{
					return d.getTime();
				}
			}
			catch (Exception e)
			{
			}
		}

		return 0;
	}

	public String getFormattedDate(PressPost post)
	{
		// A post without a readable date is shown with "".
		long postTimestamp = strDateToTimestamp(post.getDateStr());
		if (postTimestamp != 0)
			return getFormattedDate(postTimestamp, false);
		else
			return "";
	}

	//returns formatted date as string
	@SuppressLint("SimpleDateFormat")
	public String getFormattedDate(long timestamp, boolean removeTime)
	{
		// Shows "today" or "yesterday" labels for those days, with or without the time, and a full
		// date otherwise; formats and labels come from string resources.
		Date date = new Date(timestamp);

		String postDateStr;

		Calendar now = Calendar.getInstance();
		int currentDay = now.get(Calendar.DATE);
		int currentMonth = now.get(Calendar.MONTH); //January is zero
		int currentYear = now.get(Calendar.YEAR);

		//get yesterday
		now.setTimeInMillis(now.getTimeInMillis() - 86400000);
		// Yesterday is found by stepping back 86 400 000 ms from now and comparing day, month and
		// year.
		int yesterdayDay = now.get(Calendar.DATE);
		int yesterdayMonth = now.get(Calendar.MONTH);
		int yesterdayYear = now.get(Calendar.YEAR);

		// The same Calendar is reused for the post's own day, month and year.
		now.setTimeInMillis(timestamp);
		int postDay = now.get(Calendar.DATE);
		int postMonth = now.get(Calendar.MONTH);
		int postYear = now.get(Calendar.YEAR);

		// A post from today's day in another month or year fails this test because all three
		// fields must match.
		if (postDay == currentDay && postMonth == currentMonth && postYear == currentYear)
		{
			if (removeTime)
			{
				postDateStr = appContext.getString(R.string.notime_aujourdhui);
			}
			else
			{
				// The hour pattern is read from resources and formatted in the device's default
				// locale.
				SimpleDateFormat hourDateFormat = new SimpleDateFormat(appContext.getString(R.string.format_heur), Locale.getDefault());
				postDateStr = appContext.getString(R.string.aujourdhui) + " " + hourDateFormat.format(date);
			}
		}
		else if (postDay == yesterdayDay && postMonth == yesterdayMonth && postYear == yesterdayYear)
		{
			if (removeTime)
			{
				postDateStr = appContext.getString(R.string.notime_hier);
			}
			else
			{
				SimpleDateFormat hourDateFormat = new SimpleDateFormat(appContext.getString(R.string.format_heur), Locale.getDefault());
				postDateStr = appContext.getString(R.string.hier) + " " + hourDateFormat.format(date);
			}
		}
		else
		{
			if (removeTime)
			{
				SimpleDateFormat dateFormat = new SimpleDateFormat(appContext.getString(R.string.notime_format), Locale.getDefault());
				postDateStr = dateFormat.format(date);
			}
			else
			{
				SimpleDateFormat dateFormat = new SimpleDateFormat(appContext.getString(R.string.format_date), Locale.getDefault());
				postDateStr = dateFormat.format(date);
			}
		}

		return postDateStr;
	}

	//load saved posts from file
	private void loadSavedPosts()
	{
		// Always leaves a non-null list; entries whose channel isn't in the config are dropped and
		// disappear from the file at the next save.
		savedPosts = new ArrayList<PressPost>();
		PressChannel channel;

		String content = JSONDataTools.readFileFromDocuments(appContext, "saved_posts.json");
		if (content != null && content.length() > 0)
		{
			JSONArray jsonArr = JSONDataTools.getJsonArray(content);
			if (jsonArr != null)
			{
				for (int i = 0; i < jsonArr.length(); ++i)
				{
					try
					{
						JSONObject jsonObj = jsonArr.getJSONObject(i);
						PressPost post = PressPost.postFromJSONObject(jsonObj);
						if (post != null)
						{
							// Needs the config already loaded, which load() guarantees by calling
							// loadConfig() first.
							channel = config.getChannelWithNum(post.getChannelId());
							if (channel != null)
								savedPosts.add(post);
						}
					}
					catch (JSONException e)
					{
						continue;
					}
				}
			}
		}
	}

	//save posts saved by user to a file
	private void saveSavedPosts()
	{
		// Rewrites saved_posts.json from the whole list; entries whose getJSONObject() is null are
		// skipped.
		JSONArray arr = new JSONArray();
		if (savedPosts != null)
		{
			for (PressPost post : savedPosts)
			{
				JSONObject obj = post.getJSONObject();
				if (obj != null)
					arr.put(obj);
			}
		}

		String datas = arr.toString();
		if (datas != null)
			JSONDataTools.saveToDocuments(appContext, datas, "saved_posts.json");
	}


	//  :: Saved Posts functions

	/*
	 * Add a post to the user's saved posts
	 */
	public void addSavedPosts(PressPost post, PressChannel channel)
	{
		// A null post is ignored; there is no duplicate check, so callers can use isPostSaved
		// first.
		if (post == null)
			return;

		if (savedPosts == null)
			savedPosts = new ArrayList<PressPost>();

		// Giving the post its channel number lets loadSavedPosts keep it on the next launch.
		if (post.getChannelId() == 0 && channel != null)
			post.setChannelId(channel.getNum());

		// Inserted at index 0 so the list stays newest first.
		savedPosts.add(0, post);
		saveSavedPosts();

		//send broadcast
		Intent intent = new Intent();
		intent.setAction("saved_posts_updated");
		intent.setPackage(appContext.getPackageName());
		appContext.sendBroadcast(intent);
	}

	/*
	 * Remove a post from the user's saved posts
	 */
	public void removeSavedPost(PressPost post)
	{
		if (savedPosts == null || post == null)
			return;

		// Matches by post id and removes only the first match.
		for (PressPost postCurr : savedPosts)
		{
			if (postCurr.getId() == post.getId())
			{
				savedPosts.remove(postCurr);
				saveSavedPosts();

				//send broadcast
				Intent intent = new Intent();
				intent.setAction("saved_posts_updated");
				intent.setPackage(appContext.getPackageName());
				appContext.sendBroadcast(intent);

				// Leaving right after remove() avoids continuing a for-each over a list that has
				// just changed.
				break;
			}
		}
	}

	/*
	 * Test if a post was saved by user
	 */
	public boolean isPostSaved(PressPost post)
	{
		// Compares post ids, so a different object with the same id counts as saved.
		if (savedPosts == null || post == null)
			return false;

		for (PressPost postCurr : savedPosts)
		{
			if (postCurr.getId() == post.getId())
				return true;
		}

		return false;
	}

	/*
	 * Return the array of saved posts by user
	 */
	public ArrayList<PressPost> getSavedPosts()
	{
		// Returns a copy so callers can't change the stored list; savedPosts is created during the
		// background load.
		return new ArrayList<PressPost>(savedPosts);
	}


	//  :: Last Searches Functions

	/*
	 * Load last user's searches from file
	 */
	private void loadLastSearches()
	{
		// Always leaves a non-null list; empty strings and bad entries are skipped.
		lastSearches = new ArrayList<String>();
		String search;

		String content = JSONDataTools.readFileFromDocuments(appContext, "last_searches.json");
		if (content != null && content.length() > 0)
		{
			JSONArray jsonArr = JSONDataTools.getJsonArray(content);
			if (jsonArr != null)
			{
				for (int i = 0; i < jsonArr.length(); ++i)
				{
					try
					{
						search = jsonArr.getString(i);
						// Only non-empty strings are kept.
						if (search != null && search.length() > 0)
						{
							lastSearches.add(search);
						}
					}
					catch (JSONException e)
					{
						continue;
					}
				}
			}
		}
	}

	/*
	 * Save user's searches to file
	 */
	private void saveLastSearches()
	{
		// Rewrites last_searches.json from the current list.
		JSONArray arr = new JSONArray();
		if (lastSearches != null)
		{
			for (String search : lastSearches)
			{
				arr.put(search);
			}
		}

		String datas = arr.toString();
		if (datas != null)
			JSONDataTools.saveToDocuments(appContext, datas, "last_searches.json");
	}

	/*
	 * Returns last user's searches array
	 */
	public ArrayList<String> getLastSearches()
	{
		// Returns a copy, or an empty list before the searches are loaded.
		if (lastSearches != null)
			return new ArrayList<String>(lastSearches);
		else
			return new ArrayList<String>();
	}

	/*
	 * Returns last keywords array
	 */
	public ArrayList<String> getLastKeywords()
	{
		if (lastKeywords != null)
			return new ArrayList<String>(lastKeywords);
		else
			return new ArrayList<String>();
	}

	/*
	 * Add the given keyword to the array of last searches
	 */
	private void addKeywordToLastSearches(String keyword)
	{
		//test in null or too short
		if (keyword == null || keyword.length() == 0)
			return;

		// Reads the file when a search comes before the background load has filled the list.
		if (lastSearches == null)
			loadLastSearches(); //searched before the model has loaded them

		boolean alreadyIn = false;
		// Comparisons ignore case by upper-casing both sides.
		String upperKeyword = keyword.toUpperCase();

		//test if we have this keyword in user's searches
		if (lastSearches != null)
		{
			for (String search : lastSearches)
			{
				if (search.toUpperCase().equals(upperKeyword))
				{
					alreadyIn = true;
					// An existing search is moved to the front instead of being duplicated; the
					// loop ends right after, since the list was just modified.
					lastSearches.remove(search);
					lastSearches.add(0, search); //put this search at the first place
					saveLastSearches();
					break;
				}
			}
		}

		//test if we have this keyword in last keywords
		if (!alreadyIn && lastKeywords != null)
		{
			// A search equal to a keyword from the last-posts answer isn't stored.
			for (String tmpKeyword : lastKeywords)
			{
				if (tmpKeyword.toUpperCase().equals(upperKeyword))
				{
					alreadyIn = true;
					break;
				}
			}
		}

		//new keyword, add it
		if (!alreadyIn)
		{
			// New searches go first, keeping the list newest first.
			lastSearches.add(0, keyword);
			// Example: an 11th search trims the list back to 10 by clearing index 10 onwards.
			if (lastSearches.size() > maxSearches)
				lastSearches.subList(maxSearches, lastSearches.size()).clear();

			saveLastSearches();
		}
	}

	/*
	 * Delete last searches
	 */
	public void clearLastSearches()
	{
		// Replaces the list and writes an empty array to the file.
		lastSearches = new ArrayList<String>();
		saveLastSearches();
	}


	//REWARDED FUNCTIONS

	private static final String PREF_LAST_REWARD = "press_last_reward";

	//save time of reward
	public void saveReward()
	{
		//save time of click
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
		// Records the reward time in milliseconds; haveValidReward() measures from it.
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(PREF_LAST_REWARD, System.currentTimeMillis());
		editor.apply();
	}

	//test if there is a valid reward 
	public boolean haveValidReward()
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
		long lastReward = settings.getLong(PREF_LAST_REWARD, 0);
		// Valid for 30 minutes (1 800 000 ms); a stored time of 0 means never rewarded.
		if (lastReward != 0 && Math.abs(System.currentTimeMillis() - lastReward) < 30 * 60000) //30 minutes
			return true;
		else
			return false;
	}

	//returns true if the reward has been disabled by the app provider
	public boolean isRewardDisabled()
	{
		// True only when the config provides a reward id of length 0; a null id gives false.
		return (config != null && config.getAdmobRewardID() != null && config.getAdmobRewardID().length() == 0);
	}

	/* Send user feedback
	 * app_identifier, sys_os, app_version, uuid, email, message
	 */
	public void send_feedback_api(String email, String message, final Generic_Callback callback)
	{
		//set up parameters
		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		// Sent over the TLS base with the hashed device id.
		params.add(new Pair<String, String>("app_identifier", getPackageName()));
		params.add(new Pair<String, String>("sys_os", "2"));
		params.add(new Pair<String, String>("app_version", getAppVersion()));
		params.add(new Pair<String, String>("uuid", getDeviceUid()));
		// Null email or message is sent as "".
		params.add(new Pair<String, String>("email", (email != null) ? email : ""));
		params.add(new Pair<String, String>("message", (message != null) ? message : ""));

		//request datas
		RemoteExecutor httpAsyncTask = new RemoteExecutor();
		httpAsyncTask.setName("send_feedback");
		httpAsyncTask.setUrl(secure_srv.concat("send_feedback.php"));
		httpAsyncTask.setNameValuePairs(params);
		httpAsyncTask.setMethod("POST");

		httpAsyncTask.setOnCompletionListener(new RemoteExecutor.OnCompletionListener() {

			boolean statusOK = false;

			@Override
			public void onAsyncCompletion(boolean success, String result)
			{
				if (success && result != null)
				{
					JSONObject jsonObject = JSONDataTools.getJsonObject(result);
					if (jsonObject != null)
						statusOK = JSONDataTools.isStatusOK(jsonObject);
				}
			}

			@Override
			public void onCompletion(boolean success, String result)
			{
				if (callback != null)
					callback.onCompleted(statusOK);
			}
		});
		httpAsyncTask.execute();
	}


	private void logPackageSignatureKeyHash()
    {
    }
}
