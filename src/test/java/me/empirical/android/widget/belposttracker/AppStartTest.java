package me.empirical.android.widget.belposttracker;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import me.empirical.android.widget.belposttracker.logic.AppExtension;
import me.empirical.android.widget.belposttracker.ui.BelpostTrackerMainActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStarts() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppExtension);
        BelpostTrackerMainActivity a = Robolectric.buildActivity(BelpostTrackerMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("myFragment"));
    }
}
