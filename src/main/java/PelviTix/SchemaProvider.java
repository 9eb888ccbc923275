package PelviTix;

/**
 * Something that loads a schema into a context and can describe what it offers.
 */
public interface SchemaProvider {
    String describe();

    void load(Context context) throws SchemaException;
}
