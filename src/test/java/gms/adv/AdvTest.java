/*
 * Checks that the launch registers the activity with IronSource and that the activity's lifecycle
 * drives IronSource's resumed flag.
 */
package gms.adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ironsource.mediationsdk.IronSource;
import com.ralvilor.mahjong.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvTest {
    @Test
    public void launchHandsRegularKeyAndPauseResumeReachIronSource() {
        GameHost host = GameHost.launch();
        // init is called with branded=false: the regular key, not the branded one.
        assertEquals("local-regular-app-key", IronSource.getAppKey());
        assertSame(host.activity, IronSource.getActivity());
        assertTrue(IronSource.isResumed());

        // Pause, resume, and a pause followed by stop each flip the resumed flag, so a lifecycle
        // hook that is left out shows up here.
        host.controller.pause();
        assertFalse(IronSource.isResumed());
        host.controller.resume();
        assertTrue(IronSource.isResumed());
        host.controller.pause().stop();
        assertFalse(IronSource.isResumed());
    }
}
