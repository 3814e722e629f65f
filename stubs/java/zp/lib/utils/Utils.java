// Replacement for zp.lib.utils.Utils (not served by any registry): reads the screen size of an activity.
package zp.lib.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class Utils {

    public static ScreenBean initScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return new ScreenBean(dm.widthPixels);
    }
}
