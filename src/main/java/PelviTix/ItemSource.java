/*
 * Row source that toggles read-only mode, fetches rows, and closes.
 */
package PelviTix;

import java.util.List;

public interface ItemSource
{
    void setReadOnly(boolean readOnly);

    void close();

    List<Row> getItems() throws Exception;
}
