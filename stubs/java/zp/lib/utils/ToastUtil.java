// Replacement for zp.lib.utils.ToastUtil (not served by any registry): shows short toasts with the context
// given to init(); a message from another thread is posted to the main thread.
package zp.lib.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void showMessage(final String msg) {
        if (context == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> showMessage(msg));
        }
    }

    /** Shows the string resource with this id. */
    public static void showMessage(int resId) {
        if (context != null) showMessage(context.getString(resId));
    }
}
