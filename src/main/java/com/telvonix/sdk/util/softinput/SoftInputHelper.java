/*
 * Shows a full-screen translucent dialog with an edit field and keeps the keyboard up. show() hops
 * to the main thread, and open() builds the dialog, replacing any one still showing. A finish tap,
 * an outside tap or the Done key dismisses it and sends the text through sendText. The last dialog
 * is held in the instance field so the next open() can close it first.
 */
package com.telvonix.sdk.util.softinput;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.telvonix.sdk.R;
import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.util.TPFLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An input dialog over the game; its text goes to the game as CommonEventKey_SoftInput with the
 * caller's tag.
 */
public class SoftInputHelper {
    private static final String TAG = "TPF.SoftInput";

    /**
     * Only the most recent dialog; open() dismisses it if still showing before opening another.
     */
    private Dialog dialog;

    public void show(final String tag) {
        // Dialogs must be built on the UI thread, so the work is posted there whatever thread
        // calls show.
        TPFSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                open(tag);
            }
        });
    }

    private void open(final String tag) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        Activity activity = TPFSdk.getInstance().getContext();
        final Dialog d = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        d.setContentView(R.layout.tpf_sdk_fragment_input_dialog);
        // A transparent window background lets the game show through the translucent theme.
        d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // The always-visible state raises the keyboard when the dialog shows, and adjust-resize
        // shrinks the window so the edit bar stays above the keyboard.
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        final EditText editText = d.findViewById(R.id.edit_text);
        final View.OnClickListener finish = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                sendText(tag, editText.getText().toString());
            }
        };
        // A tap outside the edit bar finishes the input as the button does; the bar keeps its
        // own taps.
        d.findViewById(R.id.root).setOnClickListener(finish);
        d.findViewById(R.id.edit_layout).setClickable(true);
        d.findViewById(R.id.finish_btn).setOnClickListener(finish);
        // The keyboard's Done key finishes it too.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_DONE) {
                    // Other editor actions return false so the editor's default handling still
                    // applies.
                    return false;
                }
                finish.onClick(v);
                return true;
            }
        });
        dialog = d;
        d.show();
        // Focus is requested after show() so the field is ready for typing once the window exists.
        editText.requestFocus();
    }

    private static void sendText(String tag, String text) {
        TPFSdkInfo data = new TPFSdkInfo();
        try {
            JSONObject extra = new JSONObject();
            extra.put("Tag", tag);
            extra.put("Text", text);
            data.put("Extra", extra);
        } catch (JSONException e) {
            // A JSON failure is only logged; the event still goes out with whatever Extra holds,
            // possibly none.
            TPFLog.e(TAG, "extra failed", e);
        }
        // The game tells one input from another by the Tag inside Extra.
        TPFSdk.getInstance().onCommonResult(0, "", "CommonEventKey_SoftInput", data);
    }
}
