/*
 * Forwards default-network available and lost events to
 * InternetReachability.sendMessageNetworkStatus with the affected Network, without saying which of
 * the two events happened.
 */
package gms.netstate;

import android.net.ConnectivityManager;
import android.net.Network;

import gms.internetReachability.InternetReachability;

public class NetworkCallback extends ConnectivityManager.NetworkCallback {       
    public void checkSendMessage(Network network)
    {
        InternetReachability.sendMessageNetworkStatus(network);
    }
    @Override
    public void onAvailable(Network network) {
        checkSendMessage(network);
    }
    
    @Override
    public void onLost(Network network) {
        checkSendMessage(network);
    }    
}
