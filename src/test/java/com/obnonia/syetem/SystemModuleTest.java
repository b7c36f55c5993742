/*
 * Exercises the System module through a JsHost built on a Robolectric activity, covering
 * brightness reads, the window brightness override, manufacturer matching and brightness-change
 * events. Asynchronous calls go through call(), which appends a fresh Reply's promise as the final
 * argument, so assertions read the outcome from that Reply. setUp builds a new activity and host
 * before every test.
 */
package com.obnonia.syetem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;

import com.obnonia.JsHost;
import com.obnonia.JsHost.Reply;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SystemModuleTest {
    private Activity activity;
    private JsHost host;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        host = new JsHost(activity, new SystemPackage());
    }

    /**
     * Copies args into an array one slot longer and puts the promise in that last slot; with no
     * args, as in call("getBrightness"), the host receives only the promise.
     */
    private Reply call(String method, Object... args) throws Exception {
        Reply reply = new Reply();
        Object[] withPromise = java.util.Arrays.copyOf(args, args.length + 1);
        withPromise[args.length] = reply.promise;
        host.call("System", method, withPromise);
        return reply;
    }

    private void setSystemBrightness(int value) {
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
    }

    @Test
    public void getBrightnessScalesTheSystemSetting() throws Exception {
        // 51 on the 0–255 setting scale gives 51/255 = 0.2, the fraction expected back.
        setSystemBrightness(51);
        assertEquals(0.2f, (float) call("getBrightness").value(), 1e-6);
    }

    @Test
    public void getBrightnessRejectsWhenUnset() throws Exception {
        // No brightness is written in this test, so the read is expected to reject with code "-1".
        Reply reply = call("getBrightness");
        assertEquals("reject", reply.how);
        assertEquals("-1", reply.values[0]);
    }

    @Test
    public void appBrightnessIsTheWindowOverrideElseTheSystemValue() throws Exception {
        setSystemBrightness(102);
        // 102/255 = 0.4: with no window override set yet, the system value is reported.
        assertEquals(0.4f, (float) call("getAppBrightness").value(), 1e-6);

        // Called without a promise, so no reply is awaited; the effect is checked on the window
        // attributes instead.
        host.call("System", "setAppBrightness", 0.75f);
        assertEquals(0.75f, activity.getWindow().getAttributes().screenBrightness, 1e-6);
        assertEquals(0.75f, (float) call("getAppBrightness").value(), 1e-6);

        // After the host is destroyed, the same read is expected to reject.
        host.context.onHostDestroy();
        assertEquals("reject", call("getAppBrightness").how);
    }

    @Test
    public void getBrandMatchesTheManufacturerIgnoringCase() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi");
        // Manufacturer "Xiaomi" matches "XIAOMI", so case is ignored; getBrandNew gives the same
        // answers synchronously, without a promise.
        assertEquals(true, call("getBrand", "XIAOMI").value());
        assertEquals(false, call("getBrand", "huawei").value());
        SystemModule module = (SystemModule) host.module("System");
        assertTrue(module.getBrandNew("xiaomi"));
        assertFalse(module.getBrandNew("oppo"));
    }

    @Test
    public void brightnessChangeIsEmittedOnceAfterTheHostResumed() {
        // Pausing then resuming the host comes before the setting change, so the event is expected
        // only after resume.
        host.context.onHostPause();
        host.context.onHostResume(activity);
        setSystemBrightness(80);
        // Runs the queued main-looper work so the settings change reaches the module before events
        // are counted; exactly one event must result.
        ShadowLooper.idleMainLooper();
        assertEquals(1, host.events.size());
        assertEquals("EventBrightnessChange", host.events.get(0)[0]);
        assertEquals("change", host.events.get(0)[1]);
    }
}
