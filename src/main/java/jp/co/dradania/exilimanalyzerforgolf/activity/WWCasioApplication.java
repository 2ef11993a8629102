/*
 * Application object: it sets up the image loader once per process and hands out one shared
 * analytics tracker.
 */
package jp.co.dradania.exilimanalyzerforgolf.activity;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import jp.co.dradania.exilimanalyzerforgolf.util.DefaultValues;

public class WWCasioApplication extends Application {

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set up here, before any activity runs, with the library's default configuration.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * Builds the tracker on the first call and returns the same one after that; synchronized so
     * two first calls cannot build two trackers.
     */
    public synchronized Tracker getDefaultTacker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(DefaultValues.UA_ID);
        }
        return mTracker;
    }
}
