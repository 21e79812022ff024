/*
 * Builds and shows a cancelable exit-confirmation dialog whose lower frame may hold a native ad,
 * first dismissing any dialog still showing from an earlier call. The one static dialog is shared
 * with the click and ad callbacks, which reach it through getExitDialog() rather than holding
 * their own reference. Dismissing it by any route runs the dismiss listener, which hands control
 * back to AppCore to show ads. The refuse button instead ends the activity and the process.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.danji.common.ads.R;

import java.util.HashMap;

import ads.sdk.core.AppCore;
import ads.listener.NativeAdViewListener;

public class ExitAdDialog {
    /**
     * Holds only the most recently built dialog, because each call overwrites it after dismissing
     * the old one.
     */
    private static Dialog exitDialog;

    public static Dialog getExitDialog() {
        return exitDialog;
    }

    @SuppressLint("ResourceType")
    public static void showExitDialog() {
        try {
            final Activity activity = AppCore.getInstance().getActivity();
            if(exitDialog!=null){
                if(exitDialog.isShowing()){
                    exitDialog.dismiss();
                }
            }
            exitDialog = new Dialog(new ContextThemeWrapper(AppCore.getInstance().getActivity(), android.R.style.Theme_DeviceDefault_Dialog_Alert));
            exitDialog.setCancelable(true);
            exitDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // This must run before setContentView below, since window features can't be requested
            // once content is set.
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // The layout is looked up by name at runtime. A missing layout yields 0,
            // setContentView then throws, and the outer catch logs it, so no dialog appears.
            int layoutview = activity.getResources().getIdentifier("danji_dialog_exit_ads", "layout", activity.getPackageName());
            exitDialog.setContentView(layoutview);
            // This runs on every dismissal: the OK button, the ad's close callback, back or an
            // outside tap. Each of those paths therefore ends by re-entering AppCore's ad display
            // with empty parameters.
            exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    AppCore.getInstance().setExitDialogShowing(false);
                    AppCore.getInstance().setAdParams(new HashMap<String, String>());
                    AppCore.getInstance().showAds(activity);
                }
            });

            int textViewid = activity.getResources().getIdentifier("danji_policy_ok", "id", activity.getPackageName());
            TextView okView = exitDialog.findViewById(textViewid);
            okView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getExitDialog().dismiss();
                }
            });
            textViewid = activity.getResources().getIdentifier("danji_policy_no", "id", activity.getPackageName());
            TextView noView = exitDialog.findViewById(textViewid);
            noView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppCore.getInstance().getActivity().finish();
                    // Finishing the activity alone would leave the process alive, so
                    // System.exit(0) terminates it.
                    System.exit(0);
                }
            });

            FrameLayout layout = exitDialog.findViewById(R.id.danji_ads_rl_down);
            // When no ad is ready, the frame is left as inflated and the dialog shows without an
            // ad.
            if (AppCore.getInstance().isAdReady()) {
                AppCore.getInstance().loadNativeAd(AppCore.getInstance().getActivity(), new HashMap<String, String>(), null, new NativeAdViewListener() {
                    @Override
                    public void onViewReady(View view) {
                        // Clearing first keeps at most one ad view in the frame if the ad reports
                        // ready more than once.
                        layout.removeAllViews();
                        layout.addView(view);
                    }

                    @Override
                    public void onViewClosed() {
                        layout.removeAllViews();
                        getExitDialog().dismiss();
                    }
                }, 400, 70);
            }
            if (!exitDialog.isShowing()) {
                exitDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
