/*
 * Gives React Native JavaScript a native module named "ChannelModule" with these device and app
 * queries: the Walle distribution channel, the Android ID, the app version string, and whether the
 * ROM is EMUI or Oppo. It also offers a call that kills the app process. The channel query answers
 * by resolving a Promise; the other queries invoke the Callback they are given. The constructor
 * registers the module for host lifecycle events, which are only logged.
 */
package com.obnonia.channel;

import android.content.ContentResolver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;

import cn.jiguang.plugins.push.common.JLogger;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.obnonia.utils.RomUtilNew;
import com.meituan.android.walle.WalleChannelReader;

public class ChannelModule extends ReactContextBaseJavaModule implements LifecycleEventListener {


    private static ReactApplicationContext mRAC;
    private static String TAG = "ChannelModule";
    private final static String BROADCAST_ACTION = "com.huawei.android.push";
    private String mToken;

    /**
     * ChannelPackage creates one instance per ReactApplicationContext, so each context gets its
     * own listener registration here.
     */
    public ChannelModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addLifecycleEventListener(this);
    }

    @Override
    public void onHostResume() {
        JLogger.d("onHostResume");
    }

    @Override
    public void onHostPause() {
        JLogger.d("onHostPause");
    }

    @Override
    public void onHostDestroy() {
        JLogger.d("onHostDestroy");
    }

    /**
     * Resolves with a map whose single "channel" key holds the string Walle reads from the
     * installed APK.
     */
    @ReactMethod
    private void getChannel(Promise promise) {
        String channel = WalleChannelReader.getChannel(getReactApplicationContext());

        WritableMap map = Arguments.createMap();
        map.putString("channel", channel);
        promise.resolve(map);
    }

    @ReactMethod
    private void getAndroidId(Callback successBack) {
        final ContentResolver cr = this.getReactApplicationContext().getContentResolver();
        // "android_id" is the key that Settings.Secure.ANDROID_ID stands for, so this reads the
        // standard Android ID.
        String deviceid = Settings.Secure.getString(cr, "android_id");

        successBack.invoke(deviceid);
    }

    /**
     * Ends the process at once, so JavaScript gets no reply and no further lifecycle callbacks
     * run.
     */
    @ReactMethod
    public void exitApp() {
        Process.killProcess(Process.myPid());
    }


    @ReactMethod
    private void isHuaWei(
            Callback successBack
    ) {
        successBack.invoke(RomUtilNew.isEmui());
    }

    @ReactMethod
    private void isOppo(
            Callback successBack
    ) {
        successBack.invoke(RomUtilNew.isOppo());
    }


    @ReactMethod
    public void initHuaweiPush() {
    }


    @ReactMethod
    public void getDeviceVersion(Callback callback) {
        try {
            PackageInfo versionInfo = getReactApplicationContext().getPackageManager()
                    .getPackageInfo(getReactApplicationContext().getPackageName(), 0);
            String versionName = versionInfo.versionName;
            int versionCode = versionInfo.versionCode;

            String version = versionName + "." + versionCode;
            callback.invoke(version);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
    }


    /**
     * JavaScript finds the module through NativeModules under this exact name.
     */
    @Override
    public String getName() {
        return "ChannelModule";
    }
}
