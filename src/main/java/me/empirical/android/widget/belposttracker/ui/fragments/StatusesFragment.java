/*
 * Shows the status history of one tracked parcel, taken from the tracking code in the fragment
 * arguments, as a newest-first list with options-menu actions. Statuses come from the shared
 * ParcelDatabase; loadStatuses re-queries, sorts and pushes them into the adapter, and is driven
 * by onResume, by the mark-read action and by the local UPDATE_UI broadcast. The broadcast
 * receiver is registered only between onStart and onStop. A data observer on the adapter switches
 * between the list container and the empty placeholder, and also repoints swipeRefreshLayout at
 * whichever one is visible. Menu actions write favourite and delivered flags to both the database
 * and parcelInfo, then rebuild the menu so onPrepareOptionsMenu can show the matching items.
 */
package me.empirical.android.widget.belposttracker.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;

import java.util.Collections;
import java.util.List;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.Parcel;
import me.empirical.android.widget.belposttracker.beans.ParcelStatus;
import me.empirical.android.widget.belposttracker.beans.ParcelStatusType;
import me.empirical.android.widget.belposttracker.material.DividerItemDecoration;
import me.empirical.android.widget.belposttracker.material.StatusesAdapter;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;
import me.empirical.android.widget.belposttracker.utils.AppNavigator;
import me.empirical.android.widget.belposttracker.logic.DeleteTrackingTask;
import me.empirical.android.widget.belposttracker.utils.NotificationHelper;
import me.empirical.android.widget.belposttracker.utils.ParcelPreferences;
import me.empirical.android.widget.belposttracker.utils.PromptDialogs;
import me.empirical.android.widget.belposttracker.utils.ResourceIds;
import me.empirical.android.widget.belposttracker.utils.WidgetUpdater;

import unnamed.BoolResources;
import unnamed.BaseStatusesAdapter;
import unnamed.LightStatusesAdapter;
import com.afollestad.materialdialogs.MaterialDialog;
import unnamed.ParcelDatabase;
import com.afollestad.materialdialogs.Theme;
import unnamed.AnimResources;
import unnamed.ColorResources;
import unnamed.DrawableResources;
import unnamed.IdResources;
import unnamed.LayoutResources;
import unnamed.MenuResources;
import unnamed.StringResources;

public class StatusesFragment extends Fragment {

