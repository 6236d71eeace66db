/*
 * Builds a non-cancelable dialog in code holding the title with its icon, a message, a progress
 * bar from 0 to 100, a line with the size read and the total, and one button wired to the
 * listener's onConfirm. show() must run before the setters, which use the views it creates.
 * isShowing and dismiss tolerate a dialog that was never shown.
 */
package com.tencent.tp.update;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The download's progress: a bar in percent, the size read and the total; its button confirms.
 * Views are built in code.
 */
public class DownloadProgressDialog {

    private final Context context;
    private Dialog dialog;
    /**
     * Package-private views, created anew by each show().
     */
    ProgressBar progressBar;
    TextView progressText;
    TextView totalText;
    Button button;

    public DownloadProgressDialog(Context context) {
        this.context = context;
    }

    public void show(Drawable icon, String title, String message, final HttpLoader.CompletionListener listener) {
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        root.addView(titleView);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        root.addView(messageView);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // With a max of 100, setProgress takes a percent; for example, 25 fills a quarter of the
        // bar.
        progressBar.setMax(100);
        root.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // "read" then "/total" on one line
        LinearLayout sizes = new LinearLayout(context);
        progressText = new TextView(context);
        totalText = new TextView(context);
        sizes.addView(progressText);
        sizes.addView(totalText);
        root.addView(sizes);

        button = new Button(context);
        button.setText(android.R.string.cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm();
            }
        });
        root.addView(button);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the back key and outside taps do not close it; only dismiss() does.
        dialog.setCancelable(false);
        dialog.setContentView(root);
        dialog.show();
    }

    public void setProgress(int percent) {
        progressBar.setProgress(percent);
    }

    public void setProgressText(String text) {
        progressText.setText(text);
    }

    public void setTotalText(String text) {
        totalText.setText(text);
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        // Guarded so dismissing a dialog that was never shown, or is already gone, does nothing.
        if (isShowing()) {
            dialog.dismiss();
        }
    }
}
