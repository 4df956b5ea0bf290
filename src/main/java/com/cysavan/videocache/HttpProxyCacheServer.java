/*
 * A daemon thread accepts loopback connections and hands each to a pool of eight workers; a worker
 * parses the request line and Range offset, picks one of three paths and writes its own HTTP
 * headers. A request from offset 0 for an uncached url downloads under a per-url lock while
 * streaming, so parallel first requests wait and then read the finished file; a ranged request for
 * an uncached url goes straight to the origin; anything else reads the cache file. headersSent is
 * shared across these paths so an error gets a 502 only before any response has begun.
 */
package com.cysavan.videocache;

import android.content.Context;
import android.util.Log;

import com.cysavan.videocache.file.DiskUsage;
import com.cysavan.videocache.file.FileNameGenerator;
import com.cysavan.videocache.file.UnlimitedDiskUsage;
import com.cysavan.videocache.headers.HeaderInjector;
import com.cysavan.videocache.sourcestorage.SourceInfoStorage;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Local HTTP proxy on 127.0.0.1 that caches remote files (videos) on disk while it serves them:
 * a player opens {@link #getProxyUrl(String)} instead of the remote url. The first request of a url
 * reads the remote source and writes it to the cache as it goes; later requests are served from the
 * cache file, with Range support. A remote error is answered with "502 Bad Gateway".
 */
public class HttpProxyCacheServer {

    private static final String TAG = "HttpProxyCacheServer";
    private static final String PROXY_HOST = "127.0.0.1";
    /**
     * Captures the start of "Range: bytes=N-"; an end position is ignored, and "bytes=-500" yields
     * an empty group.
     */
    private static final Pattern RANGE_HEADER = Pattern.compile("[R,r]ange:[ ]?bytes=(\\d*)-");
    private static final int BUFFER_SIZE = 8 * 1024;

    private final File cacheRoot;
    private final FileNameGenerator fileNameGenerator;
    private final DiskUsage diskUsage;
    private final SourceInfoStorage sourceInfoStorage;
    private final HeaderInjector headerInjector;
    /**
     * One lock object per url, created on the first download and kept for the server's life.
     */
    private final Map<String, Object> urlLocks = new ConcurrentHashMap<>();
    private final ExecutorService socketProcessor = Executors.newFixedThreadPool(8);
    private final ServerSocket serverSocket;
    private final int port;

    private HttpProxyCacheServer(Builder builder) {
        this.cacheRoot = builder.cacheRoot;
        this.fileNameGenerator = builder.fileNameGenerator;
        this.diskUsage = builder.diskUsage;
        this.sourceInfoStorage = builder.sourceInfoStorage;
        this.headerInjector = builder.headerInjector;
        try {
            // Port 0 lets the system pick a free port, bound to loopback only with a backlog of 8;
            // on failure the pool is shut down before the error propagates.
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName(PROXY_HOST));
        } catch (IOException e) {
            socketProcessor.shutdown();
            throw new IllegalStateException("Error starting local proxy server", e);
        }
        port = serverSocket.getLocalPort();
        Thread waitThread = new Thread(this::waitForRequests, "VideoCacheProxy:" + port);
        // Daemon, so the accept loop never keeps the process alive by itself.
        waitThread.setDaemon(true);
        waitThread.start();
    }

    /**
     * The url to open instead of {@code url}: it goes through this proxy and its cache.
     */
    public String getProxyUrl(String url) {
        try {
            return String.format(Locale.US, "http://%s:%d/%s", PROXY_HOST, port, URLEncoder.encode(url, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void shutdown() {
        try {
            // Closing the socket makes the blocked accept throw and ends the loop; shutdownNow
            // then interrupts the worker threads, and the stored source info is dropped.
            serverSocket.close();
        } catch (IOException e) {
            Log.w(TAG, "Error closing server socket", e);
        }
        socketProcessor.shutdownNow();
        sourceInfoStorage.release();
    }

    private void waitForRequests() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                socketProcessor.submit(() -> processSocket(socket));
            } catch (IOException e) {
                // An exception after close is the expected way out of accept, so only other
                // failures are logged.
                if (!serverSocket.isClosed()) {
                    Log.e(TAG, "Error accepting a connection", e);
                }
            } catch (java.util.concurrent.RejectedExecutionException e) {
                // The pool refuses work once shutdownNow has run, which also ends this loop.
                return;
            }
        }
    }

    private void processSocket(Socket socket) {
        OutputStream out = null;
        // A one-element array lets serve and its helpers report through a parameter that headers
        // went out; after that a 502 would be mixed into a started response, so none is sent.
        boolean[] headersSent = {false};
        try {
            String request = readRequest(socket.getInputStream());
            // Only the request line is used, e.g. "GET /http%3A%2F%2Fh%2Fv.mp4 HTTP/1.1"; with no
            // newline the line is empty and the request is rejected, as is a bare "/" path.
            String firstLine = request.substring(0, Math.max(0, request.indexOf('\n'))).trim();
            String[] parts = firstLine.split(" ");
            if (parts.length < 2 || parts[1].length() < 2) {
                throw new ProxyCacheException("Bad request: " + firstLine);
            }
            String url = URLDecoder.decode(parts[1].substring(1), "utf-8");
            Matcher range = RANGE_HEADER.matcher(request);
            // No Range header, or one without a start, serves from byte 0.
            long offset = range.find() && !range.group(1).isEmpty() ? Long.parseLong(range.group(1)) : 0;
            out = new BufferedOutputStream(socket.getOutputStream());
            serve(url, offset, out, headersSent);
            out.flush();
        } catch (ProxyCacheException | IOException e) {
            Log.e(TAG, "Error processing request", e);
            if (out != null && !headersSent[0]) {
                try {
                    out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                            .getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                } catch (IOException ignored) {
                    // the client has gone
                }
            }
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
                // nothing more to do with it
            }
        }
    }

    private void serve(String url, long offset, OutputStream out, boolean[] headersSent)
            throws ProxyCacheException, IOException {
        File file = new File(cacheRoot, fileNameGenerator.generate(url));
        // Only the final file marks a complete download; a partial temporary file does not count.
        if (!file.exists()) {
            if (offset > 0) {
                // a range of a file not cached yet is read from the origin, without waiting for its download
                passThrough(url, offset, out, headersSent);
                return;
            }
            Object lock = urlLocks.computeIfAbsent(url, key -> new Object());
            synchronized (lock) {
                // Checked again inside the lock: a request that waited for another's download
                // finds the file and falls through to the cache.
                if (!file.exists()) {
                    downloadAndServe(url, file, out, headersSent);
                    return;
                }
            }
        }
        serveCached(url, file, offset, out, headersSent);
    }

    private void serveCached(String url, File file, long offset, OutputStream out, boolean[] headersSent)
            throws ProxyCacheException, IOException {
        FileCache cache = new FileCache(file);
        try {
            // The whole cached length: for offset 1000 of a 5000-byte file the headers say 206
            // with Content-Length 4000.
            long length = cache.available();
            SourceInfo info = sourceInfoStorage.get(url);
            // When no info is stored for the url, the response carries no Content-Type.
            writeHeaders(out, offset, length, info != null ? info.mime : null);
            headersSent[0] = true;
            byte[] buffer = new byte[BUFFER_SIZE];
            long position = offset;
            int read;
            while ((read = cache.read(buffer, position, buffer.length)) > 0) {
                out.write(buffer, 0, read);
                position += read;
            }
        } finally {
            cache.close();
        }
        // Recorded only after the whole range was written; a failure skips it.
        diskUsage.touch(file);
    }

    private void downloadAndServe(String url, File file, OutputStream out, boolean[] headersSent)
            throws ProxyCacheException, IOException {
        HttpUrlSource source = new HttpUrlSource(url, sourceInfoStorage, headerInjector);
        // The origin is contacted before the cache file is created, so an origin error leaves no
        // temporary file and the client gets a 502.
        source.open(0);
        FileCache cache = null;
        try {
            cache = new FileCache(file);
            writeHeaders(out, 0, source.length(), source.getMime());
            headersSent[0] = true;
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            // When the client stops reading, out.write throws and the download ends incomplete;
            // the next request truncates the temporary file and starts over.
            while ((read = source.read(buffer)) != -1) {
                cache.append(buffer, read);
                out.write(buffer, 0, read);
            }
            // Promoted to the final name only when every expected byte arrived, or when the origin
            // gave no length and the body simply ended.
            if (source.length() < 0 || cache.available() == source.length()) {
                cache.complete();
            }
        } finally {
            source.close();
            if (cache != null) {
                cache.close();
            }
        }
        diskUsage.touch(file);
    }

    private void passThrough(String url, long offset, OutputStream out, boolean[] headersSent)
            throws ProxyCacheException, IOException {
        HttpUrlSource source = new HttpUrlSource(url, sourceInfoStorage, headerInjector);
        source.open(offset);
        try {
            // Headers use the origin's total length, so the client gets the same Content-Range the
            // cache path would send.
            writeHeaders(out, offset, source.length(), source.getMime());
            headersSent[0] = true;
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = source.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            source.close();
        }
    }

    private static void writeHeaders(OutputStream out, long offset, long length, String mime) throws IOException {
        // Any offset above 0 answers 206 with a Content-Range up to the last byte, e.g. bytes
        // 1000-4999/5000; an unknown length of -1 leaves out both length headers.
        StringBuilder headers = new StringBuilder(offset > 0 ? "HTTP/1.1 206 PARTIAL CONTENT\r\n" : "HTTP/1.1 200 OK\r\n")
                .append("Accept-Ranges: bytes\r\n");
        if (length >= 0) {
            headers.append("Content-Length: ").append(length - offset).append("\r\n");
            if (offset > 0) {
                headers.append("Content-Range: bytes ").append(offset).append('-').append(length - 1)
                        .append('/').append(length).append("\r\n");
            }
        }
        if (mime != null && !mime.isEmpty()) {
            headers.append("Content-Type: ").append(mime).append("\r\n");
        }
        headers.append("Connection: close\r\n\r\n");
        out.write(headers.toString().getBytes(StandardCharsets.US_ASCII));
    }

    private static String readRequest(InputStream in) throws IOException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        int last4 = 0;
        int b;
        // reads up to the blank line ("\r\n\r\n") that ends the request headers
        while (last4 != 0x0D0A0D0A && (b = in.read()) != -1) {
            request.write(b);
            // Shifting a 32-bit int keeps only the last four bytes read, so the loop condition
            // tests the four most recent bytes; the end of the stream also stops the loop.
            last4 = (last4 << 8) | b;
        }
        return request.toString("US-ASCII");
    }

    public static final class Builder {

        private File cacheRoot;
        /**
         * Only the header injector can be changed; file names, disk usage and source info storage
         * are fixed here.
         */
        private final FileNameGenerator fileNameGenerator = Builder::md5FileName;
        private final DiskUsage diskUsage = new UnlimitedDiskUsage();
        private final SourceInfoStorage sourceInfoStorage = new MemorySourceInfoStorage();
        private HeaderInjector headerInjector = url -> new HashMap<>();

        public Builder(Context context) {
            this.cacheRoot = new File(context.getCacheDir(), "video-cache");
        }

        public Builder headerInjector(HeaderInjector headerInjector) {
            this.headerInjector = headerInjector;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }

        /** The md5 of the url, with the url's file extension when it has one. */
        private static String md5FileName(String url) {
            // Query and fragment are cut before looking for an extension, but the hash covers the
            // full url: ".../clip.mp4?t=1" keeps ".mp4", while ".../a.b/clip" gets none because
            // the dot is before the last slash.
            String path = url.replaceAll("[?#].*$", "");
            int dot = path.lastIndexOf('.');
            int slash = path.lastIndexOf('/');
            // The extension, dot included, may be at most five characters, so ".webm" is kept and
            // ".backup" is not.
            String extension = dot > slash && path.length() - dot <= 5 ? path.substring(dot) : "";
            try {
                byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
                // %032x pads the 128-bit digest to 32 hex digits, keeping leading zeros.
                return String.format("%032x", new BigInteger(1, digest)) + extension;
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** {@link SourceInfoStorage} kept in memory for the life of the server. */
    private static final class MemorySourceInfoStorage implements SourceInfoStorage {

        private final Map<String, SourceInfo> infos = new ConcurrentHashMap<>();

        @Override
        public SourceInfo get(String url) {
            return infos.get(url);
        }

        @Override
        public void put(String url, SourceInfo sourceInfo) {
            infos.put(url, sourceInfo);
        }

        @Override
        public void release() {
            infos.clear();
        }
    }
}
