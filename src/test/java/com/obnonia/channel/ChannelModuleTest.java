/*
 * Checks ChannelModule's bridge methods against device state set up in Robolectric. For
 * getChannel, the apk helper writes a minimal APK with an APK Signing Block holding one ID-value
 * pair. channelOf then points the application's sourceDir at that file and reads the resolved map.
 * Other tests read the Android ID, the version, the manufacturer checks, process exit and
 * lifecycle logging through Callbacks or directly.
 */
package com.obnonia.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import cn.jiguang.plugins.push.common.JLogger;

import com.facebook.react.bridge.ReadableMap;
import com.obnonia.JsHost;
import com.obnonia.JsHost.Reply;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ChannelModuleTest {
    private Activity activity;
    private JsHost host;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        host = new JsHost(activity, new ChannelPackage());
    }

    /** An APK whose signing block holds the given ID-value pair, with an empty central directory after it. */
    public static File apk(int id, String value) throws Exception {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        // The block size excludes its own leading 8-byte field. It counts the pair's 8-byte
        // length, the 4-byte ID, the value, and the trailing 24 bytes made of the repeated size
        // and the 16-byte magic. For a 26-byte value the size is 8+4+26+24 = 62.
        long blockSize = 8 + 4 + bytes.length + 24;
        // The buffer holds the leading size field, the block, and a 22-byte ZIP
        // end-of-central-directory record. For the 62-byte block that is 92 bytes.
        ByteBuffer apk = ByteBuffer.allocate((int) blockSize + 8 + 22).order(ByteOrder.LITTLE_ENDIAN);
        // Order matters: reading goes backward from the magic and size at the end of the block, so
        // both size fields must match.
        apk.putLong(blockSize).putLong(4 + bytes.length).putInt(id).put(bytes)
                .putLong(blockSize).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        // The end record declares an empty central directory at offset blockSize + 8, which is 70
        // in the example, directly after the block. The signing block is found by stepping back
        // from that offset.
        apk.putInt(0x06054b50).putLong(0).putInt(0).putInt((int) blockSize + 8).putShort((short) 0);
        File file = File.createTempFile("app", ".apk");
        Files.write(file.toPath(), apk.array());
        return file;
    }

    private ReadableMap channelOf(File apk) throws Exception {
        activity.getApplicationInfo().sourceDir = apk.getPath();
        Reply reply = new Reply();
        host.call("ChannelModule", "getChannel", reply.promise);
        // Each case must still resolve, even a file with no channel or no file at all, so a failed
        // lookup shows up as a null channel and not as a rejection.
        assertEquals("resolve", reply.how);
        return (ReadableMap) reply.value();
    }

    @Test
    public void getChannelResolvesTheChannelInTheSigningBlock() throws Exception {
        assertEquals("huawei_store", channelOf(apk(0x71777777, "{\"channel\":\"huawei_store\"}")).getString("channel"));
    }

    @Test
    public void getChannelResolvesNullWithoutAChannelEntry() throws Exception {
        // A pair with another ID holds no channel. The missing path below checks an unreadable
        // file the same way.
        assertNull(channelOf(apk(0x7109871a, "v2 signature")).getString("channel"));
        assertNull(channelOf(new File("/no/such.apk")).getString("channel"));
    }

    @Test
    public void getAndroidIdAndDeviceVersionCallBack() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        Reply androidId = new Reply();
        host.call("ChannelModule", "getAndroidId", androidId.callback);
        assertEquals("a1b2c3", androidId.value());

        Reply version = new Reply();
        host.call("ChannelModule", "getDeviceVersion", version.callback);
        assertEquals("1.0.1", version.value());
    }

    @Test
    public void isHuaWeiAndIsOppoFollowTheManufacturer() throws Exception {
        ShadowBuild.setManufacturer("HUAWEI");
        Reply huawei = new Reply();
        // The oppo reply is reused below, and its fields are overwritten by the second call.
        Reply oppo = new Reply();
        host.call("ChannelModule", "isHuaWei", huawei.callback);
        host.call("ChannelModule", "isOppo", oppo.callback);
        assertEquals(true, huawei.value());
        assertEquals(false, oppo.value());

        ShadowBuild.setManufacturer("OPPO");
        host.call("ChannelModule", "isOppo", oppo.callback);
        assertEquals(true, oppo.value());
    }

    @Test
    public void exitAppKillsTheProcess() throws Exception {
        host.call("ChannelModule", "exitApp");
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void hostLifecycleIsLogged() {
        JLogger.setLoggerEnable(true);
        host.context.onHostPause();
        host.context.onHostDestroy();
        // Entries 1 and 2 are checked, so one line with this tag is expected before onHostPause's,
        // and both lines are logged at debug level.
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag(JLogger.TAG).get(1).type);
        assertEquals("onHostPause", ShadowLog.getLogsForTag(JLogger.TAG).get(1).msg);
        assertEquals("onHostDestroy", ShadowLog.getLogsForTag(JLogger.TAG).get(2).msg);
    }
}
