/*
 * Runs the top-level window of a wizard and routes wizard-wide events. initialize creates the
 * Swing window: the first frame that has no owner and is not of type dialog becomes a JFrame and
 * the shared static root, and every later frame is a modal JDialog owned by that root when it
 * exists. It then lays out a main panel and a south button panel, or a vertical split pane, and
 * installs a focus manager that offers keystrokes to process_keystroke. create_ui rebuilds the
 * child elements from a ptf tree, finds a page system among them, posts "initialize", packs the
 * window and centers it once, then posts "update". Events pass through an sopc_event_queue, and
 * process_event wraps the children's handling with load, save, exit and cancel behaviour.
 * initialize must run before create_ui when the GUI is enabled, because create_ui packs m_frame.
 */
package calvovex;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultFocusManager;
import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import jptf.jptf_2;

import sopc_ptf.sopc_module;

/** The sopc_ui_frame class represents the top-level user-interface for
 *  the wizard.
 *
 *  In addition, this class provides the entry point for wizard-wide
 *  messaging via events and messages.
 *
 *  @see sopc_ui
 *  @see sopc_ui_wizard
 */
public class sopc_ui_frame extends sopc_ui
{
    /**
     * Set through set_owner. initialize reads it to choose the window type: with no owner, and a
     * type assignment that is not "dialog", this frame becomes the root JFrame; any other case
     * gets a modal dialog.
     */
    sopc_ui_frame           m_owner;        // nobody owns me ...
    /** The window (frame or dialog) that we are representing.
     */
    Window                  m_frame;
    /** The panel holding most of the wizard.
     */
    JPanel                  m_panel;
    /** A panel holding (presumably) OK and/or Cancel buttons to terminate wizard.
     */
    JPanel                  m_south;
    /** A pointer to a sopc_ui_pages user-interface element - if present.
     */
    sopc_ui_pages           m_pages = null;
    /** A one more flag ...
     */
    int                     m_one_more = 0;
    /** How many update locks are in place?
     */
    int                     m_update_level = 0;
    /** Flag indicating if the frame still has to be centered on screen.
     */
    boolean                 m_position_frame = true;
    /** A list of messages the user can scroll through.
     */
    Vector                  m_msg_list;
    /** A list used to tally resource usage.
     */
    jptf_2                  m_tally_list;
    /** The event queue for the user-interface.
     *  @see sopc_event
     */
    protected sopc_event_queue      m_event_queue;
    /** A custom keyboard keeper.
     *  @see calvovex_focus_manager
     */
    calvovex_focus_manager   m_this_focus_manager = null;
    /** The original/previous keyboard keeper.
     */
    FocusManager                m_owner_focus_manager = null;

    /** The root frame of the wizard itself.
     */
    static sopc_ui_frame m_root_frame = null;

    /**
     * When true, closing and opening the window only post "window_close" and "window_open" events,
     * and a JFrame ignores the close request. When false, closing saves and then closes through
     * close_frame.
     */
    private boolean m_window_close_is_regular_event = false;

    /** Construct a default frame object.
     */
    sopc_ui_frame()
    {
        m_owner = null; // nobody owns me ...
        m_frame = null;
        m_panel = null;
        m_south = null;
        m_pages = null;
        m_one_more = 0;
        m_update_level = 0;
        m_position_frame = true;
        // Only the message list, the tally list and the event queue exist after construction;
        // m_frame and the panels stay null until initialize runs.
        m_msg_list = new Vector();
        m_tally_list = new jptf_2();
        // The queue is bound to this frame, so every event posted through any post_event overload
        // is handled by this frame's process_event tree.
        m_event_queue = new sopc_event_queue(this);
        m_this_focus_manager = null;
        m_owner_focus_manager = null;
    } // constructor

    /*  set_owner
     */
    public void set_owner(sopc_ui_frame owner)
    {
        m_owner = owner;
    } // set_owner

    //  export_context
    // ----------------
    public void export_context(sopc_context context)
    {
        // Copies four named trees from the wizard's root context into the given context under the
        // same keys. A key with no tree in the root is skipped, so the target may end up with
        // fewer than four entries.
        export_context(context,"CFG");
        export_context(context,"DEV");
        export_context(context,"KITS");
        export_context(context,"EVENTS");
    } // export_context

