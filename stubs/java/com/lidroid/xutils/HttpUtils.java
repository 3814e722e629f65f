// Replacement for xUtils 2's HttpUtils (not served by any registry): HTTP requests and file downloads over
// HttpURLConnection on a background thread, with callbacks on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HttpUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int CONNECT_TIMEOUT = 15000, READ_TIMEOUT = 30000;
    private final Handler main = new Handler(Looper.getMainLooper());

    public <T> HttpHandler<T> send(final HttpMethod method, final String url, final RequestParams params,
                                   final RequestCallBack<T> callBack) {
        final HttpHandler<T> handler = new HttpHandler<T>();
        // Each request gets its own new daemon thread here, while xUtils 2 runs requests on a
        // shared thread pool.
        start(() -> {
            post(handler, callBack::onStart);
            try {
                @SuppressWarnings("unchecked")
                T result = (T) request(method, url, params, handler, callBack);
                post(handler, () -> callBack.onSuccess(new ResponseInfo<T>(result)));
            } catch (Exception e) {
                fail(handler, callBack, e);
            }
        });
        return handler;
    }

    public ResponseStream sendSync(HttpMethod method, String url, RequestParams params) throws HttpException {
        try {
            // The whole body is read into memory before the stream is built, while xUtils 2's
            // ResponseStream reads from the live HTTP response.
            return new ResponseStream(request(method, url, params, new HttpHandler<Object>(), null));
        } catch (IOException e) {
            throw new HttpException(e);
        }
    }

    public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
                                      final RequestCallBack<File> callBack) {
        final HttpHandler<File> handler = new HttpHandler<File>();
        start(() -> {
            post(handler, callBack::onStart);
            try {
                File file = new File(target);
                File dir = file.getParentFile();
                if (dir != null) dir.mkdirs();
                long have = autoResume && file.isFile() ? file.length() : 0;
                HttpURLConnection c = open(url, handler);
                if (have > 0) c.setRequestProperty("Range", "bytes=" + have + "-");
                int code = c.getResponseCode();
                if (code == 416 && have > 0) {
                    post(handler, () -> callBack.onSuccess(new ResponseInfo<File>(file)));
                    return;
                }
                if (code >= 300) throw new HttpException(code + " " + c.getResponseMessage());
                boolean append = have > 0 && code == HttpURLConnection.HTTP_PARTIAL;
                long current = append ? have : 0, length = c.getContentLength();
                long total = length < 0 ? -1 : current + length, last = 0;
                try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        if (handler.isCancelled()) return;
                        out.write(buf, 0, n);
                        current += n;
                        long now = System.nanoTime() / 1000000;
                        if (now - last >= 200) {
                            last = now;
                            loading(handler, callBack, total, current, false);
                        }
                    }
                }
                loading(handler, callBack, total < 0 ? current : total, current, false);
                post(handler, () -> callBack.onSuccess(new ResponseInfo<File>(file)));
            } catch (Exception e) {
                fail(handler, callBack, e);
            }
        });
        return handler;
    }

    private String request(HttpMethod method, String url, RequestParams params, HttpHandler<?> handler,
                           RequestCallBack<?> callBack) throws IOException, HttpException {
        List<Map.Entry<String, Object>> list = params == null ? new ArrayList<Map.Entry<String, Object>>() : params.getBodyParams();
        boolean multipart = false;
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> p : list) {
            if (p.getValue() instanceof File) {
                multipart = true;
            } else {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue() == null ? "" : (String) p.getValue(), "UTF-8"));
            }
        }
        if (method == HttpMethod.GET && form.length() > 0) url += (url.contains("?") ? "&" : "?") + form;
        HttpURLConnection c = open(url, handler);
        c.setRequestMethod(method.name());
        if (method == HttpMethod.POST) {
            c.setDoOutput(true);
            if (multipart) {
                writeMultipart(c, list, handler, callBack);
            } else {
                byte[] body = form.toString().getBytes(UTF8);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                c.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
                loading(handler, callBack, body.length, body.length, true);
            }
        }
        // A failed request is not retried here, while xUtils 2 retries failed requests by default.
        int code = c.getResponseCode();
        InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream i = in) {
                byte[] buf = new byte[8192];
                for (int n; (n = i.read(buf)) != -1; ) bytes.write(buf, 0, n);
            }
        }
        String body = new String(bytes.toByteArray(), UTF8);
        if (code >= 300) throw new HttpException(code + " " + c.getResponseMessage() + (body.isEmpty() ? "" : ": " + body));
        return body;
    }

    private void writeMultipart(HttpURLConnection c, List<Map.Entry<String, Object>> list, HttpHandler<?> handler,
                                RequestCallBack<?> callBack) throws IOException {
        String boundary = "----xu" + UUID.randomUUID().toString().replace("-", "");
        List<Object> parts = new ArrayList<Object>();
        long total = 0;
        for (Map.Entry<String, Object> p : list) {
            StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(p.getKey()).append('"');
            Object v = p.getValue();
            if (v instanceof File) {
                File f = (File) v;
                String type = URLConnection.guessContentTypeFromName(f.getName());
                head.append("; filename=\"").append(f.getName()).append("\"\r\nContent-Type: ")
                        .append(type == null ? "application/octet-stream" : type).append("\r\n\r\n");
                total += f.length();
            } else {
                head.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").append(v == null ? "" : v);
            }
            byte[] h = head.toString().getBytes(UTF8);
            parts.add(h);
            total += h.length + 2;
            if (v instanceof File) parts.add(v);
            parts.add("\r\n".getBytes(UTF8));
        }
        byte[] end = ("--" + boundary + "--\r\n").getBytes(UTF8);
        parts.add(end);
        total += end.length;
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        c.setFixedLengthStreamingMode(total);
        long current = 0, last = 0;
        try (OutputStream out = c.getOutputStream()) {
            for (Object part : parts) {
                if (part instanceof byte[]) {
                    out.write((byte[]) part);
                    current += ((byte[]) part).length;
                    continue;
                }
                try (InputStream in = new FileInputStream((File) part)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                        current += n;
                        long now = System.nanoTime() / 1000000;
                        if (now - last >= 200) {
                            last = now;
                            loading(handler, callBack, total, current, true);
                        }
                    }
                }
            }
        }
        loading(handler, callBack, total, current, true);
    }

    private HttpURLConnection open(String url, HttpHandler<?> handler) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(CONNECT_TIMEOUT);
        c.setReadTimeout(READ_TIMEOUT);
        handler.setConnection(c);
        return c;
    }

    private void start(Runnable task) {
        Thread t = new Thread(task, "HttpUtils");
        t.setDaemon(true);
        t.start();
    }

    private void post(final HttpHandler<?> handler, final Runnable r) {
        main.post(() -> {
            // Callbacks of a cancelled request are dropped without any notice, while xUtils 2
            // tells the callback through onCancelled.
            if (!handler.isCancelled()) r.run();
        });
    }

    private void loading(HttpHandler<?> handler, final RequestCallBack<?> callBack, final long total, final long current,
                         final boolean uploading) {
        if (callBack != null) post(handler, () -> callBack.onLoading(total, current, uploading));
    }

    private void fail(HttpHandler<?> handler, final RequestCallBack<?> callBack, Exception e) {
        if (handler.isCancelled()) return;
        final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
        post(handler, () -> callBack.onFailure(error, error.getMessage()));
    }
}
