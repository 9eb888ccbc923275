package PelviTix;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Runs a script of OneDriveSchemaRegistry (a stored procedure or a sys_ view) with the given
 * inputs and gives its rows. The info's inputs are checked (required, default, values); then
 * set, call and push run in order. A call's op is a Command found through ClassLookupHandler
 * (the driver's ClassRegistry first, JarTypeResolver for a class name or a class in a jar); its
 * rows become the call's items, each running the call's body (a call without a body pushes
 * them). A script with nothing to run lists its attrs.
 */
public final class ScriptRunner implements RecordSource {
    /** The kind of type an op is, as TypeFinder.findType takes it. */
    static final int OP = 1;
    private static final NameResolver RESOLVER = new ClassLookupHandler(
            new JarTypeResolver(System.getProperty("user.dir"), new JarLoadOptions()), new ClassRegistry());
    private final ResourceDocument document;

    private ScriptRunner(ResourceDocument document) {
        this.document = document;
    }

    /** name is a procedure or view name such as "CreateFolder" or "sys_tables". */
    public static QueryResult run(DriveConnection connection, String name, Map<String, Object> inputs) throws SQLException {
        ResourceDocument document = ResourceDocument.load(name);
        if (document == null) {
            throw new SQLException("Unknown procedure or view: " + name);
        }
        return new ScriptRunner(document).evaluate(new ScriptContext(connection), new ScriptArguments(inputs));
    }

    @Override
    public QueryResult evaluate(ScriptContext context, ScriptArguments arguments) throws SQLException {
        Row input = context.item("_input");
        arguments.forEach(input::put);
        for (Element e : ResourceDocument.children(document.info(), "input")) {
            String name = e.getAttribute("name");
            if (Strings.isNullOrEmpty(input.get(name)) && e.hasAttribute("default")) {
                input.put(name, e.getAttribute("default"));
            }
            String value = input.get(name);
            if (Strings.isNullOrEmpty(value) && Strings.toBoolean(e.getAttribute("required"), false)) {
                throw new SQLException("The input '" + name + "' of " + document.name + " is required.");
            }
            String values = e.getAttribute("values");
            if (value != null && !values.isEmpty() && !Strings.containsIgnoreCase(Arrays.asList(values.trim().split("\\s*,\\s*")), value)) {
                throw new SQLException("The input '" + name + "' of " + document.name + " must be one of " + values + ": " + value);
            }
        }
        context.writer = getWriter(context);
        if (statements().isEmpty()) {
            for (Element attr : ResourceDocument.children(document.info(), "attr")) {
                Row row = new Row();
                row.put("name", attr.getAttribute("name"));
                for (int i = 0; i < attr.getAttributes().getLength(); i++) {
                    Node a = attr.getAttributes().item(i);
                    row.put(ResourceDocument.local(a), a.getNodeValue());
                }
                context.writer.write(row);
            }
        }
        run(document.root, context, context.item("_"));
        return context.writer.result();
    }

    /** The writer of this script's rows: its attrs and outputs as columns; open for a view. */
    @Override
    public RecordWriter getWriter(ScriptContext context) {
        List<Element> declared = new ArrayList<>();
        if (!statements().isEmpty()) {
            declared.addAll(ResourceDocument.children(document.info(), "attr"));
            declared.addAll(ResourceDocument.children(document.info(), "output"));
        }
        boolean view = document.name.endsWith(".RSD");
        return new RecordWriter(document.info().getAttribute("title"), declared, view, !view);
    }

    @Override
    public ResourceDocument getDescriptor(ScriptContext context) {
        return document;
    }

    @Override
    public boolean isReady() {
        return document.root != null;
    }

    private List<Element> statements() {
        List<Element> list = ResourceDocument.children(document.root, null);
        list.removeIf(e -> ResourceDocument.local(e).equals("info"));
        return list;
    }

    private void run(Element block, ScriptContext context, Row current) throws SQLException {
        for (Element e : ResourceDocument.children(block, null)) {
            switch (ResourceDocument.local(e)) {
                case "script":
                    run(e, context, current);
                    break;
                case "set":
                    String attr = e.getAttribute("attr");
                    int dot = attr.indexOf('.');
                    (dot < 0 ? current : context.item(attr.substring(0, dot))).put(attr.substring(dot + 1), e.getAttribute("value"));
                    break;
                case "call":
                    boolean body = !ResourceDocument.children(e, null).isEmpty();
                    for (Row row : call(e.getAttribute("op"), context, current, e.getAttribute("in"))) {
                        if (!e.getAttribute("out").isEmpty()) {
                            context.setItem(e.getAttribute("out"), row);
                        }
                        if (body) {
                            run(e, context, row);
                        } else {
                            context.writer.write(row);
                        }
                    }
                    break;
                case "push":
                    if (e.hasAttribute("op")) {
                        for (Row row : call(e.getAttribute("op"), context, current, "")) {
                            context.writer.write(row);
                        }
                    } else {
                        context.writer.write(e.hasAttribute("item") ? context.item(e.getAttribute("item")) : current);
                    }
                    break;
                default:
            }
        }
    }

    /** Runs the op with the script's inputs, the current item and the in item as its inputs; gives its rows. */
    private static List<Row> call(String op, ScriptContext context, Row current, String in) throws SQLException {
        ResolvedType resolved = RESOLVER.resolve(op, OP);
        if (resolved == null || resolved.type == null) {
            throw new SQLException("Unknown operation: " + op);
        }
        Context opContext = new Context();
        for (Row row : new Row[] {context.item("_input"), current, in.isEmpty() ? current : context.item(in)}) {
            row.getFields().forEach((name, value) -> {
                if (value != null) {
                    opContext.setInput(name, value.toString());
                    if (!(value instanceof String)) {
                        opContext.set(name, value);
                    }
                }
            });
        }
        opContext.set("connection", context.connection);
        opContext.set("op", op);
        Command.create(resolved.type, op).execute(opContext);
        return opContext.getRows();
    }
}
