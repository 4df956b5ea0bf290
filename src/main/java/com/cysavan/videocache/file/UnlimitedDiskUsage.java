package com.cysavan.videocache.file;

import java.io.File;
import java.io.IOException;

/**
 * Do nothing implementation of strategy. Can be used for data that must live all time.
 *
 */
public class UnlimitedDiskUsage implements DiskUsage {

    /**
     * No limit is enforced, so this strategy never removes cached files.
     */
    @Override
    public void touch(File file) throws IOException {
        // do nothing
    }
}
