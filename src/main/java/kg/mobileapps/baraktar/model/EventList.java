/*
 * A list of events under its own type name, with no added behaviour.
 */
package kg.mobileapps.baraktar.model;

import java.util.ArrayList;

public class EventList extends ArrayList<Event> {}
