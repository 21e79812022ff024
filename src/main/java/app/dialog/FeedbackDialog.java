/*
 * Shows a feedback dialog with a text box and sends the typed text to the app's server. Each call
 * dismisses the dialog left by the previous one and builds a fresh one, kept in a static field
 * that the button callbacks reach through getDialog(). Submitting starts a background thread for
 * the HTTP request and dismisses the dialog at once, without waiting for the reply. Once shown,
 * the dialog ignores the back key and outside taps, so only its two buttons close it.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import ads.sdk.core.AppCore;

public class FeedbackDialog {
    private static Dialog dialog;
    /**
     * Returns true for back-key events with repeat count 0, which covers both the press and the
     * release of a single back press, so the dialog never acts on them. Other keys fall through.
     */
    private static DialogInterface.OnKeyListener backKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) return true;
            return false;
        }
    };

    public static void showMessage(String s) {
        showToast(s);
    }

    public static Dialog getDialog() {
        return dialog;
    }

    @SuppressLint("ResourceType")
    public static void showFeedbackDialog() {
        final Activity activity = AppCore.getInstance().getActivity();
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
        int layoutview = activity.getResources().getIdentifier("danji_dialog_tellus", "layout", activity.getPackageName());
        dialog.setContentView(layoutview);

        int textViewid = activity.getResources().getIdentifier("danji_tellus_ok", "id", activity.getPackageName());
        TextView okView = dialog.findViewById(textViewid);
        textViewid = activity.getResources().getIdentifier("danji_tellus_content", "id", activity.getPackageName());
        EditText contentEdit = dialog.findViewById(textViewid);

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = contentEdit.getText().toString();
                // An empty box keeps the dialog open and shows a toast asking for input. Text made
                // only of whitespace still counts as input.
                if (text.equals("")) {
                    showMessage("请输入您的意见后再提交");
                    return;
                }
                // Network calls can't run on the main thread, so the request goes on a new thread.
                // The dismiss below runs right away, so a failed send is only logged.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // The text is URL-encoded as UTF-8, so for example "a b&c" becomes
                            // "a+b%26c" and spaces or ampersands can't break the query string. The
                            // id parameter carries the configured app id.
                            URL httpUrl = new URL(AppCore.getInstance().baseUrl + "/submit.php?id=" + AppCore.getInstance().getConfig().getAppId() + "&submittext=" + URLEncoder.encode(text, "UTF-8"));
                            HttpURLConnection urlConnection = (HttpURLConnection) httpUrl.openConnection();
                            InputStream inputStream = urlConnection.getInputStream();
                            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                            BufferedReader reader = new BufferedReader(inputStreamReader);
                            StringBuffer sb = new StringBuffer();
                            String str = "";
                            while ((str = reader.readLine()) != null) {
                                sb.append(str);
                            }
                            reader.close();
                            inputStreamReader.close();
                            inputStream.close();
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                getDialog().dismiss();
            }
        });

        textViewid = activity.getResources().getIdentifier("danji_tellus_no", "id", activity.getPackageName());
        TextView noView = dialog.findViewById(textViewid);
        noView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        // The flags and the decor touch listener are set after show so that they act on the live
        // window.
        dialog.show();

        // With NOT_TOUCH_MODAL, touches outside the dialog's bounds go to the windows behind it
        // instead of to this dialog.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        // Returning true absorbs every touch that no child view took, so the dialog's own
        // outside-touch handling never runs. The buttons and the text box still get their touches
        // first.
        dialog.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        dialog.setOnKeyListener(backKeyListener);
        // This replaces the cancelable setting made before show, so from here on neither back nor
        // outside taps can cancel the dialog.
        dialog.setCancelable(false);

    }

    /**
     * The toast is shown on the activity that AppCore reports as current.
     */
    private static void showToast(String message) {
        Toast.makeText(AppCore.getInstance().getActivity(), message, Toast.LENGTH_SHORT).show();
    }

}
