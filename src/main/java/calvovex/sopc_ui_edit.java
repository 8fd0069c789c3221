/*
 * Builds a text edit widget whose shape, size, editability and accepted characters come from UI
 * assignments. With "rows" above one it is a scrolling multi-line area; otherwise it is a
 * single-line field whose maximum width comes from "width" or from the column count times the
 * width of an 'M'. The "type" assignment sets flags that the document filter uses to drop or
 * rewrite typed characters and that the focus listener uses to normalize hex values;
 * update_validation runs before the filter document is installed so the flags are ready. Values
 * reach the assignment processor with newlines escaped by get_value and unescaped by set_value,
 * and each non-action key release posts an event.
 */
package calvovex;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.font.FontRenderContext;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * Edit widget
 */
public class sopc_ui_edit extends sopc_ui {
	// actual edit control
	JTextComponent m_edit;

	/**
	 * Set by update_validation; raw skips character filtering and applies "max" instead, and a
	 * type matching none of the prefixes lets every character through with no length limit.
	 */
	boolean m_is_raw;

	boolean m_is_decimal;

	boolean m_is_hex;

	boolean m_is_path;

	boolean m_is_float;

	public void initialize() {
		// default init
		super.initialize();

		int rows, columns;

		// determine rows and columns
		rows = get_assignment_int("rows", 1);
		// Columns -1 means no explicit width; has_width records that before columns falls back to
		// 8.
		columns = get_assignment_int("columns", -1);

		// if has width
		boolean has_width = (columns > 0) ? true : false;

		// if defaulted columns
		if (columns <= 0)
			columns = 8;

		// if has rows
		if (rows > 1) {
			// make editor
			m_edit = new JTextArea(rows, columns);
			m_edit.setEditable(get_assignment_bool("editable", true));

			// make pane
			JScrollPane pane = new JScrollPane(m_edit);

			// set pane
			set_component(pane);
		} else {
			// create single-line version
			m_edit = new JTextField(columns);

			// determine width in pixels
			int width = get_assignment_int("width", has_width ? -1 : Integer.MAX_VALUE - 1);
			// With explicit columns, width defaults to -1 so the size is computed from columns
			// times the width of 'M' (8 columns of 9 pixels gives a 72 by 20 maximum); without
			// them a near-maximal width lets the field stretch.
			int height = get_assignment_int("height", 20);

			// if width set, use it
			if (width > 0 && height > 0)
				m_edit.setMaximumSize(new Dimension(width, height));

			// else use custom size
			else {
				// get a graphics instance
				FontRenderContext context = GraphicsEnvironment.getLocalGraphicsEnvironment()
						.getDefaultScreenDevice().getDefaultConfiguration().createCompatibleImage(1,
								1).createGraphics().getFontRenderContext();

				// get size of 'M' chars
				int mwidth = (int) Math.ceil(sopc_ui.m_font_prop_plain.getStringBounds("M",
						context).getWidth());

				// compute and set size using # of columns
				m_edit.setMaximumSize(new Dimension(columns * mwidth, height));
			}

			m_edit.setEditable(get_assignment_bool("editable", true));

			// default is left
			String justify = get_assignment("justify", "left");
			// Only "center" and "right" change alignment; any other "justify" value keeps left.
			int justify_code = SwingConstants.LEFT;

			if (justify.equals("center"))
				justify_code = SwingConstants.CENTER;
			else if (justify.equals("right"))
				justify_code = SwingConstants.RIGHT;

			((JTextField) m_edit).setHorizontalAlignment(justify_code);

			// add in edit field directly
			set_component(m_edit);
		}

		// update the flags
		update_validation();

		// register typing event_type
		m_edit.setDocument(new sopc_ui_edit_filter(this));

		// register type listener
		m_edit.addKeyListener(new sopc_ui_text_listener(this));

		// register focus listener
		m_edit.addFocusListener(new sopc_ui_edit_focus_listener());
	}

	/**
	 * The text control itself is returned, not the scroll pane wrapping a multi-line area.
	 */
	public JComponent get_primary() {
		return m_edit;
	}

	/**
	 * Does this ui need 'glue'?
	 */
	public boolean need_glue() {
		// if single-line version, need glue
		return (m_edit instanceof JTextField);
	}

