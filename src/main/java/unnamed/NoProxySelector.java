/*
 * A single shared ProxySelector that answers every non-null URI with a list built from
 * Proxy.NO_PROXY, so connections are made directly. Connection failures are ignored.
 */
package unnamed;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

public final class NoProxySelector extends ProxySelector{
    

    public static final NoProxySelector INSTANCE;

    public final void connectFailed(URI uri, SocketAddress socketAddress, IOException exception){
        
    }

    public final List select(URI uri){
        if(uri!=null){
            return kotlin.collections.a.c(Proxy.NO_PROXY);
        }
        else{
            // A null URI is reported through Failures.fail before the null return.
            Failures.fail("uri must not be null");
            return null;
        }
    }

    static{
        INSTANCE = new NoProxySelector();
    }
}
