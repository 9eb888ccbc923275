/*
 * Reads a procedure parameter's facets from the attributes it inherits, with each getter looking
 * up one fixed key. Nullable is the opposite of required, and the direction is chosen from
 * info:type.
 */
package PelviTix;

import java.sql.DatabaseMetaData;
import java.util.Set;

/**
 * A parameter of a stored procedure: an input (direction 1) or output (direction 4) row of its
 * script's info.
 */
public class ParameterInfo extends ColumnAttributes {
    public String getName() {
        return getAttribute("info:name");
    }

    public String getDescription() {
        return getAttribute("info:description");
    }

    public int getSqlType() {
        return TypeMapper.toSqlType(getAttribute("info:datatype"), false);
    }

    public int getSize() {
        return Strings.toInt(getAttribute("columnsize"), 0);
    }

    public boolean isRequired() {
        return Strings.toBoolean(getAttribute("required"), false);
    }

    public boolean isNullable() {
        return !isRequired();
    }

    public int getDirection() {
        // Only the exact, case-sensitive text "input" gives procedureColumnIn. A missing info:type
        // or any other value, such as "Input", gives procedureColumnOut.
        return "input".equals(getAttribute("info:type")) ? DatabaseMetaData.procedureColumnIn : DatabaseMetaData.procedureColumnOut;
    }

    public String getProperty(String name) {
        return getAttribute(name);
    }

    public Set<String> getPropertyNames() {
        return attributes.keySet();
    }
}
