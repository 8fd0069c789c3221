/*
 * An assignment node whose data may hold "{{ expression }}" parts. get_data replaces each part
 * with its evaluated value, keeping the text outside the braces, and records the first parser
 * error. The expression language is a small recursive-descent parser over strings, integers
 * (decimal or 0x hex), $variables from the context, parentheses, unary - and !, arithmetic,
 * comparisons, && ||, and the ternary ?:. Booleans are "1"/"0"; "", "0" and "false" are false.
 * refresh_assignment tells a parent sopc_ui when the evaluated value changes.
 */
package calvovex;

import jptf.jptf_2;

/** The sopc_assignment is an assignment whose value may be computed
 *  from expressions embedded as {{ expr }}.
 *
 *  @see sopc_node
 */

public class sopc_assignment extends sopc_node
{
    // INSTANCE MEMBERS
    /** The error of the last get_data, or null.
     */
    protected String    m_parser_error;
    /** When true, variable lookups are printed.
     */
    protected boolean   m_debug_trace;
    /** The value seen at the previous refresh_assignment, null before the first.
     */
    protected String    m_last_value;
    // parser state
    private String      m_expr;
    private int         m_pos;
    // false while parsing a branch that is not taken (no errors of evaluation, no trace)
    private boolean     m_eval;

    /** An error raised by the expression parser.
     */
    private static class parse_error extends Exception
    {
        int m_at;
        parse_error(String msg, int at) { super(msg); m_at = at; }
    } // parse_error

    /*  sopc_assignment
     */
    public sopc_assignment()
    {
        super();
        set_kind(jptf_2.ASSIGNMENT);
    } // sopc_assignment

    /*  sopc_assignment
     */
    public sopc_assignment(String name, String data)
    {
        this();
        set_name(name);
        set_data(data);
    } // sopc_assignment

    /*  get_data_raw
     */
    public String get_data_raw()
    {
        return super.get_data();
    } // get_data_raw

    /*  get_parser_error
     */
    public String get_parser_error()
    {
        return m_parser_error;
    } // get_parser_error

    /*  set_debug_trace
     */
    public void set_debug_trace(boolean on)
    {
        m_debug_trace = on;
    } // set_debug_trace

    /*  get_data
     */
    public String get_data()
    {
        String raw = get_data_raw();
        if (raw == null)
            raw = "";
        m_parser_error = null;
        StringBuilder out = new StringBuilder();
        int at = 0;
        while (true)
        {
            int open = raw.indexOf("{{", at);
            int close = (open < 0) ? -1 : raw.indexOf("}}", open + 2);
            // no (complete) expression left: keep the rest as it is
            if (close < 0)
            {
                out.append(raw.substring(at));
                break;
            } // if
            out.append(raw, at, open);
            String value = evaluate(raw.substring(open + 2, close).trim());
            out.append(value);
            at = close + 2;
        } // while
        return out.toString();
    } // get_data

    /*  refresh_assignment
     */
    public void refresh_assignment()
    {
        String value = get_data();
        if ((m_last_value != null) && m_last_value.equals(value))
            return;
        m_last_value = value;
        if (get_parent() instanceof sopc_ui)
            ((sopc_ui) get_parent()).update_assignment(get_name(), value);
    } // refresh_assignment

    /*  evaluate
     *  Evaluates one expression; on error records it and returns "".
     */
    private String evaluate(String expr)
    {
        m_expr = expr;
        m_pos = 0;
        m_eval = true;
        try
        {
            String v = parse_ternary();
            skip_space();
            if (m_pos < m_expr.length())
                throw new parse_error("unexpected '" + m_expr.charAt(m_pos) + "'", m_pos);
            return v;
        }
        catch (parse_error e)
        {
            if (m_parser_error == null)
                m_parser_error = "ERROR: " + e.getMessage() + " at " + e.m_at + " in '" + expr + "'\n";
            return "";
        } // try
    } // evaluate

    // ---------------------------------------------------------------- helpers

