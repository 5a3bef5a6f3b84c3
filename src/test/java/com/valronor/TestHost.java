/*
 * Shared fixtures for the Robolectric tests. It provides fixed phone numbers and one
 * FlowPackageServer, started lazily and shared by every test in the JVM. app(url) gives the
 * application context with its meta-data pointed at a base URL, and clearSingleton resets a static
 * field by reflection. broadcast waits for a broadcast scoped to the package, and Reply records
 * one callback result and blocks until it arrives. Tests call app() or app(url) before invoking
 * the SDK, then read the outcome from a Reply or from broadcast().
 */
package com.valronor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.valronor.intf.IflowPackageAuth;
import com.valronor.intf.IflowPackageInf;
import com.valronor.mode.FlowPackageAuth;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;

import stub.FlowPackageServer;
import stub.HostManifest;

/** What the host app gives the SDK in tests: its settings, and a running flow-package server stand-in. */
public class TestHost {
    /**
     * Each phone string is 24 characters long, the length the tests show the SDK needs: an
     * 11-character phone fails with no request.
     */
    public static final String PHONE = "861860000000100000000001";
    public static final String PHONE_NO_SERVERS = "861860000000200000000002";
    public static final String PHONE_UNKNOWN = "861860000000900000000009";
    private static FlowPackageServer server;

    /**
     * Synchronized so that concurrent callers start only one server. Nothing here stops it, so its
     * in-memory state lasts across tests.
     */
    public static synchronized FlowPackageServer server() throws Exception {
        if (server == null) {
            server = new FlowPackageServer(FlowPackageServer.DATA_FILE);
        }
        return server;
    }

    /** The app context, with its meta-data pointing the SDK at url. */
    public static Context app(String url) {
        Context context = RuntimeEnvironment.getApplication();
        HostManifest.metaData(context, url);
        return context;
    }

    /**
     * Starts the shared server on first use, which throws if the data file can't be read.
     */
    public static Context app() throws Exception {
        return app(server().getUrl());
    }

    /** Drops a singleton the SDK keeps, so that the next getInstance takes this test's context. */
    public static void clearSingleton(Class<?> owner, String field) throws Exception {
        // getDeclaredField finds only fields declared on owner itself. The field must be static,
        // since set is given a null target.
        java.lang.reflect.Field instance = owner.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Registers for the action, runs the call, and waits for the broadcast. */
    public static Intent broadcast(Context context, String action, Runnable call) throws InterruptedException {
        // An AtomicReference makes the intent set by the receiver visible to the polling loop
        // below.
        final AtomicReference<Intent> received = new AtomicReference<Intent>();
        // The filter's action is the package name followed by action, so callers pass only the
        // suffix. The receiver is never unregistered.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.set(intent);
            }
        }, new IntentFilter(context.getPackageName() + action), Context.RECEIVER_NOT_EXPORTED);
        // The receiver is registered before the call, so a broadcast sent during the call is not
        // missed.
        call.run();
        // Polls for up to 15 s. Each pass idles the Robolectric main looper so queued broadcasts
        // are delivered, then sleeps 20 ms to let other threads progress.
        long end = System.currentTimeMillis() + 15000;
        while (received.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no broadcast " + action, received.get());
        return received.get();
    }

    /** Records the one result of a request. */
    public static class Reply<T> implements IflowPackageInf<T>, IflowPackageAuth {
        /**
         * A latch of one: the first onResult releases await, and later calls overwrite the fields
         * without blocking.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * -1 means no result has come yet.
         */
        public int result = -1;
        public boolean hasdata;
        public Object data;

        @Override
        public void onResult(int result, boolean hasdata, T data) {
            this.result = result;
            this.hasdata = hasdata;
            this.data = data;
            done.countDown();
        }

        @Override
        public void onResult(int result, FlowPackageAuth auth) {
            // The auth callback is funnelled into the generic one, with hasdata true when auth is
            // non-null.
            onResult(result, auth != null, (T) auth);
        }

        public Reply<T> await() throws InterruptedException {
            // Fails the test if no result arrives within 15 s, and returns this so callers can
            // chain .result or .data.
            assertTrue("no reply", done.await(15, TimeUnit.SECONDS));
            return this;
        }
    }
}
