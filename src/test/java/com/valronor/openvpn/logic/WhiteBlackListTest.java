/*
 * Checks the two ways WhiteBlackList reports the server's white-list open flag. requestListFlag
 * stores it as the string whiteFlag in the valronor_vpn shared preferences.
 * requestWhiteListFlagForClient broadcasts it together with a flowresult code. Failed requests,
 * made by pointing the SDK at loopback port 1, give "true" on both paths.
 */
package com.valronor.openvpn.logic;

import static com.valronor.TestHost.PHONE;
import static com.valronor.TestHost.PHONE_NO_SERVERS;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.valronor.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WhiteBlackListTest {

    private static String storedFlag(Context context) throws InterruptedException {
        SharedPreferences sp = context.getSharedPreferences("valronor_vpn", Context.MODE_PRIVATE);
        // Polls for up to 10 s (500 × 20 ms), since the request finishes off the test thread. If
        // the key never appears it returns null, which fails the assertion.
        for (int i = 0; i < 500 && !sp.contains("whiteFlag"); i++) {
            Thread.sleep(20);
        }
        return sp.getString("whiteFlag", null);
    }

    @Test
    public void requestListFlagStoresTheOpenFlag() throws Exception {
        Context context = TestHost.app();
        new WhiteBlackList(context, PHONE_NO_SERVERS).requestListFlag();
        // This user's openFlg is "0", which FlowPackageManagerTest also reads, and it is stored
        // here as "false".
        assertEquals("false", storedFlag(context));
    }

    @Test
    public void aFailedRequestStoresTrue() throws Exception {
        // Loopback port 1 normally has no listener, so the request fails.
        Context context = TestHost.app("http://127.0.0.1:1/wf-service/vpn/");
        new WhiteBlackList(context, PHONE_NO_SERVERS).requestListFlag();
        assertEquals("true", storedFlag(context));
    }

    @Test
    public void theFlagIsBroadcastToTheClient() throws Exception {
        final Context context = TestHost.app();
        Intent open = TestHost.broadcast(context, "com.valronor.openvpn.getwhitelistflag",
                () -> new WhiteBlackList(context, PHONE).requestWhiteListFlagForClient());
        // flowresult is 0 on success and 1 on failure, and the flag is sent as a string.
        assertEquals(0, open.getIntExtra("flowresult", -1));
        assertEquals("true", open.getStringExtra("isWhiteListFlag"));

        Intent closed = TestHost.broadcast(context, "com.valronor.openvpn.getwhitelistflag",
                () -> new WhiteBlackList(context, PHONE_NO_SERVERS).requestWhiteListFlagForClient());
        assertEquals("false", closed.getStringExtra("isWhiteListFlag"));
    }

    @Test
    public void aFailedRequestBroadcastsTrue() throws Exception {
        final Context context = TestHost.app("http://127.0.0.1:1/wf-service/vpn/");
        Intent intent = TestHost.broadcast(context, "com.valronor.openvpn.getwhitelistflag",
                () -> new WhiteBlackList(context, PHONE_NO_SERVERS).requestWhiteListFlagForClient());
        assertEquals(1, intent.getIntExtra("flowresult", -1));
        assertEquals("true", intent.getStringExtra("isWhiteListFlag"));
    }
}
