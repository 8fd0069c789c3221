/*
 * Provides an interactive command console: a scrolling text area where the user types after a
 * prompt, and Enter hands that line to process_cmdline. A line can be a help request, a "<"
 * command that replays a file, an expression to evaluate, or anything else, which is posted to the
 * frame as an event. Messages from the event queue arrive through got_message and are appended at
 * the end of the document. m_start marks where the current input begins; print_prompt sets it, and
 * the key listener reads or clears the text from it onward. The inCommand flag is shared with the
 * document filter, so output printed while a command runs is inserted unchanged rather than having
 * its newlines moved.
 */
package calvovex;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

import jptf.jptf_2;

import sopc_library.sopc_class;

import sopc_ptf.sopc_module;
import sopc_ptf.sopc_system;

public class sopc_ui_console extends sopc_ui implements sopc_message_listener
{
  /**
   * Created in initialize; all printing and reading goes through its document, so initialize must
   * run before any other method here.
   */
  JTextComponent m_edit;

  /**
   * Printed after the optional node name at every prompt; it comes from the "prompt" assignment
   * and defaults to ": ".
   */
  String         m_prompt;

  /**
   * Holds only the last command line entered, so the up arrow gives one level of history.
   */
  String         m_history;

  /**
   * Document offset just past the last prompt; the input line is the text from here to the end of
   * the document.
   */
  int            m_start;

  jptf_2         m_node;

  /**
   * True only while process_cmdline runs; the document filter then inserts text verbatim at the
   * requested offset.
   */
  private boolean inCommand;

  /**
   * Initialize UI
   */
  public void initialize()
  {
    // force setting of first_ui
    super.initialize();

    // default prompt
    m_prompt = get_assignment("prompt", ": ");

    int rows, columns;

    // determine rows and columns
    rows = get_assignment_int("rows", 5);
    columns = get_assignment_int("columns", 40);

    // make editor
    m_edit = new JTextArea(rows, columns);
    m_edit.setEditable(true);
    // The filter document replaces the default one, so every insertion, including the banner set
    // below, passes through sopc_ui_edit_filter.
    m_edit.setDocument(new sopc_ui_edit_filter(this));

    // make pane
    JScrollPane pane = new JScrollPane(m_edit);

    // register typing event_type
    m_edit.addKeyListener(new sopc_ui_console_listener());

    // set print position
    m_start = 0;

    // reset history
    m_history = "";

    // reset in-Command
    inCommand = false;

    // set scroll-pane
    set_component(pane);

    // print msg
    m_edit.setText("SOPC Builder " + get_var_string("VERSION/number") + "\n");
  }

  /**
   * Finalize the UI.
   */
  public void finalize_ui()
  {
    // get the event_type queue
    sopc_event_queue event_queue = get_event_queue();

    // if exists
    if (event_queue != null) {

      // register us for notify from queue
      event_queue.add_message_listener(this);
    }
  }

  /**
   * Remove any references made during construction.
   */
  public void remove_references()
  {
    // get the event_type queue
    sopc_event_queue event_queue = get_event_queue();

    // if exists
    if (event_queue != null) {

      // unregister us for notify from queue
      event_queue.remove_message_listener(this);
    }
  }

  /**
   * Every queued message is shown by appending its toString at the end of the document.
   */
  public void got_message(sopc_event event, Object message)
  {
    // print result
    print_str(message.toString());
  }

  public void process_event(sopc_event event)
  {
    // A "show" event prints a fresh prompt, which also moves m_start past it.
    if (event.get_action().equals("show")) {
      print_prompt();
    }
  }

  /**
   * Get the position of the end of doc
   */
  int get_eod()
  {
    // The document length is both the insertion point for all output and the upper bound of the
    // current input line.
    return m_edit.getDocument().getLength();
  }

  /**
   * Print a message to the console
   */
  void print_str(String text)
  {
    try
    {
      // Inserting at the current length appends; any BadLocationException is swallowed so printing
      // never throws to the caller.
      m_edit.getDocument().insertString(get_eod(), text, null);
    }
    catch (BadLocationException ex)
    {
    }
  }

