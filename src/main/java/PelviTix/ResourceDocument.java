package PelviTix;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A script of OneDriveSchemaRegistry parsed by the JDK's DOM parser, not namespace-aware (the
 * scripts use prefixes such as other: and xs: without declaring them).
 */
public class ResourceDocument {
    public final String name;
    public final Element root;

    private ResourceDocument(String name, Element root) {
        this.name = name;
        this.root = root;
    }

    /** The registry's script NAME.RSB, NAME.RSD or NAME (ignoring case); null when there is none. */
    public static ResourceDocument load(String name) throws ProviderException {
        OneDriveSchemaRegistry registry = OneDriveSchemaRegistry.forOneDrive();
        for (String key : new String[] {name + ".RSB", name + ".RSD", name}) {
            String text = registry.getScript(key);
            if (text != null) {
                try {
                    return new ResourceDocument(key.toUpperCase(), DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new InputSource(new StringReader(text))).getDocumentElement());
                } catch (Exception e) {
                    throw ErrorFactory.wrap(e);
                }
            }
        }
        return null;
    }

    /** The script's info element (its inputs, outputs and attrs). */
    public Element info() {
        List<Element> info = children(root, "info");
        return info.isEmpty() ? root : info.get(0);
    }

    /** The element's name without its prefix. */
    public static String local(Node node) {
        String name = node.getNodeName();
        return name.substring(name.indexOf(':') + 1);
    }

    /** The child elements of parent, only those named local when it is not null. */
    public static List<Element> children(Element parent, String local) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (local == null || local.equals(local(n)))) {
                list.add((Element) n);
            }
        }
        return list;
    }
}
