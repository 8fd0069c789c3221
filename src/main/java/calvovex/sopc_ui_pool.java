/*
 * Builds a tree of component classes for the user to pick from. CreateTreeControl wraps a given
 * root node in a model and a drag-enabled tree, expands every row, and puts the tree in a scroll
 * pane. A double-click on a leaf can call add_selected_component, which has an empty body in this
 * class. That call happens only while the panel is enabled and enable_add finds the settings
 * writeable and backed by a file. Helper methods filter the class list by a settings value, drop
 * entries found in another list, and add one leaf per class under a node. The inner tree tracks
 * its single selected node, which get_selected_class maps back to a class, and starts a text drag
 * carrying a leaf's label, while the renderer draws group nodes in bold.
 */
package calvovex;

import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

import sopc_library.sopc_class;

public class
    sopc_ui_pool
    extends
    sopc_ui
    implements
    TreeSelectionListener
{
    /**
     * Set by CreateTreeControl; methods that use the tree assume it has already run.
     */
    protected JScrollPane                           m_pane = null;
    protected DnDJTree                              m_tree = null;
    /**
     * Holds the result of the most recent enable_add call, so it can lag behind the settings until
     * enable_add runs again.
     */
    public boolean m_add_enabled;

    public
    void
    initialize()
    {
        super.initialize();
        // Computes the add flag once after the base setup; the click handler recomputes it on
        // every double-click.
        enable_add();
    }

    public
    boolean
    enable_add()
    {
        // Re-reads both root arguments on each call and stores the answer in m_add_enabled as well
        // as returning it.
        String l_writeable;
        String l_not_a_file;

	l_writeable = get_context().get_root_arg("ptf_is_writeable");
        l_not_a_file = get_context().get_root_arg("ptf_is_not_a_file");
        // Adding is turned off when the file is marked not writeable ("0") or marked as not a file
        // ("1"); for example "1" and "0" gives true, while "0" and "0" gives false.
        if (
            (l_writeable.equals("0") != false) ||
            (l_not_a_file.equals("1") != false)
        )
        {
            m_add_enabled = false;
        }
        else
        {
            m_add_enabled = true;
        }

        return (m_add_enabled);
    }

    /**
     * Expects a tree built from SPPTreeNode instances, because the click handler, the selection
     * tracking and the renderer all cast nodes to that type.
     */
    public
    void
    CreateTreeControl(
        DefaultMutableTreeNode node
    )
    {
        DefaultTreeModel                    model = null;
        int                                 l_iX;

        super.initialize();

        model = new DefaultTreeModel(node);

        m_tree = new DnDJTree(model);

        // getRowCount is re-read on each pass, and expanding a row adds its children as new rows,
        // so the loop also reaches rows revealed by earlier expansions and opens the whole tree
        // from top to bottom.
        for (l_iX = 0; l_iX < m_tree.getRowCount(); l_iX++)
        {
            m_tree.expandRow(l_iX);
        }

        m_tree.addTreeSelectionListener(this);
        // A non-null tooltip registers the tree with Swing's tooltip manager, which then asks the
        // renderer for each cell's own tooltip.
        m_tree.setToolTipText("");
        m_tree.addMouseListener(new MouseAdapter()
            {
                public synchronized void mouseClicked(MouseEvent evt)
                {
                    TreePath                    path;
                    SPPTreeNode                 node;

                    // Clicks are ignored while the panel is disabled.
                    if (get_enabled() == false)
                    {
                        return;
                    }

                    // Clicks outside any row give a null path and do nothing.
                    path = m_tree.getPathForLocation(evt.getX(), evt.getY());
                    if (path != null)
                    {
                        node = (SPPTreeNode) path.getLastPathComponent();
                        // enable_add is evaluated last, so it runs only for a double-click on a
                        // leaf, and it reflects the settings at that moment.
                        if (
                            (evt.getClickCount() == 2) &&
                            (node.isLeaf() != false) &&
                            (enable_add() != false)
                        )
                        {
                            add_selected_component();
                        }
                    }
                }
            }
        );

        m_pane = new JScrollPane(m_tree);

        // Adds a 2-pixel white margin between the scroll pane's edge and the tree.
        m_pane.setViewportBorder(BorderFactory.createLineBorder(Color.white, 2));
        set_component(m_pane);
    }

    public
    JComponent
    get_primary()
    {
        // Returns the tree itself, not the scroll pane that was passed to set_component.
        return (m_tree);
    }

    protected
    boolean
    need_glue()
    {
        return (false);
    }

    public
    void
    do_context_menu(
        int                             x,
        int                             y
    )
    {
        TreePath                        l_tree_path;

        // Selects the row under the pointer before the base class handles the menu; a point on no
        // row leaves the current selection unchanged.
        l_tree_path = m_tree.getPathForLocation(x, y);
        if (l_tree_path != null)
        {
            m_tree.setSelectionPath(l_tree_path);
        }

        super.do_context_menu(x, y);
    }

    //////////////
    //
    //  build_class_list
    //
    //////////////

    public
    Vector
    build_class_list(
        Vector                          list,
        String                          path,
        String                          compare,
        boolean                         include_empty
    )
    {
        // Filters list while keeping its order. A null list stands for every registered class. A
        // class is kept when its value at path equals compare ignoring case, or when the value is
        // empty and include_empty is set. For example, with compare "X" and include_empty true,
        // values "x" and "" are kept and "y" is dropped.
        Vector                          l_result = new Vector();
        sopc_class                      l_class;
        String                          l_xml_str;
        int                             l_iX;

        if (list == null)
        {
            list = new Vector();
            for (l_iX = 0; l_iX < sopc_class.get_class_count(); l_iX++)
            {
                list.addElement(sopc_class.get_class(l_iX));
            }
        }

        for (l_iX = 0; l_iX < list.size(); l_iX++)
        {
            l_class = (sopc_class) list.get(l_iX);
            l_xml_str = l_class.get_ptf().get_data_by_path(path);
            if(l_xml_str.equalsIgnoreCase(compare) != false)
            {
                l_result.addElement(l_class);
            }
            else if(l_xml_str.equalsIgnoreCase("") != false && include_empty != false)
            {
                l_result.addElement(l_class);
            }            
        }

        return (l_result);
    }

    //////////////
    //
    //  remove_duplicates
    //
    //////////////

    public
    Vector
    remove_duplicates(
        Vector                          list1,
        Vector                          list2
    )
    {
        int                             l_iX;

        // Walks backwards so that removing an element does not shift the indexes still to be
        // checked. list1 is changed in place and also returned; for example [a, b, c] minus [b]
        // gives [a, c]. contains compares with equals.
        for (l_iX = list1.size() - 1; l_iX >= 0; l_iX--)
        {
            if (list2.contains(list1.get(l_iX)) != false)
            {
                list1.removeElementAt(l_iX);
            }
        }
        return (list1);
    }

    //////////////
    //
    //  add_class_list
    //
    //////////////

    public
    void
    add_class_list(
        SPPTreeNode                     node,
        Vector                          list,
        ImageIcon                       l_icon
    )
    {
        int                             l_iX;
        sopc_class                      l_class;

        // Adds one leaf per class in list order, all sharing the given icon.
        for (l_iX = 0; l_iX < list.size(); l_iX++)
        {
            l_class = (sopc_class) list.get(l_iX);
            // These leaves get no class reference, so get_selected_class has to find their class
            // again by the description text.
            node.add(new SPPTreeNode(l_class.get_desc(), l_icon));
        }
    }

    public
    void
    valueChanged(
        TreeSelectionEvent evt
    )
    {
    }

    public
    void
    component_update(
        Object                          data
    )
    {
    }

    public
    sopc_class
    get_selected_class()
    {
        // Returns null when no node is selected.
        sopc_class                      l_result = null;
        sopc_class                      l_class;
        SPPTreeNode                     l_node;

        l_node = m_tree.getSelectedNode();
        if (l_node != null)
        {
            l_class = l_node.get_class();
            if (l_class != null)
            {
                // A class attached through set_class is used directly.
                l_result = l_class;
            }
            else
            {
                // Otherwise the node's label is looked up as a class description, which covers
                // leaves made by add_class_list and may still give null.
                l_result = sopc_class.get_class_by_desc(l_node.getUserObject().toString());
            }
        }

        return (l_result);
    }

    /**
     * Called by the double-click handler; the body is empty in this class.
     */
    public
    void
    add_selected_component()
    {
    }

    /**
     * A tree node that carries its own icon, tooltip and optional class reference, all of which
     * the custom renderer reads.
     */
    public
    class
    SPPTreeNode
    extends
    DefaultMutableTreeNode
    {
        public ImageIcon                    m_Icon = null;
        /**
         * An empty tooltip makes the renderer fall back to the node's label.
         */
        protected String                    m_tooltip = "";
        protected sopc_class                m_class = null;

        public
        SPPTreeNode(
            String                          name
        )
        {
            super(name);
        }

        public SPPTreeNode(String name, ImageIcon  Icon )
        {
            super(name);
            m_Icon = Icon;
            m_tooltip = "";
        }

        public
        void
        set_class(
            sopc_class                      class_ref
        )
        {
            // Passing null clears the class reference but leaves any icon and tooltip already set.
            m_class = class_ref;
            if (m_class != null)
            {
                // The icon is looked up by the class's icon name, and the tooltip is blurb 0
                // passed through wrap_html.
                set_icon(calvovex_2.get_icon(m_class.get_class_icon_name()));
                set_tooltip_text(wrap_html(m_class.get_blurb(0)));
            }
        }

        public
        sopc_class
        get_class()
        {
            return (m_class);
        }

        public
        void
        set_icon(
            ImageIcon                       icon
        )
        {
            m_Icon = icon;
        }

        public
        void
        set_tooltip_text(
            String                          tooltip
        )
        {
            m_tooltip = tooltip;
        }

        public
        String
        get_tooltip_text()
        {
            return (m_tooltip);
        }
    }

    ///////////
    //
    //  DnDJTree
    //
    ///////////

    public
    class
    DnDJTree
    extends
    JTree
    implements
    TreeSelectionListener,
    DragGestureListener,
    DragSourceListener
    {
        /**
         * Node at the lead of the latest selection; it is kept current by this tree's own
         * selection listener.
         */
        protected SPPTreeNode                           m_selected_node = null;
        private DragSource                              m_drag_src = null;

        ////////////
        //
        //  DnDJTree
        //
        ////////////

        public DnDJTree(DefaultTreeModel treemodel)
        {
            super(treemodel);
            // The tree listens to its own selection to track m_selected_node, and listens for drag
            // gestures that allow copy or move.
            addTreeSelectionListener(this);
            m_drag_src = DragSource.getDefaultDragSource();
            m_drag_src.createDefaultDragGestureRecognizer(
                this,
                DnDConstants.ACTION_COPY_OR_MOVE,
                this
            );

            //  Only allow a single item to be selected at a time, and
            //  use our custom cell renderer

            DefaultTreeSelectionModel           select_model = null;

            select_model = new DefaultTreeSelectionModel();
            // With single selection, the lead path is the only selected node, so m_selected_node
            // stands for the whole selection.
            select_model.setSelectionMode(DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
            setSelectionModel(select_model);
            setCellRenderer(new CustomCellRenderer());
        }

        ////////////
        //
        //  getSelectedNode
        //
        ////////////

        public
        SPPTreeNode
        getSelectedNode()
        {
            return (m_selected_node);
        }

        ////////////
        //
        //  TreeSelectionListener methods
        //
        ////////////

        public
        void
        valueChanged(
            TreeSelectionEvent          e
        )
        {
            //  Track the lead selection path as the current selected node

            TreePath                    path = e.getNewLeadSelectionPath();

            if(path == null)
            {
                // Clearing the selection gives a null lead path.
                m_selected_node = null;
            }
            else
            {
                // The cast assumes every node in the model is an SPPTreeNode.
                m_selected_node = (SPPTreeNode) path.getLastPathComponent();
            }
        }

        public void dragGestureRecognized(DragGestureEvent dge)
        {
            // Only a selected leaf can be dragged; dragging a group node or dragging with nothing
            // selected starts nothing.
            if ((m_selected_node != null) && (m_selected_node.isLeaf()))
            {
                //  Get the string representation of the user object

                String                      s = m_selected_node.getUserObject().toString();
                // The drag carries plain text, namely the node's label.
                StringSelection             text = new StringSelection(s);

                //  Let the DragSource handle the drag cursor

                try
                {
                    // The drag starts with the no-drop cursor; dragEnter and dragOver switch it to
                    // the copy cursor.
                    m_drag_src.startDrag(dge, DragSource.DefaultCopyNoDrop, text, this);
                }
                catch (InvalidDnDOperationException idoe)
                {
                    // If a drag cannot start, for example because another drag is already running,
                    // the exception is printed and the gesture is dropped.
                    System.err.println(idoe);
                }
            }
        }

        public void dragDropEnd(DragSourceDropEvent dsde) {}

        public void dragEnter(DragSourceDragEvent dsde)
        {
            DragSourceContext               l_context;

            l_context = dsde.getDragSourceContext();

            // Whenever the proposed action includes copy or move, any custom cursor is cleared and
            // the copy-drop cursor is set.
            if ((dsde.getDropAction() & DnDConstants.ACTION_COPY_OR_MOVE) != 0)
            {
                l_context.setCursor(null);
                l_context.setCursor(DragSource.DefaultCopyDrop);
            }
        }

        public void dragOver(DragSourceDragEvent dsde)
        {
            DragSourceContext               l_context;

            l_context = dsde.getDragSourceContext();

            // Does the same as dragEnter on each move, so the copy cursor is set again at every
            // movement over a target.
            if ((dsde.getDropAction() & DnDConstants.ACTION_COPY_OR_MOVE) != 0)
            {
                l_context.setCursor(null);
                l_context.setCursor(DragSource.DefaultCopyDrop);
            }
        }

        public void dropActionChanged(DragSourceDragEvent dsde) {}

        public void dragExit(DragSourceEvent dse)
        {
            dse.getDragSourceContext();
        }
    }

    //////////////////
    //
    //  CustomCellRenderer
    //
    //////////////////

    class
    CustomCellRenderer
    extends DefaultTreeCellRenderer
    {
        public
        CustomCellRenderer()
        {
            super();
            // Being opaque makes Swing paint the background colours chosen per cell below; a
            // non-opaque renderer would skip them.
            setFont(m_font_prop_plain);
            setOpaque(true);
        }

        /**
         * The same renderer instance draws every cell, so each call resets the font, colours,
         * icon, text and tooltip for the cell being drawn.
         */
        public
        Component
        getTreeCellRendererComponent(
            JTree                       tree,
            Object                      value,
            boolean                     is_selected,
            boolean                     expanded,
            boolean                     leaf,
            int                         l_iRow,
            boolean                     has_focus
        )
        {
            //  "value" is the current tree node

            SPPTreeNode                 node = (SPPTreeNode) value;
            String                      l_text;
            String                      l_tip;

            //  Group nodes without a class are shown in bold

            if ((node.isLeaf() != false) || (node.get_class() != null))
            {
                setFont(m_font_prop_plain);
            }
            else
            {
                setFont(m_font_prop_bold);
            }

            //  Set the background and text colors by selection state

            l_text = node.getUserObject().toString();
            // Unselected cells use the tree's own colours; selected cells use the system highlight
            // colours.
            if (is_selected == false)
            {
                setBackground(tree.getBackground());
                setForeground(tree.getForeground());
            }
            else
            {
                setBackground(SystemColor.textHighlight);
                setForeground(SystemColor.textHighlightText);
            }

            setIcon(node.m_Icon);
            setText(l_text);

            l_tip = node.get_tooltip_text();
            // An empty node tooltip falls back to the label text, so every cell shows some
            // tooltip.
            if(l_tip.equals("") != false)
            {
                setToolTipText(l_text);
            }
            else
            {
                setToolTipText(l_tip);
            }

            return(this);
        }
    }
}
