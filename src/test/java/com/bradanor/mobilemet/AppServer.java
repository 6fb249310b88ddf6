package com.bradanor.mobilemet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bradanor.mobilemet.modules.application.SybeMexApplication;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.WeatherServer;

/**
 * The stand-in server on the port of the app's host strings, started once per sandbox from the test
 * classes' @BeforeClass, which Robolectric runs before it creates the application of the first test.
 */
final class AppServer {
    /** Null when a server of another Robolectric sandbox already listens on the port. */
    static final WeatherServer server = start();

    private AppServer() {
    }

    private static WeatherServer start() {
        try {
            return WeatherServer.start(8086);
        } catch (BindException e) {
            return null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static long requests(String pathPrefix) {
        return server.requests().stream().filter(r -> r.startsWith(pathPrefix)).count();
    }

    /** Runs the main looper (and its clock) until ok holds. */
    static void await(String what, BooleanSupplier ok) throws InterruptedException {
        for (int i = 0; i < 200 && !ok.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (!ok.getAsBoolean()) Thread.sleep(25);
        }
        assertTrue("timed out waiting for " + what, ok.getAsBoolean());
    }

    /** The next activity of the app that it starts (not the system's permission dialog), run for as await runs. */
    static Intent nextStarted(Application app) throws InterruptedException {
        Intent[] next = new Intent[1];
        await("an activity started", () -> {
            if (next[0] == null || next[0].getComponent() == null) next[0] = shadowOf(app).getNextStartedActivity();
            return next[0] != null && next[0].getComponent() != null;
        });
        return next[0];
    }

    /** A restart of the app: a new application object on the same device storage, created as the system does. */
    static SybeMexApplication restart(Application app) {
        SybeMexApplication fresh = new SybeMexApplication();
        ReflectionHelpers.callInstanceMethod(Application.class, fresh, "attach", ClassParameter.from(Context.class, app.getBaseContext()));
        fresh.onCreate();
        return fresh;
    }
}
