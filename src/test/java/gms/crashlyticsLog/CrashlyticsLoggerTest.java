/*
 * Checks through the bridge that log messages and recorded exceptions reach the
 * FirebaseCrashlytics instance, whose logs, exceptions and custom keys the test reads directly.
 */
package gms.crashlyticsLog;

import static org.junit.Assert.assertEquals;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralvilor.mahjong.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashlyticsLoggerTest {
    @Test
    public void logAndRecordExceptionReachCrashlytics() {
        GameHost host = GameHost.launch();
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        host.call("CrashlyticsLogger_log", "{\"message\":\"level 3 started\"}");
        assertEquals("level 3 started", crashlytics.logs.get(crashlytics.logs.size() - 1));

        // The count is taken first so that records from the launch don't matter; a call without a
        // code must record nothing.
        int recorded = crashlytics.exceptions.size();
        host.call("CrashlyticsLogger_recordException", "{\"domain\":\"no code\"}");
        assertEquals(recorded, crashlytics.exceptions.size());

        // With a code, one exception is recorded with the domain as its message, and the code and
        // each userInfo entry become custom keys.
        host.call("CrashlyticsLogger_recordException",
                "{\"domain\":\"save failed\",\"code\":7,\"userInfo\":{\"slot\":\"2\"}}");
        assertEquals(recorded + 1, crashlytics.exceptions.size());
        assertEquals("save failed", crashlytics.exceptions.get(recorded).getMessage());
        assertEquals(7, crashlytics.customKeys.get("code"));
        assertEquals("2", crashlytics.customKeys.get("slot"));
    }
}
