/*
 * Collects static helpers for byte and text I/O, hashing and one shared preference store. File and
 * stream readers funnel into dataFromStream, which drains a stream into memory and then closes it.
 * Every helper that opens a resource releases it through close, which logs failures instead of
 * throwing them. Text helpers read and write simple key=value lines, and the hash helpers turn
 * digests into lowercase hex. The preference helpers all open the same private store named by
 * preferenceName through the application context from CashManager, so a value saved by one is seen
 * by the other two.
 */
package com.jalvedex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvedex.quickcash.CashManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * <p>
 * Title: IO Utilities
 * </p>
 * <p>
 * Description: This file defines some useful IO methods.
 * </p>
 */
public class IOUtils {

    /**
     * Name of the private SharedPreferences file used by savePreferenceValue, getPreferenceValue
     * and removePreferenceValue.
     */
    private static final String preferenceName = "quick_cash";
    /** Empty bytes array */
    public final static byte[] EMPTY_BYTES = new byte[0];

    /**
     * Write bytes to file
     *
     * @param file
     * @param data
     * @return
     */
    public static boolean writeBytesToFile(final File file, final byte[] data) {
        // Stays false for a null file, null data or any write failure, so callers learn only
        // success or failure and never see the exception.
        boolean result = false;
        if (file != null && data != null) {
            OutputStream out = null;
            try {
                // FileOutputStream truncates an existing file, so the data replaces the old
                // content rather than being appended to it.
                out = new FileOutputStream(file);
                out.write(data);
                result = true;
            } catch (final Throwable e) {
                Utils.e(e, "failed to write bytes " + file.getPath());
            } finally {
                // Runs on both paths so the stream is released even when write throws; a failed
                // close is logged but does not change the result.
                close(out);
            }
        }
        return result;
    }

    /**
     * Returns null when the file is null, missing or cannot be opened. Read errors after opening
     * give an empty array from dataFromStream, so callers must handle both null and empty.
     */
    public static byte[] dataFromFile(final File file) {
        byte[] data = null;
        if (file != null && file.exists()) {
            try {
                data = dataFromStream(new FileInputStream(file));
            } catch (final Throwable e) {
                Utils.e(e, "failed to load dataFromFile " + file.getPath());
            }
        }
        return data;
    }

    public static byte[] dataFromStream(final InputStream stream) {
        // A null stream gives the shared empty array rather than null.
        if (stream == null) {
            return EMPTY_BYTES;
        }
        final ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        try {
            // Reads in 1 KB chunks and copies only the count each read reports, stopping when read
            // returns -1. For example, a 2500-byte file might be copied as 1024, 1024 and 452
            // bytes.
            final byte[] buffer = new byte[1024];
            int count;
            while ((count = stream.read(buffer)) != -1) {
                outStream.write(buffer, 0, count);
            }
            return outStream.toByteArray();
        } catch (final Throwable e) {
            Utils.e(e, "failed to load dataFromStream");
        } finally {
            // Closes the caller's stream in every case, so it must not be reused afterwards; this
            // is also how dataFromFile's FileInputStream gets closed.
            close(stream);
        }
        // Reached only after an exception, so any partial read is discarded and the caller gets an
        // empty array, not the bytes read so far.
        return EMPTY_BYTES;
    }

    /**
     * Close it safe.
     *
     * @param io
     * @return success or fail
     */
    public static boolean close(final Closeable io) {
        // Starts true so that a null argument counts as success; only a close that throws turns it
        // false.
        boolean result = true;
        if (io != null) {
            try {
                io.close();
            } catch (final Throwable tr) {
                Utils.e(tr, "Failed to close IO" + io.toString());
                result = false;
            }
        }
        return result;
    }

    /**
     * Picks a decompressor by substring match on the lowercased Content-Encoding header, checking
     * gzip before deflate, so "x-gzip" also selects GZIP. A null header returns the raw stream,
     * and exceptions from opening the stream reach the caller.
     */
    public static InputStream getInputStream(final URLConnection con)
            throws Exception {
        final InputStream ret = con.getInputStream();
        final String type = con.getContentEncoding();
        if (type != null && type.toLowerCase().contains("gzip")) {
            return new GZIPInputStream(ret);
        } else if (type != null && type.toLowerCase().contains("deflate")) {
            return new InflaterInputStream(ret);
        } else {
            return ret;
        }
    }

    /**
     * Create directories for file.
     *
     * @param file
     * @return success or fail
     */
    public static boolean mkdirs(final File file) {
        boolean result = false;
        if (file != null) {
            final File parent = file.getParentFile();
            // Only the parent directory is created, never the file itself. The check
            // short-circuits: a bare name with no parent, or an existing parent, counts as success
            // before mkdirs is tried.
            result = parent == null || parent.exists() || parent.mkdirs();
        }
        return result;
    }

