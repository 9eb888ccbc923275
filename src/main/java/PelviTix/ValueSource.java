package PelviTix;

/**
 * Where a value comes from.
 */
public final class ValueSource {
    private ValueSource() {
    }

    /** The kinds of source: a literal is the value as written. */
    public enum Kind {
        Literal
    }
}
