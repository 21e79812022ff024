/*
 * Shows a bundled text document in a scrolling TextView. getAssetName picks the document, and the
 * agreement subclass overrides it. readDocument loads the asset and fills in the app details from
 * AppCore's config, so AppCore.init must have run first.
 */
package com.renritia.common.activity;

import ads.sdk.core.AppCore;
import ads.sdk.core.model.AdModels;
import ads.sdk.core.model.AppConfig.AppInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import app.AdRules;

/**
 * 隐私政策页面，悬浮按钮点击后打开。
 */
public class FloatingWindowProviderActivity extends Activity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, FloatingWindowProviderActivity.class));
    }

    /**
     * onCreate calls this, so an override in a subclass changes which document is shown.
     */
    protected String getAssetName() {
        return AdRules.PRIVACY_ASSET;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText(readDocument(this, getAssetName()));
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
    }

    /**
     * 读取 assets 中的文档，"/n" 换成换行，并填入应用名称、公司和邮箱。
     */
    static String readDocument(Context context, String asset) {
        // Stays empty if the asset cannot be read, so the page shows nothing rather than failing.
        String text = "";
        try {
            InputStream is = context.getAssets().open(asset);
            text = AdModels.readString(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        AppInfo appInfo = AppCore.getInstance().getConfig().getAppInfo();
        // The line-break swap runs first, so a "/n" inside a filled-in value stays as typed.
        // Example: "Hi {@appname}/nBye" with app name Foo becomes "Hi Foo", a line break, then
        // "Bye".
        return text.replaceAll("/n", "\n")
                .replaceAll("\\{@appname\\}", appInfo.getAppName())
                .replaceAll("\\{@company\\}", appInfo.getCompany())
                .replaceAll("\\{@mail\\}", appInfo.getMail());
    }
}
