/*
 * Holds the string constants shared with the VPN shell. These are the version values, the
 * broadcast actions and intent extra keys for VPN status and flow reports, and the STATUS and
 * STATUS_DETAIL text pairs that describe why a VPN start failed.
 */
package com.valronor.constant;

public class Constant {

    //版本服务器版本号
    public static final String SERVER_VERSION = "1";

    public static final String SDK_VERSION = "9.1";

    /**
     * Status actions share the com.valronor.openvpn.VPN_STATUS prefix. The EXTRA_ and other short
     * values are keys, so a typo still compiles but never matches.
     */
    public class VPN_BROADCAST_STATUS {

        //status
        public static final String CONNECTING = "com.valronor.openvpn.VPN_STATUS.connecting";
        /**
         * The status actions differ only by their final segment. An IntentFilter matches actions
         * exactly, so a receiver must add each action it handles.
         */
        public static final String CONNECTED = "com.valronor.openvpn.VPN_STATUS.connected";
        public static final String ACTIVATE = "com.valronor.openvpn.VPN_STATUS.activate";
        public static final String EXIT = "com.valronor.openvpn.VPN_STATUS.exit";
        public static final String EXITING = "com.valronor.openvpn.VPN_STATUS.exiting";
        public static final String FLOW = "com.valronor.openvpn.VPN_STATUS.flow";
        public static final String ERROR = "com.valronor.openvpn.VPN_STATUS.error";

        //flow order
        public static final String FlOW_ORDER = "com.valronor.openvpn.floworder";
        /**
         * The floworder and flowinfo actions lie outside the VPN_STATUS prefix, so a filter built
         * only from the status actions won't receive them.
         */
        public static final String FlOW_INFO = "com.valronor.openvpn.flowinfo";

        /**
         * These are extra key names, not actions. Each value must match on the sending side and
         * the receiving side, byte for byte.
         */
        public static final String EXTRA_LEVEL = "status";
        public static final String EXTRA_DETAIL = "detailstatus";
        public static final String EXTRA_FLOW_TYPE = "flowType";
        public static final String EXTRA_FLOW_DETAIL = "flowdetail";
        public static final String EXTRA_FLOW_RESULT = "flowresult";
        public static final String EXTRA_MONTHS_GPRS_FLOW = "monthsGprsFlow";
        public static final String EXTRA_MONTHS_WIFI_FLOW = "monthsWifiFlow";
        public static final String EXTRA_ONCE_GRPS_FLOW = "onceGprsFlow";
        public static final String EXTRA_ONCE_WIFI_FLOW = "onceWifiFlow";

        public static final String EXTRA_PHONE_NUM = "phone_num";
        public static final String SCHOOL_LIST = "school_list";
        public static final String SCHOOL_LIST_RESULT = "school_list_result";

        //vpn 启动error
        public static final String VPN_ERROR_CODE = "vpn_error_code";

        //GET_WHITE_LIST_FLAG
        public static final String GET_WHITE_LIST_FLAG = "com.valronor.openvpn.getwhitelistflag";
        /**
         * This is a bare key name. Unlike GET_WHITE_LIST_FLAG just above, it has no action-style
         * prefix.
         */
        public static final String IS_WHITE_LIST_FLAG = "isWhiteListFlag";

    }

    //主要对应接口VPN启动失败的STATUS STATUS_DETAIL
    public class VPN_BROADCAST_ERROR{

        /**
         * Each nested class pairs a STATUS with a STATUS_DETAIL. WIFI_CLOSE and FLOW_CLOSE share
         * the same STATUS text, so only STATUS_DETAIL tells those two apart.
         */
        public class WIFI_CLOSE{
            public static final String STATUS = "auto close";
            public static final String STATUS_DETAIL = "the case of wifi,dose not support vpn";
        }

        public class FLOW_CLOSE{
            public static final String STATUS = "auto close";
            public static final String STATUS_DETAIL = "the use of flow less, close VPN";
        }

        public class PERMISSION{
            public static final String STATUS = "system permission";
            public static final String STATUS_DETAIL = "user reject vpn connect";
        }

        public class CONNECT{
            public static final String STATUS = "connect error";
            public static final String STATUS_DETAIL = "connect error,need open again";
        }

        public class AUTH{
            public static final String STATUS = "client authentication";
            public static final String STATUS_DETAIL = "authentication fail";
        }

        public class PING_NETWORK{
            public static final String STATUS = "network exception";
            public static final String STATUS_DETAIL = "ping fail";
        }

        public class SERVER_REPLY{
            /**
             * This STATUS ends with a trailing space, so an exact string comparison must include
             * it.
             */
            public static final String STATUS = "server crowd ";
            public static final String STATUS_DETAIL = "reply timeout,try again please";
        }

    }


}