    /**
     * Drives the visibility of the mark-all-read menu item; set from the statuses in onCreateView
     * and cleared by that action.
     */
    private boolean hasUnreadParcels = false;
    /**
     * Fetched once when the class is first used and shared by every instance; markAllAsRead and
     * onOptionsItemSelected also call App.getDatabase() directly.
     */
    private static final ParcelDatabase parcelRepository = App.getDatabase();
    private BaseStatusesAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Read from the arguments in onCreateView; every later query, refresh and dialog uses this
     * value.
     */
    private String trackingCode;
    private Bundle arguments;
    private Parcel parcelInfo;
    private SharedPreferences preferences;
    /**
     * Points at whichever of the two refresh containers updateEmptyView last made visible, so the
     * spinner appears on the one the user sees.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private BelpostTrackerMainActivity activity;
    private List<ParcelStatus> parcels;
    private BroadcastReceiver updateReceiver;

    /**
     * The receiver ignores the intent's contents and simply re-queries the statuses for the
     * current tracking code.
     */
    private void createUpdateReceiver() {
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadStatuses(trackingCode);
            }
        };
    }

    /**
     * Turns on the spinner of the visible container, then starts the update through App with the
     * current layout passed along.
     */
    @SuppressLint("NewApi")
    private void refreshStatuses() {
        if (swipeRefreshLayout != null) swipeRefreshLayout
                .setRefreshing(true);
        App.setUpdateMode(1);
        App.updateParcel(activity, trackingCode, swipeRefreshLayout);
    }

    /**
     * Called on the first build and again on each adapter onChanged, so the placeholder text and
     * container choice follow the live item count.
     */
    private void updateEmptyView(View view) {
        View listView = view.findViewById(IdResources.refresh);
        View emptyView = view.findViewById(IdResources.refreshNothing);
        // The status is read from default preferences under "PARCEL_STATUS_" plus the tracking code. A
        // missing key falls back to NOTHING_FOUND, so the placeholder says "not found" unless a
        // LOADING status is stored.
        ParcelStatusType status = ParcelStatusType.fromCode(preferences.getInt("me.empirical.android.widget.belposttracker.PARCEL_STATUS_"
                + parcelInfo.getTrackingCode(), ParcelStatusType.NOTHING_FOUND.getCode()));

        String DefaultText;

        // Any status other than LOADING, including the fallback NOTHING_FOUND, shows the not-found
        // text.
        if (!ParcelStatusType.LOADING.equals(status)) {
            DefaultText = activity.getResources().getString(StringResources.statusNotFound);
        } else {
            DefaultText = activity.getResources().getString(StringResources.statusLoading);
        }

        ((TextView) view.findViewById(IdResources.nothingfoundtextview))
                .setText(DefaultText);

        // An empty adapter shows the placeholder container and hides the list; for example, a
        // parcel with zero statuses lands on refreshNothing, and later pull-to-refresh spins
        // there.
        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            swipeRefreshLayout = (SwipeRefreshLayout) view
                    .findViewById(IdResources.refreshNothing);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            swipeRefreshLayout = (SwipeRefreshLayout) view
                    .findViewById(IdResources.refresh);
        }
    }

    /**
     * Returns true on the first status with a positive new count; an empty list gives false.
     */
    private boolean hasUnread(List<ParcelStatus> statuses) {
        for (ParcelStatus parcelStatus : statuses) {
            if (parcelStatus.getNewCount() > 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * Clears the read state in the database first, so the widget refresh and the reload below both
     * see the read data.
     */
    private void markAllAsRead(String trackingCode2) {
        ParcelDatabase db = App.getDatabase();
        db.markTrackingRead(trackingCode2);
        Parcel currentParcel = db.getParcelByTrackingNumber(trackingCode2);
        // The widget is redrawn only when the stored widget id differs from
        // ResourceIds.customIntervalValue.
        if (currentParcel.getWidgetId() != ResourceIds.customIntervalValue) {
            WidgetUpdater.updateWidget(ParcelPreferences.loadParcelInfo(activity, trackingCode2), activity,
                    currentParcel.getWidgetId(), trackingCode2);
        }
        // Reloads with the field, not the parameter; both hold the same code in every call shown
        // here.
        loadStatuses(trackingCode);
    }

    /**
     * Replaces the content of the main container with the configuration screen and keeps this
     * screen on the back stack so Back returns here.
     */
    @SuppressLint("InlinedApi")
    private void openConfiguration() {
        Fragment configurationFragment = new AddAndConfigurationParcel();
        // The transaction is skipped when the fragment is detached, because there is no fragment
        // manager to use.
        if (getActivity() != null) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(AnimResources.abc_fade_in, AnimResources.abc_fade_out, AnimResources.abc_fade_in,
                    AnimResources.abc_fade_out);
            configurationFragment.setArguments(buildConfigurationArgs());
            fragmentTransaction.replace(IdResources.myfragment, configurationFragment);
            fragmentTransaction.addToBackStack("settingBackStack");
            fragmentTransaction.commit();
        }
    }

    /**
     * The configuration screen receives the same tracking-code key this fragment reads, plus a
     * calledClass marker.
     */
    private Bundle buildConfigurationArgs() {
        Bundle mArguments = new Bundle();
        mArguments.putString("me.empirical.android.widget.belposttracker.TRACKING_CODE", trackingCode);
        mArguments.putString("calledClass", "configuration_parcel_activity");
        return mArguments;
    }

    private void loadStatuses(String trackingCode2) {
        // Flags the parcel list to re-query on its next resume, since read counts or statuses may
        // have changed here.
        ListParcelsNewViewFragment.reloadOnResume = true;
        parcels = parcelRepository.getStatuses(trackingCode2);
        // Sorting by ParcelStatus's natural order and then reversing gives the reverse of that
        // order; onCreateView uses the same two steps.
        Collections.sort(parcels);
        Collections.reverse(parcels);
        adapter.setItems(parcels);
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means this fragment can only be hosted by BelpostTrackerMainActivity; onCreate
        // and onCreateView rely on this field being set.
        this.activity = (BelpostTrackerMainActivity) activity;
    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Runs after onAttach, so the activity field is already available as the preferences
        // context.
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Keeping the instance across configuration changes also keeps the fields, including the
        // saved arguments.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            arguments = getArguments();
        }
        // Created here but registered only in onStart, so it exists before the first registration.
        createUpdateReceiver();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuResources.parcel_status_activity_actions, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutResources.fragement_statusesview,
                container, false);

        // The arguments saved in onCreate must hold the tracking code; every query below depends
        // on it.
        trackingCode = arguments
                .getString("me.empirical.android.widget.belposttracker.TRACKING_CODE");
        parcelInfo = parcelRepository.getParcelByTrackingNumber(trackingCode);
        // Opening the details clears any pending notification for this parcel.
        NotificationHelper.cancelNotification(trackingCode, activity);
        // Requests a menu rebuild so onPrepareOptionsMenu runs with the parcelInfo just loaded.
        activity.supportInvalidateOptionsMenu();

        if (activity != null) {
            ActionBar ab = activity.getSupportActionBar();
            if (ab != null) {
                ab.setTitle(parcelInfo.getName());
                ab.setSubtitle(trackingCode);
            }
        }

        List<ParcelStatus> statuses = parcelRepository.getStatuses(trackingCode);
        Collections.sort(statuses);
        Collections.reverse(statuses);
        // Computed once here; later loads do not recompute it, only the mark-all-read action
        // clears it.
        hasUnreadParcels = hasUnread(statuses);
        // The light-design preference picks the adapter type; both are built from the same sorted
        // list.
        if (preferences.getBoolean("KEY_LIGHT_DESIGN", false)) {
            adapter = new LightStatusesAdapter(statuses, activity, trackingCode);
        } else {
            adapter = new StatusesAdapter(statuses, activity, trackingCode);
        }

        recyclerView = (RecyclerView) view.findViewById(IdResources.statuses_list_view);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Every full-change notification from the adapter reruns updateEmptyView on this view,
        // keeping the placeholder and the active refresh container in sync.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                updateEmptyView(view);
            }
        });

        recyclerView.setAdapter(adapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        SwipeRefreshLayout.OnRefreshListener swipeRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshStatuses();
            }
        };

        // This call assigns swipeRefreshLayout. On first creation the field is still null until
        // updateEmptyView sets it.
        updateEmptyView(view);

        // Both containers get the colors and the listener, because updateEmptyView switches
        // between them as statuses arrive or go.
        for (int refreshId : new int[]{IdResources.refresh, IdResources.refreshNothing}) {
            SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) view.findViewById(refreshId);
            refreshLayout.setColorSchemeResources(ColorResources.indigo_material,
                    ColorResources.teal_material,
                    ColorResources.orange_material,
                    ColorResources.red_material);

            refreshLayout.setOnRefreshListener(swipeRefreshListener);
        }

        // The floating button opens the same configuration screen as the settings menu item.
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(IdResources.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openConfiguration();
            }
        });

        if (recyclerView != null) {
            // Attaching ties the button's show and hide behaviour to the list's scrolling.
            fab.attachToRecyclerView(recyclerView);
        }
        // With floating buttons turned off, the button is removed and onPrepareOptionsMenu moves
        // the settings item into the action bar instead.
        if (preferences.getBoolean("KEY_FLOAT_BUTTONS", true)) {
            fab.show();
        } else {
            fab.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Super is called only for its side effects; its result is ignored and true is returned.
        ParcelDatabase db = App.getDatabase();
        super.onOptionsItemSelected(item);
        if (item.getItemId() == IdResources.refresh) {
            refreshStatuses();
        } else if (item.getItemId() == IdResources.action_settings) {
            openConfiguration();
        } else if (item.getItemId() == IdResources.rateApplication) {
            PromptDialogs.openAppStore(activity);
        } else if (item.getItemId() == IdResources.faveButtonMenu) {
            ListParcelsNewViewFragment.reloadOnResume = true;
            parcelRepository.setMarked(parcelInfo.getTrackingCode(), 0);
            parcelInfo.setFavoriteState(false);
        } else if (item.getItemId() == IdResources.unfaveButtonMenu) {
            ListParcelsNewViewFragment.reloadOnResume = true;
            parcelRepository.setMarked(parcelInfo.getTrackingCode(), 1);
            parcelInfo.setFavoriteState(true);
        } else if (item.getItemId() == IdResources.makeDelivered) {
            ListParcelsNewViewFragment.reloadOnResume = true;
            parcelInfo.setDeliveredState(false);
            db.setDeliveredState(trackingCode, 0);
        } else if (item.getItemId() == IdResources.makeUnDelivered) {
            ListParcelsNewViewFragment.reloadOnResume = true;
            parcelInfo.setDeliveredState(true);
            db.setDeliveredState(trackingCode, 1);
        } else if (item.getItemId() == IdResources.copyTrackingNumber) {
            AppNavigator.copyToClipboard(activity, trackingCode);
            return true;
        } else if (item.getItemId() == IdResources.removeParcelMenu) {
            ListParcelsNewViewFragment.reloadOnResume = true;
            // Deletion happens only if the dialog is confirmed; the list is flagged for reload
            // before then.
            confirmRemoveParcel(activity, trackingCode, parcelInfo.getName());
        } else if (item.getItemId() == IdResources.markAllReadMenu) {
            ListParcelsNewViewFragment.reloadOnResume = true;
            hasUnreadParcels = false;
            markAllAsRead(trackingCode);
            loadStatuses(trackingCode);
        } else {
            return true;
        }
        // Rebuilding the menu lets onPrepareOptionsMenu swap the paired favourite and delivered
        // items after a toggle.
        activity.supportInvalidateOptionsMenu();
        return true;
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem favMenu = menu.findItem(IdResources.faveButtonMenu);
        MenuItem unfavMenu = menu.findItem(IdResources.unfaveButtonMenu);
        MenuItem deliveredMenu = menu.findItem(IdResources.makeDelivered);
        MenuItem unDeliveredMenu = menu.findItem(IdResources.makeUnDelivered);
        MenuItem markAllRead = menu.findItem(IdResources.markAllReadMenu);
        // With the drawer open, or when no parcel was found for the code, all parcel-specific
        // items are hidden.
        if (activity.isDrawerOpen() || parcelInfo == null) {
            favMenu.setVisible(false);
            unfavMenu.setVisible(false);
            deliveredMenu.setVisible(false);
            unDeliveredMenu.setVisible(false);
            markAllRead.setVisible(false);
        } else {
            // Each pair shows exactly one item for the current state: a favourite shows
            // faveButtonMenu, a non-favourite shows unfaveButtonMenu.
            favMenu.setVisible(parcelInfo.getFavoriteState());
            unfavMenu.setVisible(!parcelInfo.getFavoriteState());
            deliveredMenu.setVisible(parcelInfo.getDeliveredState());
            unDeliveredMenu.setVisible(!parcelInfo.getDeliveredState());
            markAllRead.setVisible(hasUnreadParcels);
        }

        // The default is true, matching onCreateView, so the settings item is only promoted when
        // the floating button is hidden.
        if (!preferences.getBoolean("KEY_FLOAT_BUTTONS", true)) {
            MenuItem configurationMenu = menu.findItem(IdResources.action_settings);
            MenuItemCompat.setShowAsAction(configurationMenu, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
            configurationMenu.setIcon(DrawableResources.ic_create_white_24dp);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made on other screens, such as the
        // configuration screen.
        loadStatuses(trackingCode);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so background update broadcasts do not reload a stopped
        // screen.
        LocalBroadcastManager.getInstance(activity).registerReceiver(updateReceiver, new IntentFilter("me.empirical.android.widget.belposttracker.logic.UPDATE_UI"));
    }

    @Override
    public void onStop() {
        // Unregistering before super keeps each start/stop pair balanced with the registration in
        // onStart.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(updateReceiver);
        super.onStop();
    }

    public void confirmRemoveParcel(final BelpostTrackerMainActivity activity,
                                    final String trackingCode, String parcelName) {

        // For a parcel named Gift with code X1, the message reads as the deleteParcelMessage text
        // followed by " Gift (X1)?".
        String removingMessage = activity.getResources().getString(
                StringResources.deleteParcelMessage)
                + " " + parcelName + " (" + trackingCode + ")?";
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.title(StringResources.deleteParcelTitle);
        builder.content(removingMessage);
        builder.positiveText(StringResources.deleteButtonYes);
        builder.negativeText(StringResources.deleteButtonCancel);
        MaterialDialog.ButtonCallback callback = new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // Deletes by parcelInfo's code, then pops the back stack so this screen for the
                // deleted parcel closes.
                new DeleteTrackingTask().execute(activity, parcelInfo.getTrackingCode());
                activity.getSupportFragmentManager().popBackStack();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
            }
        };

        builder.callback(callback);
        // The dialog theme follows the boolean day-theme resource: true gives Theme.LIGHT,
        // otherwise Theme.DARK.
        builder.theme(activity.getResources().getBoolean(BoolResources.color_theme_day) ? Theme.LIGHT : Theme.DARK);
        builder.contentColorRes(ColorResources.drawer_text);
        builder.titleColorRes(ColorResources.drawer_text);
        builder.cancelable(true);
        builder.show();
    }
}
