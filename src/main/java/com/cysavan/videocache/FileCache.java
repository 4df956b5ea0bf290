/*
 * Holds one cached file behind a single RandomAccessFile: while incomplete, bytes are appended to
 * a temporary sibling file that can also be read back at any offset; complete() closes it, renames
 * it to the final name and reopens it read-only. Completeness is judged only by which file is
 * open, so an existing final file counts as complete at once. Every method is synchronized because
 * a seek and the following read or write share the one file pointer.
 */
package com.cysavan.videocache;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * {@link Cache} in a file: data is written to "name.download" and the file is renamed to its final name
 * once {@link #complete()} is called.
 */
class FileCache implements Cache {

    private static final String TEMP_POSTFIX = ".download";

    private final File completedFile;
    private File file;
    private RandomAccessFile dataFile;

    FileCache(File completedFile) throws ProxyCacheException {
        this.completedFile = completedFile;
        File dir = completedFile.getParentFile();
        // Missing parent directories are created here, so a directory that cannot be made fails at
        // construction rather than on the first write.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new ProxyCacheException("Can't create cache directory " + dir);
        }
        boolean completed = completedFile.exists();
        file = completed ? completedFile : new File(completedFile.getPath() + TEMP_POSTFIX);
        try {
            dataFile = new RandomAccessFile(file, completed ? "r" : "rw");
            if (!completed) {
                // an interrupted download starts again from the beginning
                dataFile.setLength(0);
            }
        } catch (IOException e) {
            throw new ProxyCacheException("Error opening cache file " + file, e);
        }
    }

    @Override
    public synchronized long available() throws ProxyCacheException {
        try {
            // The length on disk is the number of bytes appended so far, or the whole file once
            // complete.
            return dataFile.length();
        } catch (IOException e) {
            throw new ProxyCacheException("Error reading length of file " + file, e);
        }
    }

    @Override
    public synchronized int read(byte[] buffer, long offset, int length) throws ProxyCacheException {
        try {
            dataFile.seek(offset);
            // Returns -1 when offset is at or past the end, which ends the caller's read loop.
            return dataFile.read(buffer, 0, length);
        } catch (IOException e) {
            throw new ProxyCacheException("Error reading " + length + " bytes at " + offset + " from " + file, e);
        }
    }

    @Override
    public synchronized void append(byte[] data, int length) throws ProxyCacheException {
        if (isCompleted()) {
            throw new ProxyCacheException("Error append cache: cache file " + file + " is completed!");
        }
        try {
            // Writes always go to the current end, wherever a read left the pointer.
            dataFile.seek(dataFile.length());
            dataFile.write(data, 0, length);
        } catch (IOException e) {
            throw new ProxyCacheException("Error writing " + length + " bytes to " + file, e);
        }
    }

    @Override
    public synchronized void close() throws ProxyCacheException {
        try {
            dataFile.close();
        } catch (IOException e) {
            throw new ProxyCacheException("Error closing file " + file, e);
        }
    }

    @Override
    public synchronized void complete() throws ProxyCacheException {
        if (isCompleted()) {
            return;
        }
        close();
        // The data file is closed before renaming; if the rename fails, file still names the
        // temporary file, so isCompleted stays false.
        if (!file.renameTo(completedFile)) {
            throw new ProxyCacheException("Error renaming file " + file + " to " + completedFile);
        }
        file = completedFile;
        try {
            dataFile = new RandomAccessFile(file, "r");
        } catch (IOException e) {
            throw new ProxyCacheException("Error opening " + file + " as disc cache", e);
        }
    }

    @Override
    public synchronized boolean isCompleted() {
        return file.equals(completedFile);
    }
}
