package PelviTix;

/**
 * A SELECT statement as the parser gives it and the rewriter works on.
 */
public class SelectStatement extends QuerySpec {
}
