/*
 * Tests InvokeMiniApp against a WeChat app installed into Robolectric. That app records launches,
 * share cards and tokens, and can deliver replies back through the SDK. startMiniApp resolves at
 * once, and WeChat's later launch reply reaches JS as an event. shareMiniImage first fetches its
 * thumbnail through Fresco, then answers, so share polls until a reply or a share arrives. Failure
 * cases cover thumbnails that cannot be fetched and a destroyed host.
 */
package com.obnonia.miniapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.obnonia.JsHost;
import com.obnonia.JsHost.Reply;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import standin.WeChatApp;

@RunWith(RobolectricTestRunner.class)
public class InvokeMiniAppModuleTest {
    /**
     * Shared by tests that only launch, since the map is only read.
     */
    private static final JavaOnlyMap LAUNCH = JsHost.map("appID", "wx0123456789", "miniappID", "gh_d43f693ca31f", "path", "pages/index");
    private JsHost host;

    @Before
    public void setUp() throws Exception {
        // Installed before the host is built, so each test starts with empty launches and tokens
        // and the SDK finds WeChat present.
        WeChatApp.install();
        host = new JsHost(Robolectric.setupActivity(Activity.class), new InvokeMiniAppPackage());
    }

    /** A PNG file of the given size, as a file:// URI. */
    public static String png(int width, int height) throws Exception {
        File png = File.createTempFile("thumb", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The PNG is written at the requested size, so tests can check the thumbnail's width
            // afterward, as 20 or 40.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png.toURI().toString();
    }

    /** Shares a card with the given thumbnail and waits for Fresco's fetch to end; null when no share reached WeChat. */
    private Bundle share(String thumbImage, Reply reply) throws Exception {
        host.call("InvokeMiniApp", "shareMiniImage", JsHost.map("appID", "wx0123456789", "miniappID", "gh_d43f693ca31f",
                "path", "pages/goods", "title", "Goods", "desc", "A fine thing", "webpageUrl", "https://example.org",
                "thumbImage", thumbImage), reply.promise);
        // Polls for at most 100 rounds of 50 ms, about 5 seconds, and ends early once the promise
        // answers or WeChat holds a token. Idling the main looper lets callbacks posted by the
        // fetch run.
        for (int i = 0; i < 100 && reply.how == null && WeChatApp.tokens.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // If the wait ran out without a share, this is null, which is what the failure tests
        // assert.
        return WeChatApp.receivedShare();
    }

    private int thumbnailWidth(Bundle card) {
        byte[] thumb = card.getByteArray("_wxobject_thumbdata");
        return BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth();
    }

    @Test
    public void startMiniAppReachesWeChatAndItsLaunchReplyReachesJs() throws Exception {
        Reply launch = new Reply();
        host.call("InvokeMiniApp", "startMiniApp", LAUNCH, launch.promise);
        assertEquals(true, launch.value());
        // The last two entries, "0" and "", are compared as exact strings, so any change to the
        // launch request's other fields breaks this check.
        assertArrayEquals(new String[] {"wx0123456789", "gh_d43f693ca31f", "pages/index", "0", ""}, WeChatApp.launches.get(0));

        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.errCode = -2;
        resp.errStr = "user cancelled";
        WeChatApp.reply(resp);
        // The event name is checked exactly as spelled, because JS listens under that name.
        assertEquals("MiniAppCallbak", host.events.get(0)[0]);
        ReadableMap event = (ReadableMap) host.events.get(0)[1];
        assertEquals(-2, event.getInt("errCode"));
        assertEquals("user cancelled", event.getString("errStr"));
    }

    @Test
    public void aReplyOfAnotherTypeIsNotForwarded() throws Exception {
        // No host call is made first. Only a launch response would become an event, so a reply of
        // another type must leave the list empty.
        WeChatApp.reply(new SendMessageToWX.Resp());
        assertTrue(host.events.isEmpty());
    }

    @Test
    public void shareMiniImageSendsTheCardWithItsThumbnail() throws Exception {
        Reply reply = new Reply();
        Bundle card = share(png(20, 10), reply);
        assertEquals(true, reply.value());
        // The card's user name is the mini program ID with "@app" appended, and the title and
        // description pass through unchanged.
        assertEquals("gh_d43f693ca31f@app", card.getString("_wxminiprogram_username"));
        assertEquals("Goods", card.getString("_wxobject_title"));
        assertEquals("A fine thing", card.getString("_wxobject_description"));
        assertEquals(20, thumbnailWidth(card));
    }

    @Test
    public void aDrawableNameGivesThatDrawableAsThumbnail() throws Exception {
        // The thumbnail string is not a URI but a drawable name, written in this form. A width of
        // 24 is what that drawable yields.
        assertEquals(24, thumbnailWidth(share("IC-NOTIFICATION", new Reply())));
    }

    @Test
    public void aThumbnailThatCannotBeFetchedRejectsTheShare() throws Exception {
        Reply reply = new Reply();
        // The fetch fails for a missing file, just as it does for an unknown drawable name below,
        // and in both cases nothing reaches WeChat.
        assertNull(share("file:///no/such.png", reply));
        assertEquals("reject", reply.how);
        Reply unknownDrawable = new Reply();
        assertNull(share("no-such-drawable", unknownDrawable));
        assertEquals("reject", unknownDrawable.how);
    }

    @Test
    public void bothRejectWithoutACurrentActivity() throws Exception {
        // After onHostDestroy there is no current activity, so both methods must reject before
        // doing any work.
        host.context.onHostDestroy();
        Reply launch = new Reply();
        host.call("InvokeMiniApp", "startMiniApp", LAUNCH, launch.promise);
        assertEquals("E_ACTIVITY_DOES_NOT_EXIST", launch.value());
        Reply share = new Reply();
        assertNull(share(png(20, 10), share));
        assertEquals("E_ACTIVITY_DOES_NOT_EXIST", share.value());
        // No launch request reached WeChat from the rejected call.
        assertTrue(WeChatApp.launches.isEmpty());
    }
}
