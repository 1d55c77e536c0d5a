package kg.mobileapps.baraktar;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Favourite state of institutions and tourism types, as the last server answer gave it. Spice
 * requests write it on their worker threads and the screens read it, so the map is concurrent.
 */
public final class FavoriteCache {

    public static final FavoriteCache instance = new FavoriteCache();

    public enum Type {
        INSTITUTION, TOURISM
    }

    private final Map<String, Boolean> favorites = new ConcurrentHashMap<String, Boolean>();

    private FavoriteCache() {
    }

    public void setFavorite(Type type, long id, boolean isFavorite) {
        // A null type throws NullPointerException in key; any boolean is stored, so false
        // overwrites an earlier true.
        favorites.put(key(type, id), isFavorite);
    }

    /**
     * An id that no answer has named yet is not a favourite.
     */
    public boolean isFavorite(Type type, long id) {
        return Boolean.TRUE.equals(favorites.get(key(type, id)));
    }

    private static String key(Type type, long id) {
        // INSTITUTION and 42 give "INSTITUTION42"; the enum names hold no digits, so two pairs
        // never share a key.
        return type.name() + id;
    }
}
