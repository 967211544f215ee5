/*
 * Checks that the SecureStorage bridge calls read and write a SharedPreferences file whose name
 * comes from manifest meta-data, and that BackupAgent backs up that same file. Each test launches
 * a GameHost, round-trips a value through the bridge and then opens the file directly. It then
 * builds the backup agent and inspects its registered helpers through private framework fields,
 * which field finds by walking up the class chain.
 */
package gms.secureStorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupAgentHelper;
import android.content.Context;

import com.ralvilor.mahjong.GameHost;

import gms.utils.BackupAgent;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecureStorageTest {
    @Test
    public void setThenGetUsesTheBackedUpFile() throws Exception {
        GameHost host = GameHost.launch();
        // Setting answers an empty result object.
        assertEquals("{\"result\":{}}", host.call("SecureStorage_setStorageValue", "{\"key\":\"coins\",\"value\":\"40\"}"));
        assertEquals("{\"result\":{\"result\":\"40\"}}", host.call("SecureStorage_getStorageValue", "{\"key\":\"coins\"}"));
        // An absent key answers an empty string, while a request with no key at all answers an
        // empty result object.
        assertEquals("{\"result\":{\"result\":\"\"}}", host.call("SecureStorage_getStorageValue", "{\"key\":\"absent\"}"));
        assertEquals("{\"result\":{}}", host.call("SecureStorage_getStorageValue", "{}"));
        // The file is the one the manifest's com.zenvoro.backup_name names.
        assertEquals("40", host.activity.getSharedPreferences("zenvoro_secure_storage", Context.MODE_PRIVATE)
                .getString("coins", null));

        BackupAgent agent = Robolectric.buildBackupAgent(BackupAgent.class).create().get();
        // Helpers are looked up by name; this one must list exactly the storage file and no other.
        Object helper = helpers(agent).get("zenvoro_game_prefs");
        assertArrayEquals(new String[] {"zenvoro_secure_storage"}, (String[]) field(helper, "mPrefGroups"));
    }

    @Test
    public void withoutMetaDataTheDefaultFileIsUsedAndNotBackedUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Clearing the app's meta-data before launch removes the configured file name, so storage
        // falls back to a file named SecureStorage.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        GameHost host = GameHost.launch();
        host.call("SecureStorage_setStorageValue", "{\"key\":\"coins\",\"value\":\"7\"}");
        assertEquals("{\"result\":{\"result\":\"7\"}}", host.call("SecureStorage_getStorageValue", "{\"key\":\"coins\"}"));
        assertEquals("7", host.activity.getSharedPreferences("SecureStorage", Context.MODE_PRIVATE)
                .getString("coins", null));

        BackupAgent agent = Robolectric.buildBackupAgent(BackupAgent.class).create().get();
        // With no name configured, the agent registers no helper, so the default file is not
        // backed up.
        assertTrue(helpers(agent).isEmpty());
    }

    private static Map<?, ?> helpers(BackupAgentHelper agent) throws Exception {
        // The helper map is held by the agent's dispatcher, and both are private fields of the
        // framework classes.
        Object dispatcher = field(agent, "mDispatcher");
        return (Map<?, ?>) field(dispatcher, "mHelpers");
    }

    private static Object field(Object target, String name) throws Exception {
        Class<?> type = target.getClass();
        // getDeclaredField sees only fields declared on one class, so the loop climbs through
        // superclasses; mDispatcher, for example, is declared on BackupAgentHelper, not on
        // BackupAgent.
        while (type != null) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }
}
