/*
 * Drives cocos2d-x methods of MJGameActivity through GameHost.ndk and checks their effects: stored
 * values sent back as messages, the intents started for settings, sharing and reports, and the
 * wipe of downloaded resources. Each step is settled before its assertions, so started intents and
 * messages are already recorded.
 */
package com.ralvilor.mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class MJGameActivityTest {
    @Test
    public void storageValuesGoBackUnderSetStorageValue() throws Exception {
        GameHost host = GameHost.launch();
        host.ndk("setStorageValue", "{\"key\":\"sound\",\"value\":\"off\"}");
        // The answer comes back to the game as a setStorageValue message holding the key and its
        // value.
        host.ndk("getStorageValue", "{\"key\":\"sound\"}");
        assertEquals("{\"sound\":\"off\"}", host.message("setStorageValue"));
        // A key never stored is answered with an empty string rather than left out.
        host.ndk("getStorageValue", "{\"key\":\"never\"}");
        assertEquals("{\"never\":\"\"}", host.message("setStorageValue"));
    }

    @Test
    public void settingsShareAndReportStartTheirIntents() throws Exception {
        GameHost host = GameHost.launch();
        host.ndk("openAppSettings", "{}");
        Intent settings = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(host.activity.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        host.ndk("sendMessage", "{\"title\":\"Join\",\"text\":\"Play with me\"}");
        // The started intent carries the share intent in EXTRA_INTENT, so the test reads the inner
        // one.
        Intent share = shadowOf(host.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Play with me", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("message/rfc822", share.getType());

        File picture = new File(host.activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[] {1, 2, 3});
        }
        // With an image path, the picture is copied into the external cache as share_image.png,
        // and its length of three bytes shows the whole file was copied.
        host.ndk("sendMessage", "{\"title\":\"Join\",\"text\":\"Look\",\"imagePath\":\"" + picture + "\"}");
        share = shadowOf(host.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        assertEquals(3, new File(host.activity.getExternalCacheDir(), "share_image.png").length());

        // The report becomes a mailto URI with the recipient, subject and body in its query.
        host.ndk("sendReport", "{\"to\":\"help@example.com\",\"tittle\":\"Bug\",\"message\":\"Stuck\"}");
        Intent mail = shadowOf(host.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:help@example.com?subject=Bug&body=Stuck", mail.getData().toString());
        // Subject and body are percent-encoded: & becomes %26, a space %20, # %23, ? %3F and the
        // newline %0A.
        host.ndk("sendReport", "{\"to\":\"help@example.com\",\"tittle\":\"Q&A #2?\",\"message\":\"a\\nb\"}");
        mail = shadowOf(host.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:help@example.com?subject=Q%26A%20%232%3F&body=a%0Ab", mail.getData().toString());
    }

    @Test
    public void resourcesAreWipedOnlyWhenSpaceIsLowOrAsked() throws Exception {
        GameHost host = GameHost.launch();
        File resources = new File(Cocos2dxHelper.getCocos2dxWritablePath(), "resources");
        assertTrue(new File(resources, "pack").mkdirs());
        String external = Environment.getExternalStorageDirectory().getPath();

        // The numbers are total, free and available blocks; the noted sizes follow from 4096-byte
        // blocks, so 60,000 × 4096 bytes is about 234 MB and the directory survives.
        ShadowStatFs.registerStats(external, 100_000, 60_000, 60_000); // 234 MB free
        host.ndk("checkDeviceMemoryBeforeUpdate", "{}");
        assertTrue(resources.isDirectory());

        // At 20,000 free blocks, about 78 MB, the same check deletes the whole resources
        // directory.
        ShadowStatFs.registerStats(external, 100_000, 20_000, 20_000); // 78 MB free
        host.ndk("checkDeviceMemoryBeforeUpdate", "{}");
        assertFalse(resources.exists());

        // Recreated so that removeResources is shown to delete it on request whatever the free
        // space.
        assertTrue(new File(resources, "pack").mkdirs());
        host.ndk("removeResources", "{}");
        assertFalse(resources.exists());
    }
}
