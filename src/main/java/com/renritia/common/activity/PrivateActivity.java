/*
 * Shows the app's privacy-policy web page in a dimmed full-screen overlay with two buttons below
 * it, and reports the user's choice through a static callback. launch stores the callback in a
 * static field before starting the activity, so the click listeners built in onCreate use the most
 * recently passed callback. Each button calls its callback method if one is set, then finishes the
 * activity. The WebView is configured and loaded at the end of onCreate, paused and resumed with
 * the activity, and torn down in onDestroy. Navigation inside the page goes through the nested
 * client, which hands phone, SMS and mail links to other apps.
 */
package com.renritia.common.activity;

import ads.sdk.core.AppCore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class PrivateActivity extends Activity {
    private WebView webView;
    private String url;
    /**
     * Static so the callback passed to launch reaches the instance the system creates; nothing in
     * this class clears it after the activity finishes.
     */
    private static PrivacyCallback callback;
    
    public static PrivacyCallback getCallback() {
        return callback;
    }

    public interface PrivacyCallback{
        void onAgree();
        void onDisagree();
    }
    
    public PrivateActivity() {
        super();
        // The address is built when the system instantiates the activity, from the app id in the
        // AppCore singleton's config, so that config must already be available by then.
        url = "https://www.app-site.example/app/" + AppCore.getInstance().getConfig().getAppId() + "/privateprivacy.html";          
    }
    @SuppressLint("WrongConstant")
    public static void launch(Activity context, PrivacyCallback callback) {
        PrivateActivity.callback = callback;
        Intent in = new Intent(context, PrivateActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(in);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // 设置WindowManager属性为FLAG_LAYOUT_NO_LIMITS
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        RelativeLayout rl =new RelativeLayout(this);
        RelativeLayout.LayoutParams lp_rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        rl.setGravity(Gravity.CENTER_VERTICAL);
        // The 0x80 alpha on black gives the area around the column a half-transparent dark tint.
        rl.setBackgroundColor(Color.parseColor("#80000000"));
        rl.setLayoutParams(lp_rl);

        LinearLayout ll =new LinearLayout(this);
        LinearLayout.LayoutParams lp_ll = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Zero dip converts to 0 px at any density, so the column spans the full width.
        lp_ll.leftMargin=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
        lp_ll.rightMargin=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(Color.parseColor("#00000000"));
        ll.setLayoutParams(lp_ll);
        
        webView = new WebView(this);
        // The page height is fixed at 500 dip converted with the display density; for example, at
        // density 2.0 it becomes 1000 px.
        ViewGroup.LayoutParams lp_webview =new  ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 500, getResources().getDisplayMetrics()));
        webView.setLayoutParams(lp_webview);
        // Explicit indices 0, 1 and 2 put the page first, then the agree button, then the cancel
        // button.
        ll.addView(webView,0);

        Button agree = new Button(this);
        // The agree button is 100 by 30 dip; the cancel button added below gets no explicit layout
        // params.
        ViewGroup.LayoutParams lp_agree =new  ViewGroup.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics()),(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()));
        agree.setGravity(Gravity.CENTER);
        agree.setText("同意");
        agree.setBackgroundColor(Color.parseColor("#4169E1"));
        ll.addView(agree,1,lp_agree);
        
        Button cancel = new Button(this);
        cancel.setGravity(Gravity.CENTER);
        cancel.setText("不同意");
        cancel.setTextColor(Color.parseColor("#000000"));
        cancel.setBackgroundColor(Color.parseColor("#FFFFFF"));
        ll.addView(cancel,2);

        rl.addView(ll);
        setContentView(rl);
       
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is notified before finish so the caller learns the choice; with no
                // callback set, the button only closes the screen.
                if(getCallback()!=null)getCallback().onAgree();
                finish();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getCallback()!=null)getCallback().onDisagree();
                finish();
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        final WebSettings webSettings = webView.getSettings();
        // 不使用缓存:
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //自适应屏幕
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setLoadWithOverviewMode(true);
        //缩放操作
        webView.getSettings().setSupportZoom(true); //支持缩放，默认为true。是下面那个的前提。
        webView.getSettings().setBuiltInZoomControls(false); //设置内置的缩放控件。若为false，则该WebView不可缩放
        webView.getSettings().setDisplayZoomControls(false); //隐藏原生的缩放控件
   
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setBlockNetworkImage(false);
        // The guard needs an API level above LOLLIPOP, so on that level and below the WebView
        // keeps its default mixed-content behaviour.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // The client is set before loadUrl so link handling and SSL error handling apply from the
        // first load.
        webView.setWebViewClient(new PrivacyWebViewClient());
        webView.loadUrl(url);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (webView != null) {
            // An empty document replaces the page before teardown; the view is then removed from
            // its parent because WebView.destroy expects a detached view.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            // 清空历史记录.
            webView.clearHistory();
            ((ViewGroup)webView.getParent()).removeView(webView);
            webView.destroy();
            // Nulling the field makes the null checks in onPause and onResume skip a destroyed
            // view.
            webView = null;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes these key codes, so the superclass handling does not run and the
        // buttons stay the intended way to close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
          return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onPause() {
        super.onPause();
        
        if (webView != null) {
            webView.onPause();
            // pauseTimers acts on all WebViews in the process, which is why onResume pairs it with
            // resumeTimers.
            webView.pauseTimers();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
    }
    public class PrivacyWebViewClient extends WebViewClient {
          @Override
          public void onPageStarted(WebView view, String url, Bitmap favicon) {
              super.onPageStarted(view, url, favicon);
          }
          @Override
          public void onPageFinished(WebView view, String url) {
          }
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
              // Links with this prefix leave the app through an ACTION_VIEW intent in the
              // browsable category, and the method reports them as handled.
              if (url.startsWith("http://v.youku.com/")) {
                  Intent intent = new Intent();
                  intent.setAction(Intent.ACTION_VIEW);
                  intent.addCategory(Intent.CATEGORY_DEFAULT);
                  intent.addCategory(Intent.CATEGORY_BROWSABLE);
                  intent.setData(Uri.parse(url));
                  startActivity(intent);
              } else if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("mailto:")) {
                  try {
                      Intent intent = new Intent(Intent.ACTION_VIEW);
                      intent.setData(Uri.parse(url));
                      startActivity(intent);
                  } catch (ActivityNotFoundException e) {
                  }
              } else {
                  // Any other URL is loaded explicitly into this same WebView.
                  view.loadUrl(url);
                  return false;
              }
              return true;
          }

          @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
              // The request-based overload runs the string overload for its side effects, ignores
              // its result, and always reports the URL as handled.
              shouldOverrideUrlLoading(view, request.getUrl()+ "");
              return true;
          }

          @Override
          public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
              // 证书无效时不继续加载
              handler.cancel();
          }

          @Override
          public void onScaleChanged(WebView view, float oldScale, float newScale) {
              super.onScaleChanged(view, oldScale, newScale);

              //limit the size  
              float limitScale = 7.0f;
              // A jump of more than 7.0 in one change resets the initial scale; for example, old
              // 1.0 and new 9.0 differ by 8, giving setInitialScale((int)(1/9*100)) = 11 percent.
              if (newScale - oldScale > limitScale) {
                  view.setInitialScale((int) (oldScale / newScale * 100));
              }
          }
      }
}
