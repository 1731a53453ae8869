/*
 * As a JUnit rule, before starts a JDK HttpServer on a free loopback port and points
 * APIClient.BASE_URL at it, and after stops it. Tests put path-to-body entries in pages and read
 * requests to see which paths were asked for. The static helpers build a feed, register the
 * service binding and the media duration, build HomeActivity, write a saved file, and drive
 * Robolectric's paused main looper until a condition holds.
 */
package com.app.radioislam;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;

import com.app.radioislam.activities.HomeActivity;
import com.app.radioislam.services.UpdateProgramNamesService;
import com.app.radioislam.webservices.APIClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Android gives the app on a device: the service binding and media info; and
 * for tests, as a rule, a server on this machine that answers the pages given (500 for any other path).
 */
public class Host extends ExternalResource {
    /**
     * Keyed by request path without query; concurrent because the server thread reads it while the
     * test thread writes it.
     */
    public static final Map<String, byte[]> pages = new ConcurrentHashMap<>();
    /**
     * Every request path in arrival order, including the ones answered with 500.
     */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * One server per test; before replaces it.
     */
    static HttpServer server;

    @Override
    protected void before() throws IOException {
        // Cleared for each test because these static collections outlive a test.
        pages.clear();
        requests.clear();
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            byte[] body = pages.get(exchange.getRequestURI().getPath());
            // A length of -1 means no body, so a missing page, e.g. /files/0 when a test never put
            // it, gets a 500 with an empty body.
            exchange.sendResponseHeaders(body == null ? 500 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        // APIClient reads BASE_URL each time it builds a Retrofit, so only clients built after
        // this use this port.
        APIClient.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    protected void after() {
        // A delay of 0 stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    /** A feed whose item i has the title titles[i] and its file at /files/i. */
    public static void feed(String... titles) {
        // Titles are inserted unescaped, so they must not contain XML markup characters.
        StringBuilder rss = new StringBuilder("<rss version=\"2.0\"><channel><title>Test</title>");
        for (int i = 0; i < titles.length; i++) {
            // URLs are absolute and built from BASE_URL, so feed must run after before; e.g.
            // feed("A", "B") points A at /files/0 and B at /files/1, each with length 11.
            rss.append("<item><title>").append(titles[i]).append("</title><enclosure url=\"").append(APIClient.BASE_URL)
                    .append("files/").append(i).append("\" length=\"11\" type=\"audio/mpeg\"/></item>");
        }
        pages.put("/podcast.xml", rss.append("</channel></rss>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Registers the service's binder for bindService and gives every media file 90 seconds. */
    public static UpdateProgramNamesService services() {
        Application app = RuntimeEnvironment.getApplication();
        // setupService runs the service's onCreate, and its onBind result is registered so that a
        // later bindService delivers it to onServiceConnected.
        UpdateProgramNamesService service = Robolectric.setupService(UpdateProgramNamesService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, UpdateProgramNamesService.class), service.onBind(null));
        // Every data source reports a 90000 ms duration and a 0 ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource dataSource) -> new ShadowMediaPlayer.MediaInfo(90_000, 0));
        return service;
    }

    public static HomeActivity home() {
        // The binding is registered first, otherwise the activity's bindService would find none.
        services();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    public static File downloaded(String name) throws IOException {
        // Same folder the tests check for downloads; to match a feed row, name must follow the
        // title rule, e.g. "Ep 1- Intro.mp3" for "Ep 1: Intro".
        File folder = new File(Environment.getExternalStorageDirectory(), "RadioIslamData");
        folder.mkdirs();
        File file = new File(folder, name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write("saved audio".getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** Runs the main looper, with its clock, until the condition holds (at most about 10 s). */
    public static void waitFor(BooleanSupplier condition) {
        // At most 500 rounds, each with 50 ms of looper time and 20 ms of real sleep, so server
        // and background threads can post their results; the condition is checked before each
        // round.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(condition.getAsBoolean());
    }

    public static void idle() {
        // Advances the paused looper clock by 50 ms and runs everything that became due, including
        // delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
