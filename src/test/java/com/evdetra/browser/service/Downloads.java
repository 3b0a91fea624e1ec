package com.evdetra.browser.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evdetra.browser.Idle;
import com.evdetra.browser.sugar_model.DownloadData;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Files served over HTTP on 127.0.0.1 for the download tests, and the one DownloadService that
 * gets the commands the app sends, as the system would hand them over.
 */
public final class Downloads implements AutoCloseable {

    private final HttpServer server;
    /**
     * Keys are "/" plus the still-encoded path; the map is concurrent because the server thread
     * reads it while the test thread writes.
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** While set, a file's body stops after its first half until the latch is released. */
    private volatile CountDownLatch gate;
    private ServiceController<DownloadService> service;
    private int startId;

    public Downloads() throws IOException {
        // Port 0 lets the system pick a free port; the second 0 asks for the default backlog.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            // getRawPath drops the query string and keeps %-escapes, so a URL with a query still
            // finds its file.
            byte[] body = files.get(exchange.getRequestURI().getRawPath());
            if (body == null) {
                // A length of -1 sends headers with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                // The gate is read once per request, so a release during the transfer cannot
                // change the split midway.
                CountDownLatch held = gate;
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                // Without a gate the first write carries everything and the second writes nothing;
                // with one, 300000 bytes split 150000 and 150000, and an odd length puts the extra
                // byte in the second part.
                int half = held == null ? body.length : body.length / 2;
                out.write(body, 0, half);
                // The flush pushes the first half to the client before the wait, so progress can
                // be seen while held.
                out.flush();
                try {
                    if (held != null) {
                        held.await();
                    }
                    out.write(body, half, body.length - half);
                } catch (InterruptedException | IOException e) {
                    // the client went away
                }
            }
            // The exchange is closed on every path, 404 included, which ends the response.
            exchange.close();
        });
        server.start();
    }

    /** Serves body at /name (as sent, still %-encoded; null: nothing there) and returns its URL. */
    public String serve(String name, byte[] body) {
        if (body == null) {
            files.remove("/" + name);
        } else {
            files.put("/" + name, body);
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    /** Bodies sent from now on stop halfway until release(). */
    public void hold() {
        gate = new CountDownLatch(1);
    }

    public void release() {
        // Must follow hold, since gate is null otherwise.
        gate.countDown();
        gate = null;
    }

    /** Hands every command sent to DownloadService so far to the running service. */
    public void deliver() {
        Intent intent;
        // Each started-service Intent is taken off the application's queue once, so repeated calls
        // deliver only new ones.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) {
                // The first Intent creates the service; every later command goes to that same
                // instance.
                service = Robolectric.buildService(DownloadService.class, intent).create();
            }
            // startId rises by one per command, as the system would number them.
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** The record of the download started last. */
    public static long last() {
        return DownloadData.last(DownloadData.class).getId();
    }

    /** Delivers commands and lets the transfers run until the record of id has the status. */
    public DownloadData waitFor(long id, int status) throws Exception {
        // A one-element array lets the lambda hand the found row out.
        final DownloadData[] row = new DownloadData[1];
        Idle.until(() -> {
            deliver();
            row[0] = DownloadData.findById(DownloadData.class, id);
            return row[0] != null && row[0].getStatus() == status;
        });
        return row[0];
    }

    @Override
    public void close() {
        // Lets a held body finish so the server thread is not left waiting when the server stops.
        if (gate != null) {
            gate.countDown();
        }
        server.stop(0);
        if (service != null) {
            service.destroy();
        }
    }
}