	/**
	 * Our default layout is HORIZONTAL.
	 */
	public String get_default_layout() {
		return "horizontal";
	}

	/**
	 * Get whether this fella can be selected.
	 */
	public boolean get_selected() {
		// yes
		return true;
	}

	/**
	 * This fellow's title is separate from the control. Use LEFT layout.
	 */
	public boolean is_title_separate() {
		return true;
	}

	/**
	 * Syntax-helper function ... get whether we are multiline.
	 */
	public boolean is_multiline() {
		return (m_edit instanceof JTextArea);
	}

	/**
	 * Return current value WITHIN quotes. This must process the string so it
	 * can be legally passed thru the assignment-processor.
	 */
	public String get_value() {
		// if multiline
		if (is_multiline()) {
			// get text-only
			String text = m_edit.getText();
			// Newlines become backslash-n one character at a time, so "a" newline "b" (three
			// characters) returns the four characters a, \, n, b; existing backslashes are kept as
			// they are.
			String result = "";
			String newline = "\n";

			// keep chopping off the next embedded newline till empty
			while (text.length() > 0) {
				// if next char is newline
				if (text.startsWith(newline)) {
					// add escape char to result
					result += "\\n";

					// chop off newline
					text = text.substring(newline.length());
				} else
				{
					// add next char to result
					result += text.charAt(0);

					// chop head off
					text = text.substring(1);
				}
			}

			return result;
		}

		// return text in single-line
		else
			return m_edit.getText();
	}

	/**
	 * Set tooltip text
	 */
	public void set_tooltip(String text) {
		// Empty text is not set on the control but is still passed to the superclass.
		if (!text.equals("") && m_edit != null)
			m_edit.setToolTipText(text);

		//		pass to grand-parent
		super.set_tooltip(text);
	}

	/**
	 * Set the current value to whatever passed. This must have any '\n' vals
	 * properly escaped.
	 */
	public void set_value(String value) {
		// if null value, clear out string
		if (value == null || value.length() == 0)
			m_edit.setText("");
		else
		{
			// get current selection position
			int start = m_edit.getSelectionStart();
			// The selection is saved before replacing the text and clamped to the new length
			// afterwards: a selection 5..9 on a new value of length 6 becomes 5..6.
			int end = m_edit.getSelectionEnd();

			// if multi-line
			if (is_multiline()) {
				// new value
				String nval = "";

				// states
				char prev = 0;
				// A backslash followed by n becomes a newline, a backslash followed by any other
				// character keeps both, and a final backslash is kept; "a\nb\t" becomes a,
				// newline, b, \, t.
				int length = value.length();

				// loop thru all chars
				for (int i = 0; i < length; i++) {
					// get next char
					char ch = value.charAt(i);

					// if prev is backslash
					if (prev == '\\') {
						// if next is an N
						if (ch == 'n')
							nval = nval + "\n";

						// else append current char
						else
							nval = nval + prev + ch;

						// the pair is used up, so its second char starts no escape
						ch = 0;
					} else if (ch != '\\' || i == length - 1)
						// append this char to new val
						nval = nval + ch;

					// save previous
					prev = ch;
				}

				value = nval;
			}

			// else substitute in directly
			m_edit.setText(value);

			String new_text = m_edit.getText();

			if (start > new_text.length())
				start = new_text.length();

			if (end > new_text.length())
				end = new_text.length();

			m_edit.setSelectionStart(start);
			m_edit.setSelectionEnd(end);
		}
	}

	/**
	 * Update the validation flags based on current type
	 */
	void update_validation() {
		// parse out type
		String type = get_assignment("type", "raw");

		// check for raw,decimal or hex
		m_is_raw = type.startsWith("raw") || type.startsWith("str");
		// Prefix matches, so "decimal" and "integer32" both enable decimal filtering.
		m_is_decimal = type.startsWith("dec") || type.startsWith("int");
		m_is_float = type.startsWith("float"); // only for editing float stuff
		m_is_hex = type.startsWith("hex");
		m_is_path = type.startsWith("file") || type.startsWith("path");
	}

	/**
	 * Record on change
	 */
	public String get_default_action() {
		return "change";
	}

	/**
	 * Record and play
	 */
	public boolean has_record_action() {
		// Only editable fields record actions.
		return m_edit.isEditable();
	}

