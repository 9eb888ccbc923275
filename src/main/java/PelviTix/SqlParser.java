/*
 * Turns SQL text into a Query in two passes. The constructor scans the whole string into tokens,
 * then parse walks them by recursive descent, with pos as the cursor, taking either the EXEC form
 * or a SELECT. Conditions nest as OR over AND over NOT or a comparison, so AND binds tighter than
 * OR. Each parser serves one statement: pos and nextParameter are set only as parsing runs, and ?
 * marks take parameters left to right.
 */
package PelviTix;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Parses the SQL the driver supports into a Query: SELECT [DISTINCT] items [FROM table] [WHERE]
 * [GROUP BY] [ORDER BY] [LIMIT n], and EXEC|EXECUTE name [param = value, ...]. Keywords ignore
 * case; identifiers may be quoted as [x], "x" or `x`; each ? takes the next given parameter.
 */
public final class SqlParser {
    /**
     * Words here are never bare names or implicit aliases; quoting, as in [From], lifts that.
     */
    private static final Set<String> KEYWORDS = Set.of("SELECT", "DISTINCT", "FROM", "WHERE", "GROUP", "BY",
            "ORDER", "LIMIT", "AS", "AND", "OR", "NOT", "IN", "IS", "NULL", "LIKE", "ASC", "DESC");

    /** A token: its kind ('w' word, 'q' quoted identifier, 's' string, 'n' number, 'p' punctuation) and text. */
    private record Token(char kind, String text) {
    }

    private final List<Token> tokens = new ArrayList<>();
    private final List<Object> parameters;
    /**
     * Index of the next unread token.
     */
    private int pos;
    /**
     * Index in parameters of the value for the next ? mark.
     */
    private int nextParameter;

