package PelviTix;

/**
 * A value the engine holds: a literal's value, a procedure parameter's value or a datum being reduced.
 */
public class ValueBase {
    protected Object value;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /** The value as text, or fallback when it is null. */
    public String getString(String fallback) {
        return value == null ? fallback : value.toString();
    }
}
