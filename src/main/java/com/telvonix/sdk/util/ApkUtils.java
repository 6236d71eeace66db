/*
 * Reads per-install ids written into the APK file itself, either in the ZIP archive comment or in
 * a key-value pair inside the APK signing block. The static initializer parses the file once. It
 * finds the end of central directory record and follows its central directory offset to test for
 * the signing block magic. If the magic is there, it scans the block's pairs for id 0x10000001 and
 * keeps the offset of that value. getAdId and getSubChannelId then read fixed-width slices from
 * whichever source applies and fall back to config values.
 */
package com.telvonix.sdk.util;

import android.text.TextUtils;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.module.TPFChannelDist;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

public class ApkUtils {

    /**
     * True only when the 16 bytes before the central directory match the signing block magic; it
     * picks the signing block over the comment as the id source.
     */
    private static boolean v2Signed;
    /**
     * File offset of the matched pair's value bytes; 0 means not found or not parsed, which
     * readFromSignBlock treats as no data.
     */
    private static long lastValueOffset;

    private static String apkComment;
    private static int paymentPattern;

    /**
     * Volatile so the double-checked lock in getAdId publishes the computed id to other threads.
     */
    private static volatile String adId;

    static {
        // Runs on first use of the class, so TPFSdk must already be set up: its config and
        // application are read before the try.
        loadApkInfo();
    }

    private static void loadApkInfo() {
        TPFSdkInfo sdkInfo = TPFSdk.getInstance().getTpfConfig();
        paymentPattern = sdkInfo.getInt("tpf_payment_pattern");

        String apkPath = TPFSdk.getInstance().getApplication().getApplicationInfo().sourceDir;
        try {
            ZipFile zipFile = new ZipFile(apkPath);
            String comment = zipFile.getComment();
            zipFile.close();
            int sub = 0;
            if (comment != null) {
                apkComment = comment;
                byte[] bytes = comment.getBytes(StandardCharsets.UTF_8);
                sub = bytes.length;
            }

            File apkFile = new File(apkPath);
            long apkLength = apkFile.length();
            // The end of central directory record is 22 bytes plus the comment, so for a 1000-byte
            // file with no comment it starts at 978 and the central directory offset is read from
            // 994.
            long offset = apkLength - 22 - sub; //Size of end central directory record
            byte[] lengthBytes = FileUtils.readFile(apkFile, offset + 16, 4);
            ByteBuffer buffer = ByteBuffer.wrap(lengthBytes);
            int centralDirOffset = buffer.order(ByteOrder.LITTLE_ENDIAN).getInt();
            // The offset is an unsigned 32-bit field, and widening keeps values of 2^31 and above
            // from turning negative.
            long sigBlockEnd = toUnsignedInt(centralDirOffset);
            byte[] magicBytes = FileUtils.readFile(apkFile, sigBlockEnd - 16, 16);
            v2Signed = "APK Sig Block 42".equals(new String(magicBytes, StandardCharsets.UTF_8));
            if (v2Signed) {
                // The signing block ends with an 8-byte size followed by the 16-byte magic, so the
                // size field sits 24 bytes before the central directory.
                offset = sigBlockEnd - 24;
                lengthBytes = FileUtils.readFile(apkFile, offset, 8);
                buffer = ByteBuffer.wrap(lengthBytes);
                long sigBlockSize = buffer.order(ByteOrder.LITTLE_ENDIAN).getLong();
                // The size excludes the block's leading 8-byte size field, so subtracting it from
                // the block end lands on the first pair.
                offset = sigBlockEnd - sigBlockSize;
                lastValueOffset = findKvOffset(apkFile, offset, sigBlockEnd - 24);
            }
        } catch (Exception e) {
            // A read failure is only logged; lastValueOffset then stays 0, so signing block reads
            // return null.
            e.printStackTrace();
        }
        TPFLog.d("TPF.ApkUtils", "lastKv=" + lastValueOffset + ",v2Sign=" + v2Signed);
    }

