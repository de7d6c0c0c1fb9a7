/*
 * Backs Robolectric tests with a JDK HttpServer whose single handler reads the public status and
 * body fields when each request arrives, so a test can change the reply between requests. Request
 * paths collect in arrival order. The static helpers build show JSON relative to the current UTC
 * time, pump the main looper until a condition holds, and make the ConnectivityManager report a
 * disconnected network.
 */
package anjz.air_guiatv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Test helper: a guide server on a free local port that answers every request with the status and
 * body that the test sets, and records the paths asked for.
 */
public class GuideStub {

    /**
     * Volatile because the server's thread reads these while the test thread writes them.
     */
    public volatile int status = 200;
    public volatile String body = "[]";
    /**
     * Copy-on-write so the test can read or iterate while the handler appends.
     */
    public final List<String> paths = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public GuideStub() throws IOException {
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The root context matches every path, so all requests reach handle.
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        // Clients add a channel name after this, as in "/guide/tres".
        return "http://localhost:" + server.getAddress().getPort() + "/guide";
    }

    public void stop() {
        // A delay of 0 stops at once without waiting for open exchanges.
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        paths.add(exchange.getRequestURI().getPath());
        // The length counts UTF-8 bytes, not characters, so the ó in "En emisión" counts as two.
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A show as the server sends it, from and to the given minutes from now; channel may be null. */
    public static String show(String channel, int fromMinutes, int toMinutes, String name) {
        // The pattern has no zone, so the strings carry UTC wall-clock time with no offset; at
        // 10:00 UTC, fromMinutes -30 gives "...T09:30:00".
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        return "{" + (channel == null ? "" : "\"channel_id\":\"" + channel + "\",")
                + "\"start_time\":\"" + format.format(now.plusMinutes(fromMinutes))
                + "\",\"end_time\":\"" + format.format(now.plusMinutes(toMinutes))
                + "\",\"show_name\":\"" + name + "\",\"show_description\":\"d\"}";
    }

    /** Runs the main looper until done (an AsyncTask's result arrives there), five seconds at most. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round idles the main looper so posted results run, then sleeps 100 ms; at most 50
        // rounds makes the five seconds.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // One more idle runs whatever was posted after the last check; a timeout throws nothing,
        // so callers must assert afterward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes the device report no connected network. */
    public static void disconnectNetwork() {
        ConnectivityManager manager = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports an available WiFi network whose state is DISCONNECTED.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }
}
