/*
 * The base user-interface element. An element is a section of the live tree: its assignment
 * children are its attributes (read with get_assignment, evaluated when they hold {{ }}), its
 * section children are further elements. build_to_ui creates the children's Swing parts in
 * order: initialize makes the component, pre_attach lays it out in a cage panel with its title,
 * attach adds the cage to the parent's container, post_attach applies the attributes, then the
 * child's own children are built and finalize_ui runs. A plain sopc_ui (a "page") is a panel
 * that stacks its children. Events pass down the tree through pass_event, which also runs the
 * element's public do_<action>_event method. An element whose data names it edits the CFG
 * parameter of that name: its value is loaded on update and load, and sent as a DATA event
 * when it changes and on save.
 */
package calvovex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import jptf.jptf_2;

public class sopc_ui extends sopc_node implements sopc_event_processor
{
    /** Fonts shared by all elements and the debugger.
     */
    public static Font m_font_mono_plain = new Font("Monospaced",Font.PLAIN,12);
    public static Font m_font_mono_bold  = new Font("Monospaced",Font.BOLD,12);
    public static Font m_font_prop_plain = new Font("Dialog",Font.PLAIN,12);
    public static Font m_font_prop_bold  = new Font("Dialog",Font.BOLD,12);
    /** False when there is no display: no window is sized or placed.
     */
    public static boolean gui_enabled = !GraphicsEnvironment.isHeadless();

    /** The element's own Swing part.
     */
    protected JComponent    m_component;
    /** The panel holding the title and the component; it is what the parent holds.
     */
    protected JPanel        m_cage;
    /** Where child elements are added.
     */
    protected Container     m_container;
    /** The container of the parent this element attaches to.
     */
    protected Container     m_parent_container;
    protected JLabel        m_title_label;
    protected boolean       m_enabled = true;

    public sopc_ui()
    {
        set_kind(SECTION);
    } // constructor

    /*  initialize
     */
    public void initialize()
    {
        m_cage = new JPanel();
        m_enabled = true;
    } // initialize

    public void finalize_ui()
    {
    } // finalize_ui

    /*  remove_references
     */
    public void remove_references()
    {
        m_component = null;
        m_container = null;
        m_parent_container = null;
        m_title_label = null;
    } // remove_references

    public void set_component(JComponent component)
    {
        m_component = component;
    } // set_component

    public void set_container(Container container)
    {
        m_container = container;
    } // set_container

    public JComponent get_primary()
    {
        return m_component;
    } // get_primary

    /*  build_from_ptf
     */
    public void build_from_ptf(jptf_2 ptf,int level)
    {
        m_ptf = ptf;
        set_name(ptf.get_name());
        set_data(ptf.get_data());
        link_to_ptf2();
    } // build_from_ptf

    /*  build_to_ui

        Builds the Swing parts of the children.
     */
    public void build_to_ui()
    {
        if (m_component == null) build_to_ui_panel();
        if (m_container == null) m_container = m_component;
        build_children(this,m_container);
    } // build_to_ui

    /*  build_children
     */
    protected void build_children(sopc_node parent,Container into)
    {
        int i;
        for (i = 0; i < parent.get_child_count(); i++)
        {
            sopc_node child = parent.get_child_node(i);
            if ((child instanceof sopc_ui) && !(child instanceof sopc_ui_frame))
            {
                sopc_ui ui = (sopc_ui) child;
                ui.m_parent_container = into;
                ui.initialize();
                ui.pre_attach();
                ui.attach();
                ui.post_attach();
                ui.build_to_ui();
                ui.finalize_ui();
            }
            else if (child instanceof sopc_section)
            {
                JPanel panel = ((sopc_section) child).make_panel();
                add_to_container(into,panel,child.get_data());
                build_children(child,panel);
            }
            else if ((child instanceof sopc_menu) && (get_frame() != null))
            {
                ((sopc_menu) child).update_menu(get_frame());
            } // if
        } // for i
    } // build_children

    /*  pre_attach

        Lays out the cage: the title (when separate), the component, and glue.
     */
    public void pre_attach()
    {
        if (m_component == null) build_to_ui_panel();
        boolean horizontal = get_default_layout().equals("horizontal");
        m_cage.setLayout(new BoxLayout(m_cage,horizontal ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS));
        m_cage.setAlignmentX(Component.LEFT_ALIGNMENT);
        if (is_title_separate())
        {
            m_title_label = new JLabel();
            m_title_label.setFont(m_font_prop_plain);
            m_cage.add(m_title_label);
            if (horizontal) m_cage.add(Box.createHorizontalStrut(4));
        } // if
        m_component.setAlignmentX(Component.LEFT_ALIGNMENT);
        m_cage.add(m_component);
        if (need_glue()) m_cage.add(horizontal ? Box.createHorizontalGlue() : Box.createVerticalGlue());
        JComponent primary = get_primary();
        if (primary != null)
        {
            primary.addMouseListener(new MouseAdapter()
            {
                public void mouseReleased(MouseEvent event)
                {
                    if (event.isPopupTrigger()) do_context_menu(event.getX(),event.getY());
                }
                public void mousePressed(MouseEvent event)
                {
                    if (event.isPopupTrigger()) do_context_menu(event.getX(),event.getY());
                }
            });
        } // if
    } // pre_attach

