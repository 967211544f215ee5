package gms.netstate;

/**
 * The type of NetState's networkChangeReceiver field, which nothing assigns: network changes reach
 * the app through NetworkCallback instead.
 */
public class NetworkChangeReceiver {
}
