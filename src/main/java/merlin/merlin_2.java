/*
 * Opens one debugging dialog per sopc_ui_frame. The dialog is built on first request and cached in
 * a static Hashtable keyed by the frame, so attach and reveal on the same frame reuse one window.
 * Inside, a vertical split pane stacks a tabbed panel of editors over a console. The panel has one
 * editor tab per sub-context of the frame's root context, plus one for the root itself. Its menu
 * actions send save, refresh and console commands to the editor of the selected tab. Exceptions
 * thrown while building or revealing the dialog are caught and shown as a stack trace in a message
 * box.
 */
package merlin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jptf.jptf_2;

import calvovex.sopc_context;
import calvovex.sopc_node;
import calvovex.sopc_ui_frame;
import calvovex.calvovex_2;

public class merlin_2
{

	/**
	 * Builds and caches the dialog for frame without showing it. m_attaching is true only during
	 * that build, and is reset even when construction throws, because the exception is caught
	 * first.
	 */
	public static void attach ( sopc_ui_frame frame )
	{
		m_attaching = true;

		try
		{
			merlin_2.get_merlin_for_frame ( frame );
		}
		catch ( Exception e )
		{
			merlin_2.dump_exception ( e );
		}

		m_attaching = false;
	}

	/**
	 * Creates the dialog if needed, then lets merlin_window.reveal decide whether to show it,
	 * focus it or hide it.
	 */
	public static void reveal ( sopc_ui_frame frame )
	{
		try
		{
			merlin_2.get_merlin_for_frame ( frame ).get_window().reveal();
		}
		catch ( Exception e )
		{
			merlin_2.dump_exception ( e );
		}
	}

	public static final int ATTACH = 0;
	public static final int DETACH = 1;
	public static final int REVEAL = 2;

	/**
	 * Created lazily on first lookup; it maps each frame to its merlin_2, matching keys by the
	 * frame's equals and hashCode.
	 */
	private static Hashtable m_merlins = null;

	/**
	 * The first lookup for a frame runs the full merlin_2 constructor and stores the result, so
	 * each distinct frame key gets at most one instance.
	 */
	private static merlin_2 get_merlin_for_frame ( sopc_ui_frame frame )
	{
		if ( merlin_2.m_merlins == null )
			merlin_2.m_merlins = new Hashtable();

		merlin_2 merlin = (merlin_2)( merlin_2.m_merlins.get ( frame ) );
		if ( merlin == null )
		{
			merlin = new merlin_2 ( frame );
			merlin_2.m_merlins.put ( frame, merlin );
		}

		return merlin;
	}

	private static void dump_exception ( Exception e )
	{
		StringWriter writer = new StringWriter();
		e.printStackTrace ( new PrintWriter ( writer ) );

		// Carriage returns and tabs become spaces, so the trace breaks only at newlines in the
		// message box.
		String text = writer.toString().replace ( '\r', ' ' ).replace ( '\t', ' ' );
		// A null parent places the box independent of any window; with null options the default
		// single button is shown.
		JOptionPane.showOptionDialog ( null, text, "Debugger Invocation Exception",
			JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, null, null );
	}

	class merlin_wizard extends JPanel
	{

