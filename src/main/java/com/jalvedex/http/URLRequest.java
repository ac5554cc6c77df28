/*
 * One request to the server, named after its path on CashConfig.HOST (or a whole URL). With post
 * params it is a form POST, else a GET. start() runs it on CashWebManager's HttpPool and then tells
 * the delegate, on that worker thread, that it finished (HTTP 200) or failed with an error code
 * (the HTTP status, or ERROR_NETWORK when no answer came).
 */
package com.jalvedex.http;

import com.jalvedex.quickcash.CashWebManager;
import com.jalvedex.utils.IOUtils;
import com.jalvedex.utils.Utils;
import com.jalvedex.utils.WebUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runnable so HttpPool can execute it; run() does the whole exchange and the delegate callback on
 * the worker thread.
 */
public class URLRequest implements Runnable {

    /**
     * Both callbacks fire on the HTTP worker thread, not the main thread; callers that touch views
     * must hand off to it themselves.
     */
    public interface RequestDelegate {
        void requestFinished(URLRequest request);

        void requestFailed(URLRequest request, int errorCode);
    }

    /**
     * Reported when no HTTP status arrived: a malformed path (createURL gives null and
     * openConnection then throws), a connection or timeout error, or any other exception before
     * getResponseCode returned.
     */
    public static final int ERROR_NETWORK = -1;

    /**
     * Twenty seconds, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 20000;

    private final String path;

    /**
     * Insertion order is kept, so the body lists params in the order added; a repeated key
     * replaces its value in place.
     */
    private final Map<String, String> postParams = new LinkedHashMap<String, String>();

    private RequestDelegate delegate;

    /**
     * Response body, filled only on HTTP 200 and null otherwise.
     */
    private byte[] data;

    public URLRequest(String path) {
        this.path = path;
    }

    public void addPostParam(String key, String value) {
        // Null values become empty strings, so the encoding step in run() always gets a string.
        postParams.put(key, value == null ? "" : value);
    }

    public void setDelegate(RequestDelegate delegate) {
        this.delegate = delegate;
    }

    public void start() {
        CashWebManager.getWebManager().getHttpPool().start(this);
    }

    public byte[] getData() {
        return data;
    }

    public String getString() {
        return Utils.getString(data, null);
    }

    @Override
    public void run() {
        // Starts as ERROR_NETWORK so any exception before a status arrives is reported as a
        // network failure.
        int code = ERROR_NETWORK;
        HttpURLConnection con = null;
        try {
            URL url = WebUtils.createURL(path);
            con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(TIMEOUT);
            con.setReadTimeout(TIMEOUT);
            // A request with no params is sent as a plain GET; adding any param makes it a form
            // POST.
            if (!postParams.isEmpty()) {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> param : postParams.entrySet()) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    // Example: params token "a b" and id "7" give the body "token=a+b&id=7".
                    body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = con.getOutputStream();
                out.write(Utils.getBytes(body.toString()));
                // The body stream is closed before asking for the response code.
                IOUtils.close(out);
            }
            code = con.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                data = IOUtils.dataFromStream(IOUtils.getInputStream(con));
            }
        } catch (Exception e) {
            Utils.w(e, "request failed: " + path);
        } finally {
            if (con != null) {
                // Runs whether the exchange worked or threw, releasing the connection before the
                // delegate is told.
                con.disconnect();
            }
        }
        Utils.d("request %s -> %s", path, code);
        // Without a delegate the result is only logged.
        if (delegate == null) {
            return;
        }
        if (code == HttpURLConnection.HTTP_OK) {
            delegate.requestFinished(this);
        } else {
            delegate.requestFailed(this, code);
        }
    }
}
