package PelviTix;

import java.util.Comparator;

/**
 * One value fed to a reducer.
 */
public class Datum extends ValueBase {
    public Datum(Object value) {
        this.value = value;
    }

    /** This value compared with other's by comparator. */
    public int compare(Datum other, Comparator<Object> comparator) {
        return comparator.compare(getValue(), other.getValue());
    }
}