		public merlin_wizard ( merlin_2 merlin )
		{
			m_merlin = merlin;
			m_editor = null;

			// The wizard panel layout is vertical

			this.setLayout ( new BoxLayout ( this, BoxLayout.Y_AXIS ) );

			// Add the tabbed pane (initially empty)

			m_tabs = new JTabbedPane();

			// Changing the selected tab, including through insertTab and removeAll, runs
			// select_editor so m_editor follows the visible tab.
			m_tabs.addChangeListener
			(
				new ChangeListener()
				{
					public void stateChanged ( ChangeEvent change )
					{
						select_editor();
					}
				}
			);

			this.add ( m_tabs );

			// Build the menu... starting with the "File" menu

			JMenuBar bar = new JMenuBar();
			JMenu menu = new JMenu ( "File" );
			menu.setMnemonic ( 'F' );

			// New and Open use merlin_action, whose constructor disables it, so these items appear
			// greyed out.
			m_file_new_action = new merlin_action ( "New..." );
			menu.add ( new JMenuItem ( m_file_new_action ) );
			menu.addSeparator();
			m_file_open_action = new merlin_action ( "Open..." );
			menu.add ( new JMenuItem ( m_file_open_action ) );
			menu.addSeparator();
			m_file_save_action = new merlin_save_action ( "Save" );
			menu.add ( new JMenuItem ( m_file_save_action ) );
			m_file_save_as_action = new merlin_save_as_action ( "Save a Copy As..." );
			menu.add ( new JMenuItem ( m_file_save_as_action ) );

			bar.add ( menu );

			// Still building the menu... adding the "View" menu...

			JMenu vmenu = new JMenu ( "View" );
			vmenu.setMnemonic ( 'V' );

			m_console_checkbox = new JCheckBoxMenuItem ( new merlin_console_action ( "Use Console" ) );
			m_console_checkbox.setState ( false );
			// m_console belongs to the enclosing merlin_2, which is why its constructor creates
			// the console before the wizard. Because the checkbox was just set to false, stdio
			// starts unattached.
			m_console.attach_stdio ( m_console_checkbox.getState() );
			vmenu.add ( m_console_checkbox );

			vmenu.addSeparator();

			vmenu.add ( new JMenuItem ( new merlin_refresh_action ( "Refresh Editor View" ) ) );
			vmenu.add ( new JMenuItem ( new merlin_refresh_live_action ( "Refresh Display ($LIVE) View" ) ) );

			vmenu.addSeparator();

			vmenu.add ( new JMenuItem ( new merlin_toggle_view_action ( "Switch to Display ($LIVE)" ) ) );

			bar.add ( vmenu );

			// Goes through the enclosing instance to the dialog, so m_window must already exist
			// when the wizard is constructed.
			m_merlin.set_menubar ( bar );
		}

		protected merlin_2 m_merlin;

		/**
		 * m_editor changes only when the selected tab holds a merlin_editor, which then gets focus
		 * on its focal component.
		 */
		public void select_editor()
		{
			Component component = m_tabs.getComponentAt ( m_tabs.getSelectedIndex() );
			if ( component instanceof merlin_editor )
			{
				m_editor = (merlin_editor)( component );
				if ( m_editor != null )
					m_editor.get_focal().requestFocus();
			}
		}

		public merlin_editor get_editor() { return m_editor; }

		protected sopc_context m_root_context;
		protected merlin_editor m_editor;

		// Adds an editor tab for the sub-context at index, or for the root context when index is negative
		protected void add_sub_context ( int index )
		{
			jptf_2 context = m_root_context;
			String title = "$", tip = "";

			// A non-negative index uses the sub-context at that index, and its key becomes the tab
			// title. The keys "$", "UI", "DEF", "CFG" and "LIVE" get descriptive titles and tips.
			// For example, "CFG" becomes "Config ($CFG)" with tip "Configuration file". Any other
			// key keeps its raw text and an empty tip.
			if ( index >= 0 )
			{
				context = m_root_context.get_context_by_index ( index );
				title = m_root_context.get_key_by_index ( index ).toString();

				if ( title.equals ( "$" ) )
				{
					title = "Globals ($$)";
					tip = "Root (global) context";
				}
				else if ( title.equals ( "UI" ) )
				{
					title = "Source ($UI)";
					tip = "The input UI description";
				}
				else if ( title.equals ( "DEF" ) )
				{
					title = "Defaults ($DEF)";
					tip = "Default UI elements";
				}
				else if ( title.equals ( "CFG" ) )
				{
					title = "Config ($CFG)";
					tip = "Configuration file";
				}
				else if ( title.equals ( "LIVE" ) )
				{
					title = "Display ($LIVE)";
					tip = "Live view of on-screen UI elements";
				}
			}

			// A null context gets no tab.
			if ( context != null )
			{
				merlin_editor editor = new merlin_editor ( m_merlin );
				editor.update_source ( context );
				// Each tab is inserted at position 0, so later tabs appear before earlier ones.
				// With three sub-contexts at indexes 0, 1 and 2, the tabs read "$", 2, 1, 0, with
				// the root tab leftmost.
				m_tabs.insertTab ( title, null, editor, tip, 0 );
			}
		}

