/*
 * Registers OpenSettingModule as this package's only native module and contributes no view
 * managers.
 */
package com.obnonia.opensetting;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class OpenSettingPackage implements ReactPackage {

	@Override
	public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new OpenSettingModule receives the React context each time React Native asks this
        // package for modules.
        return Collections.<NativeModule>singletonList(new OpenSettingModule(reactContext));
	}

	@Override
	public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
	}

}
