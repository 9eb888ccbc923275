/*
 * Dispatches a generic operation call to the command class that handles it. The table maps each
 * operation name to a class name, the class is loaded by name at call time, and the new command
 * runs with the unchanged context, so it reads operationName itself to choose its step.
 */
package PelviTix;

import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;

/**
 * The op onedriveadoExecuteOperation: runs the Command class that the input operationName
 * (ignoring case) names, in the same context. A class not built gives an SQLException naming it.
 */
public class ExecuteOperation implements Command {
    /**
     * Keys ignore case, so copyresource and CopyResource both reach FileOperationsCommand.
     */
    private static final Map<String, String> CLASSES = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    static {
        for (String op : new String[] {"createFolder", "copyResource", "moveResource", "renameResource", "deleteResource", "uploadFile", "downloadFile"}) {
            CLASSES.put(op, "FileOperationsCommand");
        }
        for (String op : new String[] {"createSubscription", "modifySubscription", "deleteSubscription"}) {
            CLASSES.put(op, "SubscriptionsCommand");
        }
        CLASSES.put("getFileSensitivityLabel", "FileSensitivityLabelsCommand");
        CLASSES.put("copilotRetrieval", "CopilotRetrievalCommand");
    }

    @Override
    public void execute(Context context) throws SQLException {
        String operation = context.getInput("operationName");
        // The null check must come first because String.CASE_INSENSITIVE_ORDER cannot compare a
        // null key.
        String name = operation == null ? null : CLASSES.get(operation);
        if (name == null) {
            throw new SQLException("Unknown operation: " + operation);
        }
        Class<?> type;
        try {
            // The class is loaded only when its operation is asked for, so a class that cannot be
            // found fails just that operation.
            type = Class.forName("PelviTix." + name);
        } catch (ClassNotFoundException e) {
            throw new SQLException("The operation " + operation + " is not available: class PelviTix." + name + " is missing.", e);
        }
        Command.create(type, operation).execute(context);
    }
}