		public JComponent update_context ( sopc_node ui_node )
		{
			// The root context is taken from the first node only; later calls reuse it even when a
			// different node is passed.
			if ( m_root_context == null )
				m_root_context = ui_node.get_context().get_root_context();

			// Clearing the tabs also clears m_editor, so no action reaches an editor that has been
			// removed.
			m_tabs.removeAll();
			m_editor = null;

			for ( int index = 0, index_max = m_root_context.get_context_count();
				index < index_max; ++index )
				add_sub_context ( index );

			add_sub_context ( -1 );

			select_editor();

			// Always returns null, so the constructor's m_focal stays null.
			return null;
		}

		protected JTabbedPane m_tabs;

		protected merlin_action m_file_new_action;
		protected merlin_action m_file_open_action;
		protected merlin_save_action m_file_save_action;
		protected merlin_save_as_action m_file_save_as_action;

		protected JCheckBoxMenuItem m_console_checkbox;

		class merlin_save_action extends AbstractAction
		{
			merlin_save_action ( String name )
			{
				super ( name );
				// The accelerator lets Ctrl+S run the action without opening the menu.
				putValue ( Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke ( "control S" ) );
			}

			public void actionPerformed ( ActionEvent event )
			{
				if ( m_editor != null )
					m_editor.do_save();
			}
		};

		class merlin_save_as_action extends AbstractAction
		{
			merlin_save_as_action ( String name )
			{
				super ( name );
				putValue ( Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke ( "control shift S" ) );
			}

			public void actionPerformed ( ActionEvent event )
			{
				if ( m_editor != null )
					m_editor.do_save_as();
			}
		};

		class merlin_toggle_view_action extends AbstractAction
		{
			merlin_toggle_view_action ( String name )
			{
				super ( name );
				putValue ( Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke ( "control SPACE" ) );
			}

			public void actionPerformed ( ActionEvent event )
			{
				// Calls reveal on this dialog's own frame. Since the dialog already has focus when
				// the key is pressed, reveal hides a modal dialog or gives focus back to the
				// frame, so the key toggles between the two views.
				merlin_2.reveal ( m_merlin.m_frame );
			}
		};

		class merlin_refresh_action extends AbstractAction
		{
			merlin_refresh_action ( String name )
			{
				super ( name );
				putValue ( Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke ( "F5" ) );
			}

			public void actionPerformed ( ActionEvent event )
			{
				// F5 reloads the current tab's editor from its own context.
				if ( m_editor != null )
					m_editor.update_source();
			}
		};

		class merlin_refresh_live_action extends AbstractAction
		{
			merlin_refresh_live_action ( String name )
			{
				super ( name );
				putValue ( Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke ( "control F5" ) );
			}

			public void actionPerformed ( ActionEvent event )
			{
				// Ctrl+F5 asks the shared wizard controller to refresh the whole root context, not
				// just the selected tab.
				calvovex_2.get_controller().refresh ( m_root_context );
			}
		};

		class merlin_console_action extends AbstractAction
		{
			merlin_console_action ( String name )
			{
				super ( name );
				putValue ( Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke ( "control 4" ) );
			}

			public void actionPerformed ( ActionEvent event )
			{
				// Swing flips the checkbox state before this runs, so stdio attaches or detaches
				// to match the new tick.
				if ( m_console != null && m_console_checkbox != null )
					m_console.attach_stdio ( m_console_checkbox.getState() );
			}
		};

