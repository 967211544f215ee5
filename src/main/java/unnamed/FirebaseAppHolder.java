package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The default Firebase app of the running application: its context and its components, each kept
 * under its key class.
 */
public final class FirebaseAppHolder {
    private static FirebaseAppHolder instance;
    private final Context context;
    private final Map<Class<?>, Object> components = new HashMap<>();

    private FirebaseAppHolder(Context context) {
        this.context = context;
        components.put(ComponentKey.class, new InstanceIdComponent(this));
    }

    /** The app for the application of the running game, made on first use. */
    public static synchronized FirebaseAppHolder getInstance() {
        Context application = Cocos2dxActivity.getContext().getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new FirebaseAppHolder(application);
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }

    /** The component kept under the key class, or null. */
    public <T> T get(Class<T> key) {
        return key.cast(components.get(key));
    }
}
