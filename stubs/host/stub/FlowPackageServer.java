// Stand-in for the flow-package server, which can't be had here. It serves, on 127.0.0.1 at a
// port chosen at start, the paths FlowPackageManager calls under /wf-service/vpn/, from the user
// table in a data file (flowpackage-users.json beside this folder by default).
package stub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowPackageServer {
    public static final String DATA_FILE = "stubs/host/flowpackage-users.json";
    private static final String ROOT = "/wf-service/vpn/";
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    private final HttpServer server;
    private final JSONObject table;
    /** phone -> package name -> {ctype, time of the change} */
    private final Map<String, Map<String, Object[]>> appLists = new HashMap<String, Map<String, Object[]>>();

    public FlowPackageServer(String dataFile) throws Exception {
        table = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), "UTF-8"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(ROOT, this::handle);
        server.start();
    }

    public String getHostPort() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** The base URL the SDK's com.valronor.URL setting takes. */
    public String getUrl() {
        return "http://" + getHostPort() + ROOT;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(ROOT.length());
        JSONObject reply;
        try {
            reply = answer(path, exchange.getRequestHeaders(), new JSONObject(read(exchange.getRequestBody())));
        } catch (JSONException e) {
            reply = null;
        }
        if (reply == null) {
            exchange.sendResponseHeaders(400, -1);
        } else {
            byte[] bytes = reply.toString().getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
        exchange.close();
    }

    private synchronized JSONObject answer(String path, Headers headers, JSONObject body) throws JSONException {
        String sign = md5(headers.getFirst("reqTime") + headers.getFirst("channel") + "1" + headers.getFirst("appid"));
        if (!sign.equals(headers.getFirst("sign"))) {
            return reply("0002", "sign error");
        }
        JSONObject user = findUser(body.optString("phone"));
        if (user == null) {
            return reply("0001", "unknown user");
        }
        JSONObject reply = reply("0000", "success");
        switch (path) {
            case "user/chkUser.do":
                JSONArray servers = user.getJSONArray("servers");
                for (int i = 0; i < servers.length(); i++) {
                    servers.getJSONObject(i).put("IP2", getHostPort());
                }
                return reply.put("data", servers);
            case "user/getUserFlowInfo.do":
                return reply.put("data", user.getJSONArray("subscriptions"));
            case "user/getUserFlowBalance.do":
                JSONArray flowList = user.getJSONArray("flowList");
                long flowAll = 0;
                long flowUsed = 0;
                for (int i = 0; i < flowList.length(); i++) {
                    flowAll += flowList.getJSONObject(i).getLong("flowAll");
                    flowUsed += flowList.getJSONObject(i).getLong("flowUsed");
                }
                return reply.put("data", new JSONObject().put("flowAll", flowAll).put("flowUsed", flowUsed)
                        .put("flowList", flowList));
            case "client/getPushLogList.do":
                return reply.put("data", table.getJSONArray("pushLogTypes"));
            case "user/syncAppFilterListToServer.do":
                return syncAppList(user.getString("phone"), body.getJSONArray("appList"), reply);
            case "user/getAppFilterList.do":
                return appListSince(user, body.optString("lastSyncedTime"), reply);
            default:
                throw new JSONException("no such path: " + path);
        }
    }

    private JSONObject syncAppList(String phone, JSONArray appList, JSONObject reply) throws JSONException {
        Map<String, Object[]> apps = appLists.get(phone);
        if (apps == null) {
            apps = new LinkedHashMap<String, Object[]>();
            appLists.put(phone, apps);
        }
        for (int i = 0; i < appList.length(); i++) {
            JSONObject app = appList.getJSONObject(i);
            apps.put(app.getString("pname"), new Object[] {app.getInt("ctype"), System.currentTimeMillis()});
        }
        return reply;
    }

    /** The apps changed after lastSyncedTime (all of them where it is empty), with the time of this sync. */
    private JSONObject appListSince(JSONObject user, String lastSyncedTime, JSONObject reply) throws JSONException {
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
        long since = -1;
        if (!lastSyncedTime.isEmpty()) {
            try {
                since = format.parse(lastSyncedTime).getTime();
            } catch (java.text.ParseException e) {
                throw new JSONException("bad lastSyncedTime: " + lastSyncedTime);
            }
        }
        JSONArray changed = new JSONArray();
        Map<String, Object[]> apps = appLists.get(user.getString("phone"));
        if (apps != null) {
            for (Map.Entry<String, Object[]> app : apps.entrySet()) {
                if ((Long) app.getValue()[1] > since) {
                    changed.put(new JSONObject().put("pname", app.getKey()).put("ctype", app.getValue()[0]));
                }
            }
        }
        return reply.put("openFlg", user.getString("openFlg")).put("syncTime", format.format(new Date()))
                .put("data", changed);
    }

    private JSONObject findUser(String phone) throws JSONException {
        JSONArray users = table.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("phone").equals(phone)) {
                return new JSONObject(users.getJSONObject(i).toString());
            }
        }
        return null;
    }

    private static JSONObject reply(String rescode, String resmsg) throws JSONException {
        return new JSONObject().put("rescode", rescode).put("resmsg", resmsg);
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
