// Stand-in for the log server, which can't be had here: it takes the POSTs to /logserver/flowvpn
// on 127.0.0.1 and keeps the events it received. The SDK's LOG_URL reaches it through the JVM's
// HTTP proxy settings, which useAsProxy() points at it.
package stub;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LogServer {
    private final HttpServer server;
    private final List<JSONObject> events = new ArrayList<JSONObject>();

    public LogServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/logserver/flowvpn", exchange -> {
            try {
                JSONObject event = new JSONObject(FlowPackageServer.read(exchange.getRequestBody()));
                synchronized (events) {
                    events.add(event);
                    events.notifyAll();
                }
                exchange.sendResponseHeaders(200, -1);
            } catch (JSONException e) {
                exchange.sendResponseHeaders(400, -1);
            }
            exchange.close();
        });
        server.start();
    }

    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** The events received so far, each {"logtype":..., "logdata":...}, once count came or millis passed. */
    public List<JSONObject> await(int count, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        synchronized (events) {
            while (events.size() < count && System.currentTimeMillis() < end) {
                events.wait(end - System.currentTimeMillis());
            }
            return new ArrayList<JSONObject>(events);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
