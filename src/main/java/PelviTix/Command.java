package PelviTix;

import java.sql.SQLException;

/**
 * An op of a script (a stored procedure's or a sys_ view's work): reads its inputs through
 * context.getInput, the connection as context.getObject("connection") and emits its rows with
 * context.commit() or commitRow().
 */
public interface Command {
    void execute(Context context) throws SQLException;

    /** A new instance of type, which must be a Command; name is the op it was found for. */
    static Command create(Class<?> type, String name) throws SQLException {
        if (!Command.class.isAssignableFrom(type)) {
            throw new SQLException("The operation " + name + " is not a command: " + type.getName());
        }
        try {
            return (Command) type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new SQLException("The operation " + name + " cannot be created: " + e, e);
        }
    }
}
