// Stand-in for the request queue's HTTP stack, which no registry serves: one POST through
// HttpURLConnection.
package com.android.support.toolbox;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClientStack {

    public HttpClientStack(Context context) {
    }

    /** @return the reply's status code */
    public int performRequest(String url, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            return conn.getResponseCode();
        } finally {
            conn.disconnect();
        }
    }
}
