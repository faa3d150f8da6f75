package com.alvitra.alvitra;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.alvitra.alvitra.object.Cart;
import com.alvitra.alvitra.object.User;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * App-wide state: the signed-in profile, the cart, the chosen country and the shared image loader.
 */
public class Alvitra extends Application {

    public static final String TAG = "Alvitra";

    /**
     * Base URL of the app's server, ending in "/". The system property alvitra.server overrides
     * the default, which points at this machine.
     */
    public static String serverAddr = System.getProperty("alvitra.server", "http://127.0.0.1:8080/");

    public User myProfile;
    public Cart mCart;
    public int cartReqCount = 0;
    public String countryCode = "US";
    public String fbAccessToken;

    public ImageLoader mImageLoader;
    /** Display options for profile and channel pictures. */
    public DisplayImageOptions profileImageOptions;

    public Preferences preferences;

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = new Preferences(getSharedPreferences(TAG, Context.MODE_PRIVATE));
        mCart = new Cart(null);

        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(ImageLoaderConfiguration.createDefault(this));
        profileImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.picture)
                .showImageOnFail(R.drawable.picture)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * True when an earlier e-mail login kept its address and password.
     */
    public boolean checkEmailLoginAvailablity() {
        return preferences.getString("email") != null && preferences.getString("pwd") != null;
    }

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null)
            mTracker = GoogleAnalytics.getInstance(this).newTracker(TAG);
        return mTracker;
    }

    /**
     * Strings kept across starts; a key never put reads as null.
     */
    public static class Preferences {
        private final SharedPreferences mPreferences;

        Preferences(SharedPreferences preferences) {
            mPreferences = preferences;
        }

        public String getString(String key) {
            return mPreferences.getString(key, null);
        }

        public void putString(String key, String value) {
            mPreferences.edit().putString(key, value).apply();
        }
    }
}
