package com.cysavan.videocache.file;

/**
 * Strategy for generation file name for cached data of source with concrete url.
 *
 */
public interface FileNameGenerator {

    /**
     * Generates unique cache file name for source's {@code url}.
     *
     * @param url url of source
     * @return cache file name
     */
    String generate(String url);
}
