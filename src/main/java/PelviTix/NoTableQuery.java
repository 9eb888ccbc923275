package PelviTix;

/**
 * A SELECT without FROM, answered by evaluating its items once.
 */
public class NoTableQuery extends SelectStatement {
}
