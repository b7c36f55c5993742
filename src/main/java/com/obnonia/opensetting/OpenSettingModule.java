/*
 * Opens the system settings screen that shows this app's details when JS calls openSetting. No
 * reply goes back to JS.
 */
package com.obnonia.opensetting;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Bridge module that opens this app's page of the system settings, reached from JS as
 * "OpenSetting".
 */
public class OpenSettingModule extends ReactContextBaseJavaModule {

    public OpenSettingModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "OpenSetting";
    }

    @ReactMethod
    public void openSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI sets which app's details the settings screen shows, and here it is this
        // app's own package name.
        intent.setData(Uri.parse("package:" + getReactApplicationContext().getPackageName()));
        // The activity is started from the application context, which has no task of its own, so a
        // new task is requested.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getReactApplicationContext().startActivity(intent);
    }
}
