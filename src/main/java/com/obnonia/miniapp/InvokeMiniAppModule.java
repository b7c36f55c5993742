/*
 * Bridges JavaScript calls to the WeChat open SDK. startMiniApp launches a mini program, and
 * shareMiniImage first loads a thumbnail through the Fresco pipeline, then sends a mini-program
 * card to a chat. Both create an IWXAPI for the app ID passed from JS and resolve their promise
 * with the boolean returned by sendReq, which only reports whether the request was handed off. The
 * later launch result arrives in onResp and is emitted to JS as a "MiniAppCallbak" device event
 * through the static context saved by the constructor, so a module must have been constructed
 * before any reply is handled.
 */
package com.obnonia.miniapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.obnonia.utils.WXUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.UUID;

public class InvokeMiniAppModule extends ReactContextBaseJavaModule
                                    implements IWXAPIEventHandler {
    private static final String E_ACTIVITY_DOES_NOT_EXIST = "E_ACTIVITY_DOES_NOT_EXIST";
    /**
     * Static, so every instance shares one context; each new module overwrites it, and the most
     * recently created module's context carries the emitted events.
     */
    private static ReactApplicationContext mRAC;
    /** The module that JS holds; WXEntryActivity hands it WeChat's replies. */
    public static InvokeMiniAppModule mInstance;
    /**
     * Key names read from the ReadableMap arguments sent by JS.
     */
    public static final String APP_ID = "appID";
    public static final String MINIAPP_ID = "miniappID";
    public static final String PATH = "path";
    public static final String MINIPROGRAM_TYPE = "miniprogramType";
    public static final String TITLE = "title";
    public static final String DESC = "desc";
    public static final String THUMB_DATA = "thumbData";
    public static final String WITH_SHARE_TICKET = "withShareTicket";
    public static final String WEBPAGE_URL = "webpageUrl";

    public InvokeMiniAppModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // The field is static, so this assignment replaces the context for all instances, not just
        // this one.
        this.mRAC = reactContext;
        mInstance = this;
    }

    /**
     * Needs a current Activity to create the API object; userName comes from miniappID and path
     * from path. The type is always the release build, whatever the map holds under
     * miniprogramType. Any RuntimeException from reading the map or from the SDK rejects the
     * promise instead of resolving it.
     */
    @ReactMethod
    public void startMiniApp(ReadableMap request, Promise promise) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist");
            return;
        }

        try {
            IWXAPI api = WXAPIFactory.createWXAPI(currentActivity, request.getString(APP_ID));
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = request.getString(MINIAPP_ID);
            req.path = request.getString(PATH);
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            promise.resolve(api.sendReq(req));
        } catch (RuntimeException e) {
            promise.reject(e);
        }
    }

    /**
     * thumbImage may be a full URI or the name of a drawable resource. The thumbnail is fetched
     * asynchronously, and on that path the promise settles only inside the callback, after the
     * image pipeline delivers its result.
     */
    @ReactMethod
    public void shareMiniImage(final ReadableMap data, final Promise promise) {
        final Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist");
            return;
        }

        String thumbImage = data.getString("thumbImage");
        Uri uri = null;
        if (data.hasKey("thumbImage")) {
            try {
                uri = Uri.parse(thumbImage);
                // Verify scheme is set, so that relative uri (used by static resources) are not handled.
                if (uri.getScheme() == null) {
                    // A string without a scheme is treated as a drawable name, e.g. "Share-Icon"
                    // looks up drawable share_icon and becomes a res: URI with its id; an unknown
                    // name yields null and so the rejection below.
                    uri = getResourceDrawableUri(getReactApplicationContext(), thumbImage);
                }
            } catch (Exception e) {
                // ignore malformed uri
            }
        }

        // With no usable thumbnail uri, no share request is built and the promise is rejected.
        if(uri != null) {
            _getImage(uri, new ImageCallback(){
                @Override
                public void invoke(Bitmap bmp){
                    try {
                        IWXAPI api = WXAPIFactory.createWXAPI(currentActivity, data.getString(APP_ID));
                        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                        miniProgramObj.webpageUrl = data.getString(WEBPAGE_URL);
                        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
                        miniProgramObj.userName = data.getString(MINIAPP_ID);
                        miniProgramObj.path = data.getString(PATH);
                        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                        msg.title = data.getString(TITLE);
                        msg.description = data.getString(DESC);
                        msg.thumbData = WXUtils.bmpToByteArray(bmp, true);

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // A fresh random UUID gives each share its own transaction string.
                        req.transaction = UUID.randomUUID().toString();
                        req.message = msg;
                        // WXSceneSession sends the card to a chat conversation rather than to the
                        // timeline or favorites.
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        promise.resolve(api.sendReq(req));
                    } catch (RuntimeException e) {
                        promise.reject(e);
                    }
                }
            });
        } else {
            promise.reject("E_INVALID_THUMB_IMAGE", "thumbImage is neither a uri nor a drawable name");
        }
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Only mini-program launch replies are forwarded; every other response type is dropped. JS
        // must listen for the event name exactly as spelled here.
        if(resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
            WritableMap eventData = Arguments.createMap();
            eventData.putInt("errCode", launchMiniProResp.errCode);
            eventData.putString("errStr", launchMiniProResp.errStr);
            mRAC.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("MiniAppCallbak", eventData);
        }
    }

    @Override
    public String getName() {
        // JS reaches this module as NativeModules.InvokeMiniApp.
        return "InvokeMiniApp";
    }

    /**
     * Lowercasing and turning hyphens into underscores follows Android resource naming, so
     * "My-Icon" looks up my_icon. getIdentifier returns 0 when no drawable matches, and that case
     * becomes null.
     */
    private static Uri getResourceDrawableUri(Context context, String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }

        name = name.toLowerCase().replace("-", "_");
        int resId = context.getResources().getIdentifier(
            name,
            "drawable",
            context.getPackageName());

        if (resId == 0) {
            return null;
        } else {
            return new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(resId))
                .build();
        }
    }

    /**
     * The subscriber runs on the UI thread through the immediate executor. The bitmap is copied
     * because the pipeline may recycle its own bitmap once onNewResultImpl returns; on failure the
     * callback receives null.
     */
    private void _getImage(Uri uri, final ImageCallback imageCallback) {
        BaseBitmapDataSubscriber dataSubscriber = new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(Bitmap bmp) {
                imageCallback.invoke(bmp.copy(bmp.getConfig(), true));
            }

            @Override
            public void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                imageCallback.invoke(null);
            }
        };

        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .build();
        DataSource<CloseableReference<CloseableImage>>
                dataSource = Fresco.getImagePipeline()
                .fetchDecodedImage(imageRequest, null);
        dataSource.subscribe(dataSubscriber, UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * Receives the decoded, copied bitmap, or null when the fetch failed.
     */
    public interface ImageCallback
    {
        void invoke(Bitmap bmp);
    }
}
