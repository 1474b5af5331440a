/*
 * Runs the Host test through a Robolectric runner that installs the app's content providers and
 * points the engine at the loopback server, then turns each standard-input line into one SDK
 * request or host command. A reader thread queues the lines while the test thread drains them, so
 * the main looper keeps moving between requests and during them. settle and passTime advance the
 * looper by the real time that has passed, and they print each newly received server request once,
 * using a shared counter.
 */
package com.game.opsdk.example;

import com.game.opsdk.base.OPGameNativeAPI;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.mibefen.sdk.configuration.dashboard.ui.DashboardActivity;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.MibeFen;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

import p.haeg.adnetwork.EndPointRequests;
import stubs.server.LoopbackServer;

/**
 * The host app inside a Unity game, played under Robolectric: the app of src/main/AndroidManifest.xml
 * (OPBaseApplication and the androidx.startup initializers) starts with the assets config, the loopback
 * server stands in for the maker's servers, and each line of standard input is one request to
 * OPGameNativeAPI.handleRequest whose reply is printed. The UnityPlayer stand-in prints what the SDK
 * sends back to the game, and the host prints what the loopback server receives. The line {"method":"host.openDashboard"}
 * opens the engine's dashboard instead, as an app's debug menu does, and prints what it shows; the line
 * {"method":"host.wait","params":{"seconds":N}} sends nothing for N seconds.
 */
public final class ExampleHost {

    /** The port that the assets config (example/config/op_sdk_config.json) points the SDK at. */
    public static final int SERVER_PORT = 18080;

    /**
     * Runs Host with JUnit and prints each failure's stack trace to standard error. It exits with
     * 0 only when every test passed and with 1 otherwise, so a script can check the exit status.
     */
    public static void main(String[] args) throws Exception {
        Result result = new JUnitCore().run(Host.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts the app as a device does: its content providers (the androidx.startup initializers) before Application.onCreate. */
    public static class HostRunner extends RobolectricTestRunner {
        public HostRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
            // The engine's setting that points its config, blocklist and report requests at the loopback server.
            System.setProperty(EndPointRequests.BASE_URL_PROPERTY, "http://127.0.0.1:" + SERVER_PORT);
        }

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
            // The method is looked up by name on the environment's runtime class. It must be set
            // before super.beforeTest, which sets up the application; if it were set after, the
            // providers would not run before Application.onCreate.
            Object testEnvironment = ((AndroidSandbox) sandbox).getTestEnvironment();
            testEnvironment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(testEnvironment, true);
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }
    }

    @RunWith(HostRunner.class)
    public static class Host {
        /**
         * The field is static and package-visible so that passTime and ExampleHostTest read the
         * same server's received list; startServer must run before either of them.
         */
        static LoopbackServer server;
        /**
         * Counts how many entries of server.received() have already been printed; it persists
         * across passTime calls, so each request is printed only once.
         */
        private static int printed;

        /** Started before the app, which fetches its configs as it starts. */
        @BeforeClass
        public static void startServer() throws IOException {
            // The served directory comes from the example.server.data property and defaults to
            // example/server; a relative path resolves against the working directory.
            server = LoopbackServer.start(SERVER_PORT).serveDir(new File(System.getProperty("example.server.data", "example/server")));
        }

        @AfterClass
        public static void stopServer() {
            server.stop();
        }

