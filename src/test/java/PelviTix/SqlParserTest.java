/*
 * Tests SqlParser.parse without any connection or server. WHERE texts are parsed into a condition
 * tree and evaluated with matches against a hand-built Row. SELECT and EXEC texts are checked
 * through the Query, QuerySpec and parameter list they produce, and malformed input must raise
 * QueryException. Positional ? markers are filled from the parameter list in order, and a null
 * list is accepted where the text has no markers.
 */
package PelviTix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class SqlParserTest {
    /**
     * Takes alternating name and value arguments, so the count must be even or the last read runs
     * past the end; a null value is stored as given, which is how Kind becomes a null column
     * below.
     */
    private static Row row(Object... fields) {
        Row row = new Row();
        for (int i = 0; i < fields.length; i += 2) {
            row.put((String) fields[i], fields[i + 1]);
        }
        return row;
    }

    /**
     * Only the condition varies; the fixed SELECT on Files around it lets the parsed WHERE be
     * evaluated directly against the row.
     */
    private static boolean where(String condition, Row row, Object... parameters) throws Exception {
        return SqlParser.parse("SELECT * FROM Files WHERE " + condition, Arrays.asList(parameters)).getWhere().matches(row);
    }

    @Test
    void conditionsFollowPrecedenceAndCompareNumbersAsNumbers() throws Exception {
        // Size is held as the text "1000", so the numeric comparisons below show the operands
        // being converted before they are compared.
        Row r = row("Name", "a.txt", "Size", "1000", "Kind", null);
        // AND binds tighter than OR; NOT applies to the next term.
        assertTrue(where("name = 'x' OR SIZE > 999 AND Name LIKE '%.txt'", r));
        // The parentheses override precedence: the OR group is true, but the name starts with a,
        // so the AND fails.
        assertFalse(where("(Name = 'x' OR Size > 999) AND Name LIKE 'b%'", r));
        assertTrue(where("NOT Name = 'x' AND Size >= 1000", r));
        assertFalse(where("Size < 999", r)); // as text "1000" < "999"
        // Both inequality spellings are accepted, and 1000.0 equals 1000 once compared as numbers.
        assertTrue(where("Size <> 5 AND Size != 6 AND Size <= 1000.0", r));
        assertTrue(where("Size IN (1, 1000) AND Name NOT IN ('b.txt')", r));
        assertTrue(where("Kind IS NULL AND Name IS NOT NULL AND Name NOT LIKE 'a_'", r));
        assertFalse(where("Kind = NULL OR Kind <> 'x'", r)); // a null side never matches
        // In LIKE, _ matches exactly one character and % matches any run, including an empty one;
        // a parenthesised column is read as a plain term.
        assertTrue(where("Name LIKE 'a_txt' AND Name LIKE '%' AND (Size) > 1", r));
    }

    @Test
    void parametersQuotedNamesAndClauses() throws Exception {
        Query q = SqlParser.parse("select distinct [My Col] AS c, \"Size\" s, 'it''s', -2, UPPER(x), MIN(f.Size) "
                + "from onedrive.dbo.Files f where Id = ? and Size > ? group by Name order by Name desc, Size limit 5;",
                List.of("id1", 3));
        QuerySpec spec = q.getSpec();
        // An item without an alias is labelled by its own SQL text, and the qualifier f. is
        // dropped from MIN(f.Size).
        assertEquals(List.of("c", "s", "'it''s'", "-2", "UPPER(x)", "MIN(Size)"), spec.getColumns().stream().map(SqlColumn::getLabel).toList());
        assertEquals("My Col", spec.getColumns().get(0).getName());
        assertEquals("Files", q.getTable().getName());
        assertEquals("dbo", q.getTable().getSchema());
        assertEquals("onedrive", q.getTable().getCatalog());
        // The two ANDed conditions form one compound whose left side is the Id comparison, with
        // its ? already replaced by the first parameter.
        ComparisonCondition id = (ComparisonCondition) ((CompoundCondition) q.getWhere()).getLeft();
        assertEquals("id1", ((Literal) id.getRight()).getTypedValue().getString(null));
        assertTrue(spec.isDistinct());
        assertEquals(5, spec.getLimit());
        assertTrue(spec.getOrderBy().get(0).descending());
        assertFalse(spec.getOrderBy().get(1).descending());
        // toString rebuilds normalised SQL: quoting goes, a bare alias gains AS, WHERE is
        // parenthesised, the table alias and trailing semicolon vanish, and ascending order has no
        // ASC.
        assertEquals("SELECT DISTINCT My Col AS c, Size AS s, 'it''s', -2, UPPER(x), MIN(Size) FROM onedrive.dbo.Files "
                + "WHERE (Id = 'id1' AND Size > 3) GROUP BY Name ORDER BY Name DESC, Size LIMIT 5", spec.toString());
        assertTrue(SqlParser.parse("SELECT 1", null).getSpec() instanceof NoTableQuery);
    }

    @Test
    void execTakesNamedValuesAndErrorsNameTheProblem() throws Exception {
        // A leading @ on a parameter name is stripped, and ? takes the next list value.
        Query q = SqlParser.parse("EXECUTE CreateFolder FolderName = 'a', @ParentId = ?, Depth = 2", List.of("p1"));
        assertEquals("CreateFolder", q.getProcedure());
        assertEquals(List.of("FolderName", "ParentId", "Depth"), q.getParameters().stream().map(p -> p.name).toList());
        // The unquoted 2 becomes a Long, matching the LONG type checked next.
        assertEquals(Arrays.asList("a", "p1", 2L), q.getParameters().stream().map(ValueBase::getValue).toList());
        assertEquals(DataType.LONG, q.getParameters().get(2).type);
        assertEquals(0, SqlParser.parse("exec SYS_CLEARMETADATACACHE", null).getParameters().size());

        // One ? with an empty list fails, and the message counts positions from 1.
        assertTrue(assertThrows(QueryException.class, () -> SqlParser.parse("SELECT * FROM Files WHERE Id = ?", List.of()))
                .getMessage().contains("parameter 1"));
        assertThrows(QueryException.class, () -> SqlParser.parse("SELECT * FROM Files WHERE", null));
        assertThrows(QueryException.class, () -> SqlParser.parse("SELECT Name FROM Files LIMIT x", null));
        // A bare name such as B is not accepted as an EXEC value.
        assertThrows(QueryException.class, () -> SqlParser.parse("EXEC P A = B", null));
        assertThrows(QueryException.class, () -> SqlParser.parse("SELECT 'x FROM Files", null));
    }
}
