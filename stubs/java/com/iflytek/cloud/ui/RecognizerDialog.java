// Stand-in for the iFlytek speech SDK's RecognizerDialog (not served by any registry). The app creates it but
// never shows it; like the SDK it reports onInit(ErrorCode.SUCCESS) to the init listener on the main thread.
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;

public class RecognizerDialog extends Dialog {

    public RecognizerDialog(Context context, final InitListener listener) {
        super(context);
        if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onInit(ErrorCode.SUCCESS));
    }
}