    //  export_context
    // ----------------
    private void export_context(sopc_context context,String ptf_key)
    {
        // access the corresponding tree from the wizard ...
        //
        sopc_context root_context = get_context().get_root_context();
        // With no root context there is nothing to export, and the target context is left as it
        // was.
        if (root_context == null) return;
        // export the corresponding tree from the wizard ...
        //
        jptf_2 ptf = root_context.get_context(ptf_key);
        if (ptf != null)
        {
            // Adds the tree that was found to the target under the same key it had in the root
            // context.
            context.add_context(ptf_key,ptf);
        } // if
    } // export_context

    //  remove_references
    // ------------------
    public void remove_references()
    {
        // The base references are cleared first, then the tally list, the message list and the
        // Swing window. Afterwards m_frame is null, so the window methods below do nothing.
        // add_message and tally_usage dereference the lists nulled here, so call this only once
        // the frame is finished with.
        super.remove_references();
        m_panel                 = null;
        m_pages                 = null;
        m_south                 = null;
        m_owner                 = null;
        // get rid of the bucket 'o tally garbage we've been accumulating ....
        //
        if (m_tally_list != null) m_tally_list.delete_ptf(null);
        m_tally_list            = null;
        // get rid of the bucket 'o message garbage we've been accumulating ....
        //
        if (m_msg_list != null) m_msg_list.clear();
        m_msg_list              = null;
        // finally! get rid of the frame!
        //
        if (m_frame != null) m_frame.dispose();
        m_frame                 = null;
    } // remove_references

    /*  create_ui

        Create the user-interface with data.  Recursively constructs
        and populates a user-interface from the ptf's top contexts.
     */
    public void create_ui(jptf_2 ptf,int level)
    {
        // A null tree leaves the current user interface untouched, including its children and page
        // system.
        if (ptf == null) return;
        // sweep out the garbage from any past visits, and build fresh
        //
        removeAllElements();
        // rebuild from the top-level outward for the given type/level
        //
        build_from_ptf(ptf,level);
        // FIXME: rethink and rewrite all of the crazy stuff below
        // ..  in the meantime, sorta fix the linkage between frame/items etc.
        //
        inc_update_level();
        // build_to_ui runs inside an update lock, so in_update() reports true to any child that
        // checks it while the widgets are being built.
        build_to_ui();
        dec_update_level();
        // dig out a page system if we have one ...
        //
        int i;
        // m_pages is reset and then set to the first direct child that is an sopc_ui_pages. Nested
        // page systems are not found, and step_page and select_page do nothing without one.
        m_pages = null;
        for (i = 0; i < get_child_count(); i++)
        {
            jptf_2 child = get_child(i);
            if (child instanceof sopc_ui_pages)
            {
                m_pages = (sopc_ui_pages) child;
                break;
            } // if
        } // for i
        // notify our children by firing an "initialize" event ...
        //
        post_event("initialize");
        // Without a GUI the event sequence still runs, but no window is sized or placed.
        if (sopc_ui.gui_enabled)
        {
            // pack and validate lay out the children, then the window is sized to the preferred
            // size that results.
            m_frame.pack();
            m_frame.validate();
            Dimension size = m_frame.getPreferredSize();
            m_frame.setSize(size);
            // center frames on first use
            //
            if (m_position_frame)
            {
                // Centers the window on the screen. The size is clamped to the screen only for the
                // offset arithmetic, because setSize already used the unclamped values. For
                // example, 800x600 on a 1280x1024 screen gives an offset of (240,212), and a width
                // of 1600 clamps to 1280, which gives x = 0 rather than a negative offset.
                Toolkit toolkit = Toolkit.getDefaultToolkit();
                Dimension screen = toolkit.getScreenSize();
                if (size.height > screen.height) size.height = screen.height;
                if (size.width > screen.width) size.width = screen.width;
                int xOffset = (screen.width-size.width)/2;           // center middle
                int yOffset = (screen.height-size.height)/2;         // center middle
                m_frame.setLocation(xOffset,yOffset);
                // Centering happens only once, so later calls to create_ui on the same window keep
                // the position the user left it at.
                m_position_frame = false;
            } // if
        } // if
        // send an "update" ...
        //
        post_event("update");
    } // create_ui

