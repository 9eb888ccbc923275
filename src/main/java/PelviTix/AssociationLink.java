package PelviTix;

/**
 * A column's part in an OData v2 association: the navigation property, the association, and the
 * principal or dependent role and property.
 */
public class AssociationLink {
    public NavigationProperty navigationProperty;
    public Association association;
    public String role;
    public String principalRole;
    public String principalProperty;
    public String dependentRole;
    public String dependentProperty;
}
