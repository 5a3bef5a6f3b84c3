/*
 * Opens a fresh connection for each call, always writes the body params as JSON, and closes the
 * connection whether the call returns or throws.
 */
package com.valronor.net;

import com.valronor.tools.FlowpackageUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

/** One HTTP request: header params as request headers, body params as one JSON object. */
public class HttpNet {
    /**
     * In milliseconds: each of connect and read may take up to 10 seconds.
     */
    private static final int TIMEOUT = 10000;

    /** @return the reply body, or null for a reply that is not 200 */
    public String request(String url, String method, Parameters headers, Parameters body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method);
            // This is set before the header params, so a header param named Content-Type replaces
            // it.
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            for (Map.Entry<String, Object> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
            }
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            // Parameters is a LinkedHashMap, so the JSON keys are built from its entries.
            out.write(new JSONObject(body).toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200 gives null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return FlowpackageUtils.parseInputStream2String(conn.getInputStream());
        } finally {
            // Runs on the null return, the normal return and any IOException alike.
            conn.disconnect();
        }
    }
}
