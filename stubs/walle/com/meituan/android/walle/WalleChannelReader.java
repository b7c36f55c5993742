/*
 * Stand-in for Walle's channel reader, which no registry here serves: a small working replacement
 * with only what the app calls. It reads the channel that Walle writes into the APK Signing Block
 * of the installed APK.
 */
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class WalleChannelReader {
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final byte[] BLOCK_MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);
    private static final int CHANNEL_ID = 0x71777777;

    private WalleChannelReader() {
    }

    /** The channel written into the installed APK, or null where the file, block or entry is missing. */
    public static String getChannel(Context context) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            ByteBuffer pairs = signingBlockPairs(apk);
            while (pairs != null && pairs.remaining() >= 12) {
                int length = (int) pairs.getLong();
                int id = pairs.getInt();
                byte[] value = new byte[length - 4];
                pairs.get(value);
                if (id == CHANNEL_ID) {
                    return new JSONObject(new String(value, StandardCharsets.UTF_8)).optString("channel", null);
                }
            }
        } catch (Exception e) {
            // A missing or malformed APK has no channel.
        }
        return null;
    }

    /** The ID-value pairs of the signing block that lies right before the central directory. */
    private static ByteBuffer signingBlockPairs(RandomAccessFile apk) throws Exception {
        long centralDirectory = centralDirectoryOffset(apk);
        if (centralDirectory < 24) {
            return null;
        }
        ByteBuffer footer = read(apk, centralDirectory - 24, 24);
        long blockSize = footer.getLong();
        byte[] magic = new byte[16];
        footer.get(magic);
        if (!java.util.Arrays.equals(magic, BLOCK_MAGIC) || blockSize < 24 || blockSize > centralDirectory - 8) {
            return null;
        }
        return read(apk, centralDirectory - blockSize, (int) blockSize - 24);
    }

    /** Reads the End of Central Directory record, searched from the end past any archive comment. */
    private static long centralDirectoryOffset(RandomAccessFile apk) throws Exception {
        int tail = (int) Math.min(apk.length(), EOCD_MIN_SIZE + 0xffff);
        ByteBuffer end = read(apk, apk.length() - tail, tail);
        for (int at = tail - EOCD_MIN_SIZE; at >= 0; at--) {
            if (end.getInt(at) == EOCD_SIGNATURE && (end.getShort(at + 20) & 0xffff) == tail - EOCD_MIN_SIZE - at) {
                return end.getInt(at + 16) & 0xffffffffL;
            }
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile apk, long offset, int length) throws Exception {
        byte[] bytes = new byte[length];
        apk.seek(offset);
        apk.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
