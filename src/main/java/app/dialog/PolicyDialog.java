/*
 * Shows the first-run consent dialog: a summary text with two clickable 《…》 links, an agree button
 * and a refuse button. The summary comes from buildPolicyText, which fills placeholders from the
 * app config and attaches the caller's spans to the first and second bracketed titles. The full
 * agreement and privacy texts are read from assets into static fields. The OK button's tag holds
 * the view state: null for the summary, 1 for the user agreement and 2 for privacy. Agreeing from
 * the summary stores consent, starts ads and dismisses.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ScreenUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.AdRules;
import ads.sdk.core.AppCore;
import ads.sdk.core.model.AdModels;

public class PolicyDialog {
    private static Dialog dialog;
    private static String warningTitle = "温馨提示";
    private static String privacyTitle = "隐私政策";
    private static String userAgreementTitle = "用户协议";
    private static String readAgreedText = "我已阅读";
    private static String agreeText = "同意";
    private static String pleaseReadText = "请先阅读";
    private static String privacyContent = "";
    private static String userAgreementContent = "";

    public static String getPrivacyTitle() {
        return privacyTitle;
    }

    public static String getUserAgreementTitle() {
        return userAgreementTitle;
    }

    public static String getUserAgreementContent() {
        return userAgreementContent;
    }

    public static String getReadAgreedText() {
        return readAgreedText;
    }

    public static String getPrivacyContent() {
        return privacyContent;
    }
    public static String getWarningTitle() {
        return warningTitle;
    }

    public static String getAgreeText() {
        return agreeText;
    }

    /**
     * Public entry to the same summary text, letting other screens supply their own click actions
     * for the two links.
     */
    public static SpannableString createPolicySpan(Context context, ClickableSpan agreementSpan, ClickableSpan privacySpan) {
        return buildPolicyText(context, agreementSpan, privacySpan);
    }

    public static Dialog getDialog() {
        return dialog;
    }

    private static SpannableString buildPolicyText(Context context, ClickableSpan agreementSpan, ClickableSpan privacySpan) {
        // The asset is read through AppCore's current activity.
        Activity activity = AppCore.getInstance().getActivity();
        AssetManager am = activity.getAssets();
        String text = "";
        try {
            InputStream is = am.open(AdRules.POLICY_ASSET);
            text = AdModels.readString(is);
            // {@appname}, {@company} and {@mail} are replaced with values from the app config. The
            // braces are escaped because replaceAll takes a regex.
            text = text.replaceAll("\\{@appname\\}", AppCore.getInstance().getConfig().getAppInfo().getAppName());
            text = text.replaceAll("\\{@company\\}", AppCore.getInstance().getConfig().getAppInfo().getCompany());
            text = text.replaceAll("\\{@mail\\}", AppCore.getInstance().getConfig().getAppInfo().getMail());
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The pattern is non-greedy so that each pair of 《》 matches separately. In "x《A》y《B》" the
        // groups are "A" and "B", not "A》y《B".
        Pattern pattern = Pattern.compile("《(.*?)》");
        Matcher matcher = pattern.matcher(text);
        List<String> matches = new ArrayList<>();
        while (matcher.find()) {
            matches.add(matcher.group(1));
        }
        // The text must contain at least two bracketed titles. With fewer, or with an empty text
        // after a failed read, get throws; showPolicyDialog's catch then logs it and no dialog is
        // shown.
        String first = "《" + matches.get(0) + "》";
        String second = "《" + matches.get(1) + "》";
        // This runs after the titles are found and before indexOf, so the span offsets are
        // computed on the final text.
        text = text.replaceAll("/n", "\n");
        SpannableString ss = new SpannableString(text);
        // 设置下划线文字
        int n = text.indexOf(first);
        // Spans cover the first occurrence only. If "《A》" starts at index 5, each span covers 5 up
        // to 8, with the end exclusive.
        ss.setSpan(new UnderlineSpan(), n, n + first.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.BLUE), n, n + first.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The first title gets the agreement span and the second gets the privacy span. The asset
        // must list them in that order for each link to open the matching text.
        ss.setSpan(agreementSpan, n, n + first.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        n = text.indexOf(second);
        ss.setSpan(new UnderlineSpan(), n, n + second.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.BLUE), n, n + second.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(privacySpan, n, n + second.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Consumes both the press and the release of a back press (repeat count 0), so the dialog
     * can't be backed out of.
     */
    private static DialogInterface.OnKeyListener backKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) return true;
            return false;
        }
    };

    @SuppressLint("ResourceType")
    public static void showPolicyDialog() {
        try {
            final Activity activity = AppCore.getInstance().getActivity();
            // This preferences file holds the consent flag and whether each full text was opened.
            // The one editor is shared by all the callbacks below.
            SharedPreferences sp = activity.getSharedPreferences("userAgreementResult", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();

            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            dialog = new Dialog(new ContextThemeWrapper(AppCore.getInstance().getActivity(), android.R.style.Theme_DeviceDefault_Dialog_Alert));
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            int layoutview = activity.getResources().getIdentifier("danji_dialog_policy", "layout", activity.getPackageName());
            dialog.setContentView(layoutview);
            AssetManager am = activity.getAssets();

            // Reads the privacy text from assets, converting each literal "/n" to a newline and
            // filling the same three placeholders as the summary.
            if (privacyContent == "") {
                try {
                    InputStream is = am.open(AdRules.PRIVACY_ASSET);
                    privacyContent = AdModels.readString(is);
                    privacyContent = privacyContent.replaceAll("/n", "\n");
                    privacyContent = privacyContent.replaceAll("\\{@appname\\}", AppCore.getInstance().getConfig().getAppInfo().getAppName());
                    privacyContent = privacyContent.replaceAll("\\{@company\\}", AppCore.getInstance().getConfig().getAppInfo().getCompany());
                    privacyContent = privacyContent.replaceAll("\\{@mail\\}", AppCore.getInstance().getConfig().getAppInfo().getMail());
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The user agreement text is prepared the same way.
            if (userAgreementContent == "") {
                try {
                    InputStream is = am.open(AdRules.AGREEMENT_ASSET);
                    userAgreementContent = AdModels.readString(is);
                    userAgreementContent = userAgreementContent.replaceAll("/n", "\n");
                    userAgreementContent = userAgreementContent.replaceAll("\\{@appname\\}", AppCore.getInstance().getConfig().getAppInfo().getAppName());
                    userAgreementContent = userAgreementContent.replaceAll("\\{@company\\}", AppCore.getInstance().getConfig().getAppInfo().getCompany());
                    userAgreementContent = userAgreementContent.replaceAll("\\{@mail\\}", AppCore.getInstance().getConfig().getAppInfo().getMail());

                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            int textViewid = activity.getResources().getIdentifier("danji_policy_content", "id", activity.getPackageName());
            TextView contentView = dialog.findViewById(textViewid);

            textViewid = activity.getResources().getIdentifier("danji_policy_title", "id", activity.getPackageName());
            TextView titleView = dialog.findViewById(textViewid);

            int screenWidth = ScreenUtils.getScreenWidth();
            int screenHeight = ScreenUtils.getScreenHeight();
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
            // Computes a square side. On a 1080 x 2340 screen, min(2140, 880) gives 880 px for
            // both width and height.
            p.width = ( Math.min((screenHeight - 200), (screenWidth - 200)));
            p.height = ( Math.min((screenHeight - 200), (screenWidth - 200)));

            textViewid = activity.getResources().getIdentifier("danji_policy_ok", "id", activity.getPackageName());
            TextView okView = dialog.findViewById(textViewid);



            textViewid = activity.getResources().getIdentifier("danji_policy_title2", "id", activity.getPackageName());
            TextView title2View = dialog.findViewById(textViewid);
            // In the summary state this label opens the feedback dialog. In a full-text state it
            // names the other document and switches to it.
            title2View.setText("意见与反馈");

            // Opens the full user agreement. Tag 1 marks this state, the second title offers
            // privacy, the OK button reads as "read", and the fact that the agreement was opened
            // is saved.
            ClickableSpan agreementSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    title2View.setText(privacyTitle);
                    titleView.setText(userAgreementTitle);
                    contentView.setText(userAgreementContent);
                    okView.setTag(1);
                    okView.setText(readAgreedText);
                    edit.putBoolean("danji_policy_user_content",true);
                    edit.apply();
                }
            };

            // Mirrors the agreement link for the privacy text, using tag 2.
            ClickableSpan privacySpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    title2View.setText(userAgreementTitle);
                    titleView.setText(privacyTitle);
                    contentView.setText(privacyContent);
                    okView.setTag(2);
                    okView.setText(readAgreedText);
                    edit.putBoolean("danji_policy_private_content",true);
                    edit.apply();
                }
            };

            View.OnClickListener privacyClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Object o = okView.getTag();
                    if (o != null) {
                        // Tag 1 (agreement showing) switches to privacy, and tag 2 switches back
                        // to the agreement. Each switch saves its own opened flag.
                        if (Integer.parseInt(o.toString()) == 1) {
                            title2View.setText(userAgreementTitle);
                            titleView.setText(privacyTitle);
                            contentView.setText(privacyContent);
                            okView.setTag(2);
                            edit.putBoolean("danji_policy_private_content",true);
                            edit.apply();
                        } else {
                            title2View.setText(privacyTitle);
                            titleView.setText(userAgreementTitle);
                            contentView.setText(userAgreementContent);
                            okView.setTag(1);
                            edit.putBoolean("danji_policy_user_content",true);
                            edit.apply();
                        }
                    } else {
                        // No tag means the summary is showing, so the label acts as the feedback
                        // entry.
                        FeedbackDialog.showFeedbackDialog();
                    }
                }
            };
            title2View.setOnClickListener(privacyClick);
            contentView.setText(buildPolicyText(dialog.getContext(), agreementSpan, privacySpan));
            // LinkMovementMethod is what makes the ClickableSpans respond to taps; without it the
            // links render but do nothing.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            okView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // From a full text, OK returns to the summary and the dialog stays open. It
                    // rebuilds the summary with the same spans and resets the labels and the tag.
                    if (v.getTag() != null) {
                        titleView.setText(warningTitle);
                        okView.setText(agreeText);
                        contentView.setText(buildPolicyText(v.getContext(), agreementSpan, privacySpan));
                        v.setTag(null);
                        title2View.setText("意见与反馈");
                        return;
                    }

                    // Consent is stored and ads are started only the first time; on later shows,
                    // OK just dismisses.
                    boolean userAgreementResult = sp.getBoolean("userAgreementResult", false);
                    if (!userAgreementResult) {
                        edit.putBoolean("userAgreementResult", true);
                        edit.apply();
                        AppCore.getInstance().initAds(activity);
                        AppCore.getInstance().showAds(activity);
                    }
                    getDialog().dismiss();
                }
            });

            textViewid = activity.getResources().getIdentifier("danji_policy_no", "id", activity.getPackageName());
            TextView noView = dialog.findViewById(textViewid);
            noView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refusing ends the activity and then the whole process.
                    activity.finish();
                    System.exit(0);
                }
            });
            if (!dialog.isShowing()) {
                dialog.show();
            }

            // Set after show so they apply to the live window. The window stays touch modal, so
            // touches outside never reach the windows behind, while this window is told about them.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
            // Absorbs touches that no child view took, so outside taps can't cancel the dialog;
            // child views still receive their touches first.
            dialog.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            dialog.setOnKeyListener(backKeyListener);
            // Overrides the earlier setCancelable(true) now that the dialog is showing, so back
            // and outside taps can't close it.
            dialog.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private static void showToast(String message) {
        Toast.makeText(AppCore.getInstance().getActivity(), message, Toast.LENGTH_SHORT).show();
    }


}
