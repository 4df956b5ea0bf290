/*
 * Opens one HTTP GET per open call, optionally from a byte offset, and exposes its length, mime
 * type and body stream. Length and mime start from what the storage already holds for the url, or
 * -1 and null, and each successful open replaces them and writes them back, so later sources for
 * the same url learn the total length even from a partial response.
 */
package com.cysavan.videocache;

import com.cysavan.videocache.headers.HeaderInjector;
import com.cysavan.videocache.sourcestorage.SourceInfoStorage;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * {@link Source} that reads a remote url over HTTP, with the injected headers; what it learns of the source
 * (length, mime) goes to the {@link SourceInfoStorage}.
 */
class HttpUrlSource implements Source {

    private final SourceInfoStorage storage;
    private final HeaderInjector headerInjector;
    private SourceInfo info;
    private HttpURLConnection connection;
    private InputStream input;

    HttpUrlSource(String url, SourceInfoStorage storage, HeaderInjector headerInjector) {
        this.storage = storage;
        this.headerInjector = headerInjector;
        SourceInfo stored = storage.get(url);
        this.info = stored != null ? stored : new SourceInfo(url, -1, null);
    }

    @Override
    public void open(long offset) throws ProxyCacheException {
        try {
            connection = (HttpURLConnection) new URL(info.url).openConnection();
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(10_000);
            Map<String, String> headers = headerInjector.addHeaders(info.url);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // An offset above 0 asks for everything from that byte on with an open-ended Range,
            // set after the injected headers.
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            // Any status outside 200-299 fails the open.
            if (code / 100 != 2) {
                throw new ProxyCacheException("Error opening " + info.url + ": HTTP " + code);
            }
            long contentLength = connection.getContentLengthLong();
            // A 200 body is the whole source; a 206 body starts at offset, so its total is
            // Content-Length plus offset, e.g. 4000 + 1000 = 5000; other 2xx codes or a missing
            // length keep the previous value.
            long length = code == HttpURLConnection.HTTP_OK ? contentLength
                    : code == HttpURLConnection.HTTP_PARTIAL && contentLength >= 0 ? contentLength + offset : info.length;
            info = new SourceInfo(info.url, length, connection.getContentType());
            storage.put(info.url, info);
            input = new BufferedInputStream(connection.getInputStream());
            if (offset > 0 && code == HttpURLConnection.HTTP_OK) {
                // the origin ignored the range: skip to the offset
                long skipped = 0;
                // Consumes up to offset bytes one at a time, stopping early at the end of the
                // body.
                while (skipped < offset && input.read() != -1) {
                    skipped++;
                }
            }
        } catch (IOException e) {
            // The half-opened connection is released before the failure is reported.
            close();
            throw new ProxyCacheException("Error opening connection for " + info.url + " with offset " + offset, e);
        }
    }

    @Override
    public long length() {
        return info.length;
    }

    String getMime() {
        return info.mime;
    }

    @Override
    public int read(byte[] buffer) throws ProxyCacheException {
        // Reading before a successful open, or after close, fails instead of returning -1.
        if (input == null) {
            throw new ProxyCacheException("Error reading data from " + info.url + ": connection is absent!");
        }
        try {
            return input.read(buffer, 0, buffer.length);
        } catch (IOException e) {
            throw new ProxyCacheException("Error reading data from " + info.url, e);
        }
    }

    @Override
    public void close() {
        // A second call does nothing; clearing input makes later reads fail.
        if (connection != null) {
            connection.disconnect();
            connection = null;
            input = null;
        }
    }
}
