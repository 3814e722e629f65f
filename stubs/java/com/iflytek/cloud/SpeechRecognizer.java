// Stand-in for the iFlytek speech SDK's SpeechRecognizer (not served by any registry). It records no sound and
// recognizes nothing: startListening() delivers the text of the Java system property "ischool.speech.text"
// (none when unset) as one dictation result in the SDK's JSON shape. Callbacks run on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    public static final String TEXT_PROPERTY = "ischool.speech.text";
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<String, String>();

    private SpeechRecognizer(final InitListener listener) {
        if (listener != null) main.post(() -> listener.onInit(ErrorCode.SUCCESS));
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        return new SpeechRecognizer(listener);
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    public int startListening(final RecognizerListener listener) {
        final RecognizerResult result = new RecognizerResult(dictation(System.getProperty(TEXT_PROPERTY, "")));
        main.post(() -> {
            listener.onBeginOfSpeech();
            listener.onResult(result, true);
            listener.onEndOfSpeech();
        });
        return ErrorCode.SUCCESS;
    }

    public void stopListening() {
    }

    /** The dictation ("iat") result JSON: the whole text as one word, or no word for an empty text. */
    private static String dictation(String text) {
        try {
            JSONArray ws = new JSONArray();
            if (!text.isEmpty()) {
                JSONObject cw = new JSONObject().put("sc", 0).put("w", text);
                ws.put(new JSONObject().put("bg", 0).put("cw", new JSONArray().put(cw)));
            }
            return new JSONObject().put("sn", 1).put("ls", true).put("bg", 0).put("ed", 0).put("ws", ws).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
