/*
 * A node of the wizard's live tree: a jptf_2 that knows its sopc_context, finds its frame, posts
 * events and is built from a source ptf node. new_from_ptf is the element factory: an assignment
 * becomes an sopc_assignment, a section becomes the sopc_ui_* class named by its section name
 * (a fully qualified name loads that class), and anything else a plain sopc_node. link_to_ptf
 * places the new node under its parent and link_to_ptf2 builds its children from the source.
 */
package calvovex;

import java.util.Vector;

import jptf.jptf_2;

public class sopc_node extends jptf_2
{
    /** The context of this node; null means the parent's context.
     */
    protected sopc_context  m_node_context = null;
    /** The source ptf node this one was built from.
     */
    protected jptf_2        m_ptf = null;

    /*  get_context
     */
    public sopc_context get_context()
    {
        if (m_node_context != null) return m_node_context;
        jptf_2 parent = get_parent();
        return (parent instanceof sopc_node) ? ((sopc_node) parent).get_context() : null;
    } // get_context

    /*  get_frame

        The nearest frame, this node included.
     */
    public sopc_ui_frame get_frame()
    {
        jptf_2 node = this;
        while ((node != null) && !(node instanceof sopc_ui_frame)) node = node.get_parent();
        return (sopc_ui_frame) node;
    } // get_frame

    /*  get_var_string
     */
    public String get_var_string(String path)
    {
        sopc_context context = get_context();
        return (context == null) ? "" : context.get_var_string(path);
    } // get_var_string

    /*  post_event
     */
    public void post_event(String action)
    {
        sopc_ui_frame frame = get_frame();
        if (frame != null) frame.post_event(action,null,this);
    } // post_event

    /*  get_child_node
     */
    public sopc_node get_child_node(int index)
    {
        jptf_2 child = get_child(index);
        return (child instanceof sopc_node) ? (sopc_node) child : null;
    } // get_child_node

    /*  get_child_node_by_path
     */
    public sopc_node get_child_node_by_path(String path)
    {
        jptf_2 child = get_child_by_path(path);
        return (child instanceof sopc_node) ? (sopc_node) child : null;
    } // get_child_node_by_path

    /*  add_child_data

        Attributes added to the live tree are assignments that evaluate expressions.
     */
    public jptf_2 add_child_data(String name,String data)
    {
        sopc_assignment child = new sopc_assignment(name,data);
        child.set_parent(this);
        addElement(child);
        return child;
    } // add_child_data

    /*  new_from_ptf

        The element factory: a new, unlinked node of the class that ptf asks for.
     */
    public sopc_node new_from_ptf(jptf_2 ptf)
    {
        if (ptf.is_assignment()) return new sopc_assignment();
        if (ptf.is_section() == false) return new sopc_node();
        String type = ptf.get_name();
        if (type.equals("edit"))    return new sopc_ui_edit();
        if (type.equals("text"))    return new sopc_ui_text();
        if (type.equals("list"))    return new sopc_ui_list();
        if (type.equals("image"))   return new sopc_ui_image();
        if (type.equals("table"))   return new sopc_ui_table();
        if (type.equals("pool"))    return new sopc_ui_pool();
        if (type.equals("console")) return new sopc_ui_console();
        if (type.equals("pages"))   return new sopc_ui_pages();
        if (type.equals("page"))    return new sopc_ui();
        if (type.equals("button"))  return new sopc_ui_button();
        if (type.equals("frame"))   return new sopc_ui_frame();
        if (type.equals("menu"))    return new sopc_menu();
        if (type.equals("section")) return new sopc_section();
        if (type.indexOf('.') > 0)
        {
            // a fully qualified class name: an element written outside this package
            try
            {
                return (sopc_node) Class.forName(type).getDeclaredConstructor().newInstance();
            }
            catch (Exception e)
            {
                calvovex_2.debug_message("sopc_node: cannot create " + type + ": " + e);
            } // try
        } // if
        return new sopc_node();
    } // new_from_ptf

    /*  link_to_ptf

        Takes name, data and kind from ptf and joins parent at index (-1 appends).
     */
    public void link_to_ptf(sopc_node parent,jptf_2 ptf,int index)
    {
        m_ptf = ptf;
        set_kind(ptf.get_kind());
        set_name(ptf.get_name());
        set_data(ptf.get_data());
        set_parent(parent);
        if ((index < 0) || (index >= parent.get_child_count())) parent.addElement(this);
        else parent.insertElementAt(this,index);
    } // link_to_ptf

    /*  link_to_ptf2

        Builds the children from the source ptf.
     */
    public void link_to_ptf2()
    {
        if (m_ptf == null) return;
        int i;
        for (i = 0; i < m_ptf.get_child_count(); i++)
        {
            jptf_2 source = m_ptf.get_child(i);
            sopc_node node = new_from_ptf(source);
            node.link_to_ptf(this,source,-1);
            node.link_to_ptf2();
        } // for i
    } // link_to_ptf2

    /*  set_parameter

        Stores name=value in wsa, or in the CFG context when wsa is null.
     */
    public void set_parameter(String name,String value,jptf_2 wsa)
    {
        if ((wsa == null) && (get_context() != null)) wsa = get_context().get_context("CFG");
        if (wsa == null) return;
        jptf_2 node = wsa.get_child_by_path(name);
        if (node != null) node.set_data(value);
        else wsa.add_child_data(name,value);
    } // set_parameter

    /*  wrap_html

        Text holding markup is wrapped as html so that Swing renders it.
     */
    public String wrap_html(String text)
    {
        if (text.startsWith("<html>") || (text.indexOf('<') < 0)) return text;
        return "<html>" + text + "</html>";
    } // wrap_html

} // sopc_node
