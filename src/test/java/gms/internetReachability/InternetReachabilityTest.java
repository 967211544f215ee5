/*
 * Tests the reachability bridge against a loopback socket server that records each request line
 * and answers with a canned reply. The HTTPS proxy properties send the status probe through that
 * server, which refuses it. Status JSON is built from the shadow network capabilities; a single
 * network callback registered for the activity pushes setNetworkStatus events and is removed when
 * the activity is destroyed. The last test exercises the HTTP client directly: a HEAD request,
 * success by status code, and the read timeout.
 */
package gms.internetReachability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.ralvilor.mahjong.GameHost;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import unnamed.HttpCall;
import unnamed.HttpClient;
import unnamed.HttpClientBuilder;
import unnamed.HttpRequest;
import unnamed.HttpRequestBuilder;

@RunWith(RobolectricTestRunner.class)
public class InternetReachabilityTest {
    /** Loopback server: records each request line and answers with `reply` (null: never answers). */
    private ServerSocket server;
    /**
     * Written by the server thread and read by the test thread, hence the copy-on-write list;
     * reply is volatile for the same reason.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * The default 403 makes the probe report serverReachable false.
     */
    private volatile String reply = "HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n";
    private GameHost host;

    @Before
    public void startServer() throws IOException {
        // Port 0 picks a free port, with a backlog of 10, bound to loopback only.
        server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (true) {
                // Each connection carries one request: the request line is stored and the headers
                // are read up to the blank line. Then the reply is written or, when reply is null,
                // the connection is held silent for a second so the client's read timeout fires.
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    requests.add(in.readLine());
                    while (!in.readLine().isEmpty()) { }
                    if (reply == null) {
                        Thread.sleep(1000);
                    } else {
                        OutputStream out = socket.getOutputStream();
                        out.write(reply.getBytes());
                        out.flush();
                    }
                } catch (Exception e) {
                    // accept throws once stopServer closes the socket, which ends the loop; any
                    // other failure only drops that connection.
                    if (server.isClosed()) return;
                }
            }
        });
        // A daemon thread still blocked in accept does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        // The probe's fixed host is only ever asked of this server, as a proxy that refuses it.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getLocalPort()));
    }

    @After
    public void stopServer() throws IOException {
        // Destroys the activity before the proxy settings and the server go away, so its callback
        // is removed first.
        if (host != null) host.controller.pause().stop().destroy();
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        server.close();
    }

    private JSONObject status() throws Exception {
        return new JSONObject(host.call("InternetReachability_getStatus", "{}")).getJSONObject("result");
    }

    private static NetworkCapabilities caps(int... transports) {
        // Every capability set built here has the internet capability, plus each transport given.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        for (int transport : transports) shadowOf(caps).addTransportType(transport);
        return caps;
    }

    @Test
    public void statusEventsAndProbeRunWithTheActivity() throws Exception {
        host = GameHost.launch();
        ConnectivityManager cm = host.activity.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps(NetworkCapabilities.TRANSPORT_WIFI));
        // The probe runs off the test thread, so this polls for up to 5 s until the server has
        // seen a request and the status reports the server unreachable.
        long end = System.currentTimeMillis() + 5000;
        while ((requests.isEmpty() || status().getBoolean("serverReachable")) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("{\"hasInternet\":true,\"serverReachable\":false,\"type\":\"isWifi\",\"VPN\":false}", status().toString());
        // Through the proxy, the HTTPS probe arrives as a CONNECT for its host on port 443.
        assertEquals("CONNECT reachability.example:443 HTTP/1.1", requests.get(0));

        Network cell = ShadowNetwork.newInstance(42);
        shadowOf(cm).setNetworkCapabilities(cell, caps(NetworkCapabilities.TRANSPORT_CELLULAR));
        // A launch registers exactly one network callback, which the test calls directly below.
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        // onAvailable with a cellular network pushes an event with type isMobile; settle is needed
        // before the event can be read.
        callback.onAvailable(cell);
        host.settle();
        assertEquals("{\"hasInternet\":true,\"serverReachable\":false,\"type\":\"isMobile\",\"VPN\":false}",
                host.event("InternetReachability_setNetworkStatus"));
        // A lost network gives hasInternet false and type none, even though the network passed is
        // not the one announced.
        callback.onLost(ShadowNetwork.newInstance(43));
        host.settle();
        assertEquals("{\"hasInternet\":false,\"serverReachable\":false,\"type\":\"none\",\"VPN\":false}",
                host.event("InternetReachability_setNetworkStatus"));

        host.controller.pause().stop().destroy();
        // Nulling host keeps stopServer from tearing the activity down a second time; destroy
        // alone must have removed the callback.
        host = null;
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void aSecondActivityTakesTheNetworkCallbackOver() {
        host = GameHost.launch();
        // A second launch replaces the first callback instead of adding one, and destroying the
        // second activity removes it.
        GameHost second = GameHost.launch();
        ConnectivityManager cm = host.activity.getSystemService(ConnectivityManager.class);
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        second.controller.pause().stop().destroy();
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void typeFollowsTransportsWithVpnAsWifi() throws Exception {
        host = GameHost.launch();
        ConnectivityManager cm = host.activity.getSystemService(ConnectivityManager.class);
        Network active = cm.getActiveNetwork();
        // A VPN reports type isWifi with VPN true even while cellular is also present; wifi beats
        // cellular when both are present.
        shadowOf(cm).setNetworkCapabilities(active, caps(NetworkCapabilities.TRANSPORT_VPN, NetworkCapabilities.TRANSPORT_CELLULAR));
        assertEquals("isWifi", status().getString("type"));
        assertTrue(status().getBoolean("VPN"));
        shadowOf(cm).setNetworkCapabilities(active, caps(NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.TRANSPORT_WIFI));
        assertEquals("isWifi", status().getString("type"));
        assertFalse(status().getBoolean("VPN"));
        // With no active network info, the type is none and hasInternet is false.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("none", status().getString("type"));
        assertFalse(status().getBoolean("hasInternet"));
    }

    @Test
    public void probeIsAHeadRequestWithTheTimeoutsSet() throws Exception {
        // Plain HTTP straight to the loopback port, so the https proxy properties do not apply.
        String url = "http://127.0.0.1:" + server.getLocalPort() + "/status";
        HttpClientBuilder clientBuilder = new HttpClientBuilder().connectTimeout(2, TimeUnit.SECONDS);
        // The 300 read timeout must trip well before the server's 1000 ms silence; the check below
        // bounds the wait under 900 ms.
        clientBuilder.readTimeout = 300;
        HttpClient client = new HttpClient(clientBuilder);
        HttpRequest head = new HttpRequest(new HttpRequestBuilder().url(url).method("HEAD", null));

        reply = "HTTP/1.1 204 No Content\r\nConnection: close\r\n\r\n";
        // A 204 counts as successful and a 503 does not.
        assertTrue(new HttpCall(client, head).execute().successful);
        assertEquals("HEAD /status HTTP/1.1", requests.get(0));
        reply = "HTTP/1.1 503 Service Unavailable\r\nContent-Length: 0\r\nConnection: close\r\n\r\n";
        assertFalse(new HttpCall(client, head).execute().successful);
        // A null reply makes the server hold the connection without answering, so execute throws
        // SocketTimeoutException.
        reply = null;
        long start = System.currentTimeMillis();
        try {
            new HttpCall(client, head).execute();
            fail("no answer must time out");
        } catch (SocketTimeoutException expected) {
            assertTrue(System.currentTimeMillis() - start < 900);
        }
    }
}
