/*
 * Progress dialog listener for ApkUpdater: confirming marks the update cancelled, stops the
 * downloader, dismisses any dialog and loader, then reports status 0. Cancelling does nothing.
 */
package com.tencent.tp.update;

class DownloadSuccessListener implements HttpLoader.CompletionListener {
    final ApkUpdater owner;

    DownloadSuccessListener(ApkUpdater owner) {
        this.owner = owner;
    }

    @Override
    public void onConfirm() {
        // Set first so that progress arriving during teardown does not reopen the dialog.
        owner.cancelled = true;
        owner.fileDownloader.stop();
        if (owner.progressDialog != null) {
            owner.progressDialog.dismiss();
            owner.progressDialog = null;
        }
        if (owner.httpLoader != null) {
            owner.httpLoader.dismiss();
            owner.httpLoader = null;
        }
        owner.verifyAndReport(owner.taskKey, 0);
    }

    @Override
    public void onCancel() {

    }
}
