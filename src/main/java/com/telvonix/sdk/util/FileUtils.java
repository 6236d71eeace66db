/*
 * Static helpers for ranged and whole-file reads, stream draining, UTF-8 text read and write, and
 * delete. Reads return null on failure, while write and delete return false. readFile2String
 * builds on readFile2BytesByChannel, and HttpRequest uses is2Bytes for response bodies.
 */
package com.telvonix.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

/**
 * File helpers; reads return null when the file is missing or unreadable.
 */
public class FileUtils {

    private static final String TAG = "TPF.FileUtils";

    /**
     * Reads exactly length bytes at offset; if the file ends first, readFully throws EOFException
     * and the result is null.
     */
    public static byte[] readFile(File file, long offset, int length) {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            byte[] bytes = new byte[length];
            raf.seek(offset);
            raf.readFully(bytes);
            return bytes;
        } catch (IOException e) {
            TPFLog.e(TAG, "readFile: " + e.getMessage());
            return null;
        }
    }

    public static byte[] readFile2BytesByChannel(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            FileChannel channel = raf.getChannel();
            // The buffer is sized from the file at open; the loop stops when the buffer is full or
            // read returns 0 or -1.
            ByteBuffer buffer = ByteBuffer.allocate((int) channel.size());
            while (buffer.hasRemaining() && channel.read(buffer) > 0) {
                // keep reading
            }
            // array() returns the whole backing array; if the file shrank, its unread tail stays
            // zero.
            return buffer.array();
        } catch (IOException e) {
            TPFLog.e(TAG, "readFile2BytesByChannel: " + e.getMessage());
            return null;
        }
    }

    /**
     * Drains to end of stream in 8 KB chunks and closes is in every case, success included, so the
     * caller cannot reuse it.
     */
    public static byte[] is2Bytes(InputStream is) {
        if (is == null) {
            return null;
        }
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            return os.toByteArray();
        } catch (IOException e) {
            TPFLog.e(TAG, "is2Bytes: " + e.getMessage());
            return null;
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static String readFile2String(File file) {
        byte[] bytes = readFile2BytesByChannel(file);
        // Invalid UTF-8 sequences become replacement characters.
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public static boolean writeFileFromString(File file, String content) {
        // An existing file is truncated; a missing parent directory raises an IOException and
        // returns false.
        try (FileOutputStream os = new FileOutputStream(file)) {
            os.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            TPFLog.e(TAG, "writeFileFromString: " + e.getMessage());
            return false;
        }
    }

    public static boolean deleteFile(File file) {
        // False for null, a missing file or a failed delete; File.delete removes a directory only
        // when it is empty.
        return file != null && file.exists() && file.delete();
    }
}
