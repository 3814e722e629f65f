// Replacement for xUtils 2's ResponseStream (not served by any registry): the body of a synchronous request
// as a stream; readString() reads what is left of it.
package com.lidroid.xutils.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class ResponseStream {
    private final ByteArrayInputStream body;

    public ResponseStream(String body) {
        this.body = new ByteArrayInputStream(body.getBytes(Charset.forName("UTF-8")));
    }

    public String readString() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = body.read(buf, 0, buf.length)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), Charset.forName("UTF-8"));
    }
}
