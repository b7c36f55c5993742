/*
 * Stands in for React Native's JS side, which can't run on this JVM: it loads each package's
 * modules and calls their @ReactMethods by name as the bridge does, records what reaches the JS
 * event emitter, and hands in the maps, callbacks and promises that JS would.
 */
package com.obnonia;

import android.app.Activity;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsHost {
    /** Each emit(name, data) that reached the JS event emitter. */
    public final List<Object[]> events = new ArrayList<>();
    public final ReactApplicationContext context;
    private final Map<String, NativeModule> modules = new HashMap<>();

    /** Starts as React Native does: Fresco set up, the packages' modules created, the host resumed. */
    public JsHost(Activity activity, ReactPackage... packages) {
        ImagePipelineConfig.Builder config = ImagePipelineConfig.newBuilder(activity.getApplicationContext())
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER);
        config.experiment().setNativeCodeDisabled(true);
        Fresco.initialize(activity.getApplicationContext(), config.build(), null, false);
        context = new ReactApplicationContext(activity.getApplicationContext()) {
            @Override
            public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
                return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(),
                        new Class<?>[] {jsInterface}, (proxy, method, args) -> events.add(args)));
            }
        };
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                modules.put(module.getName(), module);
            }
        }
        context.onHostResume(activity);
    }

    public NativeModule module(String name) {
        return modules.get(name);
    }

    /** Calls a module's @ReactMethod by JS names, private ones too, as the bridge does. */
    public void call(String module, String method, Object... args) throws Exception {
        NativeModule target = modules.get(module);
        for (Method candidate : target.getClass().getDeclaredMethods()) {
            if (candidate.getName().equals(method) && candidate.isAnnotationPresent(ReactMethod.class)) {
                candidate.setAccessible(true);
                candidate.invoke(target, args);
                return;
            }
        }
        throw new NoSuchMethodException(module + "." + method);
    }

    /** A JS map, as the engine hands one in. */
    public static JavaOnlyMap map(Object... keysAndValues) {
        return JavaOnlyMap.of(keysAndValues);
    }

    /** What JS got back through a Callback or a Promise: "invoke", "resolve" or "reject", and the values. */
    public static final class Reply {
        public String how;
        public Object[] values;
        public final Callback callback = proxy(Callback.class);
        public final Promise promise = proxy(Promise.class);

        private <T> T proxy(Class<T> type) {
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
                how = method.getName();
                values = how.equals("invoke") ? (Object[]) args[0] : args;
                return null;
            }));
        }

        public Object value() {
            return values[0];
        }

        @Override
        public String toString() {
            return how == null ? "no reply yet" : how + " " + java.util.Arrays.toString(values);
        }
    }

    /** The engine's maps can't load here: Arguments.createMap gives a JavaOnlyMap instead. */
    @Implements(Arguments.class)
    public static class ShadowArguments {
        @Implementation
        public static WritableMap createMap() {
            return new JavaOnlyMap();
        }
    }
}
