/*
 * Shows a page built in code with a title, an optional scrolling protocol, and cancel and confirm
 * buttons; startActivity's flag decides whether the protocol appears. Confirm sends the close
 * request, and on the answer reports the result to LoginWrapSdk and finishes. Cancel and back
 * report false and finish.
 */
package com.telvonix.sdk.wrap.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.listen.Callback;
import com.telvonix.sdk.net.login.TPFLogin;
import com.telvonix.sdk.util.LocaleUtils;
import com.telvonix.sdk.util.TPFLog;
import com.telvonix.sdk.wrap.login.LoginWrapSdk;
import com.telvonix.sdk.wrap.login.Utils;

/**
 * The close-account page: the protocol (when asked for), confirm and cancel.
 */
public class CloseAccountProtocolActivity extends Activity {
    private static final String TAG = "TPF.Login.Close";
    private static final String EXTRA_HAS_PROTOCOL = "hasProtocol";

    public static void startActivity(Activity activity, boolean hasProtocol) {
        Intent intent = new Intent(activity, CloseAccountProtocolActivity.class);
        intent.putExtra(EXTRA_HAS_PROTOCOL, hasProtocol);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 16 dp of padding converted to pixels; for example, at density 2.0 it is 32 px.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText(LocaleUtils.localized("login_wrap_close_account_title"));
        root.addView(title);
        if (getIntent().getBooleanExtra(EXTRA_HAS_PROTOCOL, false)) {
            ScrollView scroll = new ScrollView(this);
            TextView protocol = new TextView(this);
            protocol.setText(LocaleUtils.localized("login_wrap_close_account_protocol"));
            scroll.addView(protocol);
            // Height 0 with weight 1 lets the protocol take the space left over and scroll inside
            // it, keeping the buttons on screen.
            root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        }
        LinearLayout buttons = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText(LocaleUtils.localized("login_wrap_cancel"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through onBackPressed so cancel and the back key share one report.
                onBackPressed();
            }
        });
        buttons.addView(cancel);
        final Button confirm = new Button(this);
        confirm.setText(LocaleUtils.localized("login_wrap_close_account_confirm"));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // one request at a time
                confirm.setEnabled(false);
                // The button stays disabled from here on; the page finishes when the answer
                // arrives, whether it is a success or not.
                TPFLogin.getInstance().closeAccount(new Callback() {
                    @Override
                    public void onResult(boolean success, TPFSdkInfo extra) {
                        TPFLog.d(TAG, "closeAccount success=" + success);
                        if (!success) {
                            // Only failure gets a toast; success is reported through
                            // onCloseAccount alone.
                            Utils.showToast(LocaleUtils.localized("login_wrap_close_account_fail"));
                        }
                        LoginWrapSdk.INSTANCE.onCloseAccount(success, success);
                        finish();
                    }
                });
            }
        });
        buttons.addView(confirm);
        root.addView(buttons);
        setContentView(root);
    }

    // The back key answers as the cancel button does.
    @Override
    public void onBackPressed() {
        // Reports false for both arguments, the same as a failed confirm does.
        LoginWrapSdk.INSTANCE.onCloseAccount(false, false);
        finish();
    }
}
