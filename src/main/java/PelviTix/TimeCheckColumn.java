package PelviTix;

/**
 * A column named by ReplicateTimeCheckColumns: its name, where the name comes from and how it is
 * compared.
 */
public class TimeCheckColumn {
    public final String name;
    public final ValueSource.Kind source;
    public final TimeCheckOperator operator;

    public TimeCheckColumn(String name, ValueSource.Kind source, TimeCheckOperator operator) {
        this.name = name;
        this.source = source;
        this.operator = operator;
    }
}
