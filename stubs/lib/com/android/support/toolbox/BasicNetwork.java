// Stand-in for the request queue's network, which no registry serves: runs a request through
// its HTTP stack.
package com.android.support.toolbox;

import java.io.IOException;

public class BasicNetwork {
    private final HttpClientStack mStack;

    public BasicNetwork(HttpClientStack stack) {
        mStack = stack;
    }

    /** @return whether the server answered 2xx; false where it could not be reached */
    public boolean performRequest(String url, byte[] body) {
        try {
            int code = mStack.performRequest(url, body);
            return code >= 200 && code < 300;
        } catch (IOException e) {
            return false;
        }
    }
}
