/*
 * Tests how LogAgentEvent uploads log events. Before each test the LogAgentEvent singleton is
 * reset, and LogServer is set up as the HTTP proxy to collect the events sent. tearDown stops it
 * and clears the http.proxy system properties. Only log types listed by the server's
 * getPushLogList are sent, so those tests fetch the list first. Events that can't be sent wait in
 * pendingLogs.txt in the app's files folder.
 */
package com.valronor.openvpn.tool;

import static com.valronor.TestHost.PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.valronor.TestHost;
import com.valronor.TestHost.Reply;
import com.valronor.flowpackage.FlowPackageManager;
import com.valronor.mode.FLowPackageRemainInfoBean;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.LogServer;

@RunWith(RobolectricTestRunner.class)
public class LogAgentEventTest {
    private LogServer logServer;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Resetting first makes getInstance build a new agent bound to this test's context rather
        // than reuse one from an earlier test.
        TestHost.clearSingleton(LogAgentEvent.class, "mLogAgentEvent");
        context = TestHost.app();
        logServer = new LogServer();
        logServer.useAsProxy();
    }

    @After
    public void tearDown() {
        logServer.stop();
        // Clearing the properties keeps later tests' HTTP traffic away from the stopped LogServer.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Polls pendingLogs.txt for up to 10 s until it contains until, and returns the whole text. A
     * missing file counts as empty.
     */
    private String pending(String until) throws Exception {
        File file = new File(context.getFilesDir(), "pendingLogs.txt");
        for (int i = 0; i < 500; i++) {
            String text = file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
            if (text.contains(until)) {
                return text;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("pendingLogs.txt never held " + until);
    }

    @Test
    public void theServersLogTypesAreUploadedAndNoOthers() throws Exception {
        Reply<Object> types = new Reply<Object>();
        // Loads the server's log types, which the later events are filtered against.
        FlowPackageManager.request_Loginfolist(context, PHONE, types::onResult);
        types.await();

        // Of these two calls, only the authentication's chkuser event is expected, so the activity
        // event must be dropped.
        LogAgentEvent.getInstance(context).uploadActivityRet(PHONE, "ok");
        FlowPackageManager.request_Authentication(context, PHONE, new Reply<Object>());

        List<JSONObject> events = logServer.await(1, 15000);
        assertEquals(1, events.size());
        assertEquals("chkuser", events.get(0).getString("logtype"));
        assertEquals(PHONE, new JSONObject(events.get(0).getString("logdata")).getString("phoneNumber"));
    }

    @Test
    public void theBalanceEventGivesTheRemainingFlow() throws Exception {
        Reply<Object> types = new Reply<Object>();
        FlowPackageManager.request_Loginfolist(context, PHONE, types::onResult);
        types.await();

        FlowPackageManager.request_FollwingInfo(context, PHONE, new Reply<FLowPackageRemainInfoBean>());
        JSONObject balance = new JSONObject(logServer.await(1, 15000).get(0).getString("logdata"));
        // The stub server sums its flowList to get the totals, and the event's flowOverplus must
        // equal flowAll minus flowUsed.
        assertEquals(balance.getLong("flowAll") - balance.getLong("flowUsed"), balance.getLong("flowOverplus"));
    }

    @Test
    public void withNoNetworkEventsWaitForTheNextUpload() throws Exception {
        // Built directly rather than through getInstance, so the singleton plays no part.
        LogAgentEvent agent = new LogAgentEvent(context);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the agent does not send, and the event is written to
        // pendingLogs.txt.
        shadowOf(cm).setActiveNetworkInfo(null);
        agent.uploadException("offline");
        assertTrue(pending("offline").contains("exception"));

        shadowOf(cm).setActiveNetworkInfo(network);
        // Once the network is back, the next upload sends the pending event first and then the new
        // one.
        agent.uploadException("online");
        List<JSONObject> events = logServer.await(2, 15000);
        assertEquals(2, events.size());
        assertTrue(events.get(0).getString("logdata").contains("offline"));
        assertTrue(events.get(1).getString("logdata").contains("online"));
    }

    @Test
    public void aFailedSendIsRetriedOnceMarkedDoNotUpload() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // Points the proxy at a port with no listener, so every send fails.
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        LogAgentEvent agent = new LogAgentEvent(context);

        agent.uploadException("first");
        // The failed event is stored and marked doNotUpload.
        assertTrue(pending("first").contains("doNotUpload"));
        agent.uploadException("second");
        String left = pending("second");
        // After the second failure the first event is gone, having been retried once, and the
        // second is now stored with doNotUpload.
        assertFalse(left.contains("first"));
        assertTrue(left.contains("doNotUpload"));
    }
}
