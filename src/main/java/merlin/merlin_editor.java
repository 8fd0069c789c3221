/*
 * Shows a parsed jptf_2 structure as an editable Swing tree, with a status label above it in a
 * vertical split pane. update_source caches the node it is given and builds a merlin_tree from it.
 * It then walks parent links up to the file node to fill the status text and m_file, which do_save
 * uses. Cell edits reach merlin_tree_model.valueForPathChanged, which re-parses the edited text
 * and copies the name and data back into the jptf_2 node. Context-menu items and key presses build
 * text snippets that merlin_tree_action parses into new jptf_2 nodes and adds to both the jptf_2
 * parent and the Swing tree model.
 */
package merlin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import jptf.jptf_2;

import calvovex.sopc_assignment;
import calvovex.sopc_node;
import calvovex.sopc_schema;
import calvovex.sopc_section;
import calvovex.sopc_ui;
import calvovex.calvovex_2;

/*
 * The editor panel shows the file status and a
 * JTree representing the parsed JPTF structure.
 */
public class merlin_editor extends JPanel {

	/**
	 * Top half of the split pane; it only holds the status label.
	 */
	protected JPanel m_panel;
	protected JSplitPane m_split;
	protected JLabel m_status;
	/**
	 * Null until update_source first runs, so get_focal must not be called before that.
	 */
	protected merlin_tree m_tree;

	/**
	 * Set only by the first update_source call that gets a non-null node, and kept afterwards.
	 */
	protected jptf_2 m_current;
	/**
	 * Nearest ancestor of the context node (or the node itself) for which is_file() holds; null
	 * when there is none, which disables do_save.
	 */
	protected jptf_2 m_file;
	/**
	 * Last node passed to update_source; do_save_as writes this node, not m_file.
	 */
	protected jptf_2 m_context;

	protected JTextArea m_filename;
	protected merlin_2 m_merlin;

    /**
     * Builds only the split pane and the status label; the tree in the bottom half is added later
     * by update_source.
     */
    public merlin_editor(merlin_2 merlin) {

		m_merlin = merlin;
		m_tree = null;
		m_current = null;
		m_file = null;

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
        
		//////////////////////////////////////
		// split pane layout
        m_split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

		m_panel = new JPanel();
		m_panel.setLayout(new BoxLayout(m_panel, BoxLayout.Y_AXIS));
        
		m_status = new JLabel("");

		m_panel.add(m_status);
		// Only the top half is set here; update_source fills the bottom with a new merlin_tree
		// each time.
		m_split.setTopComponent(m_panel);
        add(m_split);
	}

	/** returns the component that gets the focus. */
	public JComponent get_focal()
	{
		// Depends on update_source having created m_tree.
		return m_tree.get_jtree();
	}

	public boolean can_save()
	{
		return m_file != null;
	}

	/**
	 * Writes back through the file node found by update_source; does nothing when no file ancestor
	 * was found.
	 */
	public void do_save()
	{
		if (!can_save())
			return;
		m_file.write_ptf_file();
	}

	/**
	 * Shows a save chooser in a loop: a directory or an unwritable existing file beeps and ends
	 * the loop, and cancel ends it with nothing written. Answering anything but Yes to the
	 * overwrite question reopens the chooser. An accepted choice writes m_context to the chosen
	 * path once and leaves the loop.
	 */
	public void do_save_as()
	{
        String dirName = System.getProperty("user.dir");
        boolean retry = true;
        File file = null;
        while (retry) {
            retry = false;
            JFileChooser fc = new JFileChooser(dirName);
            if (fc.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
                file = fc.getSelectedFile();
                if (file == null) {
                    break;
                }
                if (file.isDirectory()) {
                    // don't automatically traverse down directory tree
                    Toolkit.getDefaultToolkit().beep();
                    break;
                }
                if (file.exists()) {
                    // check for write permission before obliterating
                    if (!file.canWrite()) {
                        Toolkit.getDefaultToolkit().beep();
                        break;
                    }
                    String s = "Overwrite existing " + file.getName() + "?";
                    int option =
                        JOptionPane.showOptionDialog(null, s,
                                                     "File Exists",
                                                     JOptionPane.YES_NO_OPTION,
                                                     JOptionPane.QUESTION_MESSAGE,
                                                     null, null, null);
                    if (option != JOptionPane.YES_OPTION) {
                        // Reopens the chooser, starting again from the same directory.
                        retry = true;
                        continue;
                        }
                }
                // The full chosen path, not just its directory, is what gets handed to the writer.
                dirName = file.getPath();
                m_context.write_ptf_file(dirName);
            }
        }
	}

