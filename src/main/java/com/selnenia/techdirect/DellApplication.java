/*
 * Sets up process-wide services at launch and acts as the single entry point for dependency
 * injection. onCreate starts crash reporting, plants a Timber logging tree, installs a default
 * cookie store for java.net HTTP connections and registers a listener on the default shared
 * preferences. Classes such as those listed in DellModule's injects pass themselves to inject,
 * which builds the static object graph from DellModule and NetworkingModule on first use.
 * Analytics trackers are created lazily for each TrackerName, and their opt-out state follows the
 * analytics preference both when a tracker is created and whenever that preference changes.
 */
package com.selnenia.techdirect;

import android.app.Application;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.selnenia.techdirect.activity.BaseActivity;
import com.selnenia.techdirect.activity.LaunchActivity;
import com.selnenia.techdirect.activity.LoginActivity;
import com.selnenia.techdirect.api.NetworkingModule;
import com.selnenia.techdirect.fragment.AboutFragment;
import com.selnenia.techdirect.fragment.AddNoteFragment;
import com.selnenia.techdirect.fragment.AlertFragment;
import com.selnenia.techdirect.fragment.AlertsFragment;
import com.selnenia.techdirect.fragment.AlertsPagerFragment;
import com.selnenia.techdirect.fragment.CheckWarrantyStatusFragment;
import com.selnenia.techdirect.fragment.CreateDispatchDetailsFragment;
import com.selnenia.techdirect.fragment.CreateTechSupportCaseDetailsFragment;
import com.selnenia.techdirect.fragment.CreateWorkOrderFragment;
import com.selnenia.techdirect.fragment.DetailsFragment;
import com.selnenia.techdirect.fragment.DevSettingsFragment;
import com.selnenia.techdirect.fragment.DispatchReviewFragment;
import com.selnenia.techdirect.fragment.DispatchesFragment;
import com.selnenia.techdirect.fragment.EditServiceTagFragment;
import com.selnenia.techdirect.fragment.MessageCenterFragment;
import com.selnenia.techdirect.fragment.MessageFragment;
import com.selnenia.techdirect.fragment.MessagePagerFragment;
import com.selnenia.techdirect.fragment.PartInfoDialog;
import com.selnenia.techdirect.fragment.PreferencesFragment;
import com.selnenia.techdirect.fragment.QueueTasksFragment;
import com.selnenia.techdirect.fragment.ReviewFragment;
import com.selnenia.techdirect.fragment.SelectPartsFragment;
import com.selnenia.techdirect.fragment.TechSupportCasesFragment;
import com.selnenia.techdirect.fragment.TechSupportReviewFragment;
import com.selnenia.techdirect.fragment.WarrantyStatusFragment;
import com.selnenia.techdirect.fragment.base.BaseDialogFragment;
import com.selnenia.techdirect.fragment.base.BaseFragment;
import com.selnenia.techdirect.fragment.base.BaseListFragment;
import com.selnenia.techdirect.fragment.page.ContactDispatchFragment;
import com.selnenia.techdirect.fragment.page.ContactFragment;
import com.selnenia.techdirect.fragment.page.ContactTechSupportFragment;
import com.selnenia.techdirect.fragment.page.IncidentFragment;
import com.selnenia.techdirect.fragment.page.InfoFragment;
import com.selnenia.techdirect.fragment.page.ShippingDispatchFragment;
import com.selnenia.techdirect.fragment.page.ShippingFragment;
import com.selnenia.techdirect.fragment.page.TechnicianFragment;
import com.selnenia.techdirect.fragment.page.TroubleshootingDispatchFragment;
import com.selnenia.techdirect.fragment.page.TroubleshootingFragment;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dagger.ObjectGraph;
import dagger.Provides;

import io.fabric.sdk.android.Fabric;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;

import javax.inject.Singleton;

import timber.log.Timber;

