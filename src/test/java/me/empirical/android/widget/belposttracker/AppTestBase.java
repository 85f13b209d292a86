package me.empirical.android.widget.belposttracker;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;


import java.io.IOException;
import java.nio.file.Paths;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;
import trackingserver.TrackingServer;
import unnamed.DefaultTrackingCallback;

/**
 * Shared set-up: AsyncTasks run at once on the calling thread, the one process-wide database starts
 * empty, and a tracking-server stand-in can be started on a free port with the app pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected TrackingServer server;

    @Before
    public void setUpApp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        App.getDatabase().resetTables();
    }

    @After
    public void tearDownServer() {
        System.clearProperty(DefaultTrackingCallback.SERVER_URL_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the stand-in holding stubs/tracking-server/parcels.json and points the app at it. */
    protected TrackingServer startServer() throws IOException {
        server = TrackingServer.start(0, Paths.get("stubs/tracking-server/parcels.json"));
        System.setProperty(DefaultTrackingCallback.SERVER_URL_PROPERTY, server.url());
        return server;
    }

    /** Starts the launcher activity and answers the first-start dialog, if shown, with its negative button. */
    protected BelpostTrackerMainActivity startMain() {
        BelpostTrackerMainActivity activity = Robolectric.buildActivity(BelpostTrackerMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.getActionButton(DialogAction.NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    /** Taps the item with that title in the popup window shown last. */
    protected static void popupItem(String title) {
        ShadowLooper.idleMainLooper();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        View popup = windows.getRootView(names[names.length - 1]);
        ListView list = find(popup, ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString())) {
                list.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    protected static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
