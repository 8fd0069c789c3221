/*
 * The file node of a system PTF file. Parsing into it makes every section named MODULE an
 * sopc_module, and get_module_by_name searches all sections, at any depth, for the MODULE whose
 * data is the given name.
 */
package sopc_ptf;

import java.util.Vector;

import jptf.jptf_2;

public class sopc_system extends jptf_2
{
    public sopc_system()
    {
    } // sopc_system

    public sopc_system(String name, String data, int kind)
    {
        super(name, data, kind);
    } // sopc_system

    // MODULE sections become sopc_module nodes
    protected jptf_2 new_node(String name, String data, int kind)
    {
        if (kind == SECTION && "MODULE".equals(name)) return new sopc_module(name, data, kind);
        return super.new_node(name, data, kind);
    } // new_node

    /** The first MODULE section (any depth) whose data equals name; null if none. */
    public sopc_module get_module_by_name(String name)
    {
        if (name == null) return null;
        Vector todo = new Vector();
        todo.addElement(this);
        while (!todo.isEmpty())
        {
            jptf_2 node = (jptf_2) todo.remove(0);
            for (int i = 0; i < node.get_child_count(); i++)
            {
                jptf_2 c = node.get_child(i);
                if (!c.is_section()) continue;
                if (c instanceof sopc_module && "MODULE".equals(c.get_name())
                    && name.equals(c.get_data())) return (sopc_module) c;
                todo.addElement(c);
            }
        }
        return null;
    } // get_module_by_name
} // sopc_system