	/**
	 * This is for handling typing
	 */
	class sopc_ui_text_listener extends KeyAdapter {
		sopc_ui m_me; // me

		// constructor
		public sopc_ui_text_listener(sopc_ui proc) {
			m_me = proc;
		}

		/**
		 * Arrows, function keys and other action keys post nothing; other releases post an event,
		 * so the value updates while typing.
		 */
		public void keyReleased(KeyEvent e) {
			// post an event for every non-action key
			if (!e.isActionKey())
				m_me.post_event();
		}
	}

	/**
	 * This is for filtering input
	 */
	class sopc_ui_edit_filter extends PlainDocument {
		sopc_ui_edit m_me; // me

		// constructor
		public sopc_ui_edit_filter(sopc_ui_edit proc) {
			m_me = proc;
		}

		// overloaded insert
		public void insertString(int offset, String str, AttributeSet attr_set)
				throws BadLocationException {
			// A null insert is ignored. For raw fields, text is inserted only while the length
			// before this insertion is below "max", and then the whole string is inserted.
			if (str == null)
				return;

			// get current length
			long curlen = getLength();

			// if not raw
			if (!m_is_raw) {
				// save off orig string and restart it
				String orig_str = str;
				// Rejected characters become 0 and are skipped: decimal keeps digits, float keeps
				// digits and '.', and path turns '\' into '/' and drops ? " < > | *. Hex keeps hex
				// digits, plus 'x' only at position 1 as in "0x", and drops everything once the
				// existing length plus kept characters reaches 10, i.e. "0x" plus eight digits.
				str = "";

				// loop thru all characters and change invalid ones
				for (int i = 0; i < orig_str.length(); i++) {
					char c = orig_str.charAt(i);

					// is it a digit?
					boolean is_digit = Character.isDigit(c);

					// if decimal, OKAY
					if (m_is_decimal && !is_digit)
						c = 0;
					else if (m_is_float && !is_digit && c != '.') // only for
																	// editing
																	// float
																	// stuff
						c = 0;

					// if hex
					else if (m_is_hex) {
						// if number
						if ((c == 'x' && i + offset == 1) || is_digit
								|| (c >= 'A' && c <= 'F') || (c >= 'a' && c <= 'f')) {
							// if length is full, nullify next char
							if ((curlen + str.length()) >= 10)
								c = 0;
						} else
							c = 0;
					} else if (m_is_path) {
						// switch back-slashes to forward
						if (c == '\\')
							c = '/';

						// strip nasties
						else if (c == '?' || c == '\"' || c == '<' || c == '>' || c == '|'
								|| c == '*')
							c = 0;
					}

					// if has char, add to new string
					if (c != 0)
						str = str + c;
				}
			} else {
				// mark length
				long maxlen = get_assignment_long("max", Long.MAX_VALUE);

				// if over
				if (curlen >= maxlen)
					return;
			}

			// insert parsed string
			if (str.length() > 0)
				super.insertString(offset, str, attr_set);
		}
	}

	/**
	 * This is for handling specialized input
	 */
	class sopc_ui_edit_focus_listener extends FocusAdapter {
		/**
		 * On focus loss a hex value is normalized: empty becomes "0", "0x" is added if missing,
		 * the result is cut to 10 characters, and only a changed value is written back and pushed
		 * upstream; "ff" becomes "0xff".
		 */
		public void focusLost(FocusEvent e) {
			// if hex
			if (m_is_hex) {
				String text = m_edit.getText();
				String prev = text;

				// if empty, mark as 0
				if (text.equals(""))
					text = "0";

				// if not properly prefixed
				if (!text.toLowerCase().startsWith("0x"))
					text = "0x" + text;

				// if no match
				if (!prev.equals(text)) {
					// if too long ...
					if (text.length() > 10) {
						// just chop off length to 10
						text = text.substring(0, 10);
					}

					// replace value and dump out upstream
					set_value(text);
					update_to_source();
				}
			}
		}

		/**
		 * Setting and then moving the caret to the same end position leaves the caret at the end
		 * with no selection.
		 */
		public void focusGained(FocusEvent e) {
			// move cursor to end
			String text = m_edit.getText();
			m_edit.setCaretPosition(text.length());
			m_edit.moveCaretPosition(text.length());
		}
	}
}
