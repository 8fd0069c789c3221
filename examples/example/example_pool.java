/*
 * Example pool element: a tree of the library's classes, grouped by each class's "group"
 * assignment, with the classes of no group under "Other". A double-click on a leaf stores the
 * class name as the CFG parameter "component".
 */
package example;

import java.util.Vector;

import calvovex.calvovex_2;
import calvovex.sopc_ui_pool;

import sopc_library.sopc_class;

public class example_pool extends sopc_ui_pool
{
    /*  initialize
     */
    public void initialize()
    {
        super.initialize();
        SPPTreeNode root = new SPPTreeNode("Library",null);
        Vector grouped = new Vector();
        int i;
        for (i = 0; i < sopc_class.get_class_count(); i++)
        {
            String group = sopc_class.get_class(i).get_ptf().get_data_by_path("group");
            if (group.equals("") || grouped.contains(sopc_class.get_class(i))) continue;
            Vector list = build_class_list(null,"group",group,false);
            SPPTreeNode node = new SPPTreeNode(group,null);
            add_class_list(node,list,calvovex_2.get_icon(sopc_class.get_class(i).get_class_icon_name()));
            root.add(node);
            grouped.addAll(list);
        } // for i
        SPPTreeNode other = new SPPTreeNode("Other",null);
        add_class_list(other,remove_duplicates(build_class_list(null,"group","",true),grouped),null);
        if (other.getChildCount() > 0) root.add(other);
        CreateTreeControl(root);
    } // initialize

    /*  add_selected_component
     */
    public void add_selected_component()
    {
        sopc_class selected = get_selected_class();
        if (selected == null) return;
        set_parameter("component",selected.get_name(),null);
        post_event("update");
    } // add_selected_component

} // example_pool
