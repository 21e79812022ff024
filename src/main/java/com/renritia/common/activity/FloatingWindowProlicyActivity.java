/*
 * Shows the agreement asset by overriding getAssetName; the parent's onCreate reads it and fills
 * in the app details. start opens it from any activity.
 */
package com.renritia.common.activity;

import android.app.Activity;
import android.content.Intent;

import app.AdRules;

/**
 * 用户协议页面。
 */
public class FloatingWindowProlicyActivity extends FloatingWindowProviderActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, FloatingWindowProlicyActivity.class));
    }

    @Override
    protected String getAssetName() {
        return AdRules.AGREEMENT_ASSET;
    }
}
