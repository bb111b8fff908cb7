/*
 * Drives command 5 of PluginApkObb and the GpObbDialog it shows, using the expansion downloader
 * library. cmd5 registers the binder that binding GpDownloaderService yields, sends the command
 * and returns the dialog. The dialog exchanges Messenger messages with the service and reports
 * through the GL and UI threads, so until() runs TestApp.waitGL between checks. Answers reach
 * TestApp.results as "request status ..." strings.
 */
package com.velverel.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.moyu.android.theastorialand_global.R;
import com.velverel.TestApp;
import com.velverel.gpobb.GpDownloaderService;
import com.velverel.lib.GpObbDialog;
import com.velverel.support.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PluginApkObbTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Path of the main expansion file for version code 5, named as the downloader library names
     * it. Tests create or size this file to control what the plugin finds.
     */
    private final String main = Helpers.generateSaveFileName(app, Helpers.getExpansionAPKFileName(app, true, 5));

    /**
     * Checks the condition up to 500 times, sleeping 10 ms and running a GL and UI round each
     * time, then asserts it so the test fails if it never held.
     */
    private static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            TestApp.waitGL();
        }
        assertTrue(done.call());
    }

    /** Plays the host: binding the download service gives the dialog this binder. Then cmd 5. */
    private GpObbDialog cmd5(IBinder service) {
        Intent bind = new Intent(app, GpDownloaderService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service);
        // Uses request code 7 and command 5, so the answers appear as "7 <status> ...".
        PluginUtils.sendCommand("PluginApkObb", 7, 5, "{}");
        return (GpObbDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void noFileShowsTheCheckThenTheDownloadViewAndTheLicenceRefusal() throws Exception {
        TestApp.start();
        GpDownloaderService service = Robolectric.setupService(GpDownloaderService.class);
        // A service set up by Robolectric, so its binder handles the dialog's messages itself.
        final GpObbDialog dialog = cmd5(service.onBind(null));
        View rotation = dialog.findViewById(R.id.update_image);
        // While checking, the rotating image animates and the progress bar is hidden.
        assertNotNull(rotation.getAnimation());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.progressBar).getVisibility());
        shadowOf(app).clearStartedServices(); // Robolectric records the bind as a start too

        // With no file present, the dialog asks for the download service to start and switches to
        // the progress view.
        until(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GpDownloaderService.class.getName(), started.getComponent().getClassName());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.INVISIBLE, rotation.getVisibility());

        // Once the service handles the start, the dialog reaches STATE_FAILED_UNLICENSED. That
        // state is read from its private mState by reflection. The dialog stays open and the game
        // gets no answer.
        service.onStartCommand(started, 0, 1);
        Field state = GpObbDialog.class.getDeclaredField("mState");
        state.setAccessible(true);
        until(() -> state.getInt(dialog) == IDownloaderClient.STATE_FAILED_UNLICENSED);
        assertTrue(dialog.isShowing());
        assertTrue(TestApp.results().isEmpty());
    }

    @Test
    public void progressThenCompletedChecksAgainAndAWrongFileAnswers4() throws Exception {
        TestApp.start();
        new File(main).getParentFile().mkdirs();
        // An empty main file exists, so the file is found but fails the later check, giving status
        // 4.
        new FileOutputStream(main).close();
        final Messenger[] client = new Messenger[1];
        // This Messenger acts for the service: it keeps the reply Messenger of each message it
        // receives, so the test can talk to the dialog.
        GpObbDialog dialog = cmd5(new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                client[0] = msg.replyTo;
            }
        }).getBinder());
        until(() -> client[0] != null);
        IDownloaderClient toDialog = DownloaderClientMarshaller.CreateProxy(client[0]);

        // The total is 4 MB and 1 MB is done. The bar's max of 16384 and progress of 4096 equal
        // the byte counts divided by 256, e.g. 4194304 / 256 = 16384.
        toDialog.onDownloadProgress(new DownloadProgressInfo(4 << 20, 1 << 20));
        TestApp.waitGL();
        ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.progressBar);
        assertEquals(16384, bar.getMax());
        assertEquals(4096, bar.getProgress());
        assertEquals("1.00MB / 4.00MB", ((TextView) dialog.findViewById(R.id.progressAsFraction)).getText().toString());

        // After completion the dialog checks the file again. The empty file fails, so the game
        // gets "7 4 " and the dialog closes.
        toDialog.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        until(() -> !TestApp.results().isEmpty());
        assertEquals("[7 4 ]", TestApp.results().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sizeThenMd5Rules() throws Exception {
        TestApp.start();
        PluginApkObb obb = PluginApkObb.getInstance();
        // Before any file exists, nothing counts as delivered.
        assertFalse(obb.expansionFilesDelivered());
        new File(main).getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(main, "rw")) {
            // A length of 100 is not accepted as delivered, while a length of 46542848 bytes is.
            file.setLength(100);
            assertFalse(obb.expansionFilesDelivered());
            assertTrue(new File(main).exists());
            file.setLength(46542848L);
        }
        // The size matches, but the content fails the MD5 check, so fileIsOk is false as well.
        assertTrue(obb.expansionFilesDelivered());
        assertFalse(obb.checkMd5());
        assertFalse(obb.fileIsOk());

        File abc = new File(app.getFilesDir(), "abc");
        try (FileOutputStream out = new FileOutputStream(abc)) {
            out.write("abc".getBytes("US-ASCII"));
        }
        // The lower-case hex digest of the three bytes "abc". checkMD5Sum accepts the matching
        // digest and rejects a different one.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.md5sum(abc.getPath()));
        assertTrue(MD5.checkMD5Sum(abc.getPath(), "900150983cd24fb0d6963f7d28e17f72"));
        assertFalse(MD5.checkMD5Sum(abc.getPath(), "7f03ce7c010462eeaedf1afc1fc02c13"));
        // A missing file gives null rather than throwing.
        assertNull(MD5.md5sum(main + ".none"));
    }
}
