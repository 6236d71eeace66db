/*
 * Drives an APK update. start shows a progress dialog and runs a FileDownloader, whose state
 * callbacks come back to this object. onProgress updates the dialog or reopens it. onFailure first
 * tries to install a cached file that FileVerifier accepts, and otherwise opens an HttpLoader on
 * the fallback URL. downloadPrimary, downloadFallback and retryWithMirror open the loader on other
 * URLs. The cancelled flag, set by cancel or by the dialog's confirm listener, keeps progress from
 * reopening the dialog. Outcomes go through verifyAndReport with status 0 or 1.
 */
package com.tencent.tp.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.tencent.tp.ReflectionUtil;
import com.tencent.tp.StringUtil;
import com.tencent.tp.TpLogger;
import com.tencent.tp.update.util.FileVerifier;

import java.io.File;

public class ApkUpdater
		implements FileDownloader.DownloadStateListener
{

	private Context			context;
	/**
	 * Given to the progress dialog; its confirm ends the download and reports status 0.
	 */
	private HttpLoader.CompletionListener	successListener			= new DownloadSuccessListener(this);
	/**
	 * Given to every HttpLoader; its confirm reports status 1.
	 */
	private HttpLoader.CompletionListener	failureListener			= new DownloadFailureListener(this);
	/**
	 * Package-private so the listener classes can stop and dismiss these.
	 */
	FileDownloader					fileDownloader;
	HttpLoader						httpLoader;
	DownloadProgressDialog			progressDialog;
	private String					url;
	private String					fileName;
	private String					saveDir;
	private String					dialogTitle;
	private String					dialogMessage;
	private String					remotePath;
	private String					providerSuffix;
	private String					primaryUrl;
	private String					fallbackUrl;
	private String					mirrorPrefix;
	private String					mirrorSuffix;
	private String					signature;
	String					taskKey;
	/**
	 * Set by cancel or the success listener; only onProgress reads it.
	 */
	boolean					cancelled;
	
	/**
	 * Each config string is split on commas and used only when it yields exactly four parts;
	 * otherwise those fields stay null. Example: "T,M,p,.fp" sets title T, message M, remotePath
	 * p, providerSuffix .fp. String.split drops trailing empty parts, so "a,b,c," counts as three.
	 */
	public ApkUpdater(Context context, String taskKey, String url, String fileName, String saveDir, String dlgCfgStr, String urlCfgStr, String sigCfgStr) {
		this.context = context;
		this.taskKey = taskKey;
		this.url = url;
		this.fileName = fileName;
		this.saveDir = saveDir;
		String[] dlgParts = dlgCfgStr.split(",");
		if (dlgParts.length == 4) {
			this.dialogTitle = dlgParts[0];
			this.dialogMessage = dlgParts[1];
			this.remotePath = dlgParts[2];
			this.providerSuffix = dlgParts[3];
		}
		String[] urlParts = urlCfgStr.split(",");
		if (urlParts.length == 4) {
			this.primaryUrl = urlParts[0];
			this.fallbackUrl = urlParts[1];
			this.mirrorPrefix = urlParts[2];
			this.mirrorSuffix = urlParts[3];
		}
		this.signature = sigCfgStr;
		this.cancelled = false;
	}

	/**
	 * Returns 0 after starting the package installer intent, or -1 when no FileProvider content
	 * URI can be built.
	 */
	private int installApk(String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Uri apkUri;
		// From API 24 a file URI passed to another app is rejected, so a content URI is built via
		// FileProvider, found by reflection, with authority set to the package name plus
		// providerSuffix.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			String packageName = context.getApplicationContext().getPackageName();
			String authority = packageName + providerSuffix;
			File apkFile = new File(apkPath);
			try {
				apkUri = (Uri) ReflectionUtil.invokeStatic("androidx.core.content.FileProvider", "getUriForFile", new Class[] {Context.class, String.class, File.class}, new Object[] {context, authority, apkFile});
			} catch (Exception e) {
				try {
					// A host built on the support library instead of AndroidX.
					apkUri = (Uri) ReflectionUtil.invokeStatic("android.support.v4.content.FileProvider", "getUriForFile", new Class[] {Context.class, String.class, File.class}, new Object[] {context, authority, apkFile});
				} catch (Exception ignored) {
					return -1;
				}
			}
		} else {
			apkUri = Uri.fromFile(new File(apkPath));
		}
		intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		context.startActivity(intent);
		return 0;
	}

	/**
	 * Builds "taskId|status", for example "k|1", and checks it against the stored signature; only
	 * a failed check logs a summary.
	 */
	void verifyAndReport(String taskId, int status) {
		String data = taskId + "|" + status;
		if (!FileVerifier.verify(signature, data)) {
			String label1 = StringUtil.decode("hnb_wjs_ydnhdnn:ntn:");
			String label2 = StringUtil.decode("|hnb_wjs_dy=") + taskId;
			String label3 = StringUtil.decode("|woi_dy=") + status;
			String summary = label1 + label2 + label3;
			TpLogger.log(summary);
		}
	}

	/**
	 * Example: 1572864 bytes is 1.5 MiB and formats as "1.50MB"; the default locale decides the
	 * decimal separator.
	 */
	private String formatSize(int sizeInBytes) {
		double sizeMb = sizeInBytes * 1.0 / 1024 / 1024;
		return String.format("%.2fMB", sizeMb);
	}

	public void start() {
		// The dialog is shown before the downloader starts, so early progress finds it open.
		progressDialog = new DownloadProgressDialog(context);
		progressDialog.show(null, dialogTitle, dialogMessage, successListener);
		fileDownloader = new FileDownloader(context, this, url, fileName, saveDir);
		fileDownloader.execute();
	}

	@Override
	public void retryWithMirror(int mirrorIndex) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// Plain concatenation: prefix "m", index 2 and suffix "/x" give "m2/x".
		String mirrorUrl = mirrorPrefix + mirrorIndex + mirrorSuffix;
		httpLoader = new HttpLoader(context);
		httpLoader.show(null, mirrorUrl, remotePath, null, failureListener);
	}

	@Override
	public void onProgress(int bytesRead, int totalBytes) {
		// A non-positive total means an unknown size; returning here also avoids dividing by zero.
		if (totalBytes <= 0) {
			return;
		}
		if (cancelled) {
			return;
		}
		// Multiplying as long avoids int overflow: 30,000,000 of 60,000,000 bytes gives 50.
		int percent = (int) (bytesRead * 100L / totalBytes);
		// Reopens the dialog after a retry path dismissed it; a cancelled update never reaches
		// this point.
		if (progressDialog == null) {
			progressDialog = new DownloadProgressDialog(context);
			progressDialog.show(null, dialogTitle, dialogMessage, successListener);
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.setProgress(percent);
			progressDialog.setProgressText(formatSize(bytesRead));
			progressDialog.setTotalText("/" + formatSize(totalBytes));
		}
	}

	@Override
	public void onFailure() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		try {
			String cachedName = FileVerifier.cacheName(fileName);
			String cachedPath = saveDir + "/" + cachedName;
			// If the check or install fails, or throws (the exception is swallowed), control falls
			// through to the fallback URL.
			if (FileVerifier.isValid(cachedPath) && installApk(cachedPath) == 0) {
				verifyAndReport(taskKey, 0);
				return;
			}
		} catch (Exception e) {
		}
		httpLoader = new HttpLoader(context);
		httpLoader.show(null, fallbackUrl, remotePath, null, failureListener);
	}

	@Override
	public void downloadPrimary() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		httpLoader = new HttpLoader(context);
		httpLoader.show(null, primaryUrl, remotePath, null, failureListener);
	}

	@Override
	public void downloadFallback() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		httpLoader = new HttpLoader(context);
		httpLoader.show(null, fallbackUrl, remotePath, null, failureListener);
	}

	public void cancel() {
		// As the dialog's button does: later progress must not reopen the dialog.
		cancelled = true;
		if (fileDownloader != null) {
			fileDownloader.stop();
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (httpLoader != null) {
			httpLoader.dismiss();
			httpLoader = null;
		}
		// Cancelling reports status 0, the same status a confirmed progress dialog reports.
		verifyAndReport(taskKey, 0);
	}
}