	/**
	 * Rebuilds the view from the cached context; does nothing before the first update_source call.
	 */
	public void update_source()
	{
		if (m_context != null)
			update_source(m_context);
	}

	/**
	 * Replaces the whole tree view with one built from p, then climbs p's parents to build a
	 * slash-separated path of name-and-data labels.
	 */
	public void update_source(jptf_2 p)
	{
		if (p == null)
			return;

		m_context = p;		// cache it
        
		/////////////////////////////////////////////////
		// build a new tree for the context and show it
		// in the bottom of the split pane
		m_tree = new merlin_tree(p);
		m_split.setBottomComponent(m_tree);

		if (m_current == null)
			m_current = p;

		// Trace: context "module" with data "cpu", under section "system" with empty data, under a
		// file node, gives "module cpu", then "system/module cpu"; the file node itself is not
		// part of the path.
		String path = "";
		while ((p != null) && (!p.is_file())) { 
			String s = p.get_name();
			if (!p.get_data().equals(""))
				s += " " + p.get_data();
			path = s + (path.equals("") ? "" : "/") + path;
			p = p.get_parent();
		}
		// When no file node is found, m_file becomes null but the status label keeps its previous
		// text.
		if ((p != null) && (p.is_file())) {
			m_file = p;
			// The read-only mark treats the file node's name as a path, resolved against the
			// working directory when relative.
			File f=new File(m_file.get_name());
			m_status.setText("<html><b>File:</b> " + p.get_name() + 
				(f.canWrite() ? "" : "<small><b> - (Read-Only)</b></small>") +
				"<br><b>Path:</b> " + path);
		} else
			m_file = null;
	}
    
	public String get_tabtip()
	{
		return "merlin_editor()";
	}

	/* ---------------------------------------------------------------- */

	class merlin_jtree extends JTree
	{
		/**
		 * Root row hidden with handles shown, monospaced font, fixed 20-pixel rows, and editing
		 * enabled.
		 */
		public merlin_jtree(TreeModel tm)
		{
			super(tm);
        
			setFont(sopc_ui.m_font_mono_plain);
			setRowHeight(20);

			setEditable(true);
			getSelectionModel().setSelectionMode(TreeSelectionModel.CONTIGUOUS_TREE_SELECTION);
			setRootVisible(false);

			setShowsRootHandles(true);
        
			this.addMouseListener
				(
				new MouseAdapter()
				{
					public void mouseReleased(MouseEvent event) 
					{
						// Only release events are checked for the platform's popup trigger.
						if (event.isPopupTrigger() == false) 
							return;
						merlin_jtree.this.do_context_menu(event.getX(), event.getY());
					}
				}
				);
		}

		public void do_context_menu(int x, int y)
		{
			// Selects the row under the pointer first, so the menu and any later keyboard action
			// refer to it.
			TreePath tp = getPathForLocation(x, y);

			if (tp != null) { 
				setSelectionPath(tp); // Make the selection
				do_context_menu(tp);	// do the menu
			}
		}

		/**
		 * Opens the menu only for rows whose user object is a jptf_2, placed at the right edge of
		 * that row's bounds.
		 */
		public void do_context_menu(TreePath tp)
		{
			DefaultMutableTreeNode dmtn = (tp == null) ? null : (DefaultMutableTreeNode)tp.getLastPathComponent();
			if (dmtn == null)
				return;

			Object o = dmtn.getUserObject();
			if ((o == null)||(!(o instanceof jptf_2)))
				return;

			JPopupMenu popup = get_context_menu((jptf_2)o);
			if (popup == null)
				return;

			Rectangle r = getPathBounds(tp);
			popup.show(this, r.x + r.width - 1, r.y);
			popup.requestFocus();
		}

