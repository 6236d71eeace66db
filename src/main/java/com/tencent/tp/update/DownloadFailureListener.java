/*
 * HttpLoader completion listener for ApkUpdater: confirming reports the task with status 1, and
 * cancelling does nothing.
 */
package com.tencent.tp.update;

class DownloadFailureListener implements HttpLoader.CompletionListener {
    final ApkUpdater owner;

    DownloadFailureListener(ApkUpdater owner) {
        this.owner = owner;
    }

    @Override
    public void onConfirm() {
        owner.verifyAndReport(owner.taskKey, 1);
    }

    @Override
    public void onCancel() {

    }
}
