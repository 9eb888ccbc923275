package PelviTix;

import java.util.ArrayList;
import java.util.List;

/**
 * An OData v2 association: its ends.
 */
public class Association {
    public final List<AssociationEnd> ends = new ArrayList<>();
}
