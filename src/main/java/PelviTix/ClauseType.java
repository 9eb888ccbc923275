package PelviTix;

/**
 * Which part of a statement something belongs to: a WHERE clause, or a select item that uses no
 * table column.
 */
public enum ClauseType {
    Where, NoTableSelectListItem
}
