/*
 * A node of a PTF tree: a section, an assignment, a comment or a file. Each node has a name, a
 * data string, a parent and a vector of children. read_ptf_text parses PTF text into the children
 * of a file node, creating every node through new_node so that subclasses can choose node types;
 * toString writes the node and its subtree back as PTF text (4 spaces per level). Data is kept
 * raw: backslash escapes inside quoted data are stored verbatim, and the writer only escapes a
 * bare double quote.
 */
package jptf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

public class jptf_2
{
    // CONSTANTS
    public static final int SECTION = 0, ASSIGNMENT = 1, COMMENT = 2, FILE = 3;
    /** true: toString() gives the full PTF text; false: toString() == toStringUnit(). */
    public static boolean verboseToString = true;

    // INSTANCE MEMBERS
    protected String m_name = "";
    protected String m_data = "";
    protected jptf_2 m_parent;
    protected Vector m_children = new Vector();
    protected int m_kind = SECTION;

    public jptf_2()
    {
    } // jptf_2

    public jptf_2(String name, String data, int kind)
    {
        set_name(name);
        set_data(data);
        m_kind = kind;
    } // jptf_2

    // ACCESSORS
    public String get_name() { return m_name; }
    public void set_name(String name) { m_name = name == null ? "" : name; }
    public String get_data() { return m_data; }
    public void set_data(String data) { m_data = data == null ? "" : data; }
    public jptf_2 get_parent() { return m_parent; }
    public void set_parent(jptf_2 parent) { m_parent = parent; }
    public int get_kind() { return m_kind; }
    public void set_kind(int kind) { m_kind = kind; }
    public boolean is_section() { return m_kind == SECTION; }
    public boolean is_assignment() { return m_kind == ASSIGNMENT; }
    public boolean is_comment() { return m_kind == COMMENT; }
    public boolean is_file() { return m_kind == FILE; }

    // CHILDREN
    public jptf_2 get_child(int i)
    {
        return (i < 0 || i >= m_children.size()) ? null : (jptf_2) m_children.elementAt(i);
    } // get_child

    public int get_child_count() { return m_children.size(); }
    public void addElement(jptf_2 c) { m_children.addElement(c); }
    public void insertElementAt(jptf_2 c, int i) { m_children.insertElementAt(c, i); }
    public void removeAllElements() { m_children.removeAllElements(); }

    /** First child by name for each segment of "a/b/c"; null if missing. */
    public jptf_2 get_child_by_path(String path)
    {
        if (path == null) return null;
        jptf_2 node = this;
        for (String seg : path.split("/"))
        {
            if (seg.isEmpty()) continue;
            jptf_2 found = null;
            for (int i = 0; found == null && i < node.get_child_count(); i++)
            {
                if (seg.equals(node.get_child(i).get_name())) found = node.get_child(i);
            }
            if (found == null) return null;
            node = found;
        }
        return node;
    } // get_child_by_path

    /** Data of the node at path, or "" when missing. */
    public String get_data_by_path(String path)
    {
        jptf_2 node = get_child_by_path(path);
        return node == null ? "" : node.get_data();
    } // get_data_by_path

    /** Appends a new assignment child (made by new_node) and returns it. */
    public jptf_2 add_child_data(String name, String data)
    {
        jptf_2 c = new_node(name, data, ASSIGNMENT);
        c.set_parent(this);
        addElement(c);
        return c;
    } // add_child_data

    /** c == null removes all children; else removes c from its parent (or from this). */
    public void delete_ptf(jptf_2 c)
    {
        if (c == null)
        {
            removeAllElements();
            return;
        }
        jptf_2 p = c.get_parent() != null ? c.get_parent() : this;
        p.m_children.remove(c);
        c.set_parent(null);
    } // delete_ptf

    /** Factory for every node the parser creates under this root. */
    protected jptf_2 new_node(String name, String data, int kind)
    {
        return new jptf_2(name, data, kind);
    } // new_node

