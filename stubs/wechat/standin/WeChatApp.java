/*
 * Stand-in for the WeChat app, another program that the WeChat open SDK talks to. It runs only
 * under Robolectric, as Android's part: it installs the package com.tencent.mm, signed with the
 * certificate that the SDK checks, answers the SDK's content provider, records what reaches it,
 * and replies to the app's WXEntryActivity as WeChat does.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.a.b;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WeChatApp extends ContentProvider {
    public static final String PACKAGE = "com.tencent.mm";
    /** The selection args of each launch request: appId, userName, path, type, extData. */
    public static final List<String[]> launches = new ArrayList<>();
    /** The tokens handed to the SDK before a share. */
    public static final List<String> tokens = new ArrayList<>();

    public static void install() throws Exception {
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = PACKAGE;
        wechat.signatures = new Signature[] {new Signature((String) signature.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        Robolectric.setupContentProvider(WeChatApp.class, "com.tencent.mm.sdk.comm.provider");
        launches.clear();
        tokens.clear();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPath().equals("/launchWXMiniprogram")) {
            launches.add(selectionArgs);
        } else if (uri.getPath().equals("/genTokenForOpenSdk")) {
            tokens.add(UUID.randomUUID().toString());
            MatrixCursor token = new MatrixCursor(new String[] {"token"});
            token.addRow(new Object[] {tokens.get(tokens.size() - 1)});
            return token;
        }
        return null;
    }

    /** The extras of the share that reached WeChat's own entry activity, or null when none did. */
    public static Bundle receivedShare() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return started != null && PACKAGE.equals(started.getComponent().getPackageName()) ? started.getExtras() : null;
    }

    /** Sends WeChat's reply to the app's WXEntryActivity, which Android then runs. */
    public static void reply(BaseResp resp) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String content = "weixin://sendresp?type=" + resp.getType();
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Intent intent = new Intent().setClassName(app, app.getPackageName() + ".wxapi.WXEntryActivity")
                .putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", PACKAGE)
                .putExtra("_mmessage_checksum", b.a(content, Build.SDK_INT, PACKAGE));
        Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class), intent).setup();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
