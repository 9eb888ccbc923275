package PelviTix;

import java.util.ArrayList;
import java.util.List;

/**
 * What a statement gives back: its columns and its rows (one value per column, in column order),
 * and whether a stored procedure produced it.
 */
public class QueryResult {
    public final List<ResultColumn> columns = new ArrayList<>();
    public final List<Object[]> rows = new ArrayList<>();
    public boolean procedure;
    public int updateCount = -1;
}