    // PARSER
    /** This becomes a FILE node named name and gets the parsed text as children. */
    public boolean read_ptf_text(String name, String text)
    {
        set_name(name);
        m_kind = FILE;
        removeAllElements();
        int[] st = { 0, 1 }; // position, line
        try
        {
            parse_list(text == null ? "" : text, st, this);
            return true;
        }
        catch (IllegalArgumentException e)
        {
            System.err.println("ptf error: " + name + " line " + st[1] + ": " + e.getMessage());
            return false;
        }
    } // read_ptf_text

    public boolean read_ptf_file(String path)
    {
        try
        {
            return read_ptf_text(path, new String(Files.readAllBytes(new File(path).toPath()),
                StandardCharsets.ISO_8859_1));
        }
        catch (Exception e)
        {
            System.err.println("ptf error: " + path + ": " + e);
            return false;
        }
    } // read_ptf_file

    /** Parses text and returns its first top-level node (parent null), or null. */
    public static jptf_2 new_jptf_from_string(String text)
    {
        jptf_2 root = new jptf_2();
        if (!root.read_ptf_text("string", text)) return null;
        jptf_2 first = root.get_child(0);
        if (first != null) first.set_parent(null);
        return first;
    } // new_jptf_from_string

    private static boolean is_name_char(char c)
    {
        return !Character.isWhitespace(c) && "={};\"#".indexOf(c) < 0;
    } // is_name_char

    // skips whitespace (newlines too when nl is true), counting lines
    private static void skip(String t, int[] st, boolean nl)
    {
        while (st[0] < t.length() && Character.isWhitespace(t.charAt(st[0]))
            && (nl || t.charAt(st[0]) != '\n'))
        {
            if (t.charAt(st[0]++) == '\n') st[1]++;
        }
    } // skip

    // reads a quoted string at st[0] (on the opening quote), keeping escapes verbatim
    private static String quoted(String t, int[] st)
    {
        StringBuilder sb = new StringBuilder();
        for (st[0]++; ; st[0]++)
        {
            if (st[0] >= t.length()) throw new IllegalArgumentException("unterminated string");
            char c = t.charAt(st[0]);
            if (c == '"') { st[0]++; return sb.toString(); }
            if (c == '\n') st[1]++;
            sb.append(c);
            if (c == '\\' && st[0] + 1 < t.length())
            {
                if (t.charAt(++st[0]) == '\n') st[1]++;
                sb.append(t.charAt(st[0]));
            }
        }
    } // quoted

    private static String word(String t, int[] st)
    {
        int start = st[0];
        while (st[0] < t.length() && is_name_char(t.charAt(st[0]))) st[0]++;
        return t.substring(start, st[0]);
    } // word

    // parses nodes into parent until '}' (nested) or end of text
    private void parse_list(String t, int[] st, jptf_2 parent)
    {
        boolean nested = parent != this;
        while (true)
        {
            skip(t, st, true);
            if (st[0] >= t.length())
            {
                if (nested) throw new IllegalArgumentException("missing } at end of text");
                return;
            }
            char c = t.charAt(st[0]);
            jptf_2 node;
            if (c == '}')
            {
                if (!nested) throw new IllegalArgumentException("unexpected }");
                st[0]++;
                return;
            }
            else if (c == '#')
            {
                int end = t.indexOf('\n', st[0]);
                if (end < 0) end = t.length();
                String d = t.substring(st[0] + 1, end);
                if (d.endsWith("\r")) d = d.substring(0, d.length() - 1);
                st[0] = end;
                node = new_node("", d, COMMENT);
            }
            else if (is_name_char(c))
            {
                String name = word(t, st);
                skip(t, st, true);
                if (st[0] < t.length() && t.charAt(st[0]) == '=')
                {
                    st[0]++;
                    skip(t, st, false);
                    String d;
                    if (st[0] < t.length() && t.charAt(st[0]) == '"')
                    {
                        d = quoted(t, st);
                        skip(t, st, false);
                        char next = st[0] < t.length() ? t.charAt(st[0]) : '\n';
                        if (next != ';' && next != '\n' && next != '\r' && next != '}')
                            throw new IllegalArgumentException("expected ; after value of " + name);
                    }
                    else
                    {
                        int start = st[0];
                        while (st[0] < t.length() && ";}\n".indexOf(t.charAt(st[0])) < 0) st[0]++;
                        d = t.substring(start, st[0]).trim();
                    }
                    if (st[0] < t.length() && t.charAt(st[0]) == ';') st[0]++;
                    node = new_node(name, d, ASSIGNMENT);
                }
                else
                {
                    StringBuilder d = new StringBuilder();
                    while (st[0] < t.length() && t.charAt(st[0]) != '{')
                    {
                        char next = t.charAt(st[0]);
                        if (next != '"' && !is_name_char(next))
                            throw new IllegalArgumentException("expected { after " + name);
                        if (d.length() > 0) d.append(' ');
                        d.append(next == '"' ? quoted(t, st) : word(t, st));
                        skip(t, st, true);
                    }
                    if (st[0] >= t.length())
                        throw new IllegalArgumentException("expected { after " + name);
                    st[0]++;
                    node = new_node(name, d.toString(), SECTION);
                    node.set_parent(parent);
                    parent.addElement(node);
                    parse_list(t, st, node);
                    continue;
                }
            }
            else
            {
                throw new IllegalArgumentException("unexpected '" + c + "'");
            }
            node.set_parent(parent);
            parent.addElement(node);
        }
    } // parse_list

