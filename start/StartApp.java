/*
 * Drives the app once inside Robolectric and reports what its main screen shows. The order of
 * steps is needed: the server and its address come first, then inline AsyncTasks, then the seeded
 * parcels, so their fetches reach the local server and finish before the activity is built. Idling
 * the main looper between stages lets posted callbacks run. A recursive helper gathers each row's
 * visible texts.
 */
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.Parcel;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;
import me.empirical.android.widget.belposttracker.utils.ParcelPreferences;
import trackingserver.TrackingServer;
import unnamed.DefaultTrackingCallback;

/**
 * Starts the app in its host (Robolectric): the tracking-server stand-in with
 * stubs/tracking-server/parcels.json, the app's server setting pointed at it, two parcels of that
 * file stored and fetched as the add form does, then the launcher activity as Android starts it.
 * Prints the main screen and writes its picture to target/main-screen.png.
 * Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; the JSON path is resolved against the working
        // directory, so the run must start in the directory holding stubs/.
        TrackingServer server = TrackingServer.start(0, Paths.get("stubs/tracking-server/parcels.json"));
        System.setProperty(DefaultTrackingCallback.SERVER_URL_PROPERTY, server.url());
        // AsyncTask background work now runs on the calling thread, so its results wait only on
        // the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The server upper-cases numbers on lookup and answers {"data":[]} for a number not in the
        // file, so these codes show steps only if parcels.json holds them.
        String[][] parcels = {{"Books", "RA123456789BY"}, {"Headphones", "CP987654321CN"}};
        for (String[] p : parcels) {
            Parcel parcel = new Parcel();
            parcel.setName(p[0]);
            parcel.setTrackingCode(p[1]);
            App.getDatabase().addParcel(parcel);
            ParcelPreferences.setParcelName(App.getContext(), p[1], p[0]);
            App.updateParcel(App.getContext(), p[1], null);
        }
        // Runs callbacks the fetches posted to the main thread before the activity is created.
        ShadowLooper.idleMainLooper();

        BelpostTrackerMainActivity activity = Robolectric.buildActivity(BelpostTrackerMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The first-start dialog asks whether to configure the UI; answer "no" as a user would.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // getLatestDialog is null when no dialog was shown; the cast lets null through.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + dialog.getContentView().getText());
            dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        }
        ShadowLooper.idleMainLooper();

        ActionBar bar = activity.getSupportActionBar();
        System.out.println("Title: " + bar.getTitle());
        System.out.println("Subtitle: " + bar.getSubtitle());
        View root = activity.getWindow().getDecorView();
        // A fresh measure and layout at the window's size makes the list lay out its rows before
        // they are counted and drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        RecyclerView list = (RecyclerView) activity.findViewById(unnamed.IdResources.recycle_view_list_parcels);
        // getChildCount covers only rows currently laid out, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("Row " + (i + 1) + ": " + texts(list.getChildAt(i)));
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/main-screen.png");
        server.stop();
    }

    /**
     * Walks the tree depth first, returning each visible non-empty TextView's text followed by " |
     * ", e.g. "Books | " for a lone TextView reading Books. Visibility is checked on the TextView
     * alone, so text under a hidden group still counts, and TextView subclasses are not descended
     * into.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return view.getVisibility() == View.VISIBLE && text.length() > 0 ? text + " | " : "";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                sb.append(texts(group.getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
