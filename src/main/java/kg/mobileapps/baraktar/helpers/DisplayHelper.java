/*
 * Converts dips to pixels by multiplying by the display density and rounding: 10 dp at density 1.5
 * gives 15 px.
 */
package kg.mobileapps.baraktar.helpers;

import android.content.Context;

public final class DisplayHelper {

    private DisplayHelper() {
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
