/*
 * A fragment that shows the parcel list in a RecyclerView with swipe-to-refresh, search filtering
 * and an actions menu. Loading runs on a thread pool through ParcelListLoader, which hands its
 * result to onParcelsLoaded. The reloadAdapter flag decides whether that result is pushed into the
 * current adapter, and dataReady records that a result has arrived. A local UPDATE_UI broadcast,
 * received between onStart and onStop, starts a reload. The static reloadOnResume flag forces a
 * reload the next time the view is created.
 */
package me.empirical.android.widget.belposttracker.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.FilterType;
import me.empirical.android.widget.belposttracker.beans.ParcelItem;
import me.empirical.android.widget.belposttracker.material.DividerItemDecoration;
import me.empirical.android.widget.belposttracker.material.ParcelsAdapter;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;
import me.empirical.android.widget.belposttracker.utils.AppNavigator;
import me.empirical.android.widget.belposttracker.utils.ParcelBackup;
import me.empirical.android.widget.belposttracker.utils.ParcelListLoader;
import me.empirical.android.widget.belposttracker.utils.PromptDialogs;

import unnamed.BaseParcelAdapter;
import unnamed.ColorResources;
import unnamed.DrawableResources;
import unnamed.IdResources;
import unnamed.LayoutResources;
import unnamed.MenuResources;
import unnamed.ParcelListAdapter;
import unnamed.SortDialog;
import unnamed.StringResources;

