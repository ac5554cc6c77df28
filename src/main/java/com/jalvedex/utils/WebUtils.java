/*
 * URL and input checks for the server's pages and the redeem forms.
 */
package com.jalvedex.utils;

import com.jalvedex.quickcash.CashConfig;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

public class WebUtils {

    private static final Pattern EMAIL = Pattern
            .compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    private static final Pattern NUMBER = Pattern.compile("^\\+?[0-9]{6,15}$");

    /** The whole URL on the server for a server-relative path, or null when it is malformed. */
    public static URL createURL(String path) {
        try {
            return new URL(CashConfig.HOST_URL, path);
        } catch (MalformedURLException e) {
            Utils.w(e, "bad url " + path);
            return null;
        }
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static boolean checkNumber(String number) {
        return number != null && NUMBER.matcher(number.trim()).matches();
    }
}