		/**
		 * For a section, the schema-driven submenus insert into the node itself. The fixed Insert
		 * items insert into the node's parent, so they add a sibling of the clicked node.
		 */
		JPopupMenu get_context_menu(jptf_2 n)
		{
			JMenu m = new JMenu();
			JMenuItem jmi;

			if (n.is_section()) { 
				JMenu attribs = get_attribute_menu(n);
				if (attribs != null)
					m.add(attribs);
				JMenu elems = get_element_menu(n);
				if (elems != null)
					m.add(elems);
			}

			jptf_2 parent = n.get_parent();

			jmi = new JMenuItem("Insert Comment");
			// Each snippet is parsed into a new jptf_2 only when the item is chosen, so every
			// click creates a fresh node.
			jmi.addActionListener(new merlin_tree_action("# \n", parent));
			jmi.setMnemonic('C');
			m.add(jmi);

			jmi = new JMenuItem("Insert Attribute");
			jmi.addActionListener(new merlin_tree_action("x=\"\";", parent));
			jmi.setMnemonic('I');
			m.add(jmi);

			jmi = new JMenuItem("Insert Element");
			jmi.addActionListener(new merlin_tree_action("X { }", parent));
			jmi.setMnemonic('n');
			m.add(jmi);

			if (m.getItemCount() < 1)
				m = null;
			return m.getPopupMenu();
		}

		// Create an element menu based on the schema
		JMenu get_element_menu(jptf_2 n)
		{
			jptf_2 e[] = sopc_schema.get_schema("ui").get_elements();
			if (e == null)
				return null;

			JMenu m = new JMenu("Insert Element");
			m.setMnemonic('E');

			for (int i = 0; i < e.length; i++) {
				jptf_2 x = e[i];
				if (x == null)
					continue;

				String key = x.get_data();
				JMenuItem jmi = new JMenuItem(key);
				set_help_tooltip(jmi, x);
				jmi.setActionCommand(x.get_data() + " { }");
				jmi.addActionListener(new merlin_tree_action(x.get_data() + " { }", n));
				m.add(jmi);
			}

			if (m.getItemCount() == 0)
				m = null;

			return m;
		}

		/**
		 * Builds one entry per attribute that the "ui" schema defines for n's name; nulls in the
		 * schema array are skipped.
		 */
		JMenu get_attribute_menu(jptf_2 n)
		{
			sopc_schema schema = sopc_schema.get_schema("ui");
			jptf_2 a[] = schema.get_attributes(n.get_name());
			if (a == null)
				return null;

			JMenu m = new JMenu("Attributes");
			m.setMnemonic('A');

			// Characters already taken as mnemonics in this menu, so two entries never share one.
			Hashtable hash = new Hashtable();

			for (int i = 0; i < a.length; i++) {
				jptf_2 x = a[i];
				if (x == null)
					continue;

				JMenuItem jmi;
				String key = x.get_data();
				String alt = key;
				String values[] = schema.get_values(x);

				// Include the assignment's data value in the menu label
					
				if (n.is_assignment()) { 
					alt += " (" + n.get_data() + ")";
				}

				// Create a JMenuItem or JMenu depending on if a list of valid
				// values is available for this attribute

				if ((values != null) && (values.length > 0))
					jmi = new JMenu(alt);
				else
					jmi = new JMenuItem(alt);

				// Find an (unused) alternate mnemonic for this item

				for (int j = 0; j < key.length(); j++) {
					char mmn = key.charAt(j);
					Character Mmn = new Character(mmn);
					if (hash.containsKey(Mmn))
						continue;
					hash.put(Mmn, jmi);
					jmi.setMnemonic(mmn);
					break;
				}

				// create a menu item for each known value of this attribute

				if ((values != null) && (values.length > 0)) {

						// Each listed value becomes its own item; attribute "width" with values 8
						// and 16 yields snippets width="8"; and width="16";.
						for (int v = 0; v < values.length; v++) {
							String s = values[v];
							JMenuItem child = new JMenuItem(s);
							child.setActionCommand(x.get_data() + "=\"" + s + "\";");
							child.addActionListener(new merlin_tree_action(x.get_data() + "=\"" + s + "\";", n));
							jmi.add(child);
						}
					} else {	// single entry for the default value
						// With no listed values, the one entry inserts the attribute set to the
						// schema's default value.
						String dflt = x.get_data_by_path("default");
						jmi.setActionCommand(x.get_data() + "=\"" + dflt + "\";");
						jmi.addActionListener(new merlin_tree_action(x.get_data() + "=\"" + dflt + "\";", n));
					}

				set_help_tooltip(jmi, x);		    // set description as the help tip
				m.add(jmi);
			}

			if (m.getItemCount() == 0)
				m = null;

			return m;
		}

