/*
 * Keeps one analytics Tracker for the whole process. getDefaultTracker builds it on first call
 * under the application's lock, so callers that arrive together at first use still share one
 * instance.
 */
package quatetro.com.travelercamera;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * The application; its screens share the one analytics Tracker it hands out.
 */
public class AnalyticsApplication extends Application {
	private Tracker mTracker;

	/** Makes the Tracker on first use, then always returns the same one. */
	synchronized public Tracker getDefaultTracker() {
		if (mTracker == null) {
			mTracker = new Tracker();
		}
		return mTracker;
	}
}
