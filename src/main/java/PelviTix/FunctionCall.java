/*
 * Evaluates a function call against one row. The name is uppercased once in the constructor, every
 * argument is evaluated first, and then the name selects the computation and checks the argument
 * count. MIN is not computed here but read back from the row under the call's label, so the
 * reduction must have stored it there beforehand.
 */
package PelviTix;

import java.util.List;

/**
 * A function call of a statement: the aggregate MIN (its value is set on the row by the
 * reduction, under the item's label) or one of the scalar functions the driver evaluates itself
 * (UPPER, LOWER, CONCAT, LEFT), whose argument errors come through JapaneseErrorMessages.
 */
public class FunctionCall extends SqlColumn {
    /** The error code (SQL state) of a function's argument error. */
    public static final String ARGUMENT_ERROR = "22023";

    private final String name;
    private final SqlList<SqlColumn> arguments;

    public FunctionCall(String name, SqlList<SqlColumn> arguments) {
        // Uppercasing makes upper(x) and UPPER(x) the same call in the switch and in isAggregate.
        this.name = name.toUpperCase();
        this.arguments = arguments;
    }

    public SqlList<SqlColumn> getArguments() {
        return arguments;
    }

    public boolean isAggregate() {
        return name.equals("MIN");
    }

    @Override
    public Object evaluate(Row row) throws QueryException {
        if (isAggregate()) {
            return row.getObject(getLabel());
        }
        Object[] values = new Object[arguments.size()];
        // Arguments are evaluated before any count check, so an error inside an argument surfaces
        // before a count error.
        for (int i = 0; i < values.length; i++) {
            values[i] = arguments.get(i).evaluate(row);
        }
        switch (name) {
            case "UPPER":
            case "LOWER":
                if (values.length != 1) {
                    throw JapaneseErrorMessages.formatError(ARGUMENT_ERROR, "You must set one parameter.");
                }
                // A null argument gives null, not the text null.
                return values[0] == null ? null
                        : name.equals("UPPER") ? values[0].toString().toUpperCase() : values[0].toString().toLowerCase();
            case "CONCAT":
                if (values.length < 2) {
                    throw JapaneseErrorMessages.formatError(ARGUMENT_ERROR, "You must set at least two parameters.");
                }
                StringBuilder sb = new StringBuilder();
                for (Object value : values) {
                    // A null counts as empty text: CONCAT('a', NULL, 'b') gives ab.
                    sb.append(value == null ? "" : value);
                }
                return sb.toString();
            case "LEFT":
                if (values.length != 2) {
                    throw JapaneseErrorMessages.formatError(ARGUMENT_ERROR, "Two parameters are required.");
                }
                // The length must be a run of digits after trimming. ' 3 ' passes, while -1, 2.5
                // and null are refused with the value shown in the message.
                if (values[1] == null || !values[1].toString().trim().matches("\\d+")) {
                    throw JapaneseErrorMessages.formatError(ARGUMENT_ERROR, "You must provide an integer. Provided [{0}].", values[1]);
                }
                if (values[0] == null) {
                    return null;
                }
                String s = values[0].toString();
                // Math.min keeps the cut inside the string: LEFT('hello', 3) gives hel, and
                // LEFT('hi', 5) gives hi.
                return s.substring(0, Math.min(s.length(), Integer.parseInt(values[1].toString().trim())));
            default:
                throw new QueryException("Unknown function: " + name);
        }
    }

    @Override
    public void addColumns(List<ColumnRef> columns) {
        // Hands the list to each argument in turn, so a nested call adds the columns of its own
        // arguments.
        for (SqlColumn argument : arguments) {
            argument.addColumns(columns);
        }
    }

    @Override
    public String toString() {
        // Prints the uppercased name with its comma-separated arguments, as in CONCAT(a, b).
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < arguments.size(); i++) {
            sb.append(i > 0 ? ", " : "").append(arguments.get(i));
        }
        return sb.append(')').toString();
    }
}
