/*
 * Describes one table column: its index, name and SQL type.
 */
package kg.mobileapps.baraktar.db.data.provider.util;

public interface ColumnMetadata {
    public int getIndex();
    public String getName();
    public String getType();
}
