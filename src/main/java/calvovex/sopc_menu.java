/*
 * A menu of the frame's menu bar. Its "item" sections become menu items that post their action
 * (the item's "action" attribute, else its data); an item's "enable" attribute of 0 greys it.
 * update_menu adds the menu on its first call and refreshes the items' enabling afterwards.
 */
package calvovex;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import jptf.jptf_2;

public class sopc_menu extends sopc_node
{
    protected JMenu         m_menu;

    /*  update_menu
     */
    public void update_menu(sopc_ui_frame frame)
    {
        JMenuBar bar = frame.get_menu_bar();
        if ((m_menu == null) || (bar != null && m_menu.getParent() == null))
        {
            m_menu = new JMenu(get_data_by_path("title"));
            add_items(frame,m_menu.getPopupMenu());
            if (bar != null)
            {
                bar.add(m_menu);
                bar.revalidate();
            } // if
        } // if
        int i, index = 0;
        for (i = 0; (i < get_child_count()) && (index < m_menu.getItemCount()); i++)
        {
            jptf_2 item = get_child(i);
            if (!item.is_section() || !item.get_name().equals("item")) continue;
            m_menu.getItem(index++).setEnabled(!item.get_data_by_path("enable").trim().equals("0"));
        } // for i
    } // update_menu

    /*  get_popup

        The same items as a popup menu.
     */
    public JPopupMenu get_popup(sopc_ui_frame frame)
    {
        JPopupMenu popup = new JPopupMenu();
        add_items(frame,popup);
        return popup;
    } // get_popup

    private void add_items(final sopc_ui_frame frame,JPopupMenu popup)
    {
        int i;
        for (i = 0; i < get_child_count(); i++)
        {
            final jptf_2 item = get_child(i);
            if (!item.is_section() || !item.get_name().equals("item")) continue;
            JMenuItem menu_item = new JMenuItem(item.get_data_by_path("title"));
            menu_item.addActionListener(evt -> {
                String action = item.get_data_by_path("action");
                frame.post_event(action.equals("") ? item.get_data() : action,null,this);
            });
            popup.add(menu_item);
        } // for i
    } // add_items

} // sopc_menu
