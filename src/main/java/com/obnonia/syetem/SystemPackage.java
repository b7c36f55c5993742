/*
 * Registers SystemModule as this package's only native module and contributes no view managers.
 */
package com.obnonia.syetem;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class SystemPackage implements ReactPackage {

	@Override
	public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Constructing SystemModule also adds it as a lifecycle listener on this context.
        return Collections.<NativeModule>singletonList(new SystemModule(reactContext));
	}

	@Override
	public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
	}
}
