// Stand-in for the iFlytek speech SDK's SpeechUtility (not served by any registry): the SDK's init call; the
// stand-in needs no app id or engine, so it only returns the utility object.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) utility = new SpeechUtility();
        return utility;
    }
}
