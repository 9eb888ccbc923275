package PelviTix;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Runs one aggregate over each group of a ReduceContext: one Accumulator per group, fed every
 * non-null value of the job's column (converted to its type) through reduce; the result is put on
 * the group's row under the job's output name. The context is already split by partition.
 */
public abstract class BaseReducer {
    private final ReduceJob job;
    private final ReduceContext context;

    protected BaseReducer(ReduceJob job, ReduceContext context, PartitionSpec partition) {
        this.job = job;
        this.context = context;
    }

    protected abstract Datum reduce(Accumulator accumulator, Datum datum) throws Exception;

    /** Whether the reducer keeps the smallest value. */
    public boolean isMinimum() {
        return false;
    }

    /** Compares values of the job's type: numbers as numbers, dates as dates, text as text. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected Comparator<Object> getComparator() {
        return (a, b) -> ((Comparable) a).compareTo(b);
    }

    public void run() throws Exception {
        for (Map.Entry<List<Object>, List<Row>> group : context.groups.entrySet()) {
            Accumulator accumulator = new Accumulator();
            for (Row row : group.getValue()) {
                Object value = job.type.convert(row.getObject(job.column));
                if (value != null) {
                    reduce(accumulator, new Datum(value));
                }
            }
            context.results.get(group.getKey()).put(job.output, accumulator.getValue());
        }
    }
}
