package kg.mobileapps.baraktar.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import kg.mobileapps.baraktar.Host;

/**
 * The rows of the lists a screen shows, found by a text they show, as a user finds them.
 */
public final class ListRows {

    private ListRows() {
    }

    /** Waits for the shown list row with that text and answers it. */
    public static View row(Activity activity, String text) {
        View row = Host.waitForText(activity, text);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Taps the list row with that text. */
    public static void click(Activity activity, String text) {
        View row = row(activity, text);
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Whether the row with that text shows the "new" ribbon. */
    public static boolean isNew(Activity activity, String text) {
        return row(activity, text).findViewById(kg.mobileapps.baraktar.R.id.new_ribbon).getVisibility() == View.VISIBLE;
    }

    /** Waits until no shown view has that text. */
    public static void waitGone(Activity activity, String text) {
        Host.waitFor(text + " gone", () -> Host.findText(activity.getWindow().getDecorView(), text) == null);
    }
}
