/*
 * Registers InvokeMiniAppModule as this package's only native module and contributes no view
 * managers.
 */
package com.obnonia.miniapp;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class InvokeMiniAppPackage  implements ReactPackage {

	@Override
	public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A module is built for each React context, and its constructor replaces the module's
        // static instance and context.
        return Collections.<NativeModule>singletonList(new InvokeMiniAppModule(reactContext));
	}

	@Override
	public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
	}

}
