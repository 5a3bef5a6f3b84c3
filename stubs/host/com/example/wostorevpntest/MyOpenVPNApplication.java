// Stand-in for the shell app's Application, which holds the VPN server it connects to.
package com.example.wostorevpntest;

import android.app.Application;

public class MyOpenVPNApplication extends Application {
    public String serverAddress = "vpn.example";
    public String serverPort = "1194";
}