    /*  initialize
     */
    public void initialize()
    {
        // Set when m_frame already exists, which happens when this frame is initialized again. The
        // existing content pane is then emptied and rebuilt, and the window is not moved.
        boolean inherited = false;
        // create ground-zero
        //
        if (m_frame == null)
        {
            // create a frame or dialog, depending on if we are a "type=dialog":
            // ... we use m_owner, even if null, to make sure that m_root_frame
            // ..  will be the primary frame for use with other dialogs.
            //
            if ((m_owner == null) && (get_assignment("type").equals("dialog") == false))
            {
                // The root JFrame of the wizard. Later frames find it through the static
                // m_root_frame and use it as the owner of their dialogs.
                m_frame = new sopc_jframe(this);        // primary/root frame of wizard for dialogs 'n whatnot
                m_root_frame = this;                    // so that dialogs know who the root frame is ...
            }
            else if ((m_root_frame != null) && (m_root_frame.m_frame instanceof JFrame))
            {
                // A dialog owned by the root JFrame, so the dialog stays tied to the main wizard
                // window.
                m_frame = new sopc_jdialog(this,(JFrame) m_root_frame.m_frame);
            }
            else
            {
                // A dialog with no owner, used when no root JFrame exists yet.
                m_frame = new sopc_jdialog(this);
            } // if
            // important: we were just created: it's our responsibility to position
            // ..  ourself on screen ...
            //
            m_position_frame = true;
        }
        else
        {
            // we inherited a frame: avoid changing our position on screen
            //
            inherited = true;
            // An inherited window keeps its place on screen, so create_ui skips centering it.
            m_position_frame = false;
        } // if
        // build our principle panels
        // .. get current content pane
        // .. clean out everything on an inherited contentPane so we can rebuild it
        //
        Container container = null;
        // The content pane is taken only from a JFrame or a JDialog, which are the two window
        // types initialize creates.
        if (m_frame instanceof JFrame)
        {
            container = ((JFrame) m_frame).getContentPane();
        }
        else if (m_frame instanceof JDialog)
        {
            container = ((JDialog) m_frame).getContentPane();
        } // if
        // Clears the old widgets from an inherited window before the new panels are added.
        if (inherited) container.removeAll();
        // establish panel layout in the content pane
        // ..  m_panel is a vertical box layout holding the main contents
        // ..  of the window.
        //
        m_panel = new JPanel();
        // m_panel stacks the main children vertically. In the unsplit layout it is both the
        // container and the component that children attach to.
        m_panel.setLayout(new BoxLayout(m_panel, BoxLayout.Y_AXIS));
        // establish panel layout in the content pane
        // ..  m_south is a vertical box layout holding the OK, Cancel, etc.
        // ..  buttons of the window.
        //
        m_south = new JPanel();
        m_south.setLayout(new BoxLayout(m_south, BoxLayout.Y_AXIS));
        // then make the main panel the last component in the main
        // .. JDialog/JFrame window
        //
        if (get_assignment("split").equals(""))
        {
            // With no "split" assignment, a BorderLayout with a 4-pixel vertical gap puts m_panel
            // in the center and the button panel m_south along the bottom.
            container.setLayout(new BorderLayout(0,4));
            container.add(m_panel,BorderLayout.CENTER);
            container.add(m_south,BorderLayout.SOUTH);
            set_container(m_panel);
            set_component(m_panel);
        }
        else
        {
            // divide the top-level contents between two sides ...
            JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
            // In split mode the top side is a vertical box and the bottom side uses a
            // BorderLayout. The split pane itself becomes the container that children attach to.
            JPanel left = new JPanel(); left.setLayout(new BoxLayout(left, BoxLayout.Y_AXIS));
            split.setLeftComponent(left);
            JPanel right = new JPanel(); right.setLayout(new BorderLayout(0,4));
            split.setRightComponent(right);
            // The top side receives 80% of any extra height when the split pane is resized.
            split.setResizeWeight(0.80);
            set_container(split);
            set_component(split);
            container.add(split);
        } // if
        // establish our custom focus manager to trap keystrokes in our wizard
        //
        m_owner_focus_manager = FocusManager.getCurrentManager();
        // The previous focus manager is kept so that close_frame can restore it. The wizard
        // manager replaces it for the whole application and offers every key to process_keystroke
        // first.
        m_this_focus_manager = new calvovex_focus_manager(this);
        FocusManager.setCurrentManager(m_this_focus_manager);
        // set up what closing the window does
        //
        git_the_default_close_action_squared_away();
    } // initialize

