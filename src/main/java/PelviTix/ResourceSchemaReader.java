package PelviTix;

import java.util.ArrayList;
import java.util.List;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Reads the schema scripts of OneDriveSchemaRegistry (through ResourceDocument): the column rows
 * of a script's info, and the procedures (.rsb scripts) with their parameters.
 */
public class ResourceSchemaReader {
    /**
     * connection: the connection reading; registry: null for OneDriveSchemaRegistry.forOneDrive(),
     * the only registry (both are the same for every connection).
     */
    public ResourceSchemaReader(ProviderConnection connection, OneDriveSchemaRegistry registry) {
    }

    /** The script by its name, such as groupmembersinternal.rsd; a missing one is an error. */
    public ResourceDocument load(String scriptName) throws ProviderException {
        ResourceDocument document = ResourceDocument.load(scriptName);
        if (document == null) {
            throw new ScriptLoadException("The script " + scriptName + " was not found.");
        }
        return document;
    }

    /** The attr, input and output rows of the script's info, in order. */
    public ColumnAttributes[] getColumns(ResourceDocument document) {
        List<ColumnAttributes> columns = new ArrayList<>();
        for (Element e : ResourceDocument.children(document.info(), null)) {
            String kind = ResourceDocument.local(e);
            if (kind.equals("attr") || kind.equals("input") || kind.equals("output")) {
                ColumnAttributes column = kind.equals("input") || kind.equals("output") ? new ParameterInfo() : new ColumnAttributes();
                copyAttributes(e, column);
                column.attributes.put("info:type", kind.equals("attr") ? "data" : kind);
                column.attributes.put("info:name", e.getAttribute("name"));
                column.attributes.put("info:iskey", Strings.coalesce(e.getAttribute("key"), null));
                column.attributes.put("info:description", Strings.coalesce(e.getAttribute("description"), e.getAttribute("desc")));
                column.attributes.put("info:datatype", Strings.coalesce(e.getAttribute("xs:type"), "string"));
                columns.add(column);
            }
        }
        return columns.toArray(new ColumnAttributes[0]);
    }

    /** The procedures (.rsb scripts) named name (all when it is null), with their info attributes. */
    public ProcedureInfo[] getProcedures(String name) throws ProviderException {
        List<ProcedureInfo> list = new ArrayList<>();
        for (String script : OneDriveSchemaRegistry.forOneDrive().getScriptNames()) {
            String procedure = script.substring(0, script.lastIndexOf('.'));
            if (script.endsWith(".RSB") && (name == null || name.equalsIgnoreCase(procedure))) {
                Element info = load(script).info();
                ProcedureInfo p = new ProcedureInfo(Strings.coalesce(info.getAttribute("title"), procedure));
                NamedNodeMap map = info.getAttributes();
                for (int i = 0; i < map.getLength(); i++) {
                    p.setProperty(map.item(i).getNodeName(), map.item(i).getNodeValue());
                }
                list.add(p);
            }
        }
        return list.toArray(new ProcedureInfo[0]);
    }

    /** The input and output rows of the procedure's script. */
    public ParameterInfo[] getParameters(String procedure) throws ProviderException {
        List<ParameterInfo> list = new ArrayList<>();
        for (ColumnAttributes column : getColumns(load(procedure + ".rsb"))) {
            if (column instanceof ParameterInfo) {
                list.add((ParameterInfo) column);
            }
        }
        return list.toArray(new ParameterInfo[0]);
    }

    private static void copyAttributes(Element e, ColumnAttributes column) {
        NamedNodeMap map = e.getAttributes();
        for (int i = 0; i < map.getLength(); i++) {
            Node a = map.item(i);
            column.attributes.put(a.getNodeName(), a.getNodeValue());
        }
    }
}
