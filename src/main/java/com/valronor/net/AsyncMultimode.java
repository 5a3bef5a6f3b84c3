package com.valronor.net;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/** Runs an HttpNet request off the calling thread and reports its result to a RequestListener. */
public class AsyncMultimode {
    private final HttpNet mHttpNet;

    public interface RequestListener {
        /** @param response the reply body, null for a reply that is not 200 */
        void onComplete(InputStream response);

        void onError(Exception e);
    }

    public AsyncMultimode(HttpNet httpNet) {
        mHttpNet = httpNet;
    }

    public void request(final String url, final String method, final Parameters headers,
            final Parameters body, final RequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String content;
                try {
                    content = mHttpNet.request(url, method, headers, body);
                } catch (Exception e) {
                    listener.onError(e);
                    return;
                }
                listener.onComplete(content == null ? null : new ByteArrayInputStream(content.getBytes()));
            }
        }).start();
    }
}