    /*  finalize_ui
     */
    public void finalize_ui()
    {
    } // finalize_ui

    /*  pre_attach
     */
    public void pre_attach()
    {
    } // pre_attach

    /*  post_attach
     */
    public void post_attach()
    {
    } // post_attach

    /*  attach
     */
    public void attach()
    {
    } // attach

    /**
     * Restores the previous focus manager. A dialog is then hidden and its references dropped. Any
     * other window, including a null one, closes the whole wizard through
     * calvovex_2.close_wizard.
     */
    public void close_frame()
    {
        // The focus manager is restored only if initialize saved one.
        if (m_owner_focus_manager != null)
        {
            // go back to the previous focus manager I guess?
            //
            FocusManager.setCurrentManager(m_owner_focus_manager);
        } // if
        // A dialog frame is torn down here with remove_references. The root JFrame leaves teardown
        // to close_wizard.
        if (m_frame instanceof JDialog)
        {
            ((JDialog) m_frame).setVisible(false);
            // FIXME: maybe refactor setVisible(false/true) for different semantics
            //
            remove_references();
        }
        else
        {
            // FIXME: maybe should be something else?
            //
            calvovex_2.close_wizard(get_context());
        } //  if
    } // close_frame

    /*  get_menu_bar

        Creates a menubar if none exists.
     */
    public JMenuBar get_menu_bar()
    {
        // Creates and installs an empty menu bar the first time it is asked for. Returns null when
        // m_frame is neither a JFrame nor a JDialog, for example before initialize.
        JMenuBar menubar = null;
        if (m_frame instanceof JFrame)
        {
            menubar = ((JFrame) m_frame).getJMenuBar();
            if (menubar == null)
            {
                menubar = new JMenuBar();
                ((JFrame) m_frame).setJMenuBar(menubar);
            } /// if
        }
        else if (m_frame instanceof JDialog)
        {
            menubar = ((JDialog) m_frame).getJMenuBar();
            if (menubar == null)
            {
                menubar = new JMenuBar();
                ((JDialog) m_frame).setJMenuBar(menubar);
            } // if
        } // if
        return menubar;
    } // get_menu_bar

    public Window get_window()
    {
        // easy ...
        //
        return m_frame;
    } // get_window

    /**
     * Returns null while no window exists.
     */
    public JRootPane get_root_pane()
    {
        // do our cases ...
        //
        if (m_frame instanceof JDialog) return ((JDialog) m_frame).getRootPane();
        else if (m_frame instanceof JFrame) return ((JFrame) m_frame).getRootPane();
        // none of the above
        //
        return null;
    } // get_root_pane

    public Container get_south()
    { // easy ...
        return m_south;
    } // get_south

    /**
     * The frame holds no value of its own, unlike data-carrying elements.
     */
    protected boolean has_data()
    {
        return false;
    } // has_data

    /*  get_visible
     */
    public boolean get_visible()
    {
        // Only a JFrame asks Swing for its visibility. A dialog, or no window at all, always
        // reports visible.
        if (m_frame instanceof JFrame)
        {
            return ((JFrame) m_frame).isVisible();
        } // if
        return true;
    } // get_visible

    /*  set_visible
     */
    public void set_visible(boolean which)
    {
        // The dialogs are modal, so making a dialog visible blocks the calling thread until the
        // dialog is hidden again.
        if (m_frame instanceof JFrame)
        {
            ((JFrame) m_frame).setVisible(which);
        }
        else if (m_frame instanceof JDialog)
        {
            ((JDialog) m_frame).setVisible(which);
        } // if
    } // set_visible

    /*  set_title
     */
    public void set_title(String title)
    {
        if (m_frame instanceof JFrame)
        {
            ((JFrame) m_frame).setTitle(title);
        }
        else if (m_frame instanceof JDialog)
        {
            ((JDialog) m_frame).setTitle(title);
        } // if
    } // set_title