    /*  is_int
     */
    private static boolean is_int(String s)
    {
        return s.trim().matches("-?(0[xX][0-9a-fA-F]+|[0-9]+)");
    } // is_int

    /*  to_int
     */
    private static long to_int(String s)
    {
        s = s.trim();
        if (s.startsWith("-"))
            return -(long) calvovex_2.parse_int(s.substring(1));
        return calvovex_2.parse_int(s);
    } // to_int

    /*  is_true
     */
    private static boolean is_true(String s)
    {
        return !(s.equals("") || s.equals("0") || s.equals("false"));
    } // is_true

    /*  bool
     */
    private static String bool(boolean b)
    {
        return b ? "1" : "0";
    } // bool

    /*  skip_space
     */
    private void skip_space()
    {
        while ((m_pos < m_expr.length()) && Character.isWhitespace(m_expr.charAt(m_pos)))
            m_pos++;
    } // skip_space

    /*  accept
     *  Consumes op when it is next (and is not the start of the longer operator longer_op).
     */
    private boolean accept(String op, String longer_op)
    {
        skip_space();
        if (!m_expr.startsWith(op, m_pos))
            return false;
        if ((longer_op != null) && m_expr.startsWith(longer_op, m_pos))
            return false;
        m_pos += op.length();
        return true;
    } // accept

    /*  need_int
     */
    private long need_int(String s, int at) throws parse_error
    {
        if (!is_int(s))
        {
            if (m_eval)
                throw new parse_error("not a number '" + s + "'", at);
            return 0;
        } // if
        return to_int(s);
    } // need_int

    // ---------------------------------------------------------------- grammar

    /*  parse_ternary
     */
    private String parse_ternary() throws parse_error
    {
        String c = parse_or();
        if (!accept("?", null))
            return c;
        boolean eval = m_eval;
        boolean t = is_true(c);
        m_eval = eval && t;
        String a = parse_ternary();
        if (!accept(":", null))
            throw new parse_error(m_pos >= m_expr.length() ? "unexpected end" : "expected ':'", m_pos);
        m_eval = eval && !t;
        String b = parse_ternary();
        m_eval = eval;
        return t ? a : b;
    } // parse_ternary

    /*  parse_or
     */
    private String parse_or() throws parse_error
    {
        String v = parse_and();
        while (accept("||", null))
        {
            boolean eval = m_eval;
            boolean l = is_true(v);
            m_eval = eval && !l;
            String r = parse_and();
            m_eval = eval;
            v = bool(l || is_true(r));
        } // while
        return v;
    } // parse_or

    /*  parse_and
     */
    private String parse_and() throws parse_error
    {
        String v = parse_equal();
        while (accept("&&", null))
        {
            boolean eval = m_eval;
            boolean l = is_true(v);
            m_eval = eval && l;
            String r = parse_equal();
            m_eval = eval;
            v = bool(l && is_true(r));
        } // while
        return v;
    } // parse_and

    /*  compare
     *  Numeric when both are integers, else string order.
     */
    private static int compare(String a, String b)
    {
        if (is_int(a) && is_int(b))
            return Long.compare(to_int(a), to_int(b));
        return a.compareTo(b);
    } // compare

    /*  parse_equal
     */
    private String parse_equal() throws parse_error
    {
        String v = parse_relation();
        while (true)
        {
            if (accept("==", null))
                v = bool(compare(v, parse_relation()) == 0);
            else if (accept("!=", null))
                v = bool(compare(v, parse_relation()) != 0);
            else
                return v;
        } // while
    } // parse_equal

    /*  parse_relation
     */
    private String parse_relation() throws parse_error
    {
        String v = parse_add();
        while (true)
        {
            if (accept("<=", null))
                v = bool(compare(v, parse_add()) <= 0);
            else if (accept(">=", null))
                v = bool(compare(v, parse_add()) >= 0);
            else if (accept("<", null))
                v = bool(compare(v, parse_add()) < 0);
            else if (accept(">", null))
                v = bool(compare(v, parse_add()) > 0);
            else
                return v;
        } // while
    } // parse_relation

