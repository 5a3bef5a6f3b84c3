/*
 * Checks that CoreReflect finds the SDK's classes, fields and instances through reflection, and
 * that the calls it makes through them take effect. Before each test the singleton is cleared, so
 * getInstance builds a new CoreReflect for the test app context. The VPN test authenticates first,
 * then moves the server URL, and follows the same request as the VPN comes up, goes down and comes
 * up again. The last test shows that a context whose class loader cannot see the SDK makes the
 * accessors return null.
 */
package com.valronor;

import static com.valronor.TestHost.PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;

import com.example.wostorevpntest.MyOpenVPNApplication;
import com.valronor.TestHost.Reply;
import com.valronor.flowpackage.FlowPackageManager;
import com.valronor.flowpackage.FlowPackageManager.FlowPackageListener;
import com.valronor.openvpn.core.OpenVPNService;
import com.valronor.openvpnshell.component.LaunchVPNShell;
import com.valronor.openvpnshell.component.OpenVPNServiceShell;
import com.valronor.openvpnshell.reflect.FlowPackagePara;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyOpenVPNApplication.class)
public class CoreReflectTest {
    private Context context;
    private CoreReflect core;

    @Before
    public void setUp() throws Exception {
        // Without this, getInstance would return the instance from an earlier test, built on that
        // test's context.
        TestHost.clearSingleton(CoreReflect.class, "instance");
        context = TestHost.app();
        core = CoreReflect.getInstance(context);
    }

    @Test
    public void flowPackageParaMapIsSetThroughItsField() {
        Object para = core.getFlowPackagePara();
        Object[] paras = core.getFlowPackageParas(2);
        // Each slot of the returned array is a separate object.
        assertNotSame(paras[0], paras[1]);
        Map<String, String> map = Collections.singletonMap("phone", PHONE);
        core.setFlowPackageParaFiledMap(core.getFlowPackageParaFiledMap(para), para, map);
        // assertSame proves the para holds the very map that was passed in, not a copy of it.
        assertSame(map, ((FlowPackagePara) para).map);
    }

    @Test
    public void downloadzipLeavesTheSdkInTheSoLoadPath() {
        String path = core.getSOLoadPath();
        // The load path is the folder named so under the app's files folder.
        assertEquals(new File(context.getFilesDir(), "so").getAbsolutePath(), path);
        core.downloadzip();
        assertTrue(new File(path, "sdk.zip").exists());
    }

    @Test
    public void shellClassesAndTheRunningAppsServer() throws Exception {
        assertSame(LaunchVPNShell.class, core.getLauncheShellClass());
        assertSame(OpenVPNServiceShell.class, core.getOpenVPNServiceShellClass());
        assertSame(MyOpenVPNApplication.class, core.getMyOpenVPNApplicationClass());
        MyOpenVPNApplication app = (MyOpenVPNApplication) context;
        // The port is set first so the value read back through the field must be "1195".
        app.serverPort = "1195";
        assertEquals(app.serverAddress, core.getFieldIP(null).get(app));
        assertEquals("1195", core.getFieldPort(null).get(app));
    }

    @Test
    public void whileTheVpnIsUpRequestsGoInside() throws Exception {
        Reply<Object> auth = new Reply<Object>();
        // Authentication finishes before the URL changes, so it uses the first server address.
        FlowPackageManager.request_Authentication(context, PHONE, auth);
        auth.await();
        TestHost.app("http://127.0.0.1:1/wf-service/vpn/");
        // create() runs onCreate, which sets mVpnService; destroy() clears it again, as the last
        // assertion checks.
        ServiceController<OpenVPNService> service = Robolectric.buildService(OpenVPNService.class).create();

        Object sys = core.getOpenVpnSysInstance();
        core.startVPN(sys, PHONE);
        // Status 2 means connected, the same value ShareSP documents for a connected VPN.
        assertEquals(2, (int) core.getVPNStatus(sys));
        Reply<Object> inside = new Reply<Object>();
        FlowPackageManager.request_FollwingInfo(context, PHONE, inside::onResult);
        assertEquals(FlowPackageListener.SUCCESS, inside.await().result);

        core.closeVPN(sys);
        assertEquals(0, (int) core.getVPNStatus(sys));
        Reply<Object> outside = new Reply<Object>();
        FlowPackageManager.request_FollwingInfo(context, PHONE, outside::onResult);
        assertEquals(FlowPackageListener.FAILED, outside.await().result);

        // The VPN is reopened through a different instance, but its status is read from sys, which
        // shows the two share the status.
        core.openVPN(core.getReflectInvokeInstance(), PHONE);
        assertEquals(2, (int) core.getVPNStatus(sys));
        service.destroy();
        assertNull(OpenVPNService.mVpnService);
    }

    @Test
    public void savedStringsAreReadBackByPrefixAndByTheAppsServer() {
        MyOpenVPNApplication app = (MyOpenVPNApplication) context;
        Object storage = core.getAppStorageInstance();
        // The content comes first and the file name second, as the read by the name apps shows.
        core.saveStringFile(storage, "white list", "apps");
        // This file is named after the app's own server address and port, which is how
        // readStringFileByIPPort finds it.
        core.saveStringFile(storage, "server list", app.serverAddress + ":" + app.serverPort);
        assertEquals("white list", core.readStringFile(storage, "apps"));
        assertEquals("server list", core.readStringFileByIPPort(storage));
    }

    @Test
    public void installedPackagesAreSavedAndListed() {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        // The package goes into Robolectric's shadow package manager, so addAndSaveAppInfos sees
        // it as installed.
        shadowOf(context.getPackageManager()).installPackage(other);
        core.addAndSaveAppInfos(core.getAppUtilInstance());
        assertTrue(core.getPackageFromSavedAppInfoByAppInfo(core.getModeHelperInstance()).contains("com.other.app"));
    }

    @Test
    public void aClassTheLoaderCannotFindGivesNull() throws Exception {
        TestHost.clearSingleton(CoreReflect.class, "instance");
        CoreReflect bare = CoreReflect.getInstance(new ContextWrapper(context) {
            @Override
            public ClassLoader getClassLoader() {
                // A ClassLoader with a null parent sees only bootstrap classes, so no SDK class
                // can be loaded through it.
                return new ClassLoader(null) {
                };
            }
        });
        assertNull(bare.getFlowPackagePara());
        assertNull(bare.getLauncheShellClass());
        assertNull(bare.getOpenVpnSysInstance());
        assertNull(bare.getAppStorageInstance());
        assertNull(bare.getFieldIP(null));
        assertNull(bare.getFieldPort(null));
        // The core built in setUp still resolves classes through its own context after the
        // singleton was cleared.
        assertNotNull(core.getLauncheShellClass());
    }
}
