/*
 * The named contexts of a wizard. The root context holds the root arguments and globals (such
 * as VERSION/number) as its own children, and a table of sub-contexts by key ($, UI, DEF, CFG,
 * LIVE, MOD, SYSTEM, ...); the key "$" is the root itself. A context made with a parent looks
 * keys up locally first and then in its parent.
 */
package calvovex;

import java.util.Vector;

import jptf.jptf_2;

public class sopc_context extends jptf_2
{
    /** The context above this one; null for the root.
     */
    protected sopc_context  m_parent_context;
    protected Vector        m_keys = new Vector();
    protected Vector        m_contexts = new Vector();

    /*  sopc_context
     */
    public sopc_context(sopc_context parent)
    {
        super("$$","$",SECTION);
        m_parent_context = parent;
    } // constructor

    /*  get_root_context
     */
    public sopc_context get_root_context()
    {
        return (m_parent_context == null) ? this : m_parent_context.get_root_context();
    } // get_root_context

    /*  get_context
     */
    public jptf_2 get_context(String key)
    {
        if (key.equals("$")) return get_root_context();
        int index = m_keys.indexOf(key);
        if (index >= 0) return (jptf_2) m_contexts.get(index);
        return (m_parent_context == null) ? null : m_parent_context.get_context(key);
    } // get_context

    /*  add_context

        Adds or replaces the tree under key.
     */
    public void add_context(String key,jptf_2 ptf)
    {
        int index = m_keys.indexOf(key);
        if (index >= 0) m_contexts.set(index,ptf);
        else
        {
            m_keys.add(key);
            m_contexts.add(ptf);
        } // if
    } // add_context

    public int get_context_count()
    {
        return m_keys.size();
    } // get_context_count

    public jptf_2 get_context_by_index(int index)
    {
        return (jptf_2) m_contexts.get(index);
    } // get_context_by_index

    public Object get_key_by_index(int index)
    {
        return m_keys.get(index);
    } // get_key_by_index

    /*  get_root_arg
     */
    public String get_root_arg(String name)
    {
        return get_root_context().get_data_by_path(name);
    } // get_root_arg

    /*  get_var_node

        "CFG/x" is x in the CFG context; a path whose first name is no context key is looked up
        under the root context, so "VERSION/number" is a global.
     */
    public jptf_2 get_var_node(String path)
    {
        int slash = path.indexOf('/');
        String key = (slash < 0) ? path : path.substring(0,slash);
        jptf_2 context = get_context(key);
        if (context == null) return get_root_context().get_child_by_path(path);
        return (slash < 0) ? context : context.get_child_by_path(path.substring(slash + 1));
    } // get_var_node

    /*  get_var_string
     */
    public String get_var_string(String path)
    {
        jptf_2 node = get_var_node(path);
        return (node == null) ? "" : node.get_data();
    } // get_var_string

} // sopc_context
