package PelviTix;

/**
 * The running value of a reducer for one group; empty until the first value is set.
 */
public class Accumulator extends Datum {
    private boolean empty = true;

    public Accumulator() {
        super(null);
    }

    public boolean isEmpty() {
        return empty;
    }

    @Override
    public void setValue(Object value) {
        super.setValue(value);
        empty = false;
    }
}
