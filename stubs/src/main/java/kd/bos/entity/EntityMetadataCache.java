/* Stand-in for the Kingdee Cosmic platform (kd.bos): entity metadata by entity number. */
package kd.bos.entity;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityNumber) {
        return new MainEntityType(entityNumber);
    }
}
