/*
 * Example table element: one row per parameter of the selected module (the CFG context), with
 * the columns "name" and "value"; the values can be edited in place.
 */
package example;

import calvovex.sopc_ui_table;

import jptf.jptf_2;

public class example_table extends sopc_ui_table
{
    /*  initialize
     */
    public void initialize()
    {
        super.initialize();
        add_column("name");
        add_column("value");
        jptf_2 cfg = get_context().get_context("CFG");
        int i;
        for (i = 0; (cfg != null) && (i < cfg.get_child_count()); i++)
        {
            if (cfg.get_child(i).is_assignment()) add_row(cfg.get_child(i));
        } // for i
    } // initialize

    /*  do_update_event

        Shows the values as they are now.
     */
    public void do_update_event(calvovex.sopc_event event)
    {
        super.do_update_event(event);
        m_table.repaint();
    } // do_update_event

    public Object get_cell_data(Object row,Object column)
    {
        jptf_2 parameter = (jptf_2) row;
        return column.equals("name") ? parameter.get_name() : parameter.get_data();
    } // get_cell_data

    public boolean is_cell_editable(Object row,Object column)
    {
        return column.equals("value");
    } // is_cell_editable

    public void set_cell_data(Object data,Object row,Object column)
    {
        set_parameter(((jptf_2) row).get_name(),data.toString(),null);
        post_event("update");
    } // set_cell_data

} // example_table
