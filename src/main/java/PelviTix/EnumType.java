package PelviTix;

/**
 * An enum type of a $metadata document; a property of this type is one string column.
 */
public class EnumType extends EntityType {
}
