package com.game.opsdk.example;

import com.game.opsdk.base.OPGameNativeAPI;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.mibefen.sdk.configuration.dashboard.ui.DashboardActivity;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.MibeFen;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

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
import org.robolectric.shadows.ShadowLooper;

import stubs.server.LoopbackServer;

/**
 * The host app inside a Unity game, played under Robolectric: the app of src/main/AndroidManifest.xml
 * (OPBaseApplication and the androidx.startup initializers) starts with the assets config, the loopback
 * server stands in for the maker's servers, and each line of standard input is one request to
 * OPGameNativeAPI.handleRequest whose reply is printed. The UnityPlayer stand-in prints what the SDK
 * sends back to the game. The line {"method":"host.openDashboard"} opens the engine's dashboard instead, as an app's
 * debug menu does, and prints what it shows.
 */
public final class ExampleHost {

    /** The port that the assets config (example/config/op_sdk_config.json) points the SDK at. */
    public static final int SERVER_PORT = 18080;

    public static void main(String[] args) throws Exception {
        LoopbackServer server = LoopbackServer.start(SERVER_PORT);
        server.serveDir(new File(System.getProperty("example.server.data", "example/server")));
        Result result = new JUnitCore().run(Host.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts the app as a device does: its content providers (the androidx.startup initializers) before Application.onCreate. */
    public static class HostRunner extends RobolectricTestRunner {
        public HostRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
            Object testEnvironment = ((AndroidSandbox) sandbox).getTestEnvironment();
            testEnvironment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(testEnvironment, true);
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }
    }

    @RunWith(HostRunner.class)
    public static class Host {
        @Test
        public void run() throws Exception {
            // The game's activity in the foreground, as Unity's player activity is.
            Robolectric.buildActivity(Activity.class).setup();
            settle();
            System.out.println("modules: " + OPGameNativeAPI.getAllSupportedMethods());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                System.out.println(line.contains("\"host.openDashboard\"") ? openDashboard() : OPGameNativeAPI.handleRequest(line));
                settle();
            }
        }

        /** Opens the engine's dashboard through MibeFen and gives the texts that its first tab shows. */
        private static String openDashboard() throws InterruptedException {
            Application app = RuntimeEnvironment.getApplication();
            MibeFen.openDashboard(app, AdSdk.MAX);
            Activity dashboard = Robolectric.buildActivity(DashboardActivity.class,
                    Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
            settle();
            StringBuilder shown = new StringBuilder("dashboard:");
            texts(dashboard.getWindow().getDecorView(), shown);
            return shown.toString();
        }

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
        private static void settle() throws InterruptedException {
            for (int i = 0; i < 10; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
        }
    }
}
