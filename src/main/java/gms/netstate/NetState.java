/*
 * Keeps at most one context with a default-network callback registered. Starting with a new
 * context first unregisters the old callback. stop acts only for the current context and always
 * clears it afterwards.
 */
package gms.netstate;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetState {
    public static Context context;
    static NetworkChangeReceiver networkChangeReceiver;
    static ConnectivityManager.NetworkCallback networkCallback;

    public static void start(Context c) {        
        
        // Compares by identity, so starting twice with the same context does not register a second
        // callback.
        if (c == context)
            return;
        // A start with another context first unregisters the earlier callback.
        if (context != null)
            stop(context);
            
        context = c;

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkCallback = new NetworkCallback();
            connectivityManager.registerDefaultNetworkCallback(networkCallback);                
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void stop(Context c) {
        // A stop with a context other than the current one does nothing.
        if (c != context)
            return;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even when unregistering threw, so the next start registers again.
        context = null;        
    }
}
