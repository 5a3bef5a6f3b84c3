// Stand-in for the shell app's flow-package parameters, which the SDK fills through CoreReflect.
package com.valronor.openvpnshell.reflect;

import java.util.Map;

public class FlowPackagePara {
    public Map<String, String> map;

    public FlowPackagePara() {
    }
}
