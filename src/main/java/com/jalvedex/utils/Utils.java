/*
 * Small shared helpers: logging with format arguments, empty checks for text and collections, JSON
 * reading with defaults, UTF-8 conversion, number parsing and the device id generator.
 */
package com.jalvedex.utils;

import android.util.Log;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All helpers are static and keep no state beyond two constants.
 */
public class Utils {

    private static final String TAG = "OfferCash";

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Formats only when arguments are given, so a plain message with a stray % logs as is; a bad
     * pattern or mismatched arguments fall back to the raw pattern instead of throwing, and a null
     * pattern logs as "null".
     */
    private static String format(String format, Object... args) {
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }

    public static void d(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void i(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void w(String format, Object... args) {
        Log.w(TAG, format(format, args));
    }

    /**
     * The message is logged verbatim, not formatted.
     */
    public static void w(Throwable tr, String msg) {
        Log.w(TAG, msg, tr);
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    public static void e(Throwable tr, String msg) {
        Log.e(TAG, msg, tr);
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * optInt also converts numeric strings and doubles; a missing key, a non-number or a null
     * object gives the default, so {"p":"12"} reads 12 and {"p":"x"} the default.
     */
    public static int jsonInt(JSONObject json, String key, int defaultValue) {
        return json == null ? defaultValue : json.optInt(key, defaultValue);
    }

    public static String jsonString(JSONObject json, String key, String defaultValue) {
        // A key holding JSON null returns the default rather than the text "null"; other values
        // come back in string form, so 5 reads as "5".
        return json == null || json.isNull(key) ? defaultValue : json.optString(key, defaultValue);
    }

    public static JSONArray getJsonArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    public static ArrayList<String> jsonToArrayString(JSONArray array) {
        ArrayList<String> list = new ArrayList<String>();
        // A null array gives an empty list; each element is read with optString, so non-strings
        // become text.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    public static JSONObject parseJsonObject(String content) {
        // Null, empty or non-object text gives null; parse failures are logged with the content.
        if (isEmpty(content)) {
            return null;
        }
        try {
            return new JSONObject(content);
        } catch (JSONException e) {
            w(e, "not a JSON object: " + content);
            return null;
        }
    }

    public static byte[] getBytes(String text) {
        // A null string becomes the shared empty array from IOUtils rather than null.
        return text == null ? IOUtils.EMPTY_BYTES : text.getBytes(UTF_8);
    }

    /** Decodes with the named charset, or UTF-8 when it is null. */
    public static String getString(byte[] data, String charsetName) {
        // A null array gives null, so getString on a request without data yields null; an unknown
        // charset name throws.
        if (data == null) {
            return null;
        }
        return new String(data, charsetName == null ? UTF_8 : Charset.forName(charsetName));
    }

    /** A new 32-character lowercase hex id for this installation. */
    public static String generatePPYID() {
        // Mixes a random UUID, the Android id and the nanosecond clock, then hashes them into the
        // hex id.
        return IOUtils.md5(UUID.randomUUID().toString() + SysUtils.ANDROID_ID
                + System.nanoTime());
    }

    public static int parseInt(String text, int defaultValue) {
        try {
            // Surrounding spaces are ignored, so " 42 " gives 42; null, empty, non-numeric or
            // out-of-int-range text gives the default.
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }
}
