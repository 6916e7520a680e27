// Stand-in for logging.util.Logger: formats a message and writes it to android.util.Log.
package logging.util;

import android.util.Log;

public class Logger {
    public static void log(String format, Object... args) {
        Log.d("Logger", String.format(format, args));
    }
}
