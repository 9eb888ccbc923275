package PelviTix;

/**
 * A constant of a statement: text, a number, a boolean, NULL or a bound `?` parameter.
 */
public class Literal extends SqlColumn {
    private final ValueBase value = new ValueBase();

    public Literal(Object value) {
        this.value.setValue(value);
    }

    public ValueBase getTypedValue() {
        return value;
    }

    @Override
    public Object evaluate(Row row) {
        return value.getValue();
    }

    @Override
    public String toString() {
        Object v = value.getValue();
        return v == null ? "NULL" : v instanceof String ? "'" + ((String) v).replace("'", "''") + "'" : v.toString();
    }
}
