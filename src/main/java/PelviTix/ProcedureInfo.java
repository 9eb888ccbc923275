package PelviTix;

/**
 * A stored procedure the connection offers: its name and its script's info attributes.
 */
public class ProcedureInfo extends TableInfo {
    public ProcedureInfo(String name) {
        super(name);
    }
}
