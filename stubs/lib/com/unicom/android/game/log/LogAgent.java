// Stand-in for the log SDK's agent, which no registry serves: it POSTs each event to the log
// server through the request queue and reports whether the server took it.
package com.unicom.android.game.log;

import android.content.Context;

import com.android.support.dispatch.RequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class LogAgent {
    private final String mUrl;
    private final RequestQueue mQueue;

    public LogAgent(Context context, String url, RequestQueue queue) {
        mUrl = url;
        mQueue = queue;
    }

    /** Sends {"logtype":type,"logdata":data}; the flag is accepted and not used here. */
    public void onEvent(String type, String data, boolean flag, final LogResultListener listener) {
        JSONObject event = new JSONObject();
        try {
            event.put("logtype", type);
            event.put("logdata", data);
        } catch (JSONException e) {
            listener.onLogResult(false);
            return;
        }
        mQueue.add(mUrl, event.toString().getBytes(), new RequestQueue.Listener() {
            @Override
            public void onResponse(boolean ok) {
                listener.onLogResult(ok);
            }
        });
    }
}
