package com.quarelin.jantri;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import jantridata.DataServer;

/** Starts the data-server stand-in on the sample tree and points the JVM's proxy at it. */
class Host {
    private static HttpServer server;

    static synchronized void startDataServer() throws Exception {
        if (server == null) {
            server = DataServer.start(new File("stubs/jantri-data"));
            System.setProperty("http.proxyHost", server.getAddress().getHostString());
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        }
    }

    /** Idles the main looper until the condition holds (10 s at most), then lets late answers land. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle(20);
        }
        settle();
    }

    /** Idles the main looper for a while, so that answers still on their way land. */
    static void settle() {
        for (int i = 0; i < 10; i++) {
            idle(20);
        }
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
