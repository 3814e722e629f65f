/*
 * Volley request that turns the response body into an object of type clazz with one shared Gson
 * instance. The public constructors choose the method: without params it is a GET, with params it
 * is a POST whose params Volley sends as the form body. After the network call Volley calls
 * parseNetworkResponse on a worker thread, and deliverResponse passes the parsed object to the
 * listener; any failure becomes a ParseError that goes to the error listener.
 */
package com.melvenex.ischool.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

/**
 * Volley request whose UTF-8 body is parsed into T with Gson; GET, or POST with form params.
 */
public class GsonRequest<T> extends Request<T> {
    /**
     * One Gson shared by every request; Gson instances can be used from several threads at once.
     */
    private static final Gson gson = new Gson();
    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final Map<String, String> params;
    private final Response.Listener<T> listener;

    public GsonRequest(String url, Class<T> clazz, Map<String, String> headers,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, null, clazz, headers, listener, errorListener);
    }

    public GsonRequest(String url, Map<String, String> params, Class<T> clazz, Map<String, String> headers,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.POST, url, params, clazz, headers, listener, errorListener);
    }

    private GsonRequest(int method, String url, Map<String, String> params, Class<T> clazz,
            Map<String, String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Falls back to Volley's default headers when none were given.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // An empty map rather than null, so a POST without params sends an empty form body.
        return params != null ? params : Collections.<String, String>emptyMap();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Always decodes as UTF-8 and ignores any charset in the Content-Type header.
            String json = new String(response.data, "UTF-8");
            T result = gson.fromJson(json, clazz);
            // Gson returns null for an empty body, so a response with no content becomes an error
            // instead of delivering null to the listener.
            if (result == null) {
                return Response.error(new ParseError(new NullPointerException("empty body")));
            }
            // The cache headers decide whether and for how long Volley may keep this response in
            // its cache.
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (RuntimeException e) {
            // Catches Gson's JsonSyntaxException and other runtime errors, so bad JSON reaches the
            // error listener instead of the request failing silently.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // The listener may be null, for example when only errors are of interest.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
