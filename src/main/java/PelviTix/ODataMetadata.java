package PelviTix;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed $metadata (CSDL) document: its schemas and the OData version it declares.
 */
public class ODataMetadata {
    public final List<ODataSchema> schemas = new ArrayList<>();
    public String version;
}
