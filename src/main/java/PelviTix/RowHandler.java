package PelviTix;

import java.util.ArrayList;

/**
 * Receives the rows JsonRowReader reads: each one as the context's current row, then all of them.
 */
public interface RowHandler {
    void processRow(Context context) throws ConnectorException;

    void processRows(ArrayList<Row> rows) throws ConnectorException;

    String getName();
}
