/*
 * Filters image URL lists. It drops null or empty entries and four fixed missing.png placeholder
 * paths, and keeps the remaining entries in their order.
 */
package kg.mobileapps.baraktar.helpers;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class ArrayHelper {

    private ArrayHelper() {
    }

    /**
     * Returns a new list and leaves the input array unchanged; a null array throws when the loop
     * iterates it.
     */
    public static List<String> sanitize(String[] urls) {
        List<String> trimmedUrls = new ArrayList<String>();
        for (String url : urls) {
            if (! TextUtils.isEmpty(url)
                    && !"/large_images/iphone/missing.png".equals(url)
                    && !"/large_images/ipad/missing.png".equals(url)
                    && !"/images/ipad/missing.png".equals(url)
                    && !"/images/iphone/missing.png".equals(url)) {
                trimmedUrls.add(url);
            }
        }
        return trimmedUrls;
    }

    /**
     * Same filter as the array overload. Matches are exact, so a full URL that merely ends in one
     * of these paths is kept.
     */
    public static List<String> sanitize(List<String> urls) {
        List<String> trimmedUrls = new ArrayList<String>();
        for (String url : urls) {
            if (! TextUtils.isEmpty(url)
                    && !"/large_images/iphone/missing.png".equals(url)
                    && !"/large_images/ipad/missing.png".equals(url)
                    && !"/images/ipad/missing.png".equals(url)
                    && !"/images/iphone/missing.png".equals(url)) {
                trimmedUrls.add(url);
            }
        }
        return trimmedUrls;
    }
}
