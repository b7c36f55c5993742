/*
 * Calls each bridge method of the five packages once through JsHost, in the order JS would, and
 * prints every reply, event, started intent and log line. Device state is set up first so that
 * each method has something to read: the manufacturer, the Android ID, the screen brightness and
 * an APK whose signing block carries a channel. The call helper adds the Callback or Promise each
 * method expects and prints what came back. Events emitted by modules build up in the host until
 * printEvents prints and clears them. The test asserts nothing, so its printed output is the whole
 * result.
 */
package com.obnonia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;

import cn.jiguang.plugins.push.common.JLogger;

import com.obnonia.channel.ChannelModuleTest;
import com.obnonia.channel.ChannelPackage;
import com.obnonia.foregroundservice.VIForegroundService;
import com.obnonia.foregroundservice.VIForegroundServicePackage;
import com.obnonia.miniapp.InvokeMiniAppModuleTest;
import com.obnonia.miniapp.InvokeMiniAppPackage;
import com.obnonia.opensetting.OpenSettingPackage;
import com.obnonia.syetem.SystemModule;
import com.obnonia.syetem.SystemPackage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import standin.WeChatApp;

/**
 * The example: React Native's part, played on the real classes. It registers the five packages and
 * calls each job once from JS's side, printing what JS gets back. Run: mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Created in run only after the device state is set, because module constructors may read that
     * state.
     */
    private JsHost host;

    private JsHost.Reply call(String module, String method, Object... args) throws Exception {
        JsHost.Reply reply = new JsHost.Reply();
        // The extra last slot holds the Callback or Promise. If no method has that name, the slot
        // stays null and host.call then fails.
        Object[] withReply = java.util.Arrays.copyOf(args, args.length + 1);
        for (java.lang.reflect.Method candidate : host.module(module).getClass().getDeclaredMethods()) {
            if (candidate.getName().equals(method)) {
                // Only the type of the last parameter decides which reply to pass: a type named
                // Callback gets reply.callback, and any other type gets reply.promise. If several
                // methods share the name, the last one found decides.
                Class<?> last = candidate.getParameterTypes()[candidate.getParameterCount() - 1];
                withReply[args.length] = last.getSimpleName().equals("Callback") ? reply.callback : reply.promise;
            }
        }
        host.call(module, method, withReply);
        // A method that answers later, such as shareMiniImage, prints "no reply yet" here, and its
        // reply is printed again once it arrives.
        System.out.println(module + "." + method + " -> " + reply);
        return reply;
    }

    private void printEvents() {
        for (Object[] event : host.events) {
            System.out.println("JS event " + event[0] + ": " + event[1]);
        }
        // Clearing the list makes each section print only the events it caused.
        host.events.clear();
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Turned on before the host starts, so lifecycle log lines are captured for the listing at
        // the end.
        JLogger.setLoggerEnable(true);
        // Upper case is set deliberately, so that isHuaWei's result shows whether the manufacturer
        // match ignores case.
        ShadowBuild.setManufacturer("HUAWEI");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        // The APK's signing block holds a JSON value whose channel is "official", so getChannel
        // below has a channel to find.
        app.getApplicationInfo().sourceDir = ChannelModuleTest.apk(0x71777777, "{\"channel\":\"official\"}").getPath();

        WeChatApp.install();
        host = new JsHost(activity, new ChannelPackage(), new SystemPackage(), new InvokeMiniAppPackage(),
                new VIForegroundServicePackage(), new OpenSettingPackage());

        System.out.println("--- ChannelModule");
        call("ChannelModule", "getChannel");
        call("ChannelModule", "getAndroidId");
        call("ChannelModule", "getDeviceVersion");
        call("ChannelModule", "isHuaWei");
        call("ChannelModule", "isOppo");

        System.out.println("--- System");
        call("System", "getBrightness");
        call("System", "getAppBrightness");
        // Called without a reply argument, so this method takes only the value. The
        // getAppBrightness call that follows shows whether the new value took hold.
        host.call("System", "setAppBrightness", 0.8f);
        call("System", "getAppBrightness");
        call("System", "getBrand", "huawei");
        // Called directly on the module instead of through the host, and its return value is
        // printed.
        System.out.println("System getBrandNew(\"xiaomi\") -> " + ((SystemModule) host.module("System")).getBrandNew("xiaomi"));
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        // Idling the main looper runs any work the brightness change posted, so events it emits
        // are present before they are printed.
        ShadowLooper.idleMainLooper();
        printEvents();

        System.out.println("--- InvokeMiniApp, with a stand-in of the WeChat app");
        call("InvokeMiniApp", "startMiniApp", JsHost.map("appID", "wx0123456789", "miniappID", "gh_d43f693ca31f", "path", "pages/index"));
        // Each recorded launch is an array whose first three entries are the app ID, the mini
        // program and the path, as the line below prints them.
        String[] launch = WeChatApp.launches.get(0);
        System.out.println("WeChat got a launch: appId " + launch[0] + ", mini program " + launch[1] + ", path " + launch[2]);
        WXLaunchMiniProgram.Resp launched = new WXLaunchMiniProgram.Resp();
        launched.errStr = "launched " + launch[1];
        // Delivers a launch response as WeChat would. The events printed next show what of it
        // reached JS.
        WeChatApp.reply(launched);
        printEvents();
        JsHost.Reply share = call("InvokeMiniApp", "shareMiniImage", JsHost.map("appID", "wx0123456789",
                "miniappID", "gh_d43f693ca31f", "path", "pages/goods", "title", "Goods", "desc", "A fine thing",
                "webpageUrl", "https://example.org", "thumbImage", InvokeMiniAppModuleTest.png(40, 30)));
        // Polls for at most 100 rounds of 50 ms, about 5 seconds, until the promise answers or
        // WeChat holds a token. Idling the main looper each round lets callbacks posted during the
        // image fetch run.
        for (int i = 0; i < 100 && share.how == null && WeChatApp.tokens.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Bundle card = WeChatApp.receivedShare();
        byte[] thumb = card.getByteArray("_wxobject_thumbdata");
        // The thumbnail bytes are decoded back to a bitmap only to print its size. The image came
        // from a 40x30 PNG.
        Bitmap thumbnail = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        System.out.println("WeChat got a share card: " + card.getString("_wxobject_title") + " / " + card.getString("_wxobject_description")
                + ", mini program " + card.getString("_wxminiprogram_username") + " at " + card.getString("_wxminiprogram_path")
                + ", thumbnail " + thumbnail.getWidth() + "x" + thumbnail.getHeight());
        System.out.println("InvokeMiniApp.shareMiniImage, once shared -> " + share);

        System.out.println("--- OpenSetting");
        host.call("OpenSetting", "openSetting");
        // openSetting sends no reply, so the started intent is the only visible result.
        Intent settings = shadowOf(app).getNextStartedActivity();
        System.out.println("OpenSetting.openSetting started " + settings.getAction() + " " + settings.getDataString());

        System.out.println("--- VIForegroundService");
        // The id is given as the double 7.0 because JS numbers reach the service as doubles.
        call("VIForegroundService", "startService", JsHost.map("id", 7.0, "title", "Recording", "channelId", "record"));
        // Android's part: it runs the service intent that JS had sent.
        ServiceController<VIForegroundService> service =
                Robolectric.buildService(VIForegroundService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The foreground notification id printed below should be 7.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        System.out.println("foreground notification " + shadowOf(service.get()).getLastForegroundNotificationId() + ": "
                + notification.extras.getString(Notification.EXTRA_TITLE) + " on channel " + notification.getChannelId());
        call("VIForegroundService", "stopService");
        // The stop intent is a second command to the same service, so it gets start ID 2.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        System.out.println("service stopped itself: " + shadowOf(service.get()).isStoppedBySelf());

        System.out.println("--- the host goes away");
        host.context.onHostPause();
        host.context.onHostDestroy();
        // exitApp is called after the host is destroyed, and the output shows that it still kills
        // the process.
        host.call("ChannelModule", "exitApp");
        System.out.println("process killed: " + ShadowProcess.wasKilled(Process.myPid()));
        // Lists everything logged under JLogger's tag since logging was enabled, including the
        // pause and destroy of the host.
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag(JLogger.TAG)) {
            System.out.println("JLogger: " + log.msg);
        }
    }
}
