/*
 * Routes the JVM's HTTP proxy traffic through a local loopback relay so a test can stall the
 * portal's answer partway through and release it when it chooses. The constructor starts an accept
 * loop on a daemon thread and then points the http.proxyPort property at the relay. Each accepted
 * connection gets two relay threads, one per direction, and only the portal-to-app direction can
 * be held. open() releases held answers, and close() restores the original proxy port and stops
 * accepting.
 */
package com.garvavia.shian.download;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A slow link between the app and the portal: it takes the place of the JVM's http proxy and
 * relays to the portal, but holds every answer once `limit` bytes of it have passed, until open().
 * It keeps the requests it relayed.
 */
final class SlowNetwork {

    /**
     * Read once when the class loads, so it keeps the port that was set before the constructor
     * overwrites the property; the property must be set by then or unboxing the null fails.
     */
    private static final int PORTAL_PORT = Integer.getInteger("http.proxyPort");

    final List<String> requests = new CopyOnWriteArrayList<>();
    private final ServerSocket server;
    private final int limit;
    private volatile boolean open;

    SlowNetwork(int limit) throws IOException {
        this.limit = limit;
        // Port 0 lets the system pick a free port, and binding to loopback keeps the relay local.
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // The loop ends only when close() closes the server socket, because accept() then throws.
        start(() -> {
            try {
                while (true) {
                    Socket app = server.accept();
                    Socket portal = new Socket(InetAddress.getLoopbackAddress(), PORTAL_PORT);
                    relay(app, portal, false);
                    relay(portal, app, true);
                }
            } catch (IOException e) {
                // closed
            }
        });
        // Set after the accept thread has started, so connections made through the proxy settings
        // from here on reach the relay.
        System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
    }

    void open() {
        open = true;
    }

    void close() throws IOException {
        // Also releases held answers, so relay threads waiting on open can drain and exit.
        open = true;
        System.setProperty("http.proxyPort", String.valueOf(PORTAL_PORT));
        server.close();
    }

    private void relay(Socket from, Socket to, boolean answer) {
        start(() -> {
            byte[] buf = new byte[4096];
            long sent = 0;
            try {
                InputStream in = from.getInputStream();
                OutputStream out = to.getOutputStream();
                for (int n; (n = in.read(buf)) > 0; ) {
                    if (!answer) {
                        // ISO-8859-1 turns each byte into exactly one char, so request bytes are
                        // kept unchanged; a request split across reads is stored as several
                        // entries.
                        requests.add(new String(buf, 0, n, "ISO-8859-1"));
                    }
                    // The hold is checked only before a write, so one read can push past the
                    // limit: with limit 100, a first 4096-byte read passes whole because sent is
                    // 0, and the next read is held.
                    while (answer && !open && sent >= limit) {
                        Thread.sleep(5);
                    }
                    out.write(buf, 0, n);
                    sent += n;
                }
            } catch (Exception e) {
                // either side hung up
            }
            // Closing both sockets also makes the read in the opposite-direction relay fail, which
            // ends that thread.
            try {
                from.close();
                to.close();
            } catch (IOException e) {
                // already closed
            }
        });
    }

    private static void start(Runnable r) {
        Thread t = new Thread(r, "slow-network");
        // Daemon threads do not keep the test JVM alive when relays are still blocked.
        t.setDaemon(true);
        t.start();
    }
}
