package PelviTix;

/**
 * How a time check column is compared when rows changed since a time are asked for.
 */
public enum TimeCheckOperator {
    DEFAULT
}