		class merlin_action extends AbstractAction
		{
			merlin_action ( String name )
			{
				super ( name );
				setEnabled ( false );
			}

			public void actionPerformed ( ActionEvent event )
			{
				// Prints the item's action command to standard output.
				System.out.println ( "merlin_action: " + event.getActionCommand() );
			}
		};
	};

	// The merlin constructor

	public merlin_2 ( sopc_ui_frame frame )
	{
		// Order matters here: the window comes first, then the console, then the wizard. The
		// wizard's constructor sets the menu bar on m_window and calls m_console.
		m_frame = frame;
		m_wizards = new Hashtable();
		m_window = new merlin_window ( frame );
		Container contentPane = m_window.getContentPane();
		contentPane.setLayout ( new BorderLayout ( 0, 4 ) );

		JPanel layer = new JPanel(); // Top-most Window Layer...
		layer.setLayout ( new BoxLayout ( layer, BoxLayout.Y_AXIS ) );

		JSplitPane pane = new JSplitPane ( JSplitPane.VERTICAL_SPLIT );
		pane.setOneTouchExpandable ( true );
		pane.setContinuousLayout ( true );
		pane.setDividerSize ( 12 );

		m_console = new merlin_console(); // This MUST be created first!
		m_console.set_node ( frame );

		m_wizard = new merlin_wizard ( this );

		// The tabs are filled here, before the panel is placed in the split pane.
		m_focal = m_wizard.update_context ( frame );

		// In a vertical split the first component added goes on top, so the editors sit above the
		// console.
		pane.add ( m_wizard );
		pane.add ( m_console );

		layer.add ( pane );

		contentPane.add ( layer );
	}

	public sopc_ui_frame get_frame ()
	{
		return m_frame;
	}

	public merlin_window get_window ()
	{
		return m_window;
	}

	public void set_menubar ( JMenuBar bar )
	{
		m_window.setJMenuBar ( bar );
	}

	// The JDialog subclass!

	class merlin_window extends JDialog
	{
		/**
		 * The dialog is modal only when the frame's own window is a modal JDialog; otherwise it is
		 * modeless. Its title adds the root's "title" data after "Guinevere - ".
		 */
		public merlin_window ( jptf_2 root )
		{
			super();

			if ( root instanceof sopc_ui_frame )
			{
				Window parent = ( (sopc_ui_frame)( root ) ).get_window();
				if ( parent instanceof JDialog )
				{
					if ( ( (JDialog)( parent ) ).isModal() )
						m_modal = true;
				}
			}

			this.setTitle ( "Guinevere - " + root.get_data_by_path ( "title" ) );
			m_packed = false;
			this.setLocation ( 0, 0 );
			this.setModal ( m_modal );
		}

		protected boolean m_packed;
		protected boolean m_modal = false;

		public boolean is_modal ()
			{ return m_modal; }

		public void reveal ()
		{
			// The dialog is packed only on the first reveal, so later reveals keep any size the
			// user set.
			if ( !m_packed )
			{
				pack ();
				m_packed = true;
			}

			if ( !this.isVisible() )
				this.setVisible ( true );

			// If nothing in the dialog has focus, the dialog takes focus and passes it to the
			// current editor's focal component. On a reveal while focus is already inside, a modal
			// dialog hides itself, and a modeless one sends focus back to the frame's window.
			if ( this.getFocusOwner() == null )
			{
				this.requestFocus();
				if ( m_wizard != null )
					m_wizard.get_editor().get_focal().requestFocus();
			}
			else if ( m_modal )
				this.setVisible ( false );
			else
				m_frame.get_window().requestFocus();
		}
	}

	// The protected data members

	protected static boolean m_attaching = false;
	protected static Hashtable m_wizards;

	protected merlin_window m_window;
	protected merlin_console m_console;
	protected merlin_wizard m_wizard;
	protected sopc_ui_frame m_frame;
	/**
	 * Holds the value returned by update_context in the constructor.
	 */
	protected JComponent m_focal;
};
