package kg.mobileapps.baraktar.helpers;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log, so logging can be changed in one place.
 */
public final class Ln {

    private Ln() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Logs the message together with tr's stack trace at error level.
     */
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