		// Build an HTML tooltip string from the contents of the attribute definition
		void set_help_tooltip(JMenuItem jmi, jptf_2 x)
		{
			String tip = "";
			String info;
			if (!(info = x.get_data_by_path("description")).equals(""))
				tip += "<b>Description:</b>  " + info + "<br>";
			if (!(info = x.get_data_by_path("default")).equals(""))
				tip += "<b>Default:</b>  " + info + "<br>";
			if (!(info = x.get_data_by_path("usage")).equals(""))
				tip += "<b>Usage:</b>  " + info + "<br>";
			if (!tip.equals(""))
				jmi.setToolTipText(new sopc_section().wrap_html(tip));
		}
	};

	/* ---------------------------------------------------------------- */

	class merlin_tree_action implements ActionListener
	{
		/**
		 * Snippet text that is parsed into a new node when the action fires.
		 */
		String m_cmd;
		/**
		 * jptf_2 node that receives the new node as a child.
		 */
		jptf_2 m_target;

		public merlin_tree_action(String cmd, jptf_2 target)
		{
			m_cmd = cmd;
			m_target = target;
		}

		public void actionPerformed(ActionEvent e)
		{
			// A snippet that does not parse is logged with the item's action command and nothing
			// is inserted.
			jptf_2 jptf = jptf_2.new_jptf_from_string(m_cmd);
			if (jptf == null) {
				System.out.println("merlin_tree_action: could not create " + 
					e.getActionCommand());
				return;
			}

			System.out.println("merlin_tree_action for " + m_target.toStringUnit() + ": " + jptf.toStringUnit());

			// Inserts only when the target is named "$$" or is not a sopc_node; otherwise the
			// action ends after the log line.
			if (m_target.get_name().equals("$$") || !(m_target instanceof sopc_node)) {
				jptf.set_parent(m_target);
				m_target.addElement(jptf);
				// The Swing row goes where the data went: under the selected row when m_target is
				// that row's node, otherwise under the selected row's parent.
				DefaultMutableTreeNode sel = merlin_editor.this.m_tree.m_sel_node;
				merlin_editor.this.m_tree.addObject(jptf, (sel == null) || (sel.getUserObject() != m_target));
			}
		}
	}

	/* ---------------------------------------------------------------- */

	class merlin_tree extends JPanel
	{
		/**
		 * Mirrors the jptf_2 structure; each tree node's user object is the jptf_2 node itself, so
		 * the renderer and the model read it directly.
		 */
		protected DefaultMutableTreeNode rootNode;
		protected DefaultTreeModel treeModel;
		protected merlin_jtree tree;
		/**
		 * Keeps its previous value when the selection is cleared; canEditImmediately reads it to
		 * choose the click count.
		 */
		protected boolean m_sel_is_leaf = false;	// is the selected node a leaf?
		protected DefaultMutableTreeNode m_sel_node;

