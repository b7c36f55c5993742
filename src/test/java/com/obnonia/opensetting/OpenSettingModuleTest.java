/*
 * Checks that openSetting, called through the bridge, starts the application details settings
 * screen for this app's own package.
 */
package com.obnonia.opensetting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.obnonia.JsHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OpenSettingModuleTest {

    @Test
    public void openSettingStartsThisAppsDetailsScreen() throws Exception {
        JsHost host = new JsHost(Robolectric.setupActivity(Activity.class), new OpenSettingPackage());
        host.call("OpenSetting", "openSetting");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        // The expected package name is that of the app Robolectric runs the test in.
        assertEquals("package:com.obnonia", started.getDataString());
    }
}
