/*
 * Shows a message page built in code with a positive button and an optional negative one. start()
 * passes the texts as intent extras, while the click handler comes from a static listener set
 * beforehand with setListener. Each click reads the listener at that moment, calls the matching
 * method, then finishes, so a listener set after start but before the click is the one that runs.
 */
package com.telvonix.sdk.wrap.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvonix.sdk.util.TPFLog;
import com.telvonix.sdk.wrap.login.DefaultClickListener;

/**
 * A message with one or two buttons; a button calls the listener set last, then finishes. The back
 * key does nothing.
 */
public class TipsActivity extends Activity {
    private static final String TAG = "TPF.Login.Tips";
    private static final String EXTRA_MSG = "msg";
    private static final String EXTRA_POSITIVE = "positive";
    private static final String EXTRA_NEGATIVE = "negative";

    /**
     * Static and shared by every page; a new setListener replaces the old one even while an
     * earlier page is still open.
     */
    private static volatile DefaultClickListener sListener;

    public static void setListener(DefaultClickListener listener) {
        sListener = listener;
    }

    // negative null: only the positive button
    public static void start(Activity activity, String msg, String positive, String negative) {
        Intent intent = new Intent(activity, TipsActivity.class);
        intent.putExtra(EXTRA_MSG, msg);
        intent.putExtra(EXTRA_POSITIVE, positive);
        intent.putExtra(EXTRA_NEGATIVE, negative);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside do not close the page, so it closes only through a button.
        setFinishOnTouchOutside(false);
        Intent intent = getIntent();
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView msg = new TextView(this);
        msg.setText(intent.getStringExtra(EXTRA_MSG));
        msg.setGravity(Gravity.CENTER);
        root.addView(msg);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER);
        String negative = intent.getStringExtra(EXTRA_NEGATIVE);
        if (negative != null) {
            // The negative button is added first, so it sits before the positive one in the row.
            buttons.addView(button(negative, false));
        }
        buttons.addView(button(intent.getStringExtra(EXTRA_POSITIVE), true));
        root.addView(buttons);
        setContentView(root);
    }

    // Only the buttons answer this page.
    @Override
    public void onBackPressed() {
    }

    private Button button(String text, final boolean positive) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read once into a local so a concurrent setListener cannot swap it between the
                // null check and the call.
                DefaultClickListener listener = sListener;
                TPFLog.d(TAG, "click positive=" + positive);
                // With no listener, a click only finishes the page.
                if (listener != null) {
                    if (positive) {
                        listener.onPositiveBtnClick();
                    } else {
                        listener.onNegativeBtnClick();
                    }
                }
                // finish() runs after the listener, so any page the listener opens starts before
                // this one closes.
                finish();
            }
        });
        return button;
    }
}