		public merlin_tree(jptf_2 root)
		{
			// Must run before the model and the JTree are created, since both are built on
			// rootNode.
			rootNode = populate_tree(null, root);

			treeModel = new merlin_tree_model(rootNode);
			tree = new merlin_jtree(treeModel);

			// Fully expands only when the root's data is "$$", "DEF" or "CFG"; other roots keep
			// the JTree's default expansion.
			if (root.get_data().equals("$$") || 
				root.get_data().equals("DEF") ||
				root.get_data().equals("CFG"))
				set_all_expanded_state(tree, true);

			// keep track of whether a leaf was selected
			tree.addTreeSelectionListener(new TreeSelectionListener() { 
				public void valueChanged(TreeSelectionEvent e) { 
					DefaultMutableTreeNode n = (DefaultMutableTreeNode)
						tree.getLastSelectedPathComponent();
					m_sel_node = n;
					if (n == null)
						return;
					m_sel_is_leaf = n.isLeaf();
				} });
		
			//////////////////////////////////////////////////////
			//  add keyboard listener for this jtree
			tree.addKeyListener(
				new KeyAdapter()
				{ public synchronized void keyPressed(KeyEvent e) 
					{
						if (e.getKeyCode() == KeyEvent.VK_DELETE) {
							removeCurrentNode();
						} else if (e.getKeyCode() == KeyEvent.VK_INSERT) {
							/*
							 * Ctrl-Insert or Shift-Insert adds a new assignment,
							 * plain Insert opens the context menu
							 */
							if ((e.isControlDown()) || (e.isShiftDown()))	 {
								// Ctrl- or Shift-Insert appends a placeholder assignment, in the data
								// and the view, under the selected section (beside a selected leaf),
								// or under the root when nothing is selected.
								jptf_2 x = (jptf_2)((m_sel_node != null) ? m_sel_node : rootNode).getUserObject();
								if (!x.is_section() && !x.is_file())
									x = x.get_parent();
								new merlin_tree_action("name=\"data\";", x).actionPerformed(null);
							} else {
								// Plain Insert opens the same context menu that a right click
								// shows, for the selected row.
								tree.do_context_menu(tree.getSelectionPath());
							}
						} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
						}
					}
				} );

			///////////////////////////////////////////////////
			//  REPLACE JTree's default cell editor and 
			//  renderer, while still making use of those facilities	 
			TreeCellRenderer tcr = tree.getCellRenderer();
			// The custom editor and renderer are installed only when the current renderer is a
			// DefaultTreeCellRenderer; otherwise the JTree defaults stay.
			if (tcr instanceof DefaultTreeCellRenderer) {
			    DefaultTreeCellRenderer dtcr= (DefaultTreeCellRenderer)tcr;
			    merlin_cell_editor cell_editor = new merlin_cell_editor(tree, dtcr);
				// merlin_cell_editor declares no m_tree of its own, so this stores into the
				// enclosing merlin_editor's m_tree field.
				cell_editor.set_tree(this);				// give the editor a copy of this tree
			    tree.setCellEditor(cell_editor);
			    tree.setCellRenderer(new merlin_cell_renderer());	// replace Java's renderer
			    // now it will render and edit
			}

			//Create the scroll pane and add the tree to it. 
			JScrollPane treeView = new JScrollPane(tree);

			//Add the scroll pane to this panel.
			setLayout(new GridLayout(1, 0));
			add(treeView);
		}

		JTree get_jtree()
		{
			return tree;
		}

		public boolean is_leaf_selected()
		{
			return m_sel_is_leaf;
		}

		/**
		 * Recurses only into sections and file nodes; other kinds become leaves. Each child is
		 * attached through parent.add, so the return value matters only at the top.
		 */
		DefaultMutableTreeNode populate_tree(DefaultMutableTreeNode parent, jptf_2 x)
		{
		    DefaultMutableTreeNode top, child;

			// A static flag shared by all jptf_2 nodes; it is cleared before the node labels are
			// built from the nodes' text.
			jptf_2.verboseToString = false;

		    if (x.is_section() || x.is_file()) {
				top = new DefaultMutableTreeNode(x);
				for (int i = 0; i < x.get_child_count(); i++) {
					child = populate_tree(top, x.get_child(i));
				}
			} else {
				top = new DefaultMutableTreeNode(x);
			}

			if (parent != null)
				parent.add(top);

			return top;
		}

		/**
		 *  Expands all nodes in a JTree.
		 *  @param tree The JTree to expand.
		 *  @param expand Whether to expand or collapse the subtree. 
		 *  	If true, <code>tree</code> is fully expanded; otherwise, fully collapsed.
		 */
		public void set_all_expanded_state(JTree tree, boolean expand) {
		
			TreeNode root = (TreeNode) tree.getModel().getRoot();
			set_all_expanded_state(tree, new TreePath(root), expand);
		}

