/*
 * Drives VIForegroundService the way the app does: JS calls the module, which only sends an
 * intent, and runStarted plays Android's part by delivering that intent to the service. The first
 * test checks the posted foreground notification and that the stop command ends the service. The
 * second checks that a config without an id posts nothing.
 */
package com.obnonia.foregroundservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;

import com.obnonia.JsHost;
import com.obnonia.JsHost.Reply;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class VIForegroundServiceTest {
    private JsHost host;

    @Before
    public void setUp() {
        host = new JsHost(Robolectric.setupActivity(Activity.class), new VIForegroundServicePackage());
    }

    /** Android's part: the service intent that JS had sent, run on the service. */
    private ServiceController<VIForegroundService> runStarted(ServiceController<VIForegroundService> service) {
        // Takes the intent the module last sent, so each module call must come before its
        // runStarted.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // With null, a service is built and created from the intent. Otherwise the existing
        // service gets the new intent, so stopping acts on the one that started. The start ID is 1
        // in both cases.
        return (service == null ? Robolectric.buildService(VIForegroundService.class, sent).create() : service.withIntent(sent))
                .startCommand(0, 1);
    }

    @Test
    public void startServicePostsTheNotificationAndStopServiceEndsIt() throws Exception {
        Reply started = new Reply();
        host.call("VIForegroundService", "startService",
                JsHost.map("id", 3.9, "title", "Playing", "channelId", "player"), started.promise);
        assertEquals("resolve", started.how);
        ServiceController<VIForegroundService> service = runStarted(null);

        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // 3.9 gives id 3, so the fraction is dropped, not rounded.
        assertEquals(3, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals("Playing", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("player", notification.getChannelId());
        // The resource entry name is compared, not the raw ID, so the check holds whatever ID the
        // build assigns.
        assertEquals("ic_notification", service.get().getResources().getResourceEntryName(notification.getSmallIcon().getResId()));
        // FLAG_ONGOING_EVENT must be set on the notification.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        Reply stopped = new Reply();
        host.call("VIForegroundService", "stopService", stopped.promise);
        assertEquals("resolve", stopped.how);
        // Unlike the start, the stop leaves no notification to check, only that the service
        // stopped itself.
        runStarted(service);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aConfigWithoutIdPostsNoNotification() throws Exception {
        host.call("VIForegroundService", "startService", JsHost.map("title", "Playing", "channelId", "player"), new Reply().promise);
        // Without an id no notification is posted, even though title and channelId are given.
        assertNull(shadowOf(runStarted(null).get()).getLastForegroundNotification());
    }
}