  /**
   * Print the prompt
   */
  void print_prompt()
  {
    // get the frame
    sopc_ui_frame frame = get_frame();

    // workarea
    jptf_2 node = get_context().get_var_node("SYSTEM");

    // When a system is loaded and the root argument "selected_module" names one of its modules,
    // the prompt shows that module; otherwise it shows the system node, or just the prompt text if
    // there is no node, e.g. "@" + unit text + ": ".
    if (node instanceof sopc_system)
    {
      sopc_module module_node = ((sopc_system) node).get_module_by_name(get_root_arg("selected_module"));

      if (module_node != null)
      {
        node = module_node;
      }
    }

    if (node != null)
    {
      print_str("@");
      print_str(node.toStringUnit());
    }

    print_str(m_prompt);
    // Everything typed after this offset is read as the command line when Enter is released.
    m_start = get_eod();
  }

  /**
   * Process a single line at a time
   */
  void do_events(String line)
  {
    // trim out stuff
    String command = line.trim();
    // Text from '#' on is dropped, but only when '#' is not the first character; for "foo #x" and
    // "foo#x" alike, what stands before the '#' is trimmed to "foo".
    int i = command.indexOf('#');
    if (i > 0)
    {
      command = command.substring(0, i).trim();
    }

    // get frame and post event_type
    get_frame().post_event(new sopc_event(command));
  }

  /**
   * List all the things of whatever
   * 
   * @param com_class
   *          The class in whose UI to look for stuff
   * @param label
   *          Label to describe the thing (module, etc)
   * @param ui_path
   *          UI: Edit_ModuleFunction
   * @param thing_path
   *          eg: Edit_Module/id
   */
  public String list_program_things(sopc_class com_class, String label, String ui_path,
      String thing_path)
  {
    // get edit file
    jptf_2 edit_node = com_class.get_program_ui(ui_path);

    // if not found
    if (edit_node == null) // potentially a
    {
      // A class with no program UI at ui_path yields an empty string, so callers can print the
      // result unconditionally.
      return "";
    } // help message
    else
    {
      // A header naming the label, class name and description is followed by one indented line per
      // item found.
      return "'" + label + "' values for " + com_class.get_name() + " ("
          + com_class.get_desc() + "):\n" + list_all_things(edit_node, thing_path);
    }
  }

  /**
   * List all of whatever
   */
  public String list_all_things(jptf_2 ui_node, String path)
  {
    // if no interface defined, must not be module
    if (ui_node == null)
    {
      return "";
    }

    // describe class
    StringBuffer sb = new StringBuffer();

    // really list stuff
    list_lotso_things(ui_node, path, sb);

    // good job
    return sb.toString();
  }

  /**
   * Worker code for list_all_things
   */
  private void list_lotso_things(jptf_2 ui_node, String path, StringBuffer sb)
  {
    // Depth-first walk over section children only; each section holding a node at path adds a
    // line, and every section is then searched recursively whether it matched or not, so nested
    // sections are listed too.
    for (int i = 0; i < ui_node.get_child_count(); i++)
    {
      // get current node
      jptf_2 edit_child = ui_node.get_child(i);

      // if section
      if (edit_child.is_section())
      {
        // get thing section
        jptf_2 name_node = edit_child.get_child_by_path(path);

        // if exists
        if (name_node != null)
        {
          // A line reads "  <data>", plus "[=value]" when listing ids, plus " - <title>" with one
          // trailing ':' or '.' removed, so the title "Base address:" prints as "Base address".
          sb.append("  " + name_node.get_data());

          if (path.equals("id"))
          {
            sb.append("[=value]");
          }

          // get title
          String title = edit_child.get_data_by_path("title");

          // if exists
          if (title.length() > 0)
          {
            // trim
            title = title.trim();

            // if ends with ':' or '.'
            if (title.endsWith(":") || title.endsWith("."))
            {
              // strip it off
              title = title.substring(0, title.length() - 1);
            }

            // print it
            sb.append(" - " + title);
          }

          sb.append("\n");
        }

        // search for additional things
        list_lotso_things(edit_child, path, sb);
      }
    }
  }

