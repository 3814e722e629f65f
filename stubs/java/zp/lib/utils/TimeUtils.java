// Replacement for zp.lib.utils.TimeUtils (not served by any registry): formats the current time.
package zp.lib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    public static final SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public static String getCurrentTimeInString(SimpleDateFormat format) {
        synchronized (format) {
            return format.format(new Date());
        }
    }
}