    public static String getAdId() {
        if (adId == null) {
            synchronized (ApkUtils.class) {
                if (adId == null) {
                    String tempId = TPFChannelDist.getInstance().getChannelId();
                    TPFSdkInfo sdkInfo = TPFSdk.getInstance().getTpfConfig();
                    // With payment pattern -1 the ad id is the 9 characters after a 7-character
                    // sub channel id; otherwise it is the first 9. For example, "ABCDEFG123456789"
                    // gives "123456789" here and "ABCDEFG" from getSubChannelId.
                    if (-1 == paymentPattern) {
                        if (TextUtils.isEmpty(tempId)) {
                            if (v2Signed) {
                                tempId = readFromSignBlock(9, 7);
                            } else {
                                tempId = readFromComment(9, 7);
                            }
                            TPFLog.d("TPF.ApkUtils", "get adId from apk=" + tempId);
                            if (isInvalidId(tempId)) {
                                TPFLog.i("TPF.ApkUtils", "adid from apk is invalid");
                                tempId = sdkInfo.getString("tpf_ad_id");
                            }
                        }
                    } else {
                        if (TextUtils.isEmpty(tempId)) {
                            if (v2Signed) {
                                tempId = readFromSignBlock(9, 0);
                            } else {
                                tempId = readFromComment(9, 0);
                            }
                            TPFLog.d("TPF.ApkUtils", "get adId from apk=" + tempId);
                            if (isInvalidId(tempId)) {
                                tempId = sdkInfo.getString("tpf_sub_channel_id", "0");
                            }
                        }
                    }
                    // A null result is cached as null, so the whole lookup runs again on the next
                    // call.
                    adId = tempId;
                }
            }
        }

        return adId;
    }

    public static long getLastValueOffset() {
        return lastValueOffset;
    }

    /**
     * Get sub channel id
     */
    public static String getSubChannelId() {
        // When the pattern is not -1, the sub channel id and the ad id are the same value.
        if (-1 != paymentPattern) {
            return getAdId();
        } else {
            String subChannelId = TPFSdk.getInstance().getTpfSdkConfigParam("tpf_sub_channel_id");
            if (TextUtils.isEmpty(subChannelId)) {
                if (v2Signed) {
                    subChannelId = readFromSignBlock(7, 0);
                } else {
                    subChannelId = readFromComment(7, 0);
                }
            }
            return subChannelId;
        }
    }

    /**
     * Returns null when the comment is missing or shorter than offset+length chars.
     */
    public static String readFromComment(int length, int offset) {
        if (apkComment == null || apkComment.length() < offset + length) return null;
        // Offset and length count chars of the decoded comment, not bytes.
        return apkComment.substring(offset, offset + length);
    }

    public static String readFromSignBlock(int length, long offset) {
        if (lastValueOffset == 0) return null;
        String apkPath = TPFSdk.getInstance().getApplication().getApplicationInfo().sourceDir;
        File apkFile = new File(apkPath);
        byte[] bytes = FileUtils.readFile(apkFile, lastValueOffset + offset, length);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    // An id is invalid when it is empty or consists of zero bytes only
    private static boolean isInvalidId(String id) {
        if (TextUtils.isEmpty(id)) {
            return true;
        } else {
            byte[] bytes = id.getBytes(StandardCharsets.UTF_8);
            int index = 0;
            while (index < bytes.length) {
                if (bytes[index] != 0) {
                    return false;
                }
                index++;
            }
            return true;
        }
    }

    /**
     * Find the location of the last value
     */
    private static long findKvOffset(File file, long start, long end) {
        // Each pair is an 8-byte length, a 4-byte id, then length minus 4 value bytes, so the id
        // sits at offset+8 and the value at offset+12.
        long offset = start;
        do {
            byte[] lengthBytes = FileUtils.readFile(file, offset + 8, 4);
            ByteBuffer buffer = ByteBuffer.wrap(lengthBytes);
            int type = buffer.order(ByteOrder.LITTLE_ENDIAN).getInt();

            if (0x10000001 == type) {
                return offset + 12;
            } else {
                lengthBytes = FileUtils.readFile(file, offset, 8);
                buffer = ByteBuffer.wrap(lengthBytes);
                long sigBlockSize = buffer.order(ByteOrder.LITTLE_ENDIAN).getLong();
                // Skipping the length plus its own 8-byte field reaches the next pair; the scan
                // stops at the block's trailing size field.
                offset = offset + sigBlockSize + 8;
            }
        } while (offset < end);
        return 0L;
    }

    public static long toUnsignedInt(int uint) {
        // For example, -1 becomes 4294967295.
        return uint & 0xFFFFFFFFL;
    }
}
