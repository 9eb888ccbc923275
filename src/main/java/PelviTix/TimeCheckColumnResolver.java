package PelviTix;

import java.util.List;

/**
 * The time check columns a schema result carries (attribute TIMECHECKCOLUMNRESOLVER).
 */
public class TimeCheckColumnResolver {
    public final List<TimeCheckColumn> columns;

    public TimeCheckColumnResolver(List<TimeCheckColumn> columns) {
        this.columns = columns;
    }
}
