// Replacement for xUtils 2's HttpHandler (not served by any registry): handle of a running request; cancel() stops it
// and no further callback is delivered.
package com.lidroid.xutils.http;

import java.net.HttpURLConnection;

public class HttpHandler<T> {
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    public void cancel() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) c.disconnect();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Used by HttpUtils: the connection that cancel() closes. */
    public void setConnection(HttpURLConnection c) {
        connection = c;
        if (cancelled) c.disconnect();
    }
}
