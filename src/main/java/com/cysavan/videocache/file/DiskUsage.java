package com.cysavan.videocache.file;

import java.io.File;
import java.io.IOException;

/**
 * {@link DiskUsage} implementation strategy for cache files.
 *
 */
public interface DiskUsage {

    /**
     * Called per cache file; a strategy may throw IOException from it.
     */
    void touch(File file) throws IOException;
}
