package com.tencent.tp.update.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipFile;

public class FileVerifier {

    /**
     * True when signature is the lowercase hex SHA-256 of data.
     */
    public static boolean verify(String signature, String data) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equals(signature);
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
    }

    // The name of the copy kept after a whole download.
    public static String cacheName(String fileName) {
        return fileName + ".cache";
    }

    /**
     * An existing, non-empty file that opens as a ZIP (as an APK does).
     */
    public static boolean isValid(String path) {
        File file = new File(path);
        if (!file.isFile() || file.length() == 0) {
            return false;
        }
        try (ZipFile zip = new ZipFile(file)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
