/*
 * A page system: its children (usually "page" elements) are cards of which one is shown at a
 * time, with a list of the page titles on the left that selects a page. switch_page steps to the
 * next or previous page and stops at either end; select_page shows a page by its data.
 */
package calvovex;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

public class sopc_ui_pages extends sopc_ui
{
    protected JPanel        m_cards;
    protected JList         m_page_list;
    protected Vector        m_page_names = new Vector();
    protected Vector        m_page_titles = new Vector();
    protected int           m_page = 0;

    /*  initialize
     */
    public void initialize()
    {
        super.initialize();
        m_page_names.clear();
        m_page_titles.clear();
        m_page = 0;
        m_cards = new JPanel(new CardLayout());
        m_page_list = new JList();
        m_page_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_page_list.setFont(m_font_prop_plain);
        m_page_list.addListSelectionListener(evt -> {
            int index = m_page_list.getSelectedIndex();
            if ((index >= 0) && (index != m_page)) select_page((String) m_page_names.get(index));
        });
        JPanel panel = new JPanel(new BorderLayout(4,0));
        panel.add(m_page_list,BorderLayout.WEST);
        panel.add(m_cards,BorderLayout.CENTER);
        set_component(panel);
        set_container(m_cards);
    } // initialize

    /*  add_to_container

        Each child becomes a card named by its data.
     */
    protected void add_to_container(Container container,JComponent child,String name)
    {
        if (container != m_cards)
        {
            super.add_to_container(container,child,name);
            return;
        } // if
        m_cards.add(child,name);
        m_page_names.add(name);
        m_page_titles.add(name);
        m_page_list.setListData(m_page_titles);
        m_page_list.setSelectedIndex(m_page);
    } // add_to_container

    /*  finalize_ui

        The list shows each page's title once all pages are built.
     */
    public void finalize_ui()
    {
        int i;
        for (i = 0; i < get_child_count(); i++)
        {
            sopc_node child = get_child_node(i);
            int index = (child == null) ? -1 : m_page_names.indexOf(child.get_data());
            if ((index >= 0) && (child instanceof sopc_ui)) m_page_titles.set(index,((sopc_ui) child).get_assignment("title",child.get_data()));
        } // for i
        m_page_list.setListData(m_page_titles);
        m_page_list.setSelectedIndex(m_page);
    } // finalize_ui

    /*  switch_page
     */
    public void switch_page(boolean forward)
    {
        int page = m_page + (forward ? 1 : -1);
        if ((page >= 0) && (page < m_page_names.size())) select_page((String) m_page_names.get(page));
    } // switch_page

    /*  select_page
     */
    public void select_page(String name)
    {
        int index = m_page_names.indexOf(name);
        if (index < 0) return;
        m_page = index;
        ((CardLayout) m_cards.getLayout()).show(m_cards,name);
        if (m_page_list.getSelectedIndex() != index) m_page_list.setSelectedIndex(index);
    } // select_page

    public String get_page()
    {
        return (m_page < m_page_names.size()) ? (String) m_page_names.get(m_page) : "";
    } // get_page

    protected boolean has_data()
    {
        return false;
    } // has_data

} // sopc_ui_pages
