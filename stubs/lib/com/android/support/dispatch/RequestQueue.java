// Stand-in for the HTTP request queue that came with the log SDK, which no registry serves:
// start() starts the dispatcher threads, which run the queued requests through the network.
package com.android.support.dispatch;

import com.android.support.toolbox.BasicNetwork;
import com.android.support.toolbox.DiskBasedCache;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class RequestQueue {
    private final BlockingQueue<Runnable> mQueue = new LinkedBlockingQueue<Runnable>();
    private final BasicNetwork mNetwork;
    private final int mThreads;

    public interface Listener {
        void onResponse(boolean ok);
    }

    public RequestQueue(DiskBasedCache cache, BasicNetwork network, int threads) {
        mNetwork = network;
        mThreads = threads;
    }

    public void start() {
        for (int i = 0; i < mThreads; i++) {
            Thread dispatcher = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (true) {
                            mQueue.take().run();
                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }, "RequestQueue-" + i);
            dispatcher.setDaemon(true);
            dispatcher.start();
        }
    }

    /** Queues a POST of body to url; the listener hears whether the server answered 2xx. */
    public void add(final String url, final byte[] body, final Listener listener) {
        mQueue.add(new Runnable() {
            @Override
            public void run() {
                listener.onResponse(mNetwork.performRequest(url, body));
            }
        });
    }
}
