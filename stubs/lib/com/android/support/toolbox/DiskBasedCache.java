// Stand-in for the request queue's disk cache, which no registry serves; the log SDK only POSTs,
// and POSTs are never cached, so it holds nothing.
package com.android.support.toolbox;

import java.io.File;

public class DiskBasedCache {
    public DiskBasedCache(File root, int maxCacheSizeInBytes) {
    }
}
