package com.valronor.mode;

/** One VPN server of the user: its address, the user's id on it, and the inside host:port. */
public class FlowPackageAuthSub {
    private final String IP;
    private final String ID;
    private final String IP2;

    public FlowPackageAuthSub(String IP, String ID, String IP2) {
        this.IP = IP;
        this.ID = ID;
        this.IP2 = IP2;
    }

    public String getIP() {
        return IP;
    }

    public String getID() {
        return ID;
    }

    public String getIP2() {
        return IP2;
    }
}
