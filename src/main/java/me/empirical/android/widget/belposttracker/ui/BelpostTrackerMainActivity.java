/*
 * Hosts the parcel screens behind a navigation drawer and runs the banner and interstitial ads.
 * onCreate builds the drawer menu from string resources and picks the first screen from the
 * launching intent: a notification tap opens statuses for its tracking code, a widget id opens
 * statuses for the parcel bound to that widget, and anything else opens the active parcel list. A
 * drawer click restyles the chosen row and calls selectDrawerItem, whose showSection prepares a
 * filtered list; the drawer toggle's onDrawerClosed then swaps that list into the fragment
 * container. Back stack changes drive updateNavigationState, which switches the toolbar between
 * the drawer indicator and a back arrow. The static fields selectedPosition, firstItemClick and
 * activeInstance are shared by every instance of the activity.
 */
package me.empirical.android.widget.belposttracker.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import me.empirical.android.widget.belposttracker.beans.App;
import me.empirical.android.widget.belposttracker.beans.FilterType;
import me.empirical.android.widget.belposttracker.beans.Parcel;
import me.empirical.android.widget.belposttracker.ui.fragments.ListParcelsNewViewFragment;
import me.empirical.android.widget.belposttracker.ui.fragments.StatusesFragment;
import me.empirical.android.widget.belposttracker.utils.PromptDialogs;
import me.empirical.android.widget.belposttracker.utils.ThemeHelper;

import unnamed.AnimResources;
import unnamed.ColorResources;
import unnamed.DrawableResources;
import unnamed.DrawerAdapter;
import unnamed.DrawerHeaderItem;
import unnamed.DrawerItem;
import unnamed.DrawerLinkItem;
import unnamed.DrawerMenu;
import unnamed.IdResources;
import unnamed.LayoutResources;
import unnamed.ParcelDatabase;
import unnamed.StringResources;

public class BelpostTrackerMainActivity extends AppCompatActivity {

    /**
     * Index into the drawer rows as built by createDrawerMenu (0 header, 1 all, 2 marked, 3
     * active), so the default of 3 is the active-parcels row, matching the ACTIVE list that
     * onCreate shows when the intent names no parcel.
     */
    public static volatile int selectedPosition = 3;
    /**
     * Stays true until the first drawer click, which looks up the row at selectedPosition and
     * clears every row style; nothing here sets it back, so being static it stays false for later
     * instances in the same process.
     */
    public static volatile boolean firstItemClick = true;
    private DrawerMenu drawerMenu;
    public static Activity activeInstance;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private android.support.v7.app.ActionBarDrawerToggle drawerToggle;
    private SharedPreferences prefs;
    public InterstitialAd interstitialAd;
    /**
     * Set by showSection and read and cleared by onDrawerClosed; the list is only put on screen
     * once the drawer has finished closing.
     */
    private boolean pendingFragmentSwap = false;
    public View selectedView;
    /**
     * The list most recently built by showSection; onDrawerClosed places it in
     * IdResources.myfragment when pendingFragmentSwap is set.
     */
    private ListParcelsNewViewFragment listFragment;

