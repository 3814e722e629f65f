// Replacement for xUtils 2's ResponseStream (not served by any registry): body of a synchronous request,
// readable as a string any number of times.
package com.lidroid.xutils.http;

public class ResponseStream {
    private final String body;

    public ResponseStream(String body) {
        this.body = body;
    }

    public String readString() {
        return body;
    }
}
