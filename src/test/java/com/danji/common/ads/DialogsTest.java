/*
 * Drives the app's dialogs and its privacy page on a freshly resumed plain Activity, and checks
 * what they show, store and trigger. The policy dialog is walked through its agreement, privacy
 * and summary pages. Along the way the test checks the shared preferences, the ad core's
 * full-screen count and the feedback dialog the policy dialog opens. Feedback text is checked as
 * it reaches the test server, and the exit dialog is checked with ads off and then on. Each test
 * finds views by resource id and presses them in a set order, because later assertions depend on
 * the page that earlier clicks left showing.
 */
package com.danji.common.ads;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import app.dialog.ExitAdDialog;
import app.dialog.FeedbackDialog;
import app.dialog.PolicyDialog;
import com.renritia.common.activity.PrivateActivity;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DialogsTest extends AppTestBase {
    /**
     * Set up before each test; the privacy page is launched from it and the policy preferences are
     * read through it.
     */
    private Activity game;

    @Before
    public void resumeGame() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * findViewById returns null when the dialog has no view with that id, so a wrong id fails at
     * the first use of the result.
     */
    private static TextView text(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    /**
     * Collects every ClickableSpan over the whole text; the test relies on index 0 opening the
     * agreement and index 1 opening the privacy policy.
     */
    private static ClickableSpan[] links(TextView content) {
        Spanned text = (Spanned) content.getText();
        return text.getSpans(0, text.length(), ClickableSpan.class);
    }

    @Test
    public void policySummaryLinksDocumentsAndAgreeingStartsAdsOnce() {
        // The preferences file has the same name as the key that records the final agreement, and
        // the per-page read flags checked below land in the same file.
        SharedPreferences prefs = game.getSharedPreferences("userAgreementResult", Context.MODE_PRIVATE);
        // Ads are switched on first because agreeing is expected to start them and raise the
        // full-screen count to 1.
        core.setShowAds(true);
        PolicyDialog.showPolicyDialog();
        Dialog dialog = PolicyDialog.getDialog();
        TextView content = text(dialog, R.id.danji_policy_content);
        TextView title = text(dialog, R.id.danji_policy_title);
        TextView title2 = text(dialog, R.id.danji_policy_title2);
        TextView ok = text(dialog, R.id.danji_policy_ok);
        String summary = content.getText().toString();
        assertTrue(summary, summary.startsWith("欢迎使用单机游戏！\n"));
        assertTrue(summary.contains("单机游戏工作室") && summary.contains("service@app-site.example"));
        // On the summary page the second title acts as the feedback entry; on a document page the
        // same view jumps to the other document.
        assertEquals("意见与反馈", title2.getText().toString());
        // Modal: outside touches do not reach the game behind.
        assertEquals(0, dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        // Opening the agreement marks it as read in the preferences and relabels the OK button.
        links(content)[0].onClick(content);
        assertEquals("用户协议", title.getText().toString());
        assertTrue(content.getText().toString().contains("本协议是您与单机游戏工作室之间"));
        assertEquals("我已阅读", ok.getText().toString());
        assertTrue(prefs.getBoolean("danji_policy_user_content", false));

        // From the agreement, the second title goes straight to the privacy policy, which sets its
        // own read flag.
        title2.performClick();
        assertEquals("隐私政策", title.getText().toString());
        assertTrue(content.getText().toString().contains("\n1. 我们收集的信息"));
        assertTrue(prefs.getBoolean("danji_policy_private_content", false));

        // OK on a document page only returns to the summary and restores the agree label; it does
        // not agree.
        ok.performClick();
        assertEquals("温馨提示", title.getText().toString());
        assertEquals("同意", ok.getText().toString());
        links(content)[1].onClick(content);
        assertEquals("隐私政策", title.getText().toString());
        ok.performClick();

        title2.performClick();
        assertTrue(FeedbackDialog.getDialog().isShowing());
        FeedbackDialog.getDialog().dismiss();

        // Back is ignored, so the dialog stays up until the player chooses.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        // Only OK on the summary agrees: it closes the dialog, stores the result, readies ads and
        // shows one full-screen ad.
        ok.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(prefs.getBoolean("userAgreementResult", false));
        assertTrue(core.isAdReady());
        assertEquals(1, core.getConfig().getFullScreenShowCount());

        // Agreeing a second time leaves the count at 1, so ads are started only once.
        PolicyDialog.showPolicyDialog();
        text(PolicyDialog.getDialog(), R.id.danji_policy_ok).performClick();
        assertEquals(1, core.getConfig().getFullScreenShowCount());
    }

    @Test
    public void feedbackSendsTheTextEncodedAndRefusesAnEmptyField() throws Exception {
        FeedbackDialog.showFeedbackDialog();
        Dialog dialog = FeedbackDialog.getDialog();
        // An empty field gives a toast and keeps the dialog open for another try.
        text(dialog, R.id.danji_tellus_ok).performClick();
        assertEquals("请输入您的意见后再提交", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.danji_tellus_content)).setText("很好玩 a&b=c");
        // The ampersand and equals sign would split a form field if sent unencoded, so the server
        // must record the text unchanged.
        text(dialog, R.id.danji_tellus_ok).performClick();
        assertFalse(dialog.isShowing());
        // The upload finishes away from the main looper, so the test polls instead of asserting
        // straight away.
        idleUntil(() -> !server.submitted.isEmpty());
        // Each submission is recorded prefixed with the app id, here 10001.
        assertEquals(asList("10001: 很好玩 a&b=c"), server.submitted);

        FeedbackDialog.showFeedbackDialog();
        // The cancel button closes the dialog without sending, which leaves one submission.
        text(FeedbackDialog.getDialog(), R.id.danji_tellus_no).performClick();
        assertFalse(FeedbackDialog.getDialog().isShowing());
        assertEquals(1, server.submitted.size());
    }

    @Test
    public void exitDialogShowsAnAdAndOkShowsAdsAgain() {
        // Before initAds and setShowAds the ad container stays empty.
        ExitAdDialog.showExitDialog();
        Dialog noAds = ExitAdDialog.getExitDialog();
        assertEquals(0, ((FrameLayout) noAds.findViewById(R.id.danji_ads_rl_down)).getChildCount());

        core.initAds(game);
        core.setShowAds(true);
        // Showing the dialog while one is open builds a new dialog and closes the old one, and
        // that close counts as the first full-screen show.
        ExitAdDialog.showExitDialog();
        // The ad view is added through the main looper, so that work is run before the children
        // are counted.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ExitAdDialog.getExitDialog();
        assertNotSame(noAds, dialog);
        assertFalse(noAds.isShowing());
        // Closing the replaced dialog already showed ads once.
        assertEquals(1, core.getConfig().getFullScreenShowCount());
        assertTrue(dialog.isShowing());
        assertEquals(1, ((FrameLayout) dialog.findViewById(R.id.danji_ads_rl_down)).getChildCount());

        // The exit dialog reuses the policy OK id; pressing it closes the dialog and shows the
        // second full-screen ad.
        text(dialog, R.id.danji_policy_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(2, core.getConfig().getFullScreenShowCount());
    }

    @Test
    public void privatePageLoadsTheAppsPageAndReportsTheChoice() {
        List<String> choices = new ArrayList<>();
        PrivateActivity.PrivacyCallback callback = new PrivateActivity.PrivacyCallback() {
            public void onAgree() { choices.add("agree"); }
            public void onDisagree() { choices.add("disagree"); }
        };
        // Pass 1 presses the agree button and pass 2 the disagree one; each pass builds a fresh
        // page from the intent the game started.
        for (int button = 1; button <= 2; button++) {
            PrivateActivity.launch(game, callback);
            Intent intent = shadowOf(game).getNextStartedActivity();
            PrivateActivity page = Robolectric.buildActivity(PrivateActivity.class, intent).setup().get();
            // The page's root is a column holding the web view at index 0 and the two buttons at
            // indexes 1 and 2.
            ViewGroup column = (ViewGroup) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
            WebView web = (WebView) column.getChildAt(0);
            // The loaded URL is built from the app id 10001.
            assertEquals("https://www.app-site.example/app/10001/privateprivacy.html", shadowOf(web).getLastLoadedUrl());
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
            // A phone link opens the dialer rather than loading in the page.
            WebResourceRequest tel = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse("tel:10086"));
            // The proxy returns the tel: Uri from any method called on it, so the request reports
            // that Uri as its URL. Returning true means the web view does not load it, and the
            // dialer intent is started from the page instead.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tel));
            assertEquals("tel:10086", shadowOf(page).getNextStartedActivity().getDataString());
            // Each button finishes the page and reports one choice, so the two passes give agree
            // and then disagree.
            column.getChildAt(button).performClick();
            assertTrue(page.isFinishing());
        }
        assertEquals(asList("agree", "disagree"), choices);
    }
}