        @Test
        public void run() throws Exception {
            // The game's activity in the foreground, as Unity's player activity is.
            Robolectric.buildActivity(Activity.class).setup();
            settle();
            System.out.println("modules: " + OPGameNativeAPI.getAllSupportedMethods());
            // The game's lines come in on their own thread, so that time passes on the main thread while it waits.
            BlockingQueue<String> lines = new LinkedBlockingQueue<>();
            Thread game = new Thread(() -> {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
                    // Reads until standard input ends and queues each line whole, blank lines
                    // included; the thread then exits, which lets the loop below finish.
                    for (String line; (line = in.readLine()) != null; ) {
                        lines.add(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
            game.start();
            // The loop stops only once the reader has ended and the queue is empty, so lines read
            // just before the end of input still run. The 50 ms poll keeps the looper advancing
            // while no line arrives.
            while (game.isAlive() || !lines.isEmpty()) {
                String line = lines.poll(50, TimeUnit.MILLISECONDS);
                if (line == null || line.trim().isEmpty()) {
                    passTime();
                } else if (line.contains("\"host.wait\"")) {
                    // The game sends nothing for the given seconds.
                    long until = System.currentTimeMillis() + 1000 * new JSONObject(line).getJSONObject("params").getLong("seconds");
                    while (System.currentTimeMillis() < until) {
                        settle();
                    }
                } else {
                    // Any line that contains the quoted name host.openDashboard opens the
                    // dashboard; every other line goes to the SDK, and its reply is printed.
                    System.out.println(line.contains("\"host.openDashboard\"") ? openDashboard() : OPGameNativeAPI.handleRequest(line));
                    settle();
                }
            }
        }

        /** Opens the engine's dashboard through MibeFen and gives the texts that its first tab shows. */
        private static String openDashboard() throws InterruptedException, JSONException {
            // Robolectric only records the start request, so the recorded intent is taken from the
            // shadow application and used to build and resume DashboardActivity by hand.
            Application app = RuntimeEnvironment.getApplication();
            MibeFen.openDashboard(app, AdSdk.MAX);
            Activity dashboard = Robolectric.buildActivity(DashboardActivity.class,
                    Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
            settle();
            StringBuilder shown = new StringBuilder("dashboard:");
            texts(dashboard.getWindow().getDecorView(), shown);
            return shown.toString();
        }

        /**
         * Walks the view tree depth first, in child order; a view that is not VISIBLE hides its
         * whole subtree, and Buttons count because they are TextViews. For example, a visible
         * layout holding TextView "A", a GONE TextView "B" and a Button "C" appends " [A] [C]".
         */
        private static void texts(View view, StringBuilder shown) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                shown.append(" [").append(((TextView) view).getText()).append(']');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts(((ViewGroup) view).getChildAt(i), shown);
                }
            }
        }

        /** Lets the SDK's background work finish and its main-thread posts (the game's callbacks) run. */
        private static void settle() throws InterruptedException, JSONException {
            // Runs ten rounds of catching up plus a 50 ms sleep, about half a second of real time,
            // during which background threads can post their results.
            for (int i = 0; i < 10; i++) {
                passTime();
                Thread.sleep(50);
            }
        }

        /**
         * Set when the class loads, so the first passTime advances the looper by all the time
         * since then.
         */
        private static long clock = System.nanoTime();

        /** Moves the main looper's clock by the real time that passed, as on a device, and runs what fell due. */
        private static void passTime() throws JSONException {
            long now = System.nanoTime();
            // idleFor runs every main-looper task that falls due within the interval; for example,
            // after 120 ms a task posted with a 100 ms delay runs.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - clock));
            clock = now;
            List<LoopbackServer.Received> received = server.received();
            for (; printed < received.size(); printed++) {
                System.out.println(shortly(received.get(printed)));
            }
        }

        /** A request that the loopback server received: its path, and the events of an upload or the type of an engine event. */
        private static String shortly(LoopbackServer.Received received) throws JSONException {
            StringBuilder shown = new StringBuilder("server got: " + received.method + " " + received.path);
            // The event body is form-encoded. A leading "?" lets Uri read it as a query string, so
            // a body "type=abc&n=1" shows "abc".
            if (received.path.equals("/api/event")) {
                shown.append(' ').append(Uri.parse("?" + received.body).getQueryParameter("type"));
            }
            JSONArray events = received.path.equals("/stats/v1/event/upload") ? new JSONObject(received.body).getJSONArray("events") : new JSONArray();
            for (int i = 0; i < events.length(); i++) {
                JSONObject param = events.getJSONObject(i).getJSONObject("event_param");
                // placement_id wins over ads_unit_id; when neither is present, unit is empty and
                // is left off the line.
                String unit = param.optString("placement_id", param.optString("ads_unit_id"));
                // The first event follows a space and later ones follow a comma, so event a with
                // placement_id p1 and event b with neither show " a p1, b".
                shown.append(i == 0 ? " " : ", ").append(events.getJSONObject(i).getString("event_name")).append(unit.isEmpty() ? "" : " " + unit);
            }
            return shown.toString();
        }
    }
}