public class ListParcelsNewViewFragment extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * Set by the parcel form after a save and cleared the next time onCreateView runs, so each
     * save causes one reload.
     */
    public static volatile boolean reloadOnResume;
    /**
     * The update receiver reloads only while this is null.
     */
    protected ParcelListLoader loader;
    /**
     * ACTIVE by default; loadParcels updates it, reload reuses it and the action bar subtitle
     * shows its title.
     */
    private FilterType statusFilter = FilterType.ACTIVE;
    private BroadcastReceiver updateReceiver;
    private BelpostTrackerMainActivity mainActivity;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Replaced by each load result, and passed to the adapter when the view is created.
     */
    private List<ParcelItem> parcels = new ArrayList<>();

    /**
     * True once a load result has arrived; while false, onCreateView sets reloadAdapter so the
     * next result reaches the new adapter.
     */
    private volatile boolean dataReady = false;
    /**
     * When true, the next load result is pushed into the adapter and the flag is cleared.
     */
    private volatile boolean reloadAdapter = false;
    private BaseParcelAdapter adapter;
    private RecyclerView recyclerView;
    private SharedPreferences prefs;

    private void initUpdateReceiver() {
        // Created in onCreate, registered in onStart and unregistered in onStop, so broadcasts
        // only reload while the fragment is started.
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // reload the parcel list
                if (loader == null) {
                    loadParcels(statusFilter, mainActivity);
                    reloadAdapter = true;
                }
            }
        };
    }

    @SuppressLint("NewApi")
    private void refreshAll() {
        // With an empty list nothing is fetched and only the refresh indicator is stopped.
        if (parcels.size() > 0) {
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(true);
            }
            // App is given the number of updates about to start, one for each listed parcel.
            App.setRefreshCount(parcels.size());
            // Every parcel except the last is updated without a view, and only the last call gets
            // the swipe layout. Example: with 3 parcels, indices 0 and 1 pass null and index 2
            // passes swipeRefresh.
            for (int i = 0; i < parcels.size() - 1; i++) {
                String trackingCode = parcels.get(i).getNumber();
                App.updateParcel(mainActivity, trackingCode, null);
            }
            // Runs only when the list has at least one item, so index size-1 is valid.
            String code = parcels.get(parcels.size() - 1).getNumber();
            App.updateParcel(mainActivity, code, swipeRefresh);
        } else {
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Each keystroke filters the current adapter's items; returning true marks the change as
        // handled.
        if (recyclerView.getAdapter() != null) {
            ((BaseParcelAdapter) recyclerView.getAdapter()).getFilter().filter(query);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView.
        return false;
    }


    @SuppressLint("NewApi")
    public void loadParcels(FilterType filterType, Context context) {
        statusFilter = filterType;
        // Runs on the shared thread pool and passes this fragment so the loader can call
        // onParcelsLoaded with its result.
        new ParcelListLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, filterType, this);
    }

    /**
     * Sets reloadAdapter so the coming result replaces the adapter's items.
     */
    public void reload() {
        loadParcels(statusFilter, mainActivity);
        reloadAdapter = true;
    }

    public void setMainActivity(BelpostTrackerMainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Always stores the list and marks data ready; it updates the adapter only when reloadAdapter
     * was set, which requires the adapter to exist by then.
     */
    public void onParcelsLoaded(List<ParcelItem> tempParcels, Context context) {
        parcels = tempParcels;
        dataReady = true;
        if (reloadAdapter) {
            adapter.setParcels(parcels);
            reloadAdapter = false;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be a BelpostTrackerMainActivity, or this cast throws.
        this.mainActivity = (BelpostTrackerMainActivity) activity;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // mainActivity is set in onAttach, which runs before onCreate, so it can serve as the
        // Context here.
        prefs = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        initUpdateReceiver();
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(MenuResources.parcel_main_list_actions, menu);

        MenuItem searchItem = menu.findItem(IdResources.search);

        // When the floating button is disabled, the add action moves into the toolbar with its own
        // icon; the same preference and default decide whether the button is shown in
        // onCreateView.
        if (!prefs.getBoolean("KEY_FLOAT_BUTTONS", true)) {
            MenuItem iconAddParcel = menu.findItem(IdResources.action_new_parcel);
            iconAddParcel.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            iconAddParcel.setIcon(DrawableResources.ic_add_white_24dp);
        }

        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);
        // The search field is looked up by id, and its hint is colored white only if it is found.
        searchView.setQueryHint(getResources().getString(StringResources.menu_search_hint));
        // get search EditText
        AutoCompleteTextView searchEditText = (AutoCompleteTextView) searchView.findViewById(IdResources.search_src_text);
        if (searchEditText != null) {
            searchEditText.setHintTextColor(Color.WHITE);
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The flag is consumed first, and both state flags are reset before reload sets
        // reloadAdapter again for the fresh result.
        if (reloadOnResume) {
            reloadOnResume = false;
            dataReady = false;
            reloadAdapter = false;
            reload();
        }
        if (mainActivity != null) {
            ActionBar actionBar = mainActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(StringResources.app_name);
                actionBar.setSubtitle(getResources().getString(statusFilter.getTitleRes()));
            }
        }
        View view = inflater.inflate(LayoutResources.fragement_listview, container, false);
        view.setDrawingCacheEnabled(false);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(IdResources.refresh);
        if (swipeRefresh != null) {
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshAll();
                }
            });

            swipeRefresh.setColorSchemeResources(
                    ColorResources.indigo_material,
                    ColorResources.teal_material,
                    ColorResources.orange_material,
                    ColorResources.red_material);
        }
        // With no data yet, the next loaded result is pushed into the adapter created below.
        if (!dataReady) {
            reloadAdapter = true;
        }
        // KEY_LIGHT_DESIGN chooses between two adapter types; both start with the current parcels
        // list.
        adapter = prefs.getBoolean("KEY_LIGHT_DESIGN", false) ? new ParcelListAdapter(parcels, mainActivity) : new ParcelsAdapter(parcels, mainActivity);

        recyclerView = (RecyclerView) view.findViewById(IdResources.recycle_view_list_parcels);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(mainActivity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mainActivity, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);

        FloatingActionButton fabButton = (FloatingActionButton) view.findViewById(IdResources.fab);

        fabButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the add-parcel form; the same call handles the add menu action.
                AppNavigator.showAddConfiguration(mainActivity);

            }
        });

        if (recyclerView != null) {
            // Ties the floating button to this list's scrolling.
            fabButton.attachToRecyclerView(recyclerView);
        }

        // check value of shared preferences in order to show fab button or not
        if (prefs.getBoolean("KEY_FLOAT_BUTTONS", true)) {
            fabButton.show();
        } else {
            fabButton.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled with true, including items this chain does not match.
        super.onOptionsItemSelected(item);

        if (item.getItemId() == IdResources.refreshAll) {
            refreshAll();
        } else if (item.getItemId() == IdResources.action_new_parcel) {
            AppNavigator.showAddConfiguration(mainActivity);
        } else if (item.getItemId() == IdResources.actionSortItems) {
            SortDialog.show(mainActivity, this);
        } else if (item.getItemId() == IdResources.rateApplication) {
            PromptDialogs.openAppStore(mainActivity);
        } else if (item.getItemId() == IdResources.contactUs) {

            String subject = getString(StringResources.subjectEmail);

            // create the send intent
            Intent shareIntent =
                    new Intent(android.content.Intent.ACTION_SENDTO);
            // Builds a mailto URI with the encoded subject and an empty body; ACTION_SENDTO limits
            // the chooser to apps that handle that scheme.
            shareIntent.setData(Uri.parse("mailto:" + Uri.encode("support@tracker.example") + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode("")));

            startActivity(Intent.createChooser(shareIntent, getString(StringResources.activitySendName)));
        } else if (item.getItemId() == IdResources.openConfig) {
            AppNavigator.showSettings(mainActivity);
        } else if (item.getItemId() == IdResources.exportInfo) {
            ParcelBackup.exportToClipboard(mainActivity);
        } else if (item.getItemId() == IdResources.importInfo) {
            ParcelBackup.importFromClipboard(mainActivity);
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listens only for local UPDATE_UI broadcasts inside this app while the fragment is
        // started.
        LocalBroadcastManager.getInstance(mainActivity).registerReceiver(updateReceiver,
                new IntentFilter("me.empirical.android.widget.belposttracker.logic.UPDATE_UI"));
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop so no reload starts while the fragment is stopped.
        LocalBroadcastManager.getInstance(mainActivity).unregisterReceiver(updateReceiver);
        super.onStop();
    }
}
