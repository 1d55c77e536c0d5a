/*
 * A list of tours under its own type name, with no added behaviour.
 */
package kg.mobileapps.baraktar.model;

import java.util.ArrayList;

public class TourList extends ArrayList<Tour> {}