    /**
     * 从字符串资源加载字符串映射
     *
     * @return 字符串映射
     */
    public static Map<String, String> mapFromStream(
            final InputStream inputStream,
            Map<String, String> container) {
        // A null container is replaced with a new HashMap. Otherwise entries go into the caller's
        // map and overwrite matching keys, so one map can collect several sources.
        if (container == null) {
            container = new HashMap<String, String>();
        }
        if (inputStream != null) {
            BufferedReader reader = null;
            String line;
            try {
                reader = new BufferedReader(new InputStreamReader(inputStream,
                        "UTF-8"));
                while ((line = reader.readLine()) != null) {
                    // Lines are trimmed first, so indented "#" lines are skipped too. The split is
                    // at the first '=', so "a=b=c" gives key "a" and value "b=c"; lines without
                    // '=' are ignored.
                    line = line.trim();
                    if (!line.startsWith("#")) {
                        final int eIndex = line.indexOf('=');
                        if (eIndex != -1) {
                            container.put(line.substring(0, eIndex),
                                    line.substring(eIndex + 1));
                        }
                    }
                }
            } catch (final Exception e) {
                // A read error stops parsing but keeps the entries already added, and the partly
                // filled container is still returned.
                Utils.w("Faied to load string resources: " + e);
            } finally {
                IOUtils.close(reader);
            }
        }
        return container;
    }

    /**
     * map转换成String
     *
     * @param map
     * @return
     */
    public static String outFromMap(final Map<String, String> map) {
        // Writes each entry as key=value on its own line, the format mapFromStream reads back, in
        // the map's iteration order; a null map throws NullPointerException.
        final StringBuilder sb = new StringBuilder();
        for (final Map.Entry<String, String> entry : map.entrySet()) {
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Reads an asset as text with the platform default charset and ends every line, including the
     * last, with a newline. On failure the error is printed and whatever was read is returned, so
     * a missing asset yields an empty string.
     */
    public static String getFromAssets(final Context context, final String fileName) {
        final StringBuilder result = new StringBuilder();
        InputStreamReader isr = null;
        BufferedReader bufReader = null;
        try {
            isr = new InputStreamReader(context.getResources().getAssets().open(fileName));
            bufReader = new BufferedReader(isr);
            String line = "";
            while ((line = bufReader.readLine()) != null) {
                result.append(line).append("\n");
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufReader != null) {
                    bufReader.close();
                }
                if (isr != null) {
                    isr.close();
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        return result.toString();
    }

    public static String sha1(final String url) {
        try {
            final MessageDigest sha1MD = MessageDigest.getInstance("SHA-1");
            sha1MD.update(url.getBytes("UTF-8"));
            final byte[] sha1Bytes = sha1MD.digest();
            // The hex form has two lowercase characters per byte, 40 for a SHA-1 digest.
            return toHexString(sha1Bytes);
        } catch (final NoSuchAlgorithmException e) {

        } catch (final UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // An empty string signals failure here, whereas md5 returns null.
        return "";
    }

    private static String toHexString(final byte[] hashs) {
        final StringBuffer sBuffer = new StringBuffer();
        for (final byte hash : hashs) {
            // Masking maps negative bytes to 0..255, and adding 0x100 forces three hex digits so
            // that dropping the first digit keeps a leading zero. Byte 0x0A gives 10 + 256 = 266,
            // "10a", then "0a"; byte -1 gives 511, "1ff", then "ff".
            final int key = (hash & 0xFF) + 0x100;
            sBuffer.append(Integer.toString(key, 16).substring(1));
        }
        return sBuffer.toString();
    }

    public static String md5(final byte[] defaultBytes) {
        try {
            final MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update(defaultBytes);
            final byte messageDigest[] = algorithm.digest();

            final StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < messageDigest.length; i++) {
                // Single-digit results are padded, so byte 0x05 gives "5" and is written as "05";
                // the 16 digest bytes therefore always give 32 characters.
                final String hex = Integer.toHexString(messageDigest[i] & 0xFF);
                if (hex.length() > 1) {
                    hexString.append(hex);
                } else {
                    hexString.append('0').append(hex);
                }
            }
            return hexString.toString();
        } catch (final NoSuchAlgorithmException e) {
            Utils.w(e, "Failed to compute md5");
        }
        // Null is returned when the MD5 algorithm is unavailable.
        return null;
    }

    public static String md5(final String content) {
        // Hashes the bytes produced by Utils.getBytes, so the result depends on the encoding that
        // method uses.
        return md5(Utils.getBytes(content));
    }

    /**
     * 用于保存公共数据到preference
     *
     * @param key
     * @param value
     */
    public static boolean savePreferenceValue(final String key, final String value) {
        // CashManager must already hold an application context; the store is looked up on every
        // call rather than cached.
        final SharedPreferences p = CashManager.getApplicationContext().getSharedPreferences(preferenceName,
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = p.edit();
        editor.putString(key, value);
        // commit writes synchronously and reports whether the write succeeded, and that result is
        // returned to the caller.
        return editor.commit();
    }

    public static String getPreferenceValue(final String key) {
        final SharedPreferences p = CashManager.getApplicationContext().getSharedPreferences(preferenceName,
                Context.MODE_PRIVATE);
        // A missing key yields an empty string, so a stored empty value and an absent key look the
        // same.
        return p.getString(key, "");
    }

    public static boolean removePreferenceValue(final String key) {
        final SharedPreferences p = CashManager.getApplicationContext().getSharedPreferences(preferenceName,
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = p.edit();
        editor.remove(key);
        // Removing an absent key still commits, and commit's success flag is returned.
        return editor.commit();
    }
}
