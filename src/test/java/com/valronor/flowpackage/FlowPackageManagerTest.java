/*
 * Exercises FlowPackageManager's static requests against the shared FlowPackageServer or against
 * small local HTTP servers built for one outcome each. It checks the codes passed to callbacks,
 * and the extras of the broadcasts sent when no callback is given. serve() gives a fixed status
 * and body, or a request that is never answered; closedPort() gives a refused connection. The
 * static hits counter counts requests reaching any serve() server, so a test can prove that no
 * request was made.
 */
package com.valronor.flowpackage;

import static com.valronor.TestHost.PHONE;
import static com.valronor.TestHost.PHONE_NO_SERVERS;
import static com.valronor.TestHost.PHONE_UNKNOWN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.valronor.TestHost;
import com.valronor.TestHost.Reply;
import com.valronor.flowpackage.FlowPackageManager.FlowPackageListener;
import com.valronor.mode.FLowPackageRemainInfoBean;
import com.valronor.mode.FlowPackageAuth;
import com.valronor.mode.FlowPackageBean;
import com.valronor.mode.FlowPackageWhiteList;
import com.valronor.tools.storage.FileOperation;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlowPackageManagerTest {

    /**
     * Shared by every serve() server in the JVM and never reset, so tests compare before and after
     * values instead of absolute counts.
     */
    private static final AtomicInteger hits = new AtomicInteger();

    /** A server that answers every request with this status and body; a status of 0 never answers. */
    private static String serve(final int status, final String body) throws Exception {
        // Port 0 lets the system pick a free port. The server is never stopped, so it keeps
        // running for the rest of the test run.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            // Returning without sending headers or closing the exchange leaves the client waiting,
            // which the SDK reports as CONNECT_TIMEOUT.
            if (status == 0) {
                return;
            }
            byte[] bytes = body.getBytes("UTF-8");
            // In HttpServer a length of -1 means no body, while 0 would mean a chunked body, so an
            // empty body is sent as -1.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/wf-service/vpn/";
    }

    private static String closedPort() throws Exception {
        // Binding port 0 and then closing the socket yields a port that normally has no listener,
        // so connections to it are refused.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return "http://127.0.0.1:" + socket.getLocalPort() + "/wf-service/vpn/";
    }

    /**
     * Blocks until the callback arrives, for at most 15 s through Reply.await.
     */
    private static int authenticate(Context context, String phone) throws Exception {
        Reply<Object> reply = new Reply<Object>();
        FlowPackageManager.request_Authentication(context, phone, reply);
        return reply.await().result;
    }

    @Test
    public void authenticationGivesTheServerListAndTheInsideUrl() throws Exception {
        Reply<Object> reply = new Reply<Object>();
        FlowPackageManager.request_Authentication(TestHost.app(), PHONE, reply);

        FlowPackageAuth auth = (FlowPackageAuth) reply.await().data;
        assertEquals(FlowPackageListener.SUCCESS, reply.result);
        assertEquals(2, auth.getFlowPackageAuthSub().size());
        assertEquals("10.8.0.1", auth.getFlowPackageAuthSub().get(0).getIP());
        assertEquals("vpn0001", auth.getFlowPackageAuthSub().get(0).getID());
        // The stub server sets each entry's IP2 to its own host and port. The inside URL built
        // after authentication therefore equals the shared server's base URL plus user/ and the
        // name.
        assertEquals(TestHost.server().getUrl() + "user/getUserFlowInfo.do",
                FlowPackageManager.requestingUrlInside("getUserFlowInfo.do"));
    }

    @Test
    public void authenticationMapsEachFailure() throws Exception {
        // PHONE_NO_SERVERS yields SERVER_LIST_NULL. PHONE_UNKNOWN gets rescode 0001 from the stub,
        // which the SDK reports as FAILED.
        assertEquals(FlowPackageListener.SERVER_LIST_NULL, authenticate(TestHost.app(), PHONE_NO_SERVERS));
        assertEquals(FlowPackageListener.FAILED, authenticate(TestHost.app(), PHONE_UNKNOWN));
        // rescode 9998 maps to DB_EXCEPTION.
        assertEquals(FlowPackageListener.DB_EXCEPTION,
                authenticate(TestHost.app(serve(200, "{\"rescode\":\"9998\",\"resmsg\":\"db\"}")), PHONE));
        // An empty 200 body is FAILED and a 500 is SERVER_CONNECTION_FAILED. A refused connection
        // is plain FAILED, and only a server that never answers gives CONNECT_TIMEOUT.
        assertEquals(FlowPackageListener.FAILED, authenticate(TestHost.app(serve(200, "")), PHONE));
        assertEquals(FlowPackageListener.SERVER_CONNECTION_FAILED, authenticate(TestHost.app(serve(500, "")), PHONE));
        assertEquals(FlowPackageListener.FAILED, authenticate(TestHost.app(closedPort()), PHONE));
        assertEquals(FlowPackageListener.CONNECT_TIMEOUT, authenticate(TestHost.app(serve(0, "")), PHONE));
    }

    @Test
    public void aPhoneThatIsNot24CharactersFailsWithNoRequest() throws Exception {
        // Any request reaching this server would be counted and would get a well-formed reply, so
        // a FAILED result can only come from the phone check.
        Context context = TestHost.app(serve(200, "{\"rescode\":\"0000\",\"data\":[]}"));
        int before = hits.get();
        assertEquals(FlowPackageListener.FAILED, authenticate(context, "18600000001"));
        Reply<Object> logTypes = new Reply<Object>();
        // The method reference adapts Reply to request_Loginfolist's callback type.
        FlowPackageManager.request_Loginfolist(context, "18600000001", logTypes::onResult);
        assertEquals(FlowPackageListener.FAILED, logTypes.await().result);
        // An unchanged count proves that neither call contacted the server.
        assertEquals(before, hits.get());
    }

    @Test
    public void aReplyThatIsNotJsonFailsWithoutKillingTheRequestThread() throws Exception {
        // A copy-on-write list, because the handler runs on the SDK's threads.
        final List<Throwable> uncaught = new CopyOnWriteArrayList<Throwable>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Replacing the default handler records any exception escaping an SDK thread. The finally
        // block restores it so other tests are unaffected.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            // A 200 reply that can't be parsed as JSON.
            Context context = TestHost.app(serve(200, "<html>"));
            assertEquals(FlowPackageListener.FAILED, authenticate(context, PHONE));
            Reply<FLowPackageRemainInfoBean> balance = new Reply<FLowPackageRemainInfoBean>();
            FlowPackageManager.request_FollwingInfo(context, PHONE, balance);
            assertEquals(FlowPackageListener.FAILED, balance.await().result);
            // Gives the worker threads time to end after replying, so a late uncaught exception is
            // still caught.
            Thread.sleep(500);
            assertEquals(Collections.emptyList(), uncaught);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void subscriptionsAreBroadcast() throws Exception {
        final Context context = TestHost.app();
        // With no callback, the result comes as a broadcast whose extras are flowresult, flowType
        // and flowdetail; flowdetail holds the subscriptions as JSON text.
        Intent intent = TestHost.broadcast(context, "com.valronor.openvpn.floworder",
                () -> FlowPackageManager.request_getSub(context, PHONE));
        assertEquals(FlowPackageListener.SUCCESS, intent.getIntExtra("flowresult", -1));
        assertEquals("FPBSub", intent.getStringExtra("flowType"));
        JSONArray subscriptions = new JSONArray(intent.getStringExtra("flowdetail"));
        assertEquals("Campus 10G", subscriptions.getJSONObject(0).getString("productName"));

        Reply<FlowPackageBean> reply = new Reply<FlowPackageBean>();
        // With a callback, hasdata stays true even though the data array is empty.
        FlowPackageManager.request_getSub(context, PHONE_NO_SERVERS, reply);
        assertTrue(reply.await().hasdata);
        assertEquals(0, ((FlowPackageBean) reply.data).getData().length());
    }

    @Test
    public void aFailedSubscriptionQueryBroadcasts9999() throws Exception {
        // A refused connection is reported by broadcast as FAILED, with 9999 inside flowdetail.
        final Context context = TestHost.app(closedPort());
        Intent intent = TestHost.broadcast(context, "com.valronor.openvpn.floworder",
                () -> FlowPackageManager.request_getSub(context, PHONE));
        assertEquals(FlowPackageListener.FAILED, intent.getIntExtra("flowresult", -1));
        assertTrue(intent.getStringExtra("flowdetail").contains("9999"));
    }

    @Test
    public void flowBalanceIsBroadcastWithEachPackage() throws Exception {
        final Context context = TestHost.app();
        Intent intent = TestHost.broadcast(context, "com.valronor.openvpn.flowinfo",
                () -> FlowPackageManager.request_FollwingInfo(context, PHONE));
        assertEquals(FlowPackageListener.SUCCESS, intent.getIntExtra("flowresult", -1));
        JSONArray detail = new JSONArray(intent.getStringExtra("flowdetail"));
        // flowdetail holds one entry per package, not the totals the stub also sends, and its
        // values read back as strings.
        assertEquals(3, detail.length());
        assertEquals("11264", detail.getJSONObject(0).getString("flowAll"));
        assertEquals("2148", detail.getJSONObject(0).getString("flowUsed"));
        assertEquals("Night 1G", detail.getJSONObject(2).getString("name"));
        assertEquals("100", detail.getJSONObject(2).getString("flowUsed"));
    }

    @Test
    public void logTypesComeFromTheServer() throws Exception {
        Reply<Object> reply = new Reply<Object>();
        FlowPackageManager.request_Loginfolist(TestHost.app(), PHONE, reply::onResult);
        assertEquals(FlowPackageListener.SUCCESS, reply.await().result);
        // The data prints as the server's log types, in the server's order, joined by commas.
        assertEquals("chkuser,getuserflowinfo,getUserFlowBalance,connectvpn,disconnectvpn,exception",
                reply.data.toString());
    }

    @Test
    public void anUploadedListComesBackOnceAfterTheStoredSyncTime() throws Exception {
        Context context = TestHost.app();
        Reply<Object> upload = new Reply<Object>();
        FlowPackageManager.uploadWhiteList(context, PHONE_NO_SERVERS, "com.a.app,com.b.app", true, upload::onResult);
        assertEquals(FlowPackageListener.SUCCESS, upload.await().result);

        Reply<FlowPackageWhiteList> first = new Reply<FlowPackageWhiteList>();
        // The first query returns both uploaded apps. The SDK then stores a sync time in the
        // school_time_list file.
        FlowPackageManager.requestWhiteList(context, PHONE_NO_SERVERS, first);
        FlowPackageWhiteList list = (FlowPackageWhiteList) first.await().data;
        assertEquals("0", list.getOpenFlg());
        assertEquals(2, list.getData().length());
        assertEquals("com.a.app", list.getData().getJSONObject(0).getString("pname"));
        assertEquals(0, list.getData().getJSONObject(0).getInt("ctype"));
        assertFalse(FileOperation.read(context, "school_time_list").isEmpty());

        Reply<FlowPackageWhiteList> second = new Reply<FlowPackageWhiteList>();
        // The second query sends the stored sync time, which is later than both uploads. The stub
        // keeps only changes strictly after that time, so nothing comes back.
        FlowPackageManager.requestWhiteList(context, PHONE_NO_SERVERS, second);
        assertEquals(0, ((FlowPackageWhiteList) second.await().data).getData().length());
    }
}
