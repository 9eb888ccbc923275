package PelviTix;

/**
 * One end of an OData v2 association: its role and entity type.
 */
public class AssociationEnd {
    public String role;
    public String type;
}
