package com.valronor.openvpn.core;

/** The service's link to the openvpn process. */
public interface OpenVPNManagement {
    boolean isConnectVpn();
}
