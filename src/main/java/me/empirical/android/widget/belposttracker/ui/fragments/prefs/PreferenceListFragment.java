/*
 * Hosts an XML preference hierarchy inside a support ListFragment. onCreate builds a
 * PreferenceManager and a standalone ListView, then inflates the resource into a PreferenceScreen.
 * Binding that screen to the list is deferred through a Handler message, and repeated requests
 * collapse into one pending bind. The same ListView is reused across view recreation: onCreateView
 * returns it and onDestroyView detaches it. Activity result, stop and destroy callbacks are
 * forwarded to the manager. A change to the theme preference recreates the host activity.
 */
package me.empirical.android.widget.belposttracker.ui.fragments.prefs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;

import unnamed.R;

/**
 * Shows a preference screen inside a support ListFragment by driving the hidden
 * PreferenceManager API through reflection.
 */
@SuppressLint("ValidFragment")
public class PreferenceListFragment extends android.support.v4.app.ListFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The one-argument constructor sets this. A fragment recreated by the framework goes through
     * the no-argument constructor and starts with 0, so onCreate restores the value from the saved
     * "xml" entry.
     */
    private int xmlRes;
    final private static int MSG_BIND_PREFERENCES = 0;
    /**
     * This is cast in onAttach, so hosting the fragment in any other activity type throws
     * ClassCastException there.
     */
    private BelpostTrackerMainActivity activity;
    private SharedPreferences sharedPreferences;

    /**
     * This is null if reflective creation failed. Later reflective calls on it then throw inside
     * their try blocks, and the exception is printed.
     */
    private PreferenceManager preferenceManager;
    /**
     * Created once in onCreate, handed out by every onCreateView, and cleared in onDestroy.
     */
    private ListView listView;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_BIND_PREFERENCES) {
                bindScreen();
            }
        }
    };


    public PreferenceListFragment(){
    }

    public PreferenceListFragment(int res) {
        this.xmlRes = res;
    }


    /**
     * Does nothing if no screen is installed yet or the list was already cleared in onDestroy.
     * This makes a late-arriving message harmless.
     */
    private void bindScreen() {
        final PreferenceScreen preferenceScreen = getPreferenceScreen();
        if (preferenceScreen != null && listView != null) {
            preferenceScreen.bind(listView);
        }
    }

    /**
     * Creates a PreferenceManager through its hidden constructor via reflection.
     */

    private PreferenceManager createPreferenceManager() {
        try {
            // Any reflection failure prints the stack trace and returns null.
            final Constructor<PreferenceManager> ctor = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            ctor.setAccessible(true);
            return ctor.newInstance(getActivity(), 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void scheduleBind() {
        // Only one bind message is queued at a time. For example, inflateScreen in onCreate queues
        // a bind through setPreferenceScreen, and the scheduleBind call right after it then
        // returns here.
        if (handler.hasMessages(MSG_BIND_PREFERENCES)){
            return;
        }
        handler.obtainMessage(MSG_BIND_PREFERENCES).sendToTarget();
    }

    /**
     * Uses reflection to call the hidden inflateFromResource() of the preferenceManager
     * created above to inflate the preference list from the xml resource.
     *
     * @param xmlId the resource id being used
     */

    public void inflateScreen(int xmlId) {
        try {
            // The current screen goes in as the third argument; it is null on the first call
            // because no screen has been set.
            Method method = PreferenceManager.class.getDeclaredMethod("inflateFromResource", Context.class, int.class, PreferenceScreen.class);
            method.setAccessible(true);
            PreferenceScreen root = (PreferenceScreen) method.invoke(preferenceManager, getActivity(), xmlId, getPreferenceScreen());
            setPreferenceScreen(root);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PreferenceScreen getPreferenceScreen() {
        try {
            Method method = PreferenceManager.class.getDeclaredMethod("getPreferenceScreen");
            method.setAccessible(true);
            return (PreferenceScreen) method.invoke(preferenceManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Installs the screen in the manager by reflection. A bind is queued only when the reflective
     * call returns true and the screen is non-null; exceptions are printed and otherwise ignored.
     */
    public void setPreferenceScreen(PreferenceScreen preferenceScreen) {
        try {
            Method method = PreferenceManager.class.getDeclaredMethod("setPreferences", PreferenceScreen.class);
            method.setAccessible(true);
            boolean result = (Boolean) method.invoke(preferenceManager, preferenceScreen);
            if (result && preferenceScreen != null) {
                scheduleBind();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Each result is passed on to the manager's hidden dispatchActivityResult after the
            // normal fragment handling.
            Method method = PreferenceManager.class.getDeclaredMethod("dispatchActivityResult", int.class, int.class, Intent.class);
            method.setAccessible(true);
            method.invoke(preferenceManager, requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BelpostTrackerMainActivity) activity;
    }


    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Restores the resource id that onSaveInstanceState stored, covering recreation through
        // the no-argument constructor.
        if (savedInstanceState != null) {
            xmlRes = savedInstanceState.getInt("xml");
        }
        // Order matters here. inflateScreen invokes methods on the manager, so the manager must
        // exist first. The ListView must exist before the queued bind runs, or bindScreen skips
        // it.
        preferenceManager = createPreferenceManager();
        // The list is inflated with no parent so onCreateView can return it and a later
        // onCreateView can return it again after onDestroyView detaches it.
        listView = (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.preference_list_content, null);
        listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        inflateScreen(xmlRes);
        scheduleBind();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view is recreated, the screen is already installed and setPreferenceScreen is
        // not called again. This call is what rebinds the reused list.
        scheduleBind();
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(R.string.prefsTitle);
            activity.getSupportActionBar().setSubtitle(null);
        }
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Registration here pairs with the unregister call in onDestroyView, so listening happens
        // only while the view exists.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        return listView;
    }




    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the list turns any still-queued bind message into a no-op.
        listView = null;
        try {
            Method method = PreferenceManager.class.getDeclaredMethod("dispatchActivityDestroy");
            method.setAccessible(true);
            method.invoke(preferenceManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Detaches the cached list view from its parent so it can be attached again, and stops
     * listening to preference changes until onCreateView registers again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        // The same ListView is returned by the next onCreateView. Android refuses to add a view
        // that still has a parent, so it is removed from the old container here.
        ViewParent parent = listView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(listView);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home action is consumed (true is returned) even when there is no fragment
                // manager to pop.
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the key that onCreate reads back.
        outState.putInt("xml", xmlRes);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // The key is compared case-insensitively. Recreating the activity makes the new theme take
        // effect.
        if ("KEY_THEME_TYPE".equalsIgnoreCase(key)) {
            activity.recreate();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // The stop event is forwarded to the manager's hidden dispatchActivityStop after the
            // fragment's own onStop.
            Method method = PreferenceManager.class.getDeclaredMethod("dispatchActivityStop");
            method.setAccessible(true);
            method.invoke(preferenceManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
