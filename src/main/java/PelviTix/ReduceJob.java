package PelviTix;

/**
 * What one aggregate reduces: the column it reads, the type its values compare by, and the
 * name its result is put under on each group's row.
 */
public class ReduceJob {
    final String column;
    final DataType type;
    final String output;

    public ReduceJob(String column, DataType type, String output) {
        this.column = column;
        this.type = type;
        this.output = output;
    }
}
