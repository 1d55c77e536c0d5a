package kg.mobileapps.baraktar.ui;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
        // Climbs from the text to the list's direct child, which is the row view the list's
        // methods take. Text outside any list ends in a failing cast past the top view.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Taps the list row with that text. */
    public static void click(Activity activity, String text) {
        View row = row(activity, text);
        ListView list = (ListView) row.getParent();
        // Taking the position from the view keeps it right when the list is scrolled.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Whether the row with that text shows the "new" ribbon. */
    public static boolean isNew(Activity activity, String text) {
        return row(activity, text).findViewById(kg.mobileapps.baraktar.R.id.new_ribbon).getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the row with that text in a new row view until its icon is in, then the other row in
     * the same view, then the first again: its icon must come back.
     */
    public static void reuseForIcon(Activity activity, String text, String other) {
        ListView list = (ListView) row(activity, text).getParent();
        int position = list.getPositionForView(row(activity, text));
        // A null convertView makes a new row view, apart from those on screen, so only this test
        // touches it.
        View view = list.getAdapter().getView(position, null, list);
        ImageView icon = (ImageView) view.findViewById(kg.mobileapps.baraktar.R.id.icon);
        Host.waitFor("the icon", () -> icon.getDrawable() instanceof BitmapDrawable);
        // Binds the same view to the other row and back, as recycling does; a late icon load for
        // the other row must not leave the first without its icon.
        list.getAdapter().getView(list.getPositionForView(row(activity, other)), view, list);
        list.getAdapter().getView(position, view, list);
        Host.waitFor("the icon again", () -> icon.getDrawable() instanceof BitmapDrawable);
    }

    /** How many fragments share the fragment container of the list with that row. */
    public static int fragmentsBeside(Activity activity, String text) {
        View view = row(activity, text);
        // The row must lie inside a view with the id fragment_container.
        while (view.getId() != kg.mobileapps.baraktar.R.id.fragment_container) {
            view = (View) view.getParent();
        }
        return ((ViewGroup) view).getChildCount();
    }

    /** Waits until no shown view has that text. */
    public static void waitGone(Activity activity, String text) {
        // A null from findText means no shown view has the text.
        Host.waitFor(text + " gone", () -> Host.findText(activity.getWindow().getDecorView(), text) == null);
    }
}