    /*  build_to_ui_panel

        A plain element is a panel stacking its children.
     */
    private void build_to_ui_panel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
        set_component(panel);
    } // build_to_ui_panel

    /*  attach
     */
    public void attach()
    {
        sopc_ui parent = get_parent_ui();
        if ((parent != null) && (m_parent_container != null)) parent.add_to_container(m_parent_container,m_cage,get_data());
    } // attach

    /*  post_attach
     */
    public void post_attach()
    {
        update_assignments();
    } // post_attach

    /*  add_to_container

        Adds a child's panel; a split pane takes the first on top and the rest below.
     */
    protected void add_to_container(Container container,JComponent child,String name)
    {
        if (container instanceof JSplitPane)
        {
            JSplitPane split = (JSplitPane) container;
            JPanel top = (JPanel) split.getLeftComponent();
            if (top.getComponentCount() == 0) top.add(child);
            else ((JPanel) split.getRightComponent()).add(child);
        }
        else container.add(child);
    } // add_to_container

    /*  get_parent_ui
     */
    public sopc_ui get_parent_ui()
    {
        jptf_2 node = get_parent();
        while ((node != null) && !(node instanceof sopc_ui)) node = node.get_parent();
        return (sopc_ui) node;
    } // get_parent_ui

    public sopc_event_queue get_event_queue()
    {
        sopc_ui_frame frame = get_frame();
        return (frame == null) ? null : frame.get_event_queue();
    } // get_event_queue

    public String get_root_arg(String name)
    {
        sopc_context context = get_context();
        return (context == null) ? "" : context.get_root_arg(name);
    } // get_root_arg

    /*  get_assignment
     */
    public String get_assignment(String name)
    {
        return get_assignment(name,"");
    } // get_assignment

    public String get_assignment(String name,String default_value)
    {
        int i;
        for (i = 0; i < get_child_count(); i++)
        {
            jptf_2 child = get_child(i);
            if (child.is_assignment() && child.get_name().equals(name)) return child.get_data();
        } // for i
        return default_value;
    } // get_assignment

    public int get_assignment_int(String name,int default_value)
    {
        return (int) get_assignment_long(name,default_value);
    } // get_assignment_int

    public long get_assignment_long(String name,long default_value)
    {
        String value = get_assignment(name).trim();
        try
        {
            if (value.toLowerCase().startsWith("0x")) return Long.parseLong(value.substring(2),16);
            return Long.parseLong(value);
        }
        catch (NumberFormatException e)
        {
            return default_value;
        } // try
    } // get_assignment_long

    public boolean get_assignment_bool(String name,boolean default_value)
    {
        String value = get_assignment(name).trim().toLowerCase();
        if (value.equals("1") || value.equals("true") || value.equals("yes")) return true;
        if (value.equals("0") || value.equals("false") || value.equals("no")) return false;
        return default_value;
    } // get_assignment_bool

    /*  update_assignments

        Applies every attribute through update_assignment.
     */
    public void update_assignments()
    {
        int i;
        for (i = 0; i < get_child_count(); i++)
        {
            jptf_2 child = get_child(i);
            if (child.is_assignment()) update_assignment(child.get_name(),child.get_data());
        } // for i
    } // update_assignments

    public void update_assignment(String name)
    {
        update_assignment(name,get_assignment(name));
    } // update_assignment

    /*  update_assignment
     */
    public void update_assignment(String name,String value)
    {
        if (name.equals("title")) set_title(value);
        else if (name.equals("tooltip")) set_tooltip(value);
        else if (name.equals("enable")) set_enabled(!value.trim().equals("0"));
        else if (name.equals("visible")) set_visible(!value.trim().equals("0"));
    } // update_assignment

    /*  set_title

        A separate title goes in its label, any other is a border around the element.
     */
    public void set_title(String title)
    {
        if (m_title_label != null) m_title_label.setText(title);
        else if (m_cage != null) m_cage.setBorder(title.equals("") ? null : BorderFactory.createTitledBorder(title));
    } // set_title

    public String get_html_title()
    {
        return wrap_html(get_assignment("title"));
    } // get_html_title

    public void set_tooltip(String text)
    {
        if (m_cage != null) m_cage.setToolTipText(text.equals("") ? null : text);
    } // set_tooltip

    public void set_enabled(boolean enable)
    {
        m_enabled = enable;
        if (m_component != null) m_component.setEnabled(enable);
        if ((get_primary() != null) && (get_primary() != m_component)) get_primary().setEnabled(enable);
        if (m_title_label != null) m_title_label.setEnabled(enable);
    } // set_enabled

    public boolean get_enabled()
    {
        return m_enabled;
    } // get_enabled

    public boolean get_visible()
    {
        return (m_cage != null) && m_cage.isVisible();
    } // get_visible

    public void set_visible(boolean visible)
    {
        if (m_cage != null) m_cage.setVisible(visible);
    } // set_visible

    public boolean get_selected()
    {
        return true;
    } // get_selected

    public boolean is_title_separate()
    {
        return false;
    } // is_title_separate

    protected boolean need_glue()
    {
        return false;
    } // need_glue

    public String get_default_layout()
    {
        return "vertical";
    } // get_default_layout

    public String get_default_action()
    {
        return "change";
    } // get_default_action

    public boolean has_record_action()
    {
        return false;
    } // has_record_action

    /*  has_data

        Whether the element edits a value of its own.
     */
    protected boolean has_data()
    {
        return true;
    } // has_data

    /*  get_value

        The element's value as stored in the CFG, or null when it has none.
     */
    public String get_value()
    {
        return null;
    } // get_value

    public void set_value(String value)
    {
    } // set_value

    /*  update_to_source

        Sends the value to the frame as a DATA event named by the element's data.
     */
    public void update_to_source()
    {
        if (!has_data() || get_data().equals("")) return;
        String value = get_value();
        sopc_ui_frame frame = get_frame();
        if ((value == null) || (frame == null)) return;
        sopc_event event = new sopc_event("DATA",null,this);
        event.add_child_data(get_data(),value);
        // stored at once, so that a "save" being handled writes it
        frame.process_event(event);
    } // update_to_source

    /*  update_from_source

        Shows the CFG value named by the element's data.
     */
    public void update_from_source()
    {
        if (!has_data() || get_data().equals("") || (get_value() == null)) return;
        String value = get_var_string("CFG/" + get_data());
        if (!value.equals(get_value())) set_value(value);
    } // update_from_source

    /*  post_event

        The value changed: store it, then post the default action.
     */
    public void post_event()
    {
        update_to_source();
        post_event(get_default_action());
    } // post_event

    public void request_update()
    {
        if (get_frame() != null) get_frame().request_update(this);
    } // request_update

    protected void update_context()
    {
    } // update_context

    /*  do_context_menu

        Shows the items of the element's first menu as a popup.
     */
    public void do_context_menu(int x,int y)
    {
        int i;
        for (i = 0; i < get_child_count(); i++)
        {
            if ((get_child(i) instanceof sopc_menu) && (get_primary() != null))
            {
                ((sopc_menu) get_child(i)).get_popup(get_frame()).show(get_primary(),x,y);
                return;
            } // if
        } // for i
    } // do_context_menu

    /*  process_event
     */
    public void process_event(sopc_event event)
    {
        pass_event(event);
    } // process_event

    /*  pass_event

        Runs this element's do_<action>_event, then hands the event to the children. A nested
        frame is not passed events: it opens when the action equals its data.
     */
    public void pass_event(sopc_event event)
    {
        String action = event.get_action();
        try
        {
            Method method = getClass().getMethod("do_" + action + "_event",sopc_event.class);
            method.invoke(this,event);
        }
        catch (NoSuchMethodException e)
        {
        }
        catch (Exception e)
        {
            calvovex_2.debug_message("sopc_ui: " + action + ": " + e.getCause());
        } // try
        pass_event(this,event);
    } // pass_event

    private void pass_event(sopc_node parent,sopc_event event)
    {
        int i;
        for (i = 0; i < parent.get_child_count(); i++)
        {
            sopc_node child = parent.get_child_node(i);
            if (child instanceof sopc_ui_frame)
            {
                if (event.get_action().equals(child.get_data())) ((sopc_ui_frame) child).open_dialog();
            }
            else if (child instanceof sopc_ui) ((sopc_ui) child).process_event(event);
            else if (child instanceof sopc_section) pass_event(child,event);
        } // for i
    } // pass_event

    /*  do_update_event

        Re-applies the attributes and shows the current values.
     */
    public void do_update_event(sopc_event event)
    {
        int i;
        for (i = 0; i < get_child_count(); i++)
        {
            if (get_child(i) instanceof sopc_assignment) ((sopc_assignment) get_child(i)).refresh_assignment();
        } // for i
        update_from_source();
    } // do_update_event

    /*  do_load_event
     */
    public void do_load_event(sopc_event event)
    {
        update_from_source();
    } // do_load_event

    /*  do_save_event

        Stores the value before the frame writes the data file.
     */
    public void do_save_event(sopc_event event)
    {
        update_to_source();
    } // do_save_event

} // sopc_ui
