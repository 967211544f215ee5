/*
 * Checks under Robolectric that the downloader's alarm broadcast starts GlDownloaderService only
 * while the expansion file of version 1 is missing from the OBB directory. Each round sends the
 * broadcast and reads the next started service, so later rounds depend on the files created
 * earlier staying in place.
 */
package com.ralvilor.mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpansionTest {
    /**
     * Returns the service the broadcast started, or null when none was started; idling the main
     * looper lets the broadcast be delivered before the check.
     */
    private Intent broadcast(Application app) {
        // The downloader's alarms go to the receiver that its service names.
        String receiver = Robolectric.buildService(GlDownloaderService.class).get().getAlarmReceiverClassName();
        app.sendBroadcast(new Intent().setClassName(app, receiver));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void missingFilesStartRefusedDownloaderPresentFilesDoNot() throws Exception {
        // Registers an external storage directory before the OBB directory is asked for.
        ShadowEnvironment.addExternalDir("sdcard");
        Application app = RuntimeEnvironment.getApplication();
        File obb = app.getObbDir();
        obb.mkdirs();

        // No expansion file: the service starts, and its licence check is refused.
        Intent started = broadcast(app);
        assertNotNull(started);
        assertEquals(GlDownloaderService.class.getName(), started.getComponent().getClassName());
        // Runs the started intent through create and one start command (flags 0, start id 1),
        // after which the service must report the unlicensed failure and have stopped itself.
        GlDownloaderService service = Robolectric.buildService(GlDownloaderService.class, started)
                .create().startCommand(0, 1).get();
        assertEquals(DownloaderService.STATE_FAILED_UNLICENSED, service.getState());
        assertTrue(shadowOf(service).isStoppedBySelf());

        // A file of another version does not count.
        new File(obb, "main.2." + app.getPackageName() + ".obb").createNewFile();
        assertNotNull(broadcast(app));

        // The file of this version (1): nothing starts.
        new File(obb, "main.1." + app.getPackageName() + ".obb").createNewFile();
        assertNull(broadcast(app));
    }
}
