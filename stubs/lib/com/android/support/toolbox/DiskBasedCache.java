// Stand-in for the request queue's disk cache, which no registry serves; POSTs are never cached,
// so it only keeps its folder.
package com.android.support.toolbox;

import java.io.File;

public class DiskBasedCache {
    private final File mRoot;

    public DiskBasedCache(File root, int maxCacheSizeInBytes) {
        mRoot = root;
    }
}
