/*
 * Named list of cities; fromList copies the elements of a given list into a new one, leaving the
 * source untouched.
 */
package kg.mobileapps.baraktar.model;

import java.util.ArrayList;
import java.util.List;

public class CityList extends ArrayList<City> {

    public static CityList fromList(List<City> list) {
        CityList cityList = new CityList();
        cityList.addAll(list);
        return cityList;
    }
}
