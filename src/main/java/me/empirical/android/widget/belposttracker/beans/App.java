package me.empirical.android.widget.belposttracker.beans;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.InterstitialAd;

import me.empirical.android.widget.belposttracker.logic.TrackingCallback;
import me.empirical.android.widget.belposttracker.logic.TrackingUpdateTask;

import unnamed.ParcelDatabase;

/**
 * The application: hands out the one database of the process, the application context and the
 * tracking callback (set by AppExtension), starts parcel updates and knows whether a screen of the
 * app is in front.
 */
public class App extends Application {

    public static TrackingCallback trackingCallback;

    private static Context context;
    private static ParcelDatabase database;
    private static boolean appVisible;
    private static InterstitialAd interstitialAd;

    private static int refreshState;
    private static int refreshCount;
    private static int updateMode;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Created on first use, from the application context.
     */
    public static synchronized ParcelDatabase getDatabase() {
        if (database == null) {
            database = new ParcelDatabase(context);
        }
        return database;
    }

    /**
     * Fetches the parcel's statuses in the background. A non-null layout stops refreshing when
     * the update is done.
     */
    public static void updateParcel(Context context, String trackingCode, SwipeRefreshLayout swipeRefreshLayout) {
        new TrackingUpdateTask().execute(context, trackingCode, swipeRefreshLayout);
    }

    public static boolean isAppVisible() {
        return appVisible;
    }

    public static void onActivityResumed() {
        appVisible = true;
    }

    public static void onActivityPaused() {
        appVisible = false;
    }

    /**
     * Takes a loaded interstitial, shown at the next user action or section change.
     */
    public static void setInterstitialAd(InterstitialAd ad) {
        interstitialAd = ad;
    }

    public static void onUserAction(Activity activity) {
        showInterstitial();
    }

    public static void onSectionChanged(Activity activity) {
        showInterstitial();
    }

    private static void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    public static void setRefreshState(int state) {
        refreshState = state;
    }

    public static void setRefreshCount(int count) {
        refreshCount = count;
    }

    public static void setUpdateMode(int mode) {
        updateMode = mode;
    }
}