    /*  parse_add
     */
    private String parse_add() throws parse_error
    {
        String v = parse_mul();
        while (true)
        {
            int at = m_pos;
            if (accept("+", null))
            {
                String r = parse_mul();
                v = (is_int(v) && is_int(r)) ? Long.toString(to_int(v) + to_int(r)) : v + r;
            }
            else if (accept("-", null))
            {
                String r = parse_mul();
                v = Long.toString(need_int(v, at) - need_int(r, at));
            }
            else
                return v;
        } // while
    } // parse_add

    /*  parse_mul
     */
    private String parse_mul() throws parse_error
    {
        String v = parse_unary();
        while (true)
        {
            skip_space();
            int at = m_pos;
            char op;
            if (accept("*", null))
                op = '*';
            else if (accept("/", null))
                op = '/';
            else if (accept("%", null))
                op = '%';
            else
                return v;
            String r = parse_unary();
            long a = need_int(v, at);
            long b = need_int(r, at);
            if ((op != '*') && (b == 0))
            {
                if (m_eval)
                    throw new parse_error("division by zero", at);
                v = "0";
                continue;
            } // if
            v = Long.toString(op == '*' ? a * b : (op == '/' ? a / b : a % b));
        } // while
    } // parse_mul

    /*  parse_unary
     */
    private String parse_unary() throws parse_error
    {
        skip_space();
        int at = m_pos;
        if (accept("-", null))
            return Long.toString(-need_int(parse_unary(), at));
        if (accept("!", "!="))
            return bool(!is_true(parse_unary()));
        return parse_primary();
    } // parse_unary

    /*  parse_primary
     */
    private String parse_primary() throws parse_error
    {
        skip_space();
        int at = m_pos;
        if (m_pos >= m_expr.length())
            throw new parse_error("unexpected end", m_pos);
        char c = m_expr.charAt(m_pos);
        // parenthesized expression
        if (c == '(')
        {
            m_pos++;
            String v = parse_ternary();
            if (!accept(")", null))
                throw new parse_error(m_pos >= m_expr.length() ? "unexpected end" : "expected ')'", m_pos);
            return v;
        } // if
        // string literal, kept verbatim up to the matching quote
        if ((c == '"') || (c == '\''))
        {
            int end = m_expr.indexOf(c, m_pos + 1);
            if (end < 0)
                throw new parse_error("unterminated string", at);
            m_pos = end + 1;
            return m_expr.substring(at + 1, end);
        } // if
        // integer literal, decimal or 0x hex
        if (Character.isDigit(c))
        {
            while ((m_pos < m_expr.length()) && Character.isLetterOrDigit(m_expr.charAt(m_pos)))
                m_pos++;
            String n = m_expr.substring(at, m_pos);
            if (!is_int(n))
                throw new parse_error("bad number '" + n + "'", at);
            return Long.toString(to_int(n));
        } // if
        // variable: $path
        if (c == '$')
        {
            m_pos++;
            while ((m_pos < m_expr.length()) && is_path_char(m_expr.charAt(m_pos)))
                m_pos++;
            String path = m_expr.substring(at + 1, m_pos);
            if (path.equals(""))
                throw new parse_error("missing variable name", at);
            if (!m_eval)
                return "";
            sopc_context ctx = get_context();
            String v = (ctx == null) ? "" : ctx.get_var_string(path);
            if (v == null)
                v = "";
            if (m_debug_trace)
                System.out.println("  $" + path + " -> " + v);
            return v;
        } // if
        throw new parse_error("unexpected '" + c + "'", at);
    } // parse_primary

    /*  is_path_char
     */
    private static boolean is_path_char(char c)
    {
        return ((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z')) || ((c >= '0') && (c <= '9'))
            || (c == '_') || (c == '/') || (c == '$') || (c == '.');
    } // is_path_char
} // sopc_assignment