  /**
   * Return list of all 'do_*_event' actions in object passed, using java
   * reflection.
   */
  private String list_all_actions(Object obj)
  {
    // clear string
    String result = "";

    // if event processor
    if (obj instanceof sopc_event_processor)
    {
      // get list of methods
      Method[] methods = obj.getClass().getMethods();
      // Counts names on the current output line: names 1 to 4 increment it, and the fifth resets
      // it and starts a new indented line, so at most five names share a line and no comma follows
      // a line break.
      int count = 0;

      for (int i = 0; i < methods.length; i++)
      {
        // get method name
        String method_name = methods[i].getName();

        // get index of "do_" and "_event"
        int start = method_name.indexOf("do_");
        // The action name lies between the first "do_" and the last "_event", so "do_save_event"
        // lists as "save"; getMethods returns only public methods, including inherited ones.
        int end = method_name.lastIndexOf("_event");

        // if both found
        if (start >= 0 && end >= 0 && start < end)
        {
          // if not first, print delimiter first
          if (result.length() > 0 && count > 0)
          {
            // Comma only when text exists and this is not the first name on a new line.
            result = result + ", ";
          }

          // copy between do_ and _event
          result = result + method_name.substring(start + 3, end);

          // if maxed out
          if (count > 3)
          {
            // renew, and reset count
            count = 0;
            result = result + "\n  ";
          } else
          {
            count++;
          }
        }
      }
    }

    // return result
    return result;
  }

  /**
   * Process a single command line
   */
  void process_cmdline(String line)
  {
    // mark as eval
    boolean is_eval = false;
    // These flags pick the step after dispatch; the help and "<" branches set neither, so nothing
    // more runs for them. "eval " and "echo " both lose their first five characters ("eval 1+2"
    // leaves "1+2"), while a "$" line is evaluated whole.
    boolean is_event = false;

    // clean-up
    String command = line;

    // save in history
    m_history = command;
    // History is saved before the line is handled, and inCommand makes any output printed during
    // the command bypass newline handling.
    inCommand = true;

    // if help request
    if (command.startsWith("?") || command.startsWith("help"))
    {
      // if not special command
      if (!command.equals("??"))
      {
        // get frame
        sopc_ui_frame frame = get_frame();

        // print allowable actions
        print_str("ACTIONS: " + list_all_actions(frame) + "\n");

        // if wizard
        if (frame instanceof sopc_ui_wizard)
        {
          // get wizard
          sopc_ui_wizard wiz = (sopc_ui_wizard) frame;

          // get root module
          String module_name = get_root_arg("selected_module");
          // For a wizard frame, help also lists the ids the selected module's class can edit and
          // bind, taken from its Edit_Program and Bind_Program UIs.
          sopc_module module = wiz.m_ptf_system.get_module_by_name(module_name);

          // if found
          if (module != null)
          {
            // get task
            sopc_class proc_class = sopc_class.get_class_by_name(module.get_data_by_path("class"));

            // if found also
            if (proc_class != null)
            {
              // list all id's for task
              print_str(list_program_things(proc_class, "new_module/edit_module",
                  "Edit_Program", "id"));

              // list all bindings for task
              print_str(list_program_things(proc_class, "bind_module", "Bind_Program",
                  "id"));
            }
          }
        }

        // Printed after the action list whether or not a module was found.
        print_str("(type '??' for additional help)\n");
      } else
      {
        // print help
        print_str("<action> [<name>=]<value> ...  -- send action-event with optional values\n");
        print_str("eval [<expr>] ...              -- evaluate expression(s)\n");
        print_str("< <filename>                   -- read command-file\n");
      }
    } else if (command.startsWith("<"))
    {
      // trim < and trim again
      command = command.substring(1).trim();

      // try as-is
      File filename = new File(command);

      // if not exists
      if (!filename.exists())
      {
        // A name not found as given is retried relative to the root "system_directory" argument.
        filename = new File(get_root_arg("system_directory") + "/" + command);
      }

      // if exists and accessible
      if (filename.exists() && filename.canRead())
      {
        // Each line is echoed and then posted through do_events rather than process_cmdline, so
        // help, eval and "<" lines inside the file are sent as ordinary events.
        // open file; the reader is closed when the block ends, on a read error too
        try (BufferedReader breader = new BufferedReader(new FileReader(filename)))
        {
          // loop during read
          while ((line = breader.readLine()) != null)
          {
            // print line
            print_str(line + "\n");

            // push this though processor
            do_events(line);
          }
        } catch (IOException ioex)
        {
        }
      } else
      {
        // The path shown is the last one tried, i.e. the system_directory candidate.
        print_str("ERROR: unable to read " + filename.getAbsolutePath() + "\n");
      }
    }
    // if eval action
    else if (command.startsWith("eval ") || command.startsWith("echo "))
    {
      // mark as eval
      is_eval = true;

      // get past "eval" stuff
      command = command.substring(5);
    }
    // if quick-eval
    else if (command.startsWith("$"))
    {
      // mark as eval
      is_eval = true;
    } else
    {
      // mark as event_type
      is_event = true;
    }

    // if event_type
    if (is_event)
    {
      do_events(command);
    }

    // if eval
    else if (is_eval)
    {
      // make a new assignment
      sopc_assignment eval_assign = new sopc_assignment(".", "{{ " + command + " }}");
      // The expression is wrapped as "{{ expr }}" in an assignment parented to this UI's parent,
      // with debug tracing on; its data is printed, then the parser error if there is one,
      // otherwise a newline.
      eval_assign.set_parent(get_parent_ui());
      eval_assign.set_debug_trace(true);

      print_str(eval_assign.get_data());

      String error_str = eval_assign.get_parser_error();

      // if error
      if (error_str != null)
      {
        print_str(error_str);
      } else
      {
        print_str("\n");
      }
    }

    // Cleared after the command so later output and typing go through the newline-filtering path
    // again.
    inCommand = false;
  }

