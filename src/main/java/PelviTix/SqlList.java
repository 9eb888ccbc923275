package PelviTix;

import java.util.ArrayList;

/**
 * A list of parts of a statement: select items, GROUP BY columns, IN values, FROM items.
 */
public class SqlList<T> extends ArrayList<T> {
}