    /* set_icon
     */
    public void set_icon(ImageIcon icon)
    {
        // easy
        //
        if (icon == null) return;
        // Only a JFrame takes the icon; for a dialog the call does nothing, and a null icon is
        // ignored.
        if (m_frame instanceof JFrame)
        {
            ((JFrame) m_frame).setIconImage(icon.getImage());
        } // if
    } // set_icon

    /*  post_event
     */
    public void post_event(String action)
    {
        // The short overloads fill in a null target and this frame as the origin before building
        // an sopc_event.
        post_event(action,null);
    } // post_event

    /*  post_event
     */
    public void post_event(String action,sopc_node target)
    {
        post_event(action,target,this);
    } // post_event

    /*  post_event
     */
    public void post_event(String action,sopc_node target,sopc_node origin)
    {
        sopc_event event = new sopc_event(action,target,origin);
        post_event(event);
    } // post_event

    /*  post_event
     */
    public void post_event(sopc_event event)
    {
        // Every post_event overload ends here, handing the event to this frame's queue.
        m_event_queue.post_event(event);
    } // post_event

    /*  post_event_deferred
     */
    public void post_event_deferred(final String action)
    {
        // The action is posted later on the Swing event dispatch thread, after the AWT events
        // already pending. The action is final so that the anonymous Runnable can capture it.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // invoked deferred from SwingUtility ...
                //
                post_event(action);
            } // run
        });
    } // post_event_deferred

    /*  queue_event
     */
    public void queue_event(sopc_event event)
    {
        m_event_queue.queue_event(event);
    } // queue_event

    /*  get_event_queue
     */
    public sopc_event_queue get_event_queue()
    {
        return m_event_queue;
    } // get_event_queue

    /*  process_event_data
     */
    protected Object process_event_data(sopc_event data_event)
    {
        // get data element ...
        //
        jptf_2 node = data_event.get_child(0);
        // A DATA event carries its name and value in its first child. With no child, nothing is
        // stored.
        if (node == null) return null;
        // get parameter section if present ...
        //
        jptf_2 module = get_context().get_context("MOD");
        // The WSA section is used only when the MOD context is an sopc_module; otherwise
        // set_parameter receives null for it.
        jptf_2 wsa = null;
        if (module instanceof sopc_module) wsa = ((sopc_module) module).get_wsa_section();
        // store as a parameter ...
        //
        set_parameter(node.get_name(),node.get_data(),wsa);
        // Always returns null; the result only matters to overrides.
        return null;
    } // process_event_data

    /*  process_event
     */
    public void process_event(sopc_event event)
    {
        // reveal the action we received ...
        //
        String action = event.get_action();
        // DATA handling?
        //
        if (event.get_name().equals("DATA"))
        {
            // DATA events stop here: they are not passed to children, and they cannot trigger load
            // or save.
            process_event_data(event);
            return;
        } // if
        // debug report ...
        if (calvovex_2.debug_check_level(2)) calvovex_2.debug_message(event.toStringWide());
        // initiate an update to data from file?
        // ..  notice here in process event that we are passing a "load"
        // ..  to our children ...
        //
        if (action.equals("load"))
        {
            // On "load", data is read into the context before the children see the event, and then
            // update_context runs, which does nothing in this class.
            calvovex_2.read_data(get_context());
            update_context();
        } // if
        // let children receive the event in before and after handlers
        // .. and maybe they put data into the root context
        //
        before_event(event);
        // Children handle the event between the before_event and after_event hooks. This frame's
        // after_event re-evaluates enabling after every event except exit and cancel.
        pass_event(event);
        after_event(event);
        // obey a "save" by writing out data to file?
        // ..  notice here in process event that we are passing a "save"
        //
        if (event.get_action().equals("save"))
        {
            // The file is written only after the children have handled "save", so values they
            // placed in the context are included.
            calvovex_2.write_data(get_context());
        } // if
        // obey an "exit" by posting a "save"
        //
        boolean exiting = false;
        if (action.equals("exit"))
        {
            // "exit" queues a save and then closes, while "cancel" closes without saving.
            post_event("save");
            exiting = true;
        }
        else if (action.equals("cancel"))
        {
            exiting = true;
        } // if
        // obey an "exit" action by triggering a window closing event
        // ..  we have already posted a "save" through to the children.
        //
        if (exiting && (m_frame != null))
        {
            // flush the queue so the children can finish their pending
            // events before the window closes
            m_event_queue.dispatch_events();
            // The synthetic WINDOW_CLOSING goes through processWindowEvent of the window class.
            // That either posts "window_close" or saves and closes, depending on
            // m_window_close_is_regular_event.
            m_frame.dispatchEvent(new WindowEvent(m_frame, WindowEvent.WINDOW_CLOSING));
        } // if
    } // process_event

    /*  before_event
     */
    public void before_event(sopc_event event)
    {
    } // before_event

    /*  after_event
     */
    public void after_event(sopc_event event)
    {
        // typical price for admission :^)
        //
        if ((event.get_action().equals("exit")) || (event.get_action().equals("cancel")))
        {
            // we're leaving: don't update 'n stuff
        }
        else
        {
            // (re)consider enable/disable for children
            //
            boolean enable = get_assignment_bool("enable",true);
            // The frame's own "enable" assignment, which defaults to true, is applied again to the
            // menu bar and to every child after each ordinary event.
            enable_ui(enable);
        } // if
    } // after_event

    /*  dump_event
     */
    public void dump_event(sopc_event event)
    {
        // With a null prefix, string concatenation prints the literal "null" before the bracketed
        // action.
        dump_event(event,null);
    } // dump_event

    /*  dump_event
     */
    public void dump_event(sopc_event event,String prefix)
    {
        java.lang.System.out.println(prefix+"["+event.get_action()+"]");
    } // dump_event

    /*  in_update
     */
    public boolean in_update()
    {
        // Locks nest, so this stays true until every inc_update_level has been matched by a
        // dec_update_level.
        return (m_update_level > 0);
    } // in_update

    /*  get_update_level
     */
    public int get_update_level()
    {
        return m_update_level;
    } // get_update_level

    /*  inc_update_level
     */
    public void inc_update_level()
    {
        m_update_level++;
    } // inc_update_level

    /*  dec_update_level
     */
    public void dec_update_level()
    {
        // Calls must be paired. An extra decrement leaves the count negative and only logs a debug
        // message.
        m_update_level--;
        if (m_update_level < 0) calvovex_2.debug_message("sopc_ui_frame: dec_update_level went negative");
    } // dec_update_level

    /*  request_update
     */
    public void request_update()
    {
        request_update(null);
    } // request_update

    /*  request_update
     */
    public void request_update(sopc_node node)
    {
        // The flag rises from 0 to 1 on the first request and stays at 1 on later ones, and the
        // node argument is not used.
        if (m_one_more == 0)
        {
            m_one_more++;
        } // if
    } // request_update

    /*  update_context
     */
    protected void update_context()
    {
    } // update_context

    /*  add_message
     */
    public void add_message(sopc_message message)
    {
        // Messages accumulate until remove_references clears the list.
        m_msg_list.add(message);
    } // add_message

    /*  tally_usage
     */
    public void tally_usage(sopc_node node)
    {
        // make sure it makes sense ...
        //
        if (node.get_data().equals("")) return;
        // Entries with empty data are skipped before any lookup.
        String name = node.get_name();

        // this name is already in the list?
        //
        jptf_2 tally = m_tally_list.get_child_by_path(name);
        // A name that has already been tallied has its numeric data added to the stored total; for
        // example, "3" followed by "4" stores "7".
        if (tally != null)
        {
            int base = calvovex_2.parse_int(tally.get_data());
            int more = calvovex_2.parse_int(node.get_data());
            tally.set_data(Integer.toString(base + more));
        }
        else
        {
            // The first occurrence of a name stores the raw data string as its starting total.
            m_tally_list.add_child_data(name,node.get_data());
        } // if
    } // tally_usage

    protected boolean process_keystroke(KeyEvent event)
    {
        // Returning false lets every key go through normal Swing handling; overrides return true
        // to consume a key.
        return false;
    } // process_keystroke

    /**
     * As an inner class it reads the outer close flag and calls the outer post_event and
     * close_frame.
     */
    class sopc_jframe extends JFrame
    {
        sopc_ui_frame   m_ui_frame;
        sopc_jframe(sopc_ui_frame ui_frame)
        {
            m_ui_frame = ui_frame;
            // Enabling window events makes processWindowEvent receive them even when no
            // WindowListener is registered.
            enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        }
        protected void processKeyEvent(KeyEvent event)
        {
            // Keys that process_keystroke reports as handled are consumed so that they go no
            // further.
            if (m_ui_frame.process_keystroke(event)) event.consume();
        } // processKeyEvent
        protected void processWindowEvent(WindowEvent event)
        {
            // do the usual: this is a superclass
            //
            super.processWindowEvent(event);
            // The super call has already applied the JFrame close operation, disposing the window
            // unless the flag is set, before the wizard events below are posted.
            int event_id = event.getID();
            // custom processing for the wizard ... catch the WINDOW_CLOSING event here as
            // ..  a "save" and "finish_record" before allowing the close to transpire
            // ..  by calling close_frame()
            //
            if (m_window_close_is_regular_event)
            {
                // In regular-event mode the window stays open, and whatever handles "window_close"
                // decides what to do.
                if      (event_id == WindowEvent.WINDOW_CLOSING) post_event("window_close");
                else if (event_id == WindowEvent.WINDOW_OPENED)  post_event("window_open");
            }
            else
            {
                // save and finish the record before closing
                //
                if (event.getID() == WindowEvent.WINDOW_CLOSING)
                {
                    // "save" and "finish_record" are posted before close_frame, which closes the
                    // whole wizard for a JFrame.
                    post_event("save");
                    post_event("finish_record");
                    close_frame();
                }
                else if (event.getID() == WindowEvent.WINDOW_OPENED)
                {
                    // Opening the window posts "show" to the children.
                    post_event("show");
                } // if
            } // if
        } // processWindowEvent
    } // sopc_jframe

    /**
     * Modal, so showing it blocks the caller. Unlike the JFrame, its close path calls close_frame
     * directly without posting "save".
     */
    class sopc_jdialog extends JDialog
    {
        sopc_ui_frame   m_ui_frame;
        sopc_jdialog(sopc_ui_frame ui_frame,JFrame owner)
        {
            // The root JFrame becomes the owner of the dialog.
            super(owner);
            m_ui_frame = ui_frame;
            enableEvents(AWTEvent.WINDOW_EVENT_MASK);
            setModal(true);
        }
        /**
         * Used when there is no root JFrame to own the dialog.
         */
        sopc_jdialog(sopc_ui_frame ui_frame)
        {
            m_ui_frame = ui_frame;
            enableEvents(AWTEvent.WINDOW_EVENT_MASK);
            setModal(true);
        }
        protected void processKeyEvent(KeyEvent event)
        {
            if (m_ui_frame.process_keystroke(event)) event.consume();
        } // processKeyEvent
        public void processWindowEvent(WindowEvent event)
        {
            super.processWindowEvent(event);
            int event_id = event.getID();
            // Here we capture window_closing and window_open,
            //
            if (m_window_close_is_regular_event)
            {
                if      (event_id == WindowEvent.WINDOW_CLOSING) post_event("window_close");
                else if (event_id == WindowEvent.WINDOW_OPENED)  post_event("window_open");
            }
            else
            {
                // Closing only tears down through close_frame, which hides the dialog and drops
                // its references.
                if      (event_id == WindowEvent.WINDOW_CLOSING) close_frame();
                else if (event_id == WindowEvent.WINDOW_OPENED)  post_event("show");
            } // if
        } // processWindowEvent
    } // sopc_jdialog

    /**
     * Installed for the whole application by initialize; it offers each key to the frame before
     * the default focus handling.
     */
    class calvovex_focus_manager extends DefaultFocusManager
    {
        sopc_ui_frame                   m_ui_frame;
        public calvovex_focus_manager(sopc_ui_frame ui_frame)
        {
            m_ui_frame = ui_frame;
        } // constructor
        public void processKeyEvent(Component component, KeyEvent event)
        {
            // let the top dude (us) handle the key-event first: if we don't
            // .. then process it as usual ...
            //
            if (m_ui_frame.process_keystroke(event)) event.consume();
            else super.processKeyEvent(component, event);
        } // processKeyEvent
    } // calvovex_focus_manager

    public boolean get_window_close_is_regular_event()
    {
        return m_window_close_is_regular_event;
    }

    public void set_window_close_is_regular_event(boolean window_close_is_regular_event)
    {
        this.m_window_close_is_regular_event = window_close_is_regular_event;
        // The JFrame close operation is reapplied at once, so the new mode takes effect on the
        // next close.
        git_the_default_close_action_squared_away();
    }

    private void git_the_default_close_action_squared_away() {
        // Only a JFrame is configured here; dialogs keep the JDialog default close behaviour.
        // DO_NOTHING_ON_CLOSE leaves the window open for the "window_close" handler, and
        // DISPOSE_ON_CLOSE lets Swing dispose the window.
        if (m_frame instanceof JFrame)
        {
            if (m_window_close_is_regular_event) ((JFrame) m_frame).setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            else
            {
                ((JFrame) m_frame).setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            }
        }
    }

    /*  set_enabled

        Also enables/disables the menu bar.
     */
    public void set_enabled(boolean enable)
    {
        // get_menu_bar creates an empty menu bar if none exists, so enabling or disabling the
        // frame always leaves a menu bar on a JFrame or JDialog.
        JMenuBar menubar = get_menu_bar();
        if (menubar != null) menubar.setEnabled(enable);
        super.set_enabled(enable);
    } // set_enabled

    /*  enable_ui
     */
    public void enable_ui(boolean enable)
    {
        // Sets the frame itself first, then walks the child tree.
        set_enabled(enable);
        enable_ui(this,enable);
    } // enable_ui

    public void enable_ui(sopc_node parent,boolean enable)
    {
        // visit children ...
        //
        int i;
        // Visits direct children. UI elements and sections recurse, and menus are refreshed.
        for (i = 0; i < parent.get_child_count(); i++)
        {
            sopc_node child = parent.get_child_node(i);
            if (child instanceof sopc_ui)
            {
                sopc_ui ui = (sopc_ui) child;
                // An "enable" assignment of 0 disables a child, 10 keeps it enabled regardless of
                // the parent, and any other value follows the parent. node_disabled is true when
                // the child ends up off, except for 10. For example, parent false with value 10
                // gives enabled, and parent true with value 0 gives disabled.
                int ienable = ui.get_assignment_int("enable",1);
                boolean node_disabled = ((enable && (ienable != 0)) ? false : true);
                ui.set_enabled((node_disabled == false) || (ienable == 10));
                // refresh any assignments-of-assignments to deal with previous changes
                //
                sopc_node visible = ui.get_child_node_by_path("visible");
                // A "visible" child that is an assignment is re-evaluated so that it sees the
                // enable changes just made.
                if ((visible != null) && (visible instanceof sopc_assignment))
                {
                    ((sopc_assignment) visible).refresh_assignment();
                } // if
                // check if selected: this can reverse us ...
                //
                boolean selected = ui.get_selected();
                // Grandchildren are enabled only if this child is enabled by its parent and
                // selected. An unselected element therefore disables everything beneath it, and a
                // value of 10 does not carry down.
                enable_ui(ui,(node_disabled == false) && selected);
            }
            else
            {
                // we typically have menus and sections ...
                //
                if (child instanceof sopc_menu)
                {
                    // Menus are refreshed against this frame rather than being enabled or disabled
                    // directly.
                    ((sopc_menu) child).update_menu(this);
                } // if
                if (child instanceof sopc_section)
                {
                    // Sections pass the parent's enable state straight through to their own
                    // children.
                    enable_ui(child,enable);
                } // if
            } // if
        } // for i
    } // enable_ui

    /*  step_page
     */
    protected sopc_ui step_page(int direction)
    {
        // A positive direction switches forward, a negative one switches back, and 0 only returns
        // the page system. Returns null when there are no pages.
        if (m_pages != null)
        {
            if (direction != 0)
            {
                m_pages.switch_page(direction > 0);
            } // if
            return m_pages;
        } // if
        return null;
    } // step_page

    /*  select_page
     */
    public void select_page(String name)
    {
        // A frame without a page system ignores the request.
        if (m_pages != null) m_pages.select_page(name);
    } // select_page

    /*  open_dialog

        A nested frame opens as a modal dialog of the frame it lies in.
     */
    public void open_dialog()
    {
        set_owner(((sopc_node) get_parent()).get_frame());
        initialize();
        create_ui(m_ptf,0);
        set_visible(true);
    } // open_dialog

    /*  get_pages_ui
     */
    public sopc_ui_pages get_pages_ui()
    {
        return m_pages;
    } // get_pages_ui

} // sopc_ui_frame
