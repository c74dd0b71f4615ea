/*
 * Two Robolectric tests launch the app and check its first state: a CurrentActivity with no
 * devices or locations, the empty-list fragment in its container, and a temperature unit that
 * follows the locale, Celsius for en-GB and Fahrenheit for en-US.
 */
package com.fenravel.thermoplus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.fenravel.thermoplus.current.CurrentActivity;
import com.fenravel.thermoplus.current.LocationDeviceEmptyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Only the locale qualifier differs between the two tests, and the expected unit changes with
     * it.
     */
    @Test
    @Config(qualifiers = "en-rGB")
    public void launcherOpensDatabaseAndShowsMainScreenInCelsius() throws Exception {
        Activity main = Screens.launch().get();

        assertTrue(main instanceof CurrentActivity);
        assertTrue(Screens.app().getDeviceList().isEmpty());
        assertTrue(Screens.app().getLocationList().isEmpty());
        assertTrue(((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.container) instanceof LocationDeviceEmptyFragment);
        assertTrue(Screens.app().isUnitCelsius());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void unitIsFahrenheitInTheUs() throws Exception {
        Screens.launch();
        assertFalse(Screens.app().isUnitCelsius());
    }
}
