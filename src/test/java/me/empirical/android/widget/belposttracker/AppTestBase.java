package me.empirical.android.widget.belposttracker;

import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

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
import java.util.ArrayList;
import java.util.List;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.Parcel;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;
import me.empirical.android.widget.belposttracker.utils.ParcelPreferences;
import trackingserver.TrackingServer;
import unnamed.DefaultTrackingCallback;
import unnamed.IdResources;

/**
 * Shared set-up: AsyncTasks run at once on the calling thread, the one process-wide database starts
 * empty, and a tracking-server stand-in can be started on a free port with the app pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final int HOURLY = 60 * 60 * 1000;
    /** The update period "custom" and the widget id "no widget". */
    protected static final int CUSTOM = -2;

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

    /** Stores a parcel as the add form does: its row and its name preference. */
    protected static Parcel store(String name, String code, int period, int widgetId) {
        Parcel parcel = new Parcel();
        parcel.setName(name);
        parcel.setTrackingCode(code);
        parcel.setUpdatePeriod(period);
        parcel.setWidgetId(widgetId);
        App.getDatabase().addParcel(parcel);
        ParcelPreferences.setParcelName(App.getContext(), code, name);
        return parcel;
    }

    /** Picks a menu item of the action bar as a tap on it does. */
    protected static void menu(BelpostTrackerMainActivity activity, int itemId) {
        ShadowLooper.idleMainLooper();
        assertTrue(((Toolbar) activity.findViewById(IdResources.toolbar)).getMenu().performIdentifierAction(itemId, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Picks a drawer section: 1 all, 2 marked, 3 active, 4 new status, 5 delivered. */
    protected static void section(BelpostTrackerMainActivity activity, int position) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(IdResources.drawer_layout);
        ListView sections = (ListView) activity.findViewById(IdResources.left_drawer);
        drawer.openDrawer(sections, false);
        ShadowLooper.idleMainLooper();
        sections.performItemClick(sections.getChildAt(position), position, position);
        drawer.closeDrawer(sections, false);
        ShadowLooper.idleMainLooper();
    }

    /** Lays the screen out and gives the texts of each row of the recycler view with that id. */
    protected static List<String> rows(BelpostTrackerMainActivity activity, int listId) {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 2000);
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    protected static List<String> parcelRows(BelpostTrackerMainActivity activity) {
        return rows(activity, IdResources.recycle_view_list_parcels);
    }

    /** The visible, non-empty texts below view, each followed by "|". */
    protected static String texts(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return view.getVisibility() == View.VISIBLE && text.length() > 0 ? text + "|" : "";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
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