    /**
     * Each branch leaves i on the first character after its token; whitespace only separates
     * tokens.
     */
    private SqlParser(String sql, List<Object> parameters) throws QueryException {
        this.parameters = parameters;
        int i = 0;
        while (i < sql.length()) {
            char c = sql.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'') {
                StringBuilder sb = new StringBuilder();
                for (i++; ; i++) {
                    if (i >= sql.length()) {
                        throw new QueryException("Unterminated string in: " + sql);
                    }
                    if (sql.charAt(i) == '\'') {
                        // A doubled quote stands for one quote: 'it''s' moves i onto the second
                        // quote, appends it and gives the text it's.
                        if (i + 1 < sql.length() && sql.charAt(i + 1) == '\'') {
                            i++;
                        } else {
                            break;
                        }
                    }
                    sb.append(sql.charAt(i));
                }
                // Steps past the closing quote.
                i++;
                tokens.add(new Token('s', sb.toString()));
            } else if (c == '[' || c == '"' || c == '`') {
                // The closing mark is ] for [ and the same character for " and `; no escaping of
                // it inside is read.
                int end = sql.indexOf(c == '[' ? ']' : c, i + 1);
                if (end < 0) {
                    throw new QueryException("Unterminated identifier in: " + sql);
                }
                tokens.add(new Token('q', sql.substring(i + 1, end)));
                i = end + 1;
            } else if (Character.isDigit(c) || c == '.' && i + 1 < sql.length() && Character.isDigit(sql.charAt(i + 1))) {
                while (i < sql.length() && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.')) {
                    i++;
                }
                tokens.add(new Token('n', sql.substring(start, i)));
            } else if (Character.isLetter(c) || c == '_' || c == '@') {
                while (i < sql.length() && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_'
                        || sql.charAt(i) == '@' || sql.charAt(i) == '$')) {
                    i++;
                }
                tokens.add(new Token('w', sql.substring(start, i)));
            } else {
                String two = i + 1 < sql.length() ? sql.substring(i, i + 2) : "";
                // The two-character operators stay one token, so <= is one token but < = with a
                // space is two.
                i += two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=") ? 2 : 1;
                tokens.add(new Token('p', sql.substring(start, i)));
            }
        }
    }

    /** The statement; parameters are the values of its ? marks, in order. */
    public static Query parse(String sql, List<Object> parameters) throws QueryException {
        SqlParser parser = new SqlParser(sql, parameters);
        // EXEC or EXECUTE chooses the procedure form; any other start must be SELECT.
        Query query = parser.accept("EXEC") || parser.accept("EXECUTE") ? parser.exec() : new Query(parser.select());
        // One trailing semicolon is allowed; any other token left over is an error.
        parser.accept(";");
        if (parser.pos < parser.tokens.size()) {
            throw new QueryException("Unexpected '" + parser.tokens.get(parser.pos).text + "' in: " + sql);
        }
        return query;
    }

    private Query exec() throws QueryException {
        String name = identifier();
        List<NamedTypedValue> values = new ArrayList<>();
        while (pos < tokens.size() && !peek(";")) {
            if (!values.isEmpty()) {
                expect(",");
            }
            String param = identifier();
            expect("=");
            SqlColumn value = primary();
            // primary gives a Literal only for a string, number, negative number, NULL, TRUE,
            // FALSE or ?, so a name or function call is rejected.
            if (!(value instanceof Literal)) {
                throw new QueryException("The value of " + param + " must be a literal or ?.");
            }
            // A leading @ is dropped and the type comes from the value: @Id = 5 gives a parameter
            // Id typed from the Long 5, at the index of its position.
            NamedTypedValue input = new NamedTypedValue(param.startsWith("@") ? param.substring(1) : param,
                    DataType.of(((Literal) value).getTypedValue().getValue()));
            input.setValue(((Literal) value).getTypedValue().getValue());
            input.index = values.size();
            values.add(input);
        }
        return new Query(name, values);
    }

    private SelectStatement select() throws QueryException {
        expect("SELECT");
        boolean distinct = accept("DISTINCT");
        SqlList<SqlColumn> items = new SqlList<>();
        do {
            SqlColumn item = accept("*") ? new AllColumns() : expression();
            // An alias follows either AS or, with no AS, a quoted name or a word that is not a
            // keyword, as in SELECT Name n.
            if (accept("AS") || pos < tokens.size() && (kind() == 'q' || kind() == 'w' && !KEYWORDS.contains(upper()))) {
                item.setAlias(identifier());
            }
            items.add(item);
        } while (accept(","));
        SelectStatement spec = new SelectStatement();
        if (accept("FROM")) {
            List<String> parts = new ArrayList<>();
            do {
                parts.add(identifier());
            } while (accept("."));
            int n = parts.size();
            // The dotted name is read from the right: a.b.c gives (a, b, c), b.c gives (null, b,
            // c) and c gives (null, null, c); parts beyond three are ignored.
            spec.from = new FromItem(n > 2 ? parts.get(n - 3) : null, n > 1 ? parts.get(n - 2) : null, parts.get(n - 1));
            if (accept("AS") || pos < tokens.size() && (kind() == 'q' || kind() == 'w' && !KEYWORDS.contains(upper()))) {
                // A table alias is read and dropped.
                identifier();
            }
        } else {
            // Without FROM the statement becomes a NoTableQuery, and from stays unset.
            spec = new NoTableQuery();
        }
        spec.columns = items;
        spec.distinct = distinct;
        if (accept("WHERE")) {
            spec.where = condition();
        }
        if (accept("GROUP")) {
            expect("BY");
            do {
                // GROUP BY takes only plain column names, and a qualifier is dropped.
                spec.groupBy.add(new ColumnRef(columnName()));
            } while (accept(","));
        }
        if (accept("ORDER")) {
            expect("BY");
            do {
                SqlColumn column = expression();
                // Descending only when DESC follows: if ASC is accepted the && stops before DESC
                // is tried, and nothing after the column gives ascending.
                spec.orderBy.add(new QuerySpec.OrderItem(column, !accept("ASC") && accept("DESC")));
            } while (accept(","));
        }
        if (accept("LIMIT")) {
            SqlColumn limit = primary();
            Object value = limit instanceof Literal ? ((Literal) limit).getTypedValue().getValue() : null;
            // A Number passes, as does text made only of digits, such as a ? bound to "10"; the
            // limit is parsed from the value's text.
            if (!(value instanceof Number) && (value == null || !value.toString().matches("\\d+"))) {
                throw new QueryException("LIMIT must be a whole number.");
            }
            spec.limit = Integer.parseInt(value.toString());
        }
        return spec;
    }

    private Condition condition() throws QueryException {
        Condition left = conjunction();
        while (accept("OR")) {
            // The chain leans left: a OR b OR c becomes (a OR b) OR c.
            left = new CompoundCondition(LogicalOperator.Or, left, conjunction());
        }
        return left;
    }

    private Condition conjunction() throws QueryException {
        Condition left = negation();
        while (accept("AND")) {
            left = new CompoundCondition(LogicalOperator.And, left, negation());
        }
        return left;
    }

    private Condition negation() throws QueryException {
        if (accept("NOT")) {
            // NOT covers a single negation, so NOT a = 1 AND b = 2 negates only the first
            // comparison.
            return new WrapperCondition(negation(), true);
        }
        // A ( may open a grouped condition or a parenthesised expression, so the condition is
        // tried first and pos is rewound if it fails; (Size) > 1 fails at ) where a comparison is
        // expected, then is read again as an expression.
        if (peek("(")) {
            int start = pos++;
            if (!peek("SELECT")) {
                try {
                    Condition inner = condition();
                    expect(")");
                    return inner;
                } catch (QueryException e) {
                    pos = start; // a parenthesised expression such as (Size) > 1
                }
            } else {
                // A subquery does not start a grouped condition; pos goes back to the ( for
                // expression.
                pos = start;
            }
        }
        SqlColumn left = expression();
        if (accept("IS")) {
            boolean not = accept("NOT");
            expect("NULL");
            // IS NULL has no right side; IS NOT NULL wraps it as negated.
            Condition isNull = new ComparisonCondition(left, ComparisonOperator.IS_NULL, null);
            return not ? new WrapperCondition(isNull, true) : isNull;
        }
        // NOT here belongs to NOT IN or NOT LIKE; a plain IN gets a wrapper with the flag false.
        boolean not = accept("NOT");
        if (accept("IN")) {
            expect("(");
            SqlList<SqlColumn> values = new SqlList<>();
            do {
                values.add(expression());
            } while (accept(","));
            expect(")");
            return new WrapperCondition(new InSubquery(left, values), not);
        }
        if (accept("LIKE")) {
            Condition like = new ComparisonCondition(left, ComparisonOperator.LIKE, expression());
            return not ? new WrapperCondition(like, true) : like;
        }
        if (not) {
            throw new QueryException("Expected IN or LIKE after NOT.");
        }
        // Any next token is taken as the operator, and the end gives "", which fails below.
        String op = pos < tokens.size() ? tokens.get(pos++).text : "";
        ComparisonOperator operator;
        switch (op) {
            case "=": operator = ComparisonOperator.EQUAL; break;
            case "<>": case "!=": operator = ComparisonOperator.NOT_EQUAL; break;
            case "<": operator = ComparisonOperator.LESS; break;
            case "<=": operator = ComparisonOperator.LESS_EQUAL; break;
            case ">": operator = ComparisonOperator.GREATER; break;
            case ">=": operator = ComparisonOperator.GREATER_EQUAL; break;
            default: throw new QueryException("Expected a comparison after " + left + ", found '" + op + "'.");
        }
        return new ComparisonCondition(left, operator, expression());
    }

    /**
     * Expressions are only a parenthesised expression or a primary, with no arithmetic.
     */
    private SqlColumn expression() throws QueryException {
        if (accept("(")) {
            SqlColumn inner = expression();
            expect(")");
            return inner;
        }
        return primary();
    }

    private SqlColumn primary() throws QueryException {
        if (pos >= tokens.size()) {
            throw new QueryException("Unexpected end of statement.");
        }
        // The token is kept before the accept calls move pos.
        Token token = tokens.get(pos);
        if (accept("?")) {
            if (parameters == null || nextParameter >= parameters.size()) {
                throw new QueryException("No value given for parameter " + (nextParameter + 1) + ".");
            }
            return new Literal(parameters.get(nextParameter++));
        }
        if (accept("-")) {
            Token number = tokens.get(pos);
            if (number.kind != 'n') {
                throw new QueryException("Expected a number after '-'.");
            }
            pos++;
            // The minus joins the number's text, so - 5 gives the Long -5.
            return new Literal(number(("-" + number.text)));
        }
        if (token.kind == 's' || token.kind == 'n') {
            pos++;
            return new Literal(token.kind == 's' ? token.text : number(token.text));
        }
        if (accept("NULL")) {
            return new Literal(null);
        }
        // TRUE and FALSE match in any case, and Boolean.valueOf ignores case too.
        if (token.kind == 'w' && (upper().equals("TRUE") || upper().equals("FALSE"))) {
            pos++;
            return new Literal(Boolean.valueOf(token.text));
        }
        String name = columnName();
        if (accept("(")) {
            SqlList<SqlColumn> arguments = new SqlList<>();
            // An empty argument list is allowed, and * may be an argument as in COUNT(*).
            if (!accept(")")) {
                do {
                    arguments.add(accept("*") ? new AllColumns() : expression());
                } while (accept(","));
                expect(")");
            }
            return new FunctionCall(name, arguments);
        }
        return new ColumnRef(name);
    }

    private static Object number(String text) {
        // Text with a dot gives a Double and anything else a Long: 12 gives 12L, -.5 gives -0.5.
        return text.contains(".") ? (Object) Double.valueOf(text) : Long.valueOf(text);
    }

    /** A column name; a qualifier (table.column) is dropped. */
    private String columnName() throws QueryException {
        String name = identifier();
        while (accept(".")) {
            // Only the last part is kept: t.Name gives Name.
            name = identifier();
        }
        return name;
    }

    private String identifier() throws QueryException {
        // A string literal is never a name, and a keyword counts only when quoted.
        if (pos < tokens.size() && (kind() == 'q' || kind() == 'w' && !KEYWORDS.contains(upper()))) {
            return tokens.get(pos++).text;
        }
        throw new QueryException("Expected a name, found " + (pos < tokens.size() ? "'" + tokens.get(pos).text + "'" : "the end") + ".");
    }

    private char kind() {
        return tokens.get(pos).kind;
    }

    private String upper() {
        return tokens.get(pos).text.toUpperCase();
    }

    private boolean peek(String text) {
        // Strings and quoted names never match, so 'FROM' or [FROM] is not the keyword; other
        // tokens match by text, ignoring case.
        return pos < tokens.size() && tokens.get(pos).kind != 's' && tokens.get(pos).kind != 'q'
                && tokens.get(pos).text.equalsIgnoreCase(text);
    }

    private boolean accept(String text) {
        if (peek(text)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(String text) throws QueryException {
        if (!accept(text)) {
            throw new QueryException("Expected " + text + ", found " + (pos < tokens.size() ? "'" + tokens.get(pos).text + "'" : "the end") + ".");
        }
    }
}
