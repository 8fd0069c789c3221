/*
 * Lists items, usually sopc_message objects, in a single-selection JList inside a scroll pane
 * backed by a DefaultListModel. A custom renderer picks an icon from the message type and tints
 * the selected row. add_item puts error messages first and appends everything else, and get_item
 * maps a point or an index to a model entry, with null when out of range. The element always
 * reports itself selected.
 */
package calvovex;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** The sopc_ui_list represents a user-interface element that draws
 *  a listing of sub-elements: basically it is a leaf.  This is used
 *  as a rendering place for errors and warnings.
 *
 *  @see sopc_ui
 */

public class sopc_ui_list extends sopc_ui
{
    // INSTANCE MEMBERS
    /** The JList user-interface element itself.
     */
    protected JList                 m_list;
    /** The model behind the JList.
     */
    protected DefaultListModel      m_model;
    // icon images
    /** An image for error messages.
     */
    ImageIcon   m_error_icon;
    /** An image for warning messages.
     */
    ImageIcon   m_warning_icon;
    /** An image for information messages.
     */
    ImageIcon   m_info_icon;
    /** An image for success messages.
     */
    ImageIcon   m_ok_icon;

    /*  initialize
     */
    public void initialize()
    {
        super.initialize();
        // The model is created as a DefaultListModel right here, so m_model is always set after
        // initialize.
        m_list = new JList(new DefaultListModel());
        // connect model
        //
        ListModel model = m_list.getModel();
        if (model instanceof DefaultListModel)
        {
            m_model = (DefaultListModel) model;
        }
        else m_model = null;
        // configure user-interface
        //
        int rows = get_assignment_int("rows",3);
        // Shows three rows when no "rows" assignment is given.
        m_list.setVisibleRowCount(rows);
        m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_list.setCellRenderer(new sopc_ui_list_renderer());
        // The selection listener does nothing, so selecting a row has no effect beyond its
        // highlight.
        m_list.addListSelectionListener(new sopc_ui_list_selector());
        // build icons
        //
        m_error_icon    = calvovex_2.get_icon("error.gif");
        m_warning_icon  = calvovex_2.get_icon("warning.gif");
        m_info_icon     = calvovex_2.get_icon("info.gif");
        m_ok_icon       = calvovex_2.get_icon("ok.gif");

        // what to return as the main object we wrap?
        //
        set_component(new JScrollPane(m_list));
    } // initialize

    /*  do_update_event

        Shows the frame's messages.
     */
    public void do_update_event(sopc_event event)
    {
        super.do_update_event(event);
        delete_items();
        if ((get_frame() == null) || (get_frame().m_msg_list == null)) return;
        for (Object message : get_frame().m_msg_list) add_item(null,message);
    } // do_update_event

    /*  get_selected
     */
    public boolean get_selected()
    {
        // Always selected. The frame's enable_ui therefore passes this element's enable state down
        // to its children unchanged.
        return true;
    } // get_selected

    /*  get_primary
     */
    public JComponent get_primary()
    {
        return m_list;
    } // get_primary

    /*  set_selected
     */
    public void set_selected(boolean state)
    {
        // no: we're stuck selected
    } // set_selected

    /*  set_tooltip
     */
    public void set_tooltip(String tooltip)
    {
        // An empty tooltip leaves any earlier tooltip in place.
        if (tooltip.equals("") == false)
        {
            m_list.setToolTipText(tooltip);
        } // if
    } // set_tooltip

    /*  is_title_separate
     */
    public boolean is_title_separate()
    {
        return true;
    } // is_title_separate

    /*  delete_items
     */
    public void delete_items()
    {
        // Clears every item, typically before the list is refilled.
        m_model.removeAllElements();
    } // delete_items

    /*  add_item

        Add an item to this sopc_ui_list.
     */
    public void add_item(String name,Object item)
    {
        // Type-1 messages are inserted at index 0, so the newest error comes first. For example,
        // adding error A, warning W and then error B gives B, A, W.
        if ((item instanceof sopc_message) && (((sopc_message) item).get_type() == 1))
        {
            // errors: keep 'em on top ...
            //
            m_model.insertElementAt(item,0);
        }
        else
        {
            m_model.addElement(item);
        } // if
    } // add_item

    /*  get_item

        Get the item that corresponds to the given point.
     */
    public Object get_item(Point position)
    {
        // JList returns the closest cell index, or -1 when the list is empty, so a point below the
        // last row still yields the last item.
        int index = m_list.locationToIndex(position);
        return get_item(index);
    } // get_item

    /*  get_item
     */
    public Object get_item(int index)
    {
        // Any index outside 0 to size-1, including -1, returns null instead of throwing.
        if ((index >= 0) && (index < m_model.size()))
        {
            return m_model.get(index);
        } // if
        return null;
    } // get_item

    class sopc_ui_list_selector implements ListSelectionListener
    {
        sopc_ui_list_selector() {}
        public void valueChanged(ListSelectionEvent evt)
        {
        } // valueChanged
    } // sopc_ui_list_selector

    class sopc_ui_list_renderer extends JLabel implements ListCellRenderer
    {
        public sopc_ui_list_renderer()
        {
            // A JLabel is not opaque by default, and without this call the selection background
            // would not be painted.
            setOpaque(true);
        } // constructor
        public Component getListCellRendererComponent(JList list, Object item, int index, boolean selected, boolean focus)
        {
            // get the proper string type
            //
            String formatted = wrap_html(item.toString());
            // get the imagery too: 1 = error, 2 = warning, 3 = ok, else info
            //
            if (item instanceof sopc_message)
            {
                // The type picks the icon: 1 is error, 2 is warning, 3 is ok, and any other value
                // is info.
                int type = ((sopc_message) item).get_type();
                if (type == 1)
                {
                    setIcon(m_error_icon);
                }
                else if (type == 2)
                {
                    setIcon(m_warning_icon);
                }
                else if (type == 3)
                {
                    setIcon(m_ok_icon);
                }
                else setIcon(m_info_icon);
            } // if
            // use selected state to color background blue-like and override
            // ..  the foreground and backgrounds with specific values.
            //
            setForeground(list.getForeground());
            // The selected row uses a light blue tint; the foreground always follows the list.
            setBackground(selected ? new Color(0xE0E0FF) : list.getBackground());
            setText(formatted);
            // The same label is returned for every cell and reconfigured each time, which is the
            // usual way to write a Swing renderer.
            return this;
        } // getListCellRendererComponent
    } // sopc_ui_list_renderer

} // sopc_ui_list
