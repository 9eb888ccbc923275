/*
 * Keeps the smallest datum seen under the reducer's comparator.
 */
package PelviTix;

public class MinimumReducer extends BaseReducer {

    public MinimumReducer(ReduceJob job, ReduceContext context, PartitionSpec partition) {
        super(job, context, partition);
    }

    @Override
    protected Datum reduce(Accumulator min, Datum datum) throws Exception {
        // An empty accumulator takes the first datum; later a datum wins only if min compares
        // greater, so ties keep the earlier value.
        min.setValue((min.isEmpty() ? datum : min.compare(datum, getComparator()) > 0 ? datum : min).getValue());
        return min;
    }

    @Override
    public boolean isMinimum() {
        return true;
    }

}