    // WRITER
    // data for a quoted string: a bare '"' becomes \" (escapes are kept verbatim)
    private static String escape(String d)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < d.length(); i++)
        {
            char c = d.charAt(i);
            if (c == '\\') sb.append(c).append(i + 1 < d.length() ? d.charAt(++i) : '\\');
            else if (c == '"') sb.append("\\\"");
            else sb.append(c);
        }
        return sb.toString();
    } // escape

    public String toStringUnit()
    {
        switch (m_kind)
        {
            case ASSIGNMENT: return m_name + "=\"" + escape(m_data) + "\";";
            case COMMENT: return "#" + m_data;
            case FILE: return m_name;
            default: return m_data.isEmpty() ? m_name : m_name + " " + m_data;
        }
    } // toStringUnit

    private void to_text(StringBuilder sb, String indent)
    {
        if (m_kind == FILE)
        {
            for (int i = 0; i < get_child_count(); i++) get_child(i).to_text(sb, indent);
            return;
        }
        if (m_kind == ASSIGNMENT)
        {
            sb.append(indent).append(m_name).append(" = \"").append(escape(m_data)).append("\";\n");
            return;
        }
        if (m_kind == COMMENT)
        {
            sb.append(indent).append('#').append(m_data).append('\n');
            return;
        }
        sb.append(indent).append(m_name);
        if (!m_data.isEmpty())
        {
            boolean bare = m_data.matches("[^\\s={};\"#]+( [^\\s={};\"#]+)*");
            sb.append(bare ? " " + m_data : " \"" + escape(m_data) + "\"");
        }
        sb.append('\n').append(indent).append("{\n");
        for (int i = 0; i < get_child_count(); i++) get_child(i).to_text(sb, indent + "    ");
        sb.append(indent).append("}\n");
    } // to_text

    public String toString()
    {
        if (!verboseToString) return toStringUnit();
        StringBuilder sb = new StringBuilder();
        to_text(sb, "");
        return sb.toString();
    } // toString

    /** Writes this file node's PTF text to the path get_name(). */
    public boolean write_ptf_file()
    {
        return write_ptf_file(get_name());
    } // write_ptf_file

    /** Writes this node's PTF text (for a file node: its children) to path. */
    public boolean write_ptf_file(String path)
    {
        try
        {
            StringBuilder sb = new StringBuilder();
            to_text(sb, "");
            Files.write(new File(path).toPath(), sb.toString().getBytes(StandardCharsets.ISO_8859_1));
            return true;
        }
        catch (Exception e)
        {
            System.err.println("ptf error: cannot write " + path + ": " + e);
            return false;
        }
    } // write_ptf_file
} // jptf_2
