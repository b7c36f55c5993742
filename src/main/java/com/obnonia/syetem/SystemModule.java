/*
 * Exposes screen brightness to JavaScript. It reads the system setting as a fraction of a maximum,
 * reads or sets the current window's own brightness, and checks the device manufacturer. A
 * ContentObserver on the system brightness setting emits "EventBrightnessChange" to JS. It is
 * registered each time the host resumes and removed when the host is destroyed, through the
 * lifecycle listener that the constructor attaches. System values are divided by getBrightnessMax,
 * which is 255 unless the manufacturer check in isMIUI passes and the framework exposes a
 * configured maximum.
 */
package com.obnonia.syetem;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class SystemModule extends ReactContextBaseJavaModule 
                                    implements ActivityEventListener, LifecycleEventListener{	
    private String TAG = "SystemModule";
    private ReactApplicationContext mContext;
    /**
     * Callbacks run on the main looper. The payload is always the string "change", so JS must call
     * a getter to learn the new value.
     */
    private ContentObserver mBrightnessObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(
                                            "EventBrightnessChange", "change");
        }
    };

    public SystemModule(ReactApplicationContext reactContext) {
		super(reactContext);
		this.mContext = reactContext;
		// The observer is registered only from onHostResume, so without this listener it would
		// never be attached.
		reactContext.addLifecycleEventListener(this);
	}

    @Override
	public String getName() {		
		return "System";
	}

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(Activity activity,final int requestCode, int resultCode, Intent intent) {
    }

    @Override
    public void onHostResume() {
        // notifyForDescendants is true, so changes under the brightness URI also trigger the
        // observer. The earlier registration is removed first, so each change is emitted once.
        getCurrentActivity().getContentResolver().unregisterContentObserver(mBrightnessObserver);
        getCurrentActivity().getContentResolver().registerContentObserver(
            Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS),true, mBrightnessObserver);
    }
    
    private void registerContentObserver() {
        getCurrentActivity().getContentResolver().registerContentObserver(
            Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS),true, mBrightnessObserver);
    }

    @Override
    public void onHostPause() {
    }

    @Override
    public void onHostDestroy() {
        // After this, no more brightness events or resume callbacks reach this module.
        getCurrentActivity().getContentResolver().unregisterContentObserver(mBrightnessObserver);
        mContext.removeLifecycleEventListener(this);
    }

    /**
	 * 获取手机当前亮度
	 * 
	 * @param promise 
	 */
	@ReactMethod
    public void getBrightness(Promise promise) {
        try {
            int brightness = Settings.System.getInt(getReactApplicationContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            // E.g. a raw setting of 128 with the default maximum of 255 resolves to about 0.502; a
            // larger configured maximum gives a smaller fraction for the same raw value.
            float b = brightness * 1.0F / getBrightnessMax();
            promise.resolve(b);
        } catch (Settings.SettingNotFoundException e) {
            promise.reject("-1", "get brightness fail", e);
        }
	}

    /**
     * 设置当前窗口亮度值，不改变系统亮度值。只在当前app内有效. 
     *
     * @param progress 0.xx
     */
    @ReactMethod
    public void setAppBrightness(float progress){
        final Activity curActivity = getCurrentActivity();
        if (null == curActivity) {
            return;
        }
        final WindowManager.LayoutParams lp = curActivity.getWindow().getAttributes();
        // Values run from 0 to 1, and a negative value hands control back to the system
        // brightness. The params are changed on the calling thread but applied on the UI thread,
        // where window attributes must be set; no result is reported to JS.
        lp.screenBrightness = progress;
        // Post the lp change to UI thread
        curActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                curActivity.getWindow().setAttributes(lp);
            }
        });
    }

    @ReactMethod
    public void getBrand(String brandName, Promise promise){
        // Resolves true only when the name equals Build.MANUFACTURER ignoring case, e.g. "ACME"
        // matches "acme".
        if (brandName.equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
            promise.resolve(true);
            return;
        }
        promise.resolve(false);
    }

    /**
     * Same comparison as getBrand, but returned synchronously for native callers.
     */
    public boolean getBrandNew(String brandName){
        if (brandName.equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
            return true ;
        }
        return false ;
    }

    /**
     * 获取当前窗口亮度值，非上次设置值。只在当前app内有效
     *
     * @param promise 结果为float, 范围值0~1.0
     */
    @ReactMethod
    public void getAppBrightness(Promise promise) {
        Activity curActivity = getCurrentActivity();
        if (null == curActivity) {
            promise.reject("-1", "Activity doesn't exist");
            return;
        }

        try {
            WindowManager.LayoutParams lp = curActivity.getWindow().getAttributes();
            float b = lp.screenBrightness;
            // A negative screenBrightness means the window has no override, so the system setting
            // is read and scaled the same way as in getBrightness.
            if (b < 0) {
                // then use the default system brightness
                b = Settings.System.getInt(getReactApplicationContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) * 1.0F / getBrightnessMax();
            }

            promise.resolve(b);
        } catch (Exception e) {
            promise.reject("-1", "get app's brightness fail", e);
        }
    }
     /**
      * Stays at 255 when the manufacturer check fails, the framework integer is absent, or any
      * lookup throws.
      */
     private int getBrightnessMax() {
        int max = 255;
        try {
            // Only Xiaomi devices use the system-configured maximum
            if(isMIUI()) {
                Resources system = Resources.getSystem();
                int resId = system.getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android");
                if (resId != 0) {
                    max = system.getInteger(resId);
                }
            }
        } catch (Exception ex) {}
        return max;
    }

    public boolean isMIUI() {
        if ("xiaomi".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
            return true;
        }
        return false;
    }
    /**
     * Reads the framework's configured minimum brightness setting and defaults to 1 when it is
     * absent or the lookup throws.
     */
    private int getBrightnessMin() {
        int min = 1;
        try {
            Resources system = Resources.getSystem();
            int resId = system.getIdentifier("config_screenBrightnessSettingMinimum", "integer", "android");
            if (resId != 0) {
                min = system.getInteger(resId);
            }
        } catch (Exception ex) {}
        return min;
    }

    
}
