package com.zenmerex.qjxw;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenmerex.stubserver.NewsServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;

/**
 * Base of the app's tests: the stand-in news server runs in this JVM and the app reaches it
 * through the JVM's HTTP proxy settings, as the README's start does.
 */
public abstract class AppTestBase {

    protected static NewsServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = NewsServer.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
    }

    /** Runs the main looper until the condition holds; network answers come from other threads. */
    protected static void waitUntil(String what, Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 750; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the main looper's clock run on, for delayed messages. */
    protected static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
