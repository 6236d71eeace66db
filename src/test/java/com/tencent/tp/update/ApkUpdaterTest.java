/*
 * Robolectric tests for ApkUpdater against a local HttpServer that serves a generated zip as the
 * APK, answers a status taken from the path, cuts the body off at half or stalls it there. Each
 * test builds an updater for one path and calls start(). It then polls the main looper until the
 * updater has shown a progress dialog and started an install intent, or has swapped to an
 * httpLoader whose dialog names a fallback URL. The gate latch and the served semaphore let the
 * cancel test hold a download mid-way and learn when the server thread has finished that request.
 */
package com.tencent.tp.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ApkUpdaterTest {
    HttpServer server;
    Activity activity;
    File dir;
    byte[] apk;
    /**
     * Set fresh before each "/slow" request, because a latch opens only once; the server thread
     * blocks on it after the first half.
     */
    CountDownLatch gate;
    /**
     * Gains one permit per finished request, whether the handler succeeded or threw.
     */
    final Semaphore served = new Semaphore(0);

    @Before
    public void setUp() throws Exception {
        // an APK of about 1.5 MB: a zip of one entry that doesn't compress
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bytes)) {
            z.putNextEntry(new ZipEntry("a"));
            // 3 << 19 is 1,572,864 bytes, exactly 1.5 × 1,048,576, which is why the whole-download
            // test expects "1.50MB"; the fixed seed makes the bytes the same on every run.
            byte[] data = new byte[3 << 19];
            new Random(1).nextBytes(data);
            z.write(data);
        }
        apk = bytes.toByteArray();
        // "/NNN" answers status NNN, any other path the APK: "/short" ends at half, "/slow" waits there for the gate
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            try {
                String p = ex.getRequestURI().getPath();
                // Only four-character paths carry a status: "/404" gives 404, while "/u.apk",
                // "/short" and "/slow" are longer and get 200.
                int code = p.length() == 4 ? Integer.parseInt(p.substring(1)) : 200;
                // A length of -1 tells HttpServer that no body follows, so error answers end at
                // the headers.
                ex.sendResponseHeaders(code, code == 200 ? apk.length : -1);
                if (code == 200) {
                    OutputStream os = ex.getResponseBody();
                    os.write(apk, 0, apk.length / 2);
                    // Flushing the first half lets the client read it, so its progress moves above
                    // zero before "/slow" blocks.
                    os.flush();
                    if (p.equals("/slow")) {
                        gate.await();
                    }
                    if (!p.equals("/short")) {
                        os.write(apk, apk.length / 2, apk.length - apk.length / 2);
                    }
                }
                ex.close();
            } catch (Exception e) {
                // "/short" and a client that hung up end here
            } finally {
                served.release();
            }
        });
        server.start();
        // The activity's cache dir is the download directory, which is where the tests look for
        // "u.apk.cache".
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dir = activity.getCacheDir();
        // Cleared so that lastLog reads only lines written during this test.
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    ApkUpdater updater(String path) {
        // The server was bound to port 0, so the URL has to use the port it actually got.
        return new ApkUpdater(activity, "task", "http://127.0.0.1:" + server.getAddress().getPort() + path,
                "u.apk", dir.getPath(), "T,M,/p,.fileprovider", "https://a.test,https://b.test,https://m,.test", "sig");
    }

    void await(BooleanSupplier done) throws Exception {
        // Polls every 20 ms for up to 5 s and idles the main looper each time, so work the updater
        // posts to the UI thread gets to run.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle();
        }
        // Checked once more after the loop, so a timeout fails the test.
        assertTrue(done.getAsBoolean());
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    String loader(ApkUpdater u) throws Exception {
        // Each fallback case must end with the progress dialog gone and a loader dialog whose
        // message is the offered URL.
        await(() -> u.httpLoader != null);
        assertNull(u.progressDialog);
        return shadowOf(u.httpLoader.dialog).getMessage().toString();
    }

    String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TP.Update");
        // Throws if nothing was logged under the tag; callers only compare the ending, "=0" or
        // "=1".
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void wholeDownloadShowsProgressThenInstalls() throws Exception {
        ApkUpdater u = updater("/u.apk");
        u.start();
        // Kept in a local because the updater clears progressDialog once the download ends.
        DownloadProgressDialog d = u.progressDialog;
        assertTrue(d.isShowing());
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(apk.length, new File(dir, "u.apk.cache").length());
        assertEquals(100, d.progressBar.getProgress());
        assertEquals("1.50MB", d.progressText.getText().toString());
        assertEquals("/1.50MB", d.totalText.getText().toString());
        assertFalse(d.isShowing());
        assertNull(u.progressDialog);
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals("content://com.telvonix.sdk.fileprovider/tpf_update_cache/u.apk.cache", i.getDataString());
        assertEquals("application/vnd.android.package-archive", i.getType());
        assertTrue(lastLog().matches(".*=task\\|.*=0"));
    }

    @Test
    public void cutShortDownloadOffersFallback() throws Exception {
        ApkUpdater u = updater("/short");
        u.start();
        assertEquals("https://b.test/p", loader(u));
        assertFalse(new File(dir, "u.apk.cache").exists());
    }

    @Test
    public void cancelAndButtonStopTheDownload() throws Exception {
        // Pass 0 stops through cancel() and pass 1 through the dialog's button; both must leave
        // the same state behind.
        for (int way = 0; way < 2; way++) {
            gate = new CountDownLatch(1);
            ApkUpdater u = updater("/slow");
            u.start();
            DownloadProgressDialog d = u.progressDialog;
            // Waiting for progress makes the stop happen while the server thread is held at half.
            await(() -> d.progressBar.getProgress() > 0);
            if (way == 0) {
                u.cancel();
            } else {
                d.button.performClick();
            }
            assertFalse(d.isShowing());
            // Frees the server thread, so its request ends and releases served.
            gate.countDown();
            assertTrue(served.tryAcquire(5, TimeUnit.SECONDS));
            // Gives the updater's own thread time to notice the stop and post its cleanup before
            // the looper is idled.
            Thread.sleep(300);
            idle();
            assertNull(u.progressDialog);
            assertNull(u.httpLoader);
            assertFalse(new File(dir, "u.apk.cache").exists());
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertTrue(lastLog().endsWith("=0"));
        }
    }

    @Test
    public void notFoundOffersFallbackWhoseConfirmOpensIt() throws Exception {
        ApkUpdater u = updater("/404");
        u.start();
        assertEquals("https://b.test/p", loader(u));
        // Confirming must open the fallback URL in an ACTION_VIEW intent, and the last log line
        // then ends with "=1" rather than "=0".
        u.httpLoader.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://b.test/p", i.getDataString());
        assertTrue(lastLog().endsWith("=1"));
    }

    @Test
    public void serverErrorOffersMirrorOtherStatusPrimary() throws Exception {
        ApkUpdater u = updater("/503");
        u.start();
        // The three status cases expect different URLs: 503 gives the m1.test mirror, 403 gives
        // a.test, and 404 (above) gives b.test.
        assertEquals("https://m1.test/p", loader(u));
        u = updater("/403");
        u.start();
        assertEquals("https://a.test/p", loader(u));
    }

    @Test
    public void failedDownloadWithoutCacheOffersFallbackAndCancelCloses() throws Exception {
        // With the server stopped, the connection itself fails and no cache file is written; the
        // expected fallback is the same as for 404.
        server.stop(0);
        ApkUpdater u = updater("/u.apk");
        u.start();
        assertEquals("https://b.test/p", loader(u));
        AlertDialog d = u.httpLoader.dialog;
        // cancel() must also close the loader's dialog, not only the progress dialog.
        u.cancel();
        assertFalse(d.isShowing());
        assertTrue(lastLog().endsWith("=0"));
    }
}
