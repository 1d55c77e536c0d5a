/*
 * A list of institutions that can be built from any collection, sorted by name, and passed item by
 * item to Ln.d together with its index.
 */
package kg.mobileapps.baraktar.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import kg.mobileapps.baraktar.helpers.Ln;

public class InstitutionList extends ArrayList<Institution> {
    private static final String TAG = InstitutionList.class.getSimpleName();

    public InstitutionList() {
    }

    public InstitutionList(Collection<? extends Institution> collection) {
        super(collection);
    }

    public void printAllEntries() {
        for (int i=0; i<size(); i++) {
            Ln.d(TAG, "item[" + i + "] = " + get(i).toString());
        }
    }

    private class AlphabeticalComparator implements Comparator<Institution> {
        @Override
        public int compare(Institution lhs, Institution rhs) {
            return lhs.getName().compareTo(rhs.getName());
        }
    }

    /**
     * Sorts in place by calling compareTo on the names; the sort is stable, so institutions with
     * equal names keep their relative order.
     */
    public void sortAlphabetically() {
        Collections.sort(this, new AlphabeticalComparator());
    }

}
