package PelviTix;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The op onedriveadoFetchAdditionalUserFields: GET Graph's users/{UserId} selecting the fields a
 * user has by default and the IncludeFields, without the ExcludeFields; one row of the user's fields.
 */
public class FetchAdditionalUserFieldsCommand extends GraphCommand {
    /** The fields Graph gives for a user when none are selected. */
    private static final String DEFAULT_FIELDS = "id, displayName, givenName, surname, mail, userPrincipalName, jobTitle,"
            + " officeLocation, mobilePhone, businessPhones, preferredLanguage";
    private List<String> excluded;

    @Override
    public void execute(Context context) throws SQLException {
        excluded = names(context.getInput("ExcludeFields"));
        List<String> fields = new ArrayList<>();
        for (String name : names(DEFAULT_FIELDS + "," + Strings.defaultIfEmpty(context.getInput("IncludeFields"), ""))) {
            if (!Strings.containsIgnoreCase(fields, name) && !Strings.containsIgnoreCase(excluded, name)) {
                fields.add(name);
            }
        }
        read(context, graph(context, "users/" + encode(context.getInput("UserId")) + "?" + form("$select", String.join(",", fields))),
                "GET", "/json");
    }

    /** Commits the user without the annotations and the excluded fields (Graph always gives the id). */
    @Override
    public void processRow(Context context) throws ConnectorException {
        Row row = context.getCurrentRow();
        for (String name : new ArrayList<>(row.getFields().keySet())) {
            if (name.startsWith("@odata") || Strings.containsIgnoreCase(excluded, name)) {
                row.remove(name);
            }
        }
        context.commitRow();
    }
}
