/*
 * Builds and shows a dialog that the user can't dismiss with back or an outside tap, showing a
 * link made from a url and an optional path. The positive button opens the link in an activity
 * that handles ACTION_VIEW and then calls onConfirm; the negative button only calls onCancel. Only
 * the latest dialog is kept, so dismiss closes that one.
 */
package com.tencent.tp.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * A dialog offering a link (url + path); confirm opens it in a browser.
 */
public class HttpLoader {

    public interface CompletionListener {
        void onConfirm();

        void onCancel();
    }

    private final Context context;
    /**
     * Null until show first runs; each later show overwrites it without closing the earlier
     * dialog.
     */
    AlertDialog dialog;

    public HttpLoader(Context context) {
        this.context = context;
    }

    public void show(String title, String url, String path, String message, final CompletionListener listener) {
        // No separator is added, e.g. url "base" with path "/f" gives "base/f", and a null path
        // gives "base".
        final String link = url + (path == null ? "" : path);
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message == null ? link : message + "\n" + link)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        // Without NEW_TASK, starting an activity from a context that is not an
                        // Activity throws.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // If no activity handles the link, this throws and onConfirm is not
                        // reached.
                        context.startActivity(intent);
                        listener.onConfirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancel();
                    }
                })
                .show();
    }

    public void dismiss() {
        // The checks make dismiss before any show, or a repeated dismiss, do nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
