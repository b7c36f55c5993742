package com.obnonia.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.obnonia.miniapp.InvokeMiniAppModule;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat delivers its replies to this activity; it hands them to the InvokeMiniAppModule that JS
 * holds, then finishes.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), InvokeMiniAppModule.mInstance);
        finish();
    }
}
