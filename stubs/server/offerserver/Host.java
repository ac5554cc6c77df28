/*
 * The host's part of a run under Robolectric, shared by the start (AppStart) and the tests: one
 * OfferServer for the whole JVM, with CashConfig.HOST pointed at it through the offercash.host
 * setting; a fresh server and the permissions that a device grants at install, which Robolectric
 * does not grant; and a wait that runs the main looper while the app's requests are answered.
 */
package offerserver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

public final class Host {

    public static final OfferServer SERVER = startServer();

    private Host() {
    }

    private static OfferServer startServer() {
        try {
            OfferServer server = new OfferServer();
            System.setProperty("offercash.host", server.getUrl());
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A fresh install against a fresh server: no devices, and the manifest's permissions granted. */
    public static void install() {
        SERVER.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                "com.quatalor.offercash.permission.C2D_MESSAGE");
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
