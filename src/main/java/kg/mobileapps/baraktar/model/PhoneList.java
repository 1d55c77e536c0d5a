/*
 * A list of phones that can pass each element's toString, prefixed by item[index], to Ln.d under
 * the class name tag.
 */
package kg.mobileapps.baraktar.model;

import java.util.ArrayList;

import kg.mobileapps.baraktar.helpers.Ln;

public class PhoneList extends ArrayList<Phone> {
    private static final String TAG = PhoneList.class.getSimpleName();

    public void printAllEntries() {
        for (int i=0; i<size(); i++) {
            Ln.d(TAG, "item[" + i + "] = " + get(i).toString());
        }
    }

}