  /**
   * This is for handling control characters for the console input
   */
  class sopc_ui_console_listener extends KeyAdapter
  {
    /**
     * Enter runs the input line, prints a new prompt and moves the caret to the end; the up arrow
     * replaces the current input with m_history.
     */
    public void keyReleased(KeyEvent ev)
    {
      // if enter
      if (ev.getKeyCode() == KeyEvent.VK_ENTER)
      {
        // get text
        String line = "";

        try
        {
          // Length excludes the final newline the filter appended for Enter: with the prompt
          // ending at 10 and "help" typed, the length is 15, so getText(10, 4) returns "help".
          line = m_edit.getDocument().getText(m_start, get_eod() - m_start - 1);

          // clean-up
          line = line.trim();
        } catch (BadLocationException e)
        {
        }

        // process the line
        process_cmdline(line);

        // next prompt
        print_prompt();

        // re-set caret position
        m_edit.setCaretPosition(get_eod());
      }

      // if up arrow
      else if (ev.getKeyCode() == KeyEvent.VK_UP && !ev.isControlDown())
      {
        try
        {
          // Removes everything typed after the prompt before reprinting the last command.
          m_edit.getDocument().remove(m_start, get_eod() - m_start);
        } catch (BadLocationException e)
        {
        }

        // re-print history
        print_str(m_history);

        //	re-set caret position
        m_edit.setCaretPosition(get_eod());
      }

      // else if control-backarrow
      else if (ev.getKeyCode() == KeyEvent.VK_UP && ev.isControlDown())
      {
        m_edit.setText("");

        // a new prompt, so the next line is read from the emptied text
        print_prompt();
      }

    }
  }

  /**
   * This is for filtering input
   */
  class sopc_ui_edit_filter extends PlainDocument
  {
    sopc_ui_console m_me; // me

    // constructor
    public sopc_ui_edit_filter(sopc_ui_console me)
    {
      m_me = me;
    }

    // special insertion filter
    public void insertString(int offset, String str, AttributeSet attr_set)
        throws BadLocationException
    {
      // am I currently in a command Line ==> ignore
      // command line manipulation due to
      // scrolling of buffer
      if (inCommand)
      {
        // Setting str to null makes the check below return, so the filtering steps are skipped.
        super.insertString(offset, str, attr_set);
        str = null;
      }

      if (str == null)
      {
        return;
      }

      // make new buffer
      StringBuffer newstr = new StringBuffer();
      // Outside a command, newlines are removed from the text and, if any were present, one
      // newline is added at the document end rather than at offset; inserting "ab\ncd" at 5
      // inserts "abcd" there and then "\n" at the end.
      boolean carret_pressed = false;

      // loop thru all characters and change invalid ones
      for (int i = 0; i < str.length(); i++)
      {
        char c = str.charAt(i);

        // if regular
        if (c != '\n')
        {
          newstr.append(c);
        } else
        {
          // just signal we saw carret
          carret_pressed = true;
        }
      }

      // insert parsed string
      super.insertString(offset, newstr.toString(), attr_set);

      // if caret, scroll down as well
      if (carret_pressed)
      {
        super.insertString(getLength(), "\n", attr_set);
      }
    }

  }

  public boolean need_glue()
  {
    return false;
  }
}
