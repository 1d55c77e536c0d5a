package kg.mobileapps.baraktar;

import android.location.Location;

import kg.mobileapps.baraktar.ui.TabletMainActivity;

/**
 * What the tablet main screen does on each user action in its current pane state. Actions a state
 * does not handle are ignored.
 */
public abstract class TabletStrategy {

    /**
     * Every state must handle menu choices and Back; the other actions default to doing nothing.
     */
    public abstract void onMenuItemSelected(TabletMainActivity.Item item);

    public abstract void onBackButtonPressed();

    public void onSubcategorySelected(String name, long subcategoryId) {
    }

    public void onInstitutionSelected(String name, long institutionId) {
    }

    public void onEventSelected(String name, long institutionId, long eventId) {
    }

    public void onSearchRequest(String query, Location location) {
    }

    public void onHolidayButtonPressed() {
    }

    public void onTourismTypeSelected(String name, long id) {
    }
}
