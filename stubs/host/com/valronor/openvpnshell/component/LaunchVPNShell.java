// Stand-in for the shell app's activity that launches the VPN.
package com.valronor.openvpnshell.component;

import android.app.Activity;

public class LaunchVPNShell extends Activity {
}