		/**
		 * Children are visited before their parent is expanded or collapsed.
		 */
		private void set_all_expanded_state(JTree tree, TreePath parent, boolean expand) { 
			// Traverse children 
			TreeNode node = (TreeNode) parent.getLastPathComponent(); 
			if (node.getChildCount() >= 0) { 
				for (Enumeration e = node.children();e.hasMoreElements();) { 
					TreeNode n = (TreeNode) e.nextElement(); 
					TreePath path = parent.pathByAddingChild(n); 
					set_all_expanded_state(tree, path, expand); 
				} 
			} 

			// Expansion or collapse must be done bottom-up 
			if (expand) {
				tree.expandPath(parent); 
			} else {
				tree.collapsePath(parent); 
			}
		}

		/**
		 * Empties the view model only; the jptf_2 nodes are untouched here.
		 */
		public void clear() {
			rootNode.removeAllChildren();
			treeModel.reload();
		}

		/** Remove the currently selected node. */
		public void removeCurrentNode() {
			// A row whose node has no parent, such as the hidden root, is left in place.
			TreePath currentSelection = tree.getSelectionPath();
			if (currentSelection != null) {
				DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode)
					(currentSelection.getLastPathComponent());
				MutableTreeNode parent = (MutableTreeNode)(currentNode.getParent());
				if (parent != null) {
					treeModel.removeNodeFromParent(currentNode);
					// The node leaves the data too, so a save no longer writes it.
					((jptf_2)((DefaultMutableTreeNode)parent).getUserObject()).delete_ptf((jptf_2)currentNode.getUserObject());
					return;
				}
			}
		}

		/** Add child to the currently selected node. */
		public DefaultMutableTreeNode addObject(Object child) {
			return addObject(child, false);
		}

		/**
		 * With after true the new row is added under the selection's parent, so it becomes a
		 * sibling. With no selection, or when the selection has no parent path, it goes under the
		 * root.
		 */
		public DefaultMutableTreeNode addObject(Object child, boolean after) {
			DefaultMutableTreeNode parentNode = null;
			TreePath parentPath = tree.getSelectionPath();

			if (after && (parentPath != null))
				parentPath = parentPath.getParentPath();

			if (parentPath == null) {
				parentNode = rootNode;
			} else {
				parentNode = (DefaultMutableTreeNode)
				(parentPath.getLastPathComponent());
			}

			return addObject(parentNode, child, true);
		}

		public DefaultMutableTreeNode addObject(DefaultMutableTreeNode parent, Object child) {
			return addObject(parent, child, false);
		}

		/**
		 * Always appends at the end of the anchor's children; scroll_into_view controls only whether
		 * the new row is scrolled into view.
		 */
		public DefaultMutableTreeNode addObject(DefaultMutableTreeNode parent, Object child, boolean scroll_into_view)
		{
			DefaultMutableTreeNode child_node = new DefaultMutableTreeNode(child);
			
			DefaultMutableTreeNode anchor;

			if (parent != null)
				anchor = parent;
			else
				anchor = rootNode;

			treeModel.insertNodeInto(child_node, anchor, anchor.getChildCount());

			if (scroll_into_view)
				tree.scrollPathToVisible
					(new TreePath(child_node.getPath()));
			return child_node;
		}
    }

	/*-------------------------------------------------------------------------*/

	class merlin_tree_model extends DefaultTreeModel
	{		
		public merlin_tree_model(TreeNode node)
		{
			super(node);
		}

		@Override
		public void valueForPathChanged(final TreePath path, final Object newValue) {

			final Object comp = path.getLastPathComponent();
			if(comp instanceof DefaultMutableTreeNode){
				DefaultMutableTreeNode n =
					((DefaultMutableTreeNode)comp);
				Object o = n.getUserObject();
				if (o instanceof jptf_2) {
					jptf_2 x = (jptf_2)o;

					// re-parse the edited text and copy name and data back into the node
					String new_data = newValue.toString();

					if (x.is_section()) {
						// A section's text may not contain '='; "module cpu" becomes "module cpu {
						// }" before parsing.
						if (new_data.indexOf('=') >= 0) {
							Toolkit.getDefaultToolkit().beep();
							return;
						}
						new_data = new_data + " { }";
					} else if (x.is_assignment()) {
						// "width = 8" becomes "width = 8;"; text with no '=' beeps and leaves the
						// node unchanged.
						new_data = new_data.trim();
						if (!new_data.endsWith(";"))
							new_data = new_data + ";";
						if (new_data.indexOf('=') < 0) {	// did not parse
							Toolkit.getDefaultToolkit().beep();
							return;
						}
					} else if (x.is_comment()) {
						new_data = new_data + "\n";
					}

					jptf_2 x_new = jptf_2.new_jptf_from_string(new_data);
					if (x_new != null) {
						String name_new = x_new.get_name();
						String data_new = x_new.get_data();

						String data_old;

						// For a sopc_assignment the new data is compared with the raw stored value
						// rather than get_data().
						if (x instanceof sopc_assignment) {
							data_old = ((sopc_assignment)x).get_data_raw();
						} else {
							data_old = x.get_data();
						}

						// Name and data are set only when they differ from the current values.
						if (!data_old.equals(data_new))
							x.set_data(data_new);

						if (!x.get_name().equals(name_new))
							x.set_name(name_new);

						if (x instanceof sopc_node) {
							((sopc_node)x).post_event("");
						}

					} else {
						Toolkit.getDefaultToolkit().beep();
					}
					
				} else 
					n.setUserObject(newValue);
				// Runs after every edit, including rejected ones, so the row is redrawn from its
				// current value.
				nodeChanged(n);
			}
		}
	};

	/* ---------------------------------------------------------------- */

	class merlin_cell_renderer extends DefaultTreeCellRenderer
	{
		Icon m_file_icon;

		/**
		 * Clearing the three icons leaves the rows as text only.
		 */
		public merlin_cell_renderer()
		{
		    setLeafIcon(null);
		    setClosedIcon(null);
		    setOpenIcon(null);
			m_file_icon = calvovex_2.get_icon("merlin/tree_file.gif");
		}

		public Component getTreeCellRendererComponent(
			JTree tree,
			Object value,
			boolean sel,
			boolean expanded,
			boolean leaf,
			int row,
			boolean hasFocus)
		{
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			if (value instanceof DefaultMutableTreeNode) {
				DefaultMutableTreeNode n = (DefaultMutableTreeNode)value;
				Object o = n.getUserObject();
				if (o instanceof jptf_2) {
					jptf_2 x = (jptf_2)o;
					Font font = sopc_ui.m_font_mono_plain;
					// Picks the colour again because the setForeground call below overrides the
					// one the superclass set.
					Color color = sel ? textSelectionColor : textNonSelectionColor;
					// Sections are bold, comments grey, and all other kinds plain in the default
					// colour.
					if (x.is_section()) {
						font = sopc_ui.m_font_mono_bold;
					} else if (x.is_assignment()) {
						;	// default
					} else if (x.is_comment()) {
						color = Color.gray;
					}
					setForeground(color);
					setFont(font);
				}
			}
			return this;
		}
	}

	/* ---------------------------------------------------------------- */

	class merlin_cell_editor extends DefaultTreeCellEditor
	{
		/**
		 * The focus listener put on the reused editing component; replaced on each edit.
		 */
		FocusListener m_focus_listener;

		public merlin_cell_editor(JTree tree, DefaultTreeCellRenderer renderer)
		{
		    this(tree, renderer, null);
		}
    
		public merlin_cell_editor
		    (JTree tree, DefaultTreeCellRenderer renderer, TreeCellEditor editor)
		{
		    super(tree, renderer, editor);
		    // Replaces the container built by the superclass, so the editor gets the wide layout
		    // below.
		    editingContainer = new WideEditorContainer();
		}
    
		public void set_tree(merlin_tree t) 
		{
			m_tree = t;
		}

		public boolean stopCellEditing()
		{
			boolean result = true;
			// The superclass commits the value, which reaches
			// merlin_tree_model.valueForPathChanged.
			result = super.stopCellEditing();	// calls valueForPathChanged
			return result;
		}
    
		public Component getTreeCellEditorComponent
			(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) 
		{

			Component c = super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
			editingComponent.setForeground(Color.blue);		// editor text color

			// On focus, preselects only the part meant to be edited. Comments skip the leading
			// '#'. For attribute text width="8"; the selection runs from index 7 to 8, just the 8.
			// For element text "module cpu" it starts after the first space, at "cpu".
			editingComponent.removeFocusListener(m_focus_listener);
			editingComponent.addFocusListener
				(
				m_focus_listener = new FocusAdapter()
				{	public void focusGained(FocusEvent e)
					{
						if (merlin_cell_editor.this.editingComponent instanceof JTextComponent)
						{
							JTextComponent tc = (JTextComponent)editingComponent;
							String s = tc.getText();
							int start = 0, end = s.length();

							if (s.startsWith("#"))			// comment
							{	start = 1;							// skip the pound
							} else if (s.indexOf('=') >= 0)	// attribute
							{	start = s.indexOf('"') + 1;
								end = s.lastIndexOf('"');
							} else							// element
							{	int attrib = s.indexOf(' ');
								if (attrib > 0)
									start = attrib + 1;
								else
									start = 0;
							}
							tc.setSelectionStart(start);
							tc.setSelectionEnd(end);
						}
					}
				}
				);
			((WideEditorContainer)editingContainer).setLocalCopy(tree, lastPath, offset, editingComponent);
			return c;
		}

		/**
		 * A left click starts editing only beyond a threshold: a leaf needs a double click and a
		 * non-leaf a triple click. A null event, as from a call to JTree.startEditingAtPath,
		 * always starts editing, and any other event never does.
		 */
		protected boolean canEditImmediately(EventObject event)
		{
	            if ((event instanceof MouseEvent) && 
					SwingUtilities.isLeftMouseButton((MouseEvent)event))
		    	{	MouseEvent me = (MouseEvent) event;
			    int cc = me.getClickCount();
				int nClicks = merlin_editor.this.m_tree.is_leaf_selected() ? 1 : 2;
			    return ((cc > nClicks) && inHitRegion(me.getX(), me.getY()));
		        }
			return ((event == null));
		}

		/**
		 * Stops the edit timer that the first click of a double click may have started, so that
		 * it doesn't restart this edit under the keys being typed.
		 */
		protected void prepareForEditing()
		{
			if (timer != null)
				timer.stop();
	    		super.prepareForEditing();
			
		}

		class WideEditorContainer extends DefaultTreeCellEditor.EditorContainer
		{
			JTree tree;
			TreePath lastPath;
			int offset;
			Component editingComponent;

			public void paint_the_world(Graphics g)
			{
				Dimension s = getSize();
				if(editingIcon != null) 
				{
					int x = 0;
					int y = Math.max(0, (getSize().height - editingIcon.getIconHeight())/2);
					editingIcon.paintIcon(this, g, x, y);
				}
				super.paint(g);
			}


			/**
			 * Does nothing until setLocalCopy has supplied the editing component. Otherwise widens
			 * the editor to the tree width minus offset times path count: tree width 400, offset
			 * 20 and 3 path components give an editor 340 wide in a container 360 wide.
			 */
			public void doLayout() 
			{
				if(editingComponent == null) 
					return;

				Dimension eds = this.getSize();
				Dimension cps = editingComponent.getPreferredSize();

			    	// This makes the editor wide enough for the tooltip to work.
   		    		int pathCount = lastPath.getPathCount();
				Rectangle r = new Rectangle();
			    	cps.width = tree.getBounds(r).width - (offset * pathCount);
				editingComponent.setSize(cps);
				editingComponent.setLocation(offset, 0);

				editingComponent.setBounds(0, 0, cps.width, eds.height);
				this.setSize(new Dimension(cps.width + (offset), eds.height));
		    	}
		 
			void setLocalCopy
				(JTree _tree, TreePath _lastPath, int _offset, Component _editingComponent)
			{
				tree = _tree;
				lastPath = _lastPath;
				offset = _offset;
				editingComponent = _editingComponent;
			}



		}
	}

	/* ---------------------------------------------------------------- */

}
