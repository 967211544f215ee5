/*
 * Interface for shutting down the monitor and querying online status.
 */
package unnamed;

public interface NetworkMonitor{
    void shutdown();
    boolean isOnline();
}
