/*
 * Runs the SDK inside Robolectric against two local stubs: a flow-package server loaded from a
 * users file, and a log server set up as proxy. The stub server's URL goes to
 * HostManifest.metaData before any request is made. Authentication runs first, and its callback
 * releases a latch. Then one receiver is registered for each of the two actions, both requests are
 * sent, and the main looper is pumped until both broadcasts arrive or the wait runs out. Each
 * reply, or its absence, is printed, and both stubs are stopped.
 */
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.valronor.flowpackage.FlowPackageManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stub.FlowPackageServer;
import stub.HostManifest;
import stub.LogServer;

/**
 * The SDK started as a host app starts it: authenticate a phone, then ask for its subscriptions
 * and flow balance as broadcasts, and print what came back.
 * mvn -q test -Dtest=Example -Dphone=PHONE [-Dusers=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private static final long WAIT_SECONDS = 15;

    @Test
    public void run() throws Exception {
        // -Dphone overrides this default phone, and -Dusers overrides the stub's data file.
        String phone = System.getProperty("phone", "861860000000100000000001");
        FlowPackageServer server = new FlowPackageServer(System.getProperty("users", FlowPackageServer.DATA_FILE));
        LogServer logServer = new LogServer();
        logServer.useAsProxy();
        final Context app = RuntimeEnvironment.getApplication();
        HostManifest.metaData(app, server.getUrl());

        final CountDownLatch authenticated = new CountDownLatch(1);
        FlowPackageManager.request_Authentication(app, phone, (code, auth) -> {
            System.out.println("request_Authentication: result " + code
                    + (auth == null ? "" : ", servers " + auth.getFlowPackageAuthSub().size()));
            authenticated.countDown();
        });
        // A timeout is only printed; the run goes on and still sends the broadcast requests.
        if (!authenticated.await(WAIT_SECONDS, TimeUnit.SECONDS)) {
            System.out.println("request_Authentication: no reply within " + WAIT_SECONDS + " s");
        }

        // Replies are keyed by action, so a repeated broadcast replaces the earlier one, and the
        // wait loop counts distinct actions.
        final Map<String, Intent> replies = new ConcurrentHashMap<String, Intent>();
        String[] actions = {"com.valronor.openvpn.floworder", "com.valronor.openvpn.flowinfo"};
        for (final String action : actions) {
            // The filter's action is the app's package name with the action string appended
            // directly, with no separator between them.
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    replies.put(action, intent);
                }
            }, new IntentFilter(app.getPackageName() + action), Context.RECEIVER_NOT_EXPORTED);
        }
        FlowPackageManager.request_getSub(app, phone);
        FlowPackageManager.request_FollwingInfo(app, phone);
        long end = System.currentTimeMillis() + WAIT_SECONDS * 1000;
        // Robolectric delivers the broadcasts only while the main looper runs, so idle() is called
        // every 20 ms until both actions have a reply or 15 * 1000 = 15000 ms have passed.
        while (replies.size() < actions.length && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        for (String action : actions) {
            Intent reply = replies.get(action);
            // A missing flowresult extra prints as -1, and a missing flowdetail prints as null.
            System.out.println(action + ": " + (reply == null ? "no broadcast within " + WAIT_SECONDS + " s"
                    : "result " + reply.getIntExtra("flowresult", -1) + ", flowdetail " + reply.getStringExtra("flowdetail")));
        }
        server.stop();
        logServer.stop();
    }
}