    private AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            // A closed interstitial cannot be shown again, so a new request is started at once and
            // the listener is attached again.
            AdRequest interstitialRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(interstitialRequest);
            interstitialAd.setAdListener(adListener);

        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
        }

        @Override
        public void onAdLeftApplication() {
            //add click
            if (activeInstance != null) saveAdClickTime(activeInstance);
        }

        @Override
        public void onAdLoaded() {
            App.setInterstitialAd(interstitialAd);
            //ad loaded and ready to show
        }
    };

    /**
     * Stores the current wall-clock time in milliseconds under "postalservice.timeClickAd" in the
     * default preferences; commit writes synchronously, so the value is on disk when this returns.
     */
    static public void saveAdClickTime(Context context) {
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sPref.edit();
        editor.putLong("postalservice.timeClickAd", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Builds a Bundle to pass to a StatusesFragment.
     *
     * @param trackingCode the parcel tracking code
     * @return the Bundle to pass to the fragment.
     */
    private Bundle createTrackingArgs(String trackingCode) {
        Bundle args = new Bundle();
        args.putString("me.empirical.android.widget.belposttracker.TRACKING_CODE", trackingCode);
        // The "calledClass" value records which screen opened the fragment; createStatusArgs
        // writes the same two keys.
        args.putString("calledClass", "main_list_activity");
        return args;
    }


    /**
     * Builds one header (id 100) and five links (ids 101 to 105) whose ids are the cases in
     * showSection. The same array goes to the menu and to the adapter, so a clicked list position
     * indexes getItems() directly in selectDrawerItem; reordering the array shifts those positions
     * and the default in selectedPosition.
     */
    private DrawerMenu createDrawerMenu() {
        Resources res = getResources();
        String parcelsMenuTitle = res.getString(StringResources.menuSectionParcels);
        String allParcelsTitle = res.getString(StringResources.parcelsSectionAll);
        String markedParcelsTitle = res.getString(StringResources.parcelsSectionMarked);
        String activeParcelsTitle = res.getString(StringResources.parcelsSectionActive);
        String newStatusParcelsTitle = res.getString(StringResources.parcelsSectionNewStatusActionBar);
        String deliveredParcelsTitle = res.getString(StringResources.parcelsSectionDelivered);
        DrawerItem menuItems[] = new DrawerItem[]{
                DrawerHeaderItem.create(100, parcelsMenuTitle),
                DrawerLinkItem.create(101, allParcelsTitle, "navdrawer_friends", false, this),
                DrawerLinkItem.create(102, markedParcelsTitle, "navdrawer_airport", false, this),
                DrawerLinkItem.create(103, activeParcelsTitle, "navdrawer_airport", false, this),
                DrawerLinkItem.create(104, newStatusParcelsTitle, "navdrawer_airport", false, this),
                DrawerLinkItem.create(105, deliveredParcelsTitle, "navdrawer_airport", false, this)

        };
        DrawerMenu drawerMenu = new DrawerMenu();
        drawerMenu.setMainLayout(LayoutResources.main_layout);
        drawerMenu.setDrawerLayoutId(IdResources.drawer_layout);
        drawerMenu.setDrawerListId(IdResources.left_drawer);
        drawerMenu.setItems(menuItems);
        drawerMenu.setShadowResId(DrawableResources.drawer_shadow);
        drawerMenu.setOpenDescriptionId(StringResources.drawer_open);
        drawerMenu.setCloseDescriptionId(StringResources.drawer_close);
        DrawerAdapter adapter = new DrawerAdapter(this, LayoutResources.navdrawer_item, menuItems);
        drawerMenu.setAdapter(adapter);
        return drawerMenu;
    }

    /**
     * Highlights one drawer row with the active background and label colours; a null view is
     * skipped.
     */
    private void setActiveItemStyle(View view) {
        if (view != null) {
            view.setBackgroundColor(ContextCompat.getColor(this, ColorResources.drawer_active_item_background));
            ((TextView) view.findViewById(IdResources.navmenuitem_label)).setTextColor(ContextCompat.getColor(this, ColorResources.drawer_active_item_text));
        }
    }

    private void setDrawerShadow() {
        drawerLayout.setDrawerShadow(drawerMenu.getShadowResId(), Gravity.START);
    }

    /**
     * Builds and loads the new list fragment but does not attach it. It only sets
     * pendingFragmentSwap; the drawer toggle's onDrawerClosed does the replacement.
     * App.onSectionChanged runs for every id, including the header.
     */
    private void showSection(int drawerItemId) {
        App.onSectionChanged(this);

        // Ids 101 to 105 map to ALL, MARKED, ACTIVE, NEWSTATUS and DELIVERED. Any other id, such
        // as the header 100, matches no case, so no list is built and pendingFragmentSwap keeps
        // its value. Each case pops the whole back stack (null name with
        // POP_BACK_STACK_INCLUSIVE), so a statuses screen pushed over the list is dropped before
        // the new list arrives.
        switch (drawerItemId) {
            case 101:
                pendingFragmentSwap = true;
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                listFragment = new ListParcelsNewViewFragment();
                listFragment.setMainActivity(BelpostTrackerMainActivity.this);
                listFragment.loadParcels(FilterType.ALL, getBaseContext());
                break;
            case 102:
                pendingFragmentSwap = true;
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                listFragment = new ListParcelsNewViewFragment();
                listFragment.setMainActivity(BelpostTrackerMainActivity.this);
                listFragment.loadParcels(FilterType.MARKED, getBaseContext());
                break;
            case 103:
                pendingFragmentSwap = true;
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                listFragment = new ListParcelsNewViewFragment();
                listFragment.setMainActivity(BelpostTrackerMainActivity.this);
                listFragment.loadParcels(FilterType.ACTIVE, getBaseContext());
                break;
            case 104:
                pendingFragmentSwap = true;
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                listFragment = new ListParcelsNewViewFragment();
                listFragment.setMainActivity(BelpostTrackerMainActivity.this);
                listFragment.loadParcels(FilterType.NEWSTATUS, getBaseContext());
                break;
            case 105:
                pendingFragmentSwap = true;
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                listFragment = new ListParcelsNewViewFragment();
                listFragment.setMainActivity(BelpostTrackerMainActivity.this);
                listFragment.loadParcels(FilterType.DELIVERED, getBaseContext());
                break;

        }


    }

    /**
     * The position indexes menuItems directly. Closing an open drawer is what leads to
     * onDrawerClosed and the swap; if the drawer is already closed, the prepared list waits until
     * the next close.
     */
    private void selectDrawerItem(int position) {
        DrawerItem item = drawerMenu.getItems()[position];
        showSection(item.getId());
        drawerList.setItemChecked(position, true);
        if (item.hasTitle()) {
            setTitle(item.getTitle());
        }

        if (drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawer(drawerList);
        }
    }

    /**
     * Runs on every back stack change and once at the end of onCreate. When getSupportActionBar() is null and the
     * count is zero, nothing changes.
     */
    private void updateNavigationState() {

        // While any entry is on the back stack the drawer indicator is turned off, so the toolbar
        // shows the up arrow, whose click listener set in onCreate pops one entry.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // entries on the back stack: show the toolbar back arrow
            drawerToggle.setDrawerIndicatorEnabled(false);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

        } else if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            drawerToggle.setDrawerIndicatorEnabled(true);
        }
    }


    /**
     * On the first click, selectedView is taken from the row at selectedPosition and every row is
     * reset. After that, a different previous view is reset alone, and a null or identical one
     * leads to resetting all rows. For example, a first click on position 1 takes child 3, resets
     * all rows, then resets child 3 again, highlights row 1 and stores 1 in selectedPosition.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (firstItemClick) {
                selectedView = adapterView.getChildAt(selectedPosition); //the main parcels list selected by default
                resetAllItemStyles(adapterView);
            }
            firstItemClick = false;

            if (selectedView != null && selectedView != view) {
                resetItemStyle(selectedView);
            } else {
                resetAllItemStyles(adapterView);
            }
            selectedView = view;
            setActiveItemStyle(view);
            selectedPosition = position;
            selectDrawerItem(position);
        }
    }

    private void resetAllItemStyles(AdapterView<?> adapterView) {
        // Starts at 1 so the header row at index 0 keeps its own look.
        for (int i = 1; i < adapterView.getChildCount(); i++) {
            resetItemStyle(adapterView.getChildAt(i));
        }

    }

    /**
     * Makes the row background transparent and its label the inactive colour; a null row or a row
     * without the label is tolerated.
     */
    private void resetItemStyle(View aSelectedView) {
        if (aSelectedView != null) {
            aSelectedView.setBackgroundColor(Color.TRANSPARENT);
            TextView itemText = (TextView) aSelectedView.findViewById(IdResources.navmenuitem_label);
            if (itemText != null) {
                itemText.setTextColor(ContextCompat.getColor(this, ColorResources.drawer_in_active_item_text));
            }
        }
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(drawerList);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads AsyncTask, running its static setup on the main thread at startup; any Throwable
        // is swallowed so startup goes on either way.
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            // ignored
        }
        // Set early because the ad listener and the drawer toggle's onDrawerOpened reach the activity
        // through this static field. It always holds the most recently created instance.
        activeInstance = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Runs before the layout is inflated by setContentView below.
        ThemeHelper.applyTheme(prefs);
        Fragment fragment;
        PromptDialogs.showStartupDialogs(this);
        PromptDialogs.showRateDialogIfDue(this);

        final FragmentManager fragmentManager = getSupportFragmentManager();

        // Registered before any transaction is committed, so every later push or pop updates the
        // toolbar through updateNavigationState.
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
                updateNavigationState();
            }
        });
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        drawerMenu = createDrawerMenu();
        setContentView(drawerMenu.getContentView());
        final Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);

        }


        // A null Bundle means a fresh start, so the intent chooses the first screen; the
        // notification extra is checked before the widget id, so it wins when both are present.
        if (savedInstanceState == null) {
            int widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);



            if (getIntent().getBooleanExtra("me.empirical.android.widget.belposttracker.CLICKED_NOTIFICATION", false)) {
                // getStringExtra gives null when the extra is absent, and that null then goes into
                // the fragment arguments.
                String parcelCode = getIntent().getStringExtra("me.empirical.android.widget.belposttracker.TRACKING_CODE");
                fragment = new StatusesFragment();
                fragment.setArguments(createTrackingArgs(parcelCode));
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            } else if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {

                fragment = new StatusesFragment();
                fragment.setArguments(createStatusArgs(widgetId));
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            } else {

                ListParcelsNewViewFragment defaultList = new ListParcelsNewViewFragment();
                defaultList.setMainActivity(this);
                defaultList.loadParcels(FilterType.ACTIVE, getBaseContext());
                fragment = defaultList;
            }
        } else { //run after destroy...
            // On recreation the original intent is not consulted: the screen restored into
            // IdResources.myfragment stays, and the active list is added only when none came back.
            Log.e("prepare", "run after destroy");
            ListParcelsNewViewFragment defaultList = new ListParcelsNewViewFragment();
            defaultList.setMainActivity(this);
            defaultList.loadParcels(FilterType.ACTIVE, getBaseContext());
            fragment = defaultList;
        }

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        // After recreation the fragment manager has already restored the previous screen into this
        // container, so the new list is dropped; commit still runs, with an empty transaction.
        if (manager.findFragmentById(IdResources.myfragment) == null) {
            ft.add(IdResources.myfragment, fragment, "myFragment");
        }
        ft.commit();


        drawerLayout = (DrawerLayout) findViewById(drawerMenu.getDrawerLayoutId());

        drawerList = (ListView) findViewById(drawerMenu.getDrawerListId());
        drawerList.setAdapter(drawerMenu.getAdapter());
        drawerList.setOnItemClickListener(new DrawerItemClickListener());

        setDrawerShadow();


        // The toolbar found above may be null here; the toggle takes its open and close
        // descriptions from the drawer menu.
        drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(this, drawerLayout, toolbar,

                drawerMenu.getOpenDescriptionId(), drawerMenu.getCloseDescriptionId()) {
            @Override
            public void onDrawerOpened(View drawerView) {
                // Hide the soft keyboard if a view currently has focus.
                InputMethodManager imm = (InputMethodManager) activeInstance.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (activeInstance.getCurrentFocus() != null && activeInstance.getCurrentFocus().getWindowToken() != null && imm != null) {
                    imm.hideSoftInputFromWindow(activeInstance.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // Invalidating the menu makes onPrepareOptionsMenu run again and hide the all_menu
                // group while the drawer is open.
                BelpostTrackerMainActivity.this.supportInvalidateOptionsMenu();
            }

            @SuppressLint("InlinedApi")
            @Override
            public void onDrawerClosed(View drawerView) {
                BelpostTrackerMainActivity.this.supportInvalidateOptionsMenu();

                // The flag is cleared before the transaction, so a later close without a new
                // selection does not replace the list again. The replacement is not added to the
                // back stack, and the four fade animations cover enter, exit and both pop
                // directions.
                if (pendingFragmentSwap) {
                    pendingFragmentSwap = false;
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.setCustomAnimations(
                            AnimResources.abc_fade_in, AnimResources.abc_fade_out,
                            AnimResources.abc_fade_in, AnimResources.abc_fade_out);
                    ft.replace(IdResources.myfragment, listFragment);
                    ft.commit();
                }

            }
        };

        // Only fires while the drawer indicator is off, that is while the back stack has entries,
        // and pops one of them.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentManager.popBackStack();
            }
        });
        drawerLayout.addDrawerListener(drawerToggle);


        // End Navigation Drawer


        updateNavigationState();


        // Both ads depend on the layout containing adView; without it interstitialAd stays null.
        // Once loaded, onAdLoaded hands the interstitial to App.
        AdView mAdView = (AdView) findViewById(IdResources.adView);
        if (mAdView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            /** Initialize the ad */
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(StringResources.admob_publisher_id_full_Screen));

            // Create ad request.
            AdRequest interstitialRequest = new AdRequest.Builder().build();
            // Begin loading interstitialAd ad.
            interstitialAd.loadAd(interstitialRequest);
            interstitialAd.setAdListener(adListener);

        }
    }

    /**
     * Finds the parcel bound to the widget in the database and passes its tracking code under the
     * same keys as createTrackingArgs.
     */
    public Bundle createStatusArgs(Integer widgetId) {
        Bundle args = new Bundle();
        ParcelDatabase db = App.getDatabase();
        Parcel parcel = db.getParcelByWidgetId(widgetId);
        args.putString("me.empirical.android.widget.belposttracker.TRACKING_CODE", parcel.getTrackingCode());
        args.putString("calledClass", "main_list_activity");
        return args;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true only when the drawer toggle handled the item; every other item returns
        // false without reaching super.
        return (drawerToggle != null) && drawerToggle.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.onActivityPaused();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after state restoration, so the toggle's indicator matches whether the drawer was
        // left open or closed.
        drawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        boolean drawerOpen = drawerLayout.isDrawerOpen(drawerList);
        menu.setGroupVisible(IdResources.all_menu, !drawerOpen);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the action bar display flags saved in onSaveInstanceState; getInt returns 0 for a
        // missing key, and 0 is skipped.
        int shownWindow = savedInstanceState.getInt("KEY_Display_Option");
        if (shownWindow != 0 && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(shownWindow);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.onActivityResumed();


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        if (getSupportActionBar() != null) {
            // The display option bit flags are saved only when an action bar exists;
            // onRestoreInstanceState applies them again.
            outState.putInt("KEY_Display_Option", getSupportActionBar().getDisplayOptions());
        }

    }
}