public final class DellApplication extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Keys for mTrackers; with a single constant, getTracker can hold at most one Tracker.
	 */
	public static enum TrackerName {
		APP_TRACKER,
	}
	
	/**
	 * Static, so one graph is shared across the process; it stays null until the first inject
	 * call.
	 */
	private static ObjectGraph objectGraph;

	/**
	 * Held in memory only: nothing here persists it, so it is lost when the process ends.
	 */
	private String sessionToken;

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }
	
	@Override
	public void onCreate() {
	    super.onCreate();
	    
        Fabric.with(this, new Crashlytics());
        
        // From here on, every Timber call in the process goes through CrashReportingTree,
        // including calls made by AnalyticsLogger.
        Timber.plant(new CrashReportingTree());
        
        CookieManager manager = new CookieManager();
        manager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        // Installed as the JVM-wide default, so HTTP code that consults CookieHandler stores and
        // resends cookies from any server in one shared store for the life of the process.
        CookieHandler.setDefault(manager);
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The Application itself is the listener and lives as long as the process, so the
        // registration stays valid even though SharedPreferences holds its listeners only weakly.
        prefs.registerOnSharedPreferenceChangeListener(this);
	}
	
	public void inject(Object object) {
	    // The first caller builds the graph and later callers reuse it; the object must be one of
	    // the entry points declared for DellModule.
	    if (objectGraph == null) createObjectGraph();
	    objectGraph.inject(object);
	}

	private void createObjectGraph() {
	    // Both modules receive this instance, and DellModule hands it out as the DellApplication
	    // binding.
	    objectGraph = ObjectGraph.create(new DellModule(this), new NetworkingModule(this));
	}
	
	/**
	 * injects lists every class allowed as an injection entry point, includes adds
	 * NetworkingModule's bindings, and library=true tolerates bindings that no entry point uses.
	 */
	@dagger.Module(
	    injects = {
            BaseActivity.class,
            LoginActivity.class,
            LaunchActivity.class,
            BaseFragment.class,
            BaseListFragment.class,
            BaseDialogFragment.class,
            AlertFragment.class,
            AlertsFragment.class,
            AlertsPagerFragment.class,
            CheckWarrantyStatusFragment.class,
            CreateDispatchDetailsFragment.class,
            ShippingFragment.class,
            ShippingDispatchFragment.class,
            CreateTechSupportCaseDetailsFragment.class,
            CreateWorkOrderFragment.class,
            DevSettingsFragment.class,
            DispatchesFragment.class,
            DispatchReviewFragment.class,
            MessageCenterFragment.class,
            MessageFragment.class,
            MessagePagerFragment.class,
            PartInfoDialog.class,
            ReviewFragment.class,
            SelectPartsFragment.class,
            TechSupportCasesFragment.class,
            TechSupportReviewFragment.class,
            WarrantyStatusFragment.class,
            DetailsFragment.class,
            QueueTasksFragment.class,
            AddNoteFragment.class,
            EditServiceTagFragment.class,
            PreferencesFragment.class,
            TechnicianFragment.class,
            TroubleshootingFragment.class,
            TroubleshootingDispatchFragment.class,
            ContactDispatchFragment.class,
            ContactFragment.class,
            ContactTechSupportFragment.class,
            InfoFragment.class,
            IncidentFragment.class,
            AboutFragment.class
	    },
	    includes = NetworkingModule.class,
	    library = true
	)
	static class DellModule {
	    private final DellApplication appContext;
	    
	    DellModule(DellApplication appContext) {
	        this.appContext = appContext;
	    }
	    
	    // Singleton scope makes the graph return this same Application instance to every
	    // requester.
	    @Provides @Singleton DellApplication provideAppContext() {
	        return appContext;
	    }
	    
	    @Provides @Singleton Gson provideGson() {
	        // Uses default settings: no custom type adapters, no naming policy, and null fields
	        // are left out of the output.
	        return new GsonBuilder().create();
	    }
	    
		@Provides @Singleton ContentResolver provideContentResolver() {
		    // Uses the application context's resolver, not one from an activity, so it stays
		    // usable for the lifetime of the process.
		    return appContext.getContentResolver();
		}
	}

	// Release logging tree: info messages are dropped, errors are routed to i()
	private static class CrashReportingTree extends Timber.HollowTree {
		/**
		 * The body is empty, so anything that reaches i() produces no output from this tree.
		 */
		@Override
		public void i(String message, Object... args) {
		}

		@Override
		public void i(Throwable t, String message, Object... args) {
			// The Throwable is dropped and only the message is passed on to the empty i().
			i(message, args);
		}

		@Override
		public void e(String message, Object... args) {
			// Adds the prefix and passes the message to i(String, Object...), whose body is empty.
			i("ERROR: " + message, args);
		}

		@Override
		public void e(Throwable t, String message, Object... args) {
			// Drops the Throwable and calls e(String, Object...) above.
			e(message, args);
		}
	}

	/**
	 * Guarded by getTracker's synchronized lock; the map is created together with the instance.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Creates each tracker lazily under the instance lock, so two concurrent first calls cannot
	 * build two trackers for the same key. Every key gets a tracker built from the same
	 * R.xml.app_tracker configuration.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// The preference defaults to true, so analytics stays on until the user turns it off.
			// For example, a stored false gives setAppOptOut(true).
			analytics.setAppOptOut(!prefs.getBoolean(getString(R.string.pref_analytics_key), true));
			Tracker t = analytics.newTracker(R.xml.app_tracker);
			mTrackers.put(trackerId, t);
		}
		return mTrackers.get(trackerId);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Changes to any other preference key are ignored here.
		if (key.equals(getString(R.string.pref_analytics_key))) {
			// Uses the same inversion and default as getTracker so both paths agree: enabled=true
			// gives optOut=false.
			boolean optOut = !sharedPreferences.getBoolean(key, true);
			Timber.d("analytics optOut: %s", optOut);
			// Applies to the shared GoogleAnalytics instance, so trackers already created by
			// getTracker follow the change as well.
			GoogleAnalytics.getInstance(this).setAppOptOut(optOut);
		}
	}
	
	/**
	 * Passes Google Analytics Logger output on to Timber, tagging every message with "Analytics".
	 */
	private static class AnalyticsLogger implements Logger {

		@Override
		public void verbose(String msg) {
			// A Timber tag applies only to the next log call, so it is set again before every
			// message.
			Timber.tag("Analytics");
			Timber.v(msg);
		}

		@Override
		public void info(String msg) {
			Timber.tag("Analytics");
			Timber.i(msg);
		}

		@Override
		public void warn(String msg) {
			Timber.tag("Analytics");
			Timber.w(msg);
		}

		@Override
		public void error(String msg) {
			Timber.tag("Analytics");
			Timber.e(msg);
		}

		@Override
		public void error(Exception exception) {
			Timber.tag("Analytics");
			// Uses the exception's toString() as the message and also passes the exception itself.
			Timber.e(exception, exception.toString());
		}

		/**
		 * The requested level is ignored; any filtering is left to the planted Timber trees.
		 */
		@Override
		public void setLogLevel(int level) {
			
		}

		@Override
		public int getLogLevel() {
			// Returns this fixed value whatever setLogLevel was called with.
			return 0;
		}
		
	}
}
