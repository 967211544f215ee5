/*
 * Checks the build data bridge calls, whose replies nest the value as result.result: the version
 * name and code of the test package, and a checksum.
 */
package gms.buildData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvilor.mahjong.GameHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildDataTest {
    @Test
    public void versionAndChecksumComeFromThePackage() throws Exception {
        GameHost host = GameHost.launch();
        assertEquals("1.0", new JSONObject(host.call("BuildData_getVersionName", "{}")).getJSONObject("result").getString("result"));
        assertEquals("1", new JSONObject(host.call("BuildData_getVersionCode", "{}")).getJSONObject("result").getString("result"));
        String sum = new JSONObject(host.call("BuildData_getAppCheckSum", "{}")).getJSONObject("result").getString("result");
        // The pattern allows only pairs of lowercase hex digits, and an empty string matches it
        // too; the checksum itself is the failure message.
        assertTrue(sum, sum.matches("([0-9a-f]{2})*"));
    }
}
