package PelviTix;

/**
 * The operator joining the two sides of a CompoundCondition.
 */
public enum LogicalOperator {
    And, Or
}
