package com.obnonia.foregroundservice;

import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

/**
 * Bridge module that starts and stops VIForegroundService from JS as "VIForegroundService". The
 * notification config from JS is handed to the service as its notif_config bundle.
 */
public class VIForegroundServiceModule extends ReactContextBaseJavaModule {

    public VIForegroundServiceModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "VIForegroundService";
    }

    @ReactMethod
    public void startService(ReadableMap notificationConfig, Promise promise) {
        Intent intent = new Intent(getReactApplicationContext(), VIForegroundService.class);
        intent.setAction("com.obnonia.foregroundservice.service_start");
        // JS numbers arrive as doubles, as the service's getDouble("id") reads them.
        intent.putExtra("com.obnonia.foregroundservice.notif_config", Arguments.toBundle(notificationConfig));
        getReactApplicationContext().startService(intent);
        promise.resolve(null);
    }

    @ReactMethod
    public void stopService(Promise promise) {
        Intent intent = new Intent(getReactApplicationContext(), VIForegroundService.class);
        intent.setAction("com.obnonia.foregroundservice.service_stop");
        getReactApplicationContext().startService(intent);
        promise.resolve(null);
    }
}
