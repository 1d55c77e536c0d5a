package kg.mobileapps.baraktar.model;

import android.text.TextUtils;

/**
 * A phone number with an optional description (a taxi's or a department's name).
 */
public class Phone {

    private final String description;
    private final String number;

    public Phone(String description, String number) {
        this.description = description;
        this.number = number;
    }

    public String getDescription() {
        return description;
    }

    public String getNumber() {
        return number;
    }

    /**
     * The text of a row that shows the phone in one line, e.g. a taxi button.
     */
    @Override
    public String toString() {
        // Null or empty description gives the number alone; "Taxi" and "555" give "Taxi 555".
        return TextUtils.isEmpty(description) ? number : description + " " + number;
    }
}
