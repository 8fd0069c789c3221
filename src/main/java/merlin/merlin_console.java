/*
 * A Swing panel that shows a scrolling text terminal, can redirect System.out and System.err into
 * it, and reads typed command lines that navigate and edit a tree of jptf_2 nodes. attach_stdio
 * swaps the standard streams for piped print streams; two reader threads copy the pipe bytes onto
 * the Swing event thread, where the terminal appends them and prompts again. Keystrokes build
 * m_cmdline, and Enter dispatches it by its first character against the current node m_node, which
 * the panel and both inner classes share. Command results go through System.out, so they show in
 * the terminal only while stdio is attached.
 */
package merlin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import jptf.jptf_2;

import calvovex.sopc_node;
import calvovex.sopc_ui;

public class merlin_console extends JPanel
{
   /**
    * The streams in place before attaching, put back when detaching.
    */
   protected PrintStream m_save_stdout=null, m_save_stderr=null;
   protected PipedInputStream piOut, piErr;
   protected PipedOutputStream poOut, poErr;
   protected ReaderThread rtOut, rtErr;
   protected float m_font_size;

   protected JPanel m_panel;
   /**
    * Characters typed since the last Enter; emptied after every command.
    */
   String m_cmdline;
   /**
    * Set for the length of each key event; display_prompt() adds no prompt while it is set.
    */
   private boolean m_cmdedit;
   protected merlin_terminal m_terminal;
   /**
    * Node that commands work relative to; its toString() heads every prompt.
    */
   protected jptf_2 m_node;
   protected boolean m_attatched_stdio;
   public merlin_console() {
      setLayout( new BoxLayout(this, BoxLayout.Y_AXIS) );
      m_attatched_stdio = false;
      m_terminal = new merlin_terminal();
      JScrollPane js = new JScrollPane(m_terminal);
      js.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      add(js,BorderLayout.CENTER);
      setPreferredSize(new Dimension(0, 0));
   }
   public void set_node(jptf_2 node) {
      m_node = node;
   }
   /**
    * Only a change of state redirects or restores the streams; a repeated call with the same value
    * just repositions the divider and requests focus.
    */
   public void attach_stdio(boolean attach) {
      if(attach && !m_attatched_stdio) {
         try {
            m_save_stdout = System.out; m_save_stderr = System.err;
            // Autoflush is on, so each println is pushed into the pipe at once rather than waiting
            // in a buffer.
            piOut = new PipedInputStream(); poOut = new PipedOutputStream(piOut); System.setOut(new PrintStream(poOut,true));
            piErr = new PipedInputStream(); poErr = new PipedOutputStream(piErr); System.setErr(new PrintStream(poErr,true));
            rtOut = new ReaderThread(piOut); rtOut.start();
            rtErr = new ReaderThread(piErr); rtErr.start();
            m_attatched_stdio = true;
            // Printed after redirection, so this line appears in the terminal.
            System.out.println( "\n" + "(stdio ON; select View->Use Console to disable)");
         } catch(IOException e) { System.out.println("ACK! " + "\n" + e.toString()); }
      } else if(!attach && m_attatched_stdio) {
         // Printed before the old streams are restored, so this last line still reaches the
         // terminal.
         System.out.println("\n" + "(stdio OFF; select View->Use Console to enable)");
         if(m_save_stdout!=null) System.setOut(m_save_stdout);
         if(m_save_stderr!=null) System.setErr(m_save_stderr);
         rtOut.interrupt(); rtErr.interrupt();
         rtOut=null; rtErr=null; //XXX call stop(), maybe some dest()/whatever
         m_attatched_stdio = false;
      }
      Container p = getParent();
      // The divider sits at 75% of the split while attached and at the far end while detached.
      if(p instanceof JSplitPane) {
         ((JSplitPane) p).setDividerLocation(m_attatched_stdio? 0.75 : 1.0);
      }
      requestFocus();
   }
///////////////////////////////////////////////////////////////////////////////
class ReaderThread extends Thread
{
    PipedInputStream pi;
    ReaderThread( PipedInputStream pi )
    {
        this.pi=pi;
    }

    public void run()
    {
        // Each read takes up to 1024 bytes; read returns -1 at end of stream, which ends the loop.
        // A read fails while the thread that last wrote has ended; the reader waits for the next
        // writer then, and only an interrupt (detach) ends it.
        final byte[] buf = new byte[1024];
        try
        {
            while(true)
            {
                final int len;
                try { len = pi.read(buf); }
                catch (java.io.InterruptedIOException e) { break; }
                catch (IOException e) { sleep(100); continue; }
                if(len==-1)break;
                // The append runs on the Swing event thread rather than on this reader thread, on
                // a copy, since the next read refills buf before the append may have run.
                final byte[] bytes = java.util.Arrays.copyOf(buf,len);
                SwingUtilities.invokeLater(new Runnable(){
                    public void run(){
                        m_terminal.receive_stdio(bytes,len);
                  }});
            }
        }
        catch (Exception e)
        {
        }
        pi=null;
    }
}
///////////////////////////////////////////////////////////////////////////////
class merlin_terminal extends JTextArea
{
   /**
    * busy counts appends in progress and is checked by _append.
    */
   protected int busy, reprompt;
   public merlin_terminal() {
      super(8,20);
      m_cmdedit = false;
      m_cmdline = new String();
      setDoubleBuffered(true);
      Font f = sopc_ui.m_font_mono_bold;
      setForeground(Color.white);
      setBackground(Color.blue);
      setFont(f);
      busy=0; reprompt=0;
      m_font_size = f.getSize2D();
      setText("GUInevere MMII.XII.II\n(stdio OFF; select View->Use Console to enable)\n# ");
   }
   public void _append(String s) {
      // Waits for busy to reach zero, up to 100 tries of 10 ms (about one second), then appends
      // anyway.
      try { int patience = 100;
         while(busy>0) { Thread.sleep(10); if(--patience<0) break; }
         ++busy; append(s); --busy;
      } catch(Exception e) {}
   }

   public void display_prompt() {
      if(!m_cmdedit) display_prompt(true);
   }
   /**
    * With insert true the prompt goes straight into the text; with false it goes through
    * System.out, so it reaches the terminal through the pipe when attached.
    */
   public void display_prompt(boolean insert) {
      String p = "# ";
      if(m_node!=null) p = m_node.toString() + "\n" + p;
      if(insert) _append(p);
      else System.out.print(p);
   }

   /**
    * len must be at least 1 because buf[len-1] is read; the reader threads only pass lengths from
    * a successful read.
    */
   public void receive_stdio(byte[] buf,int len) {
      _append(new String(buf, 0, len));
      //Prompt again once a complete line has arrived, then keep the caret at the end.
      byte c = buf[len-1]; if(c=='\n' || c=='\r') display_prompt();
      setCaretPosition(getDocument().getLength());
      int margin = 76543; int chunk = 500; //XXX make these constants and settable?
      // Keeps about 76543 characters, trimming from the front only once the excess reaches 500: at
      // length 77043 the first 500 are removed, while at 76900 (excess 357) nothing is cut.
      int trunc = getDocument().getLength()-margin;
      if(trunc>=chunk) replaceRange("", 0, trunc);
   }

   /**
    * Handles Tab, the command line on KEY_TYPED, and Ctrl+Up/Down font sizing; drop decides
    * whether the text area's own handling is skipped.
    */
   protected void processKeyEvent(KeyEvent e) {
      boolean drop = false;
      char key = e.getKeyChar();

      // Tab never edits the text; it beeps once, on the press.
      if(key=='\t') { if(e.getID()==KeyEvent.KEY_PRESSED) Toolkit.getDefaultToolkit().beep(); e.consume(); }
      if(e.getID() == KeyEvent.KEY_TYPED) {
         m_cmdedit = true;
         // Backspace on an empty command is dropped, so it cannot erase the prompt.
         if(key=='\b') { if(m_cmdline.length()>0) m_cmdline=m_cmdline.substring(0,m_cmdline.length()-1); else drop=true; }
         else if(key=='\n' || key=='\r') {
            // Dispatch: "?" help, "+" add, "!" action, empty or "." list or go up, anything else
            // sets data or navigates.
            if(m_cmdline.startsWith("?")) {
               System.out.println("GUInevere MMII.XII.II - Command Help");
               System.out.println("  [<path>]              Navigate to <path>");
               System.out.println("  [<path>]=<data>       Set <data> on <path>");
               System.out.println("  .[<path>]             Dump <path> or current node");
               System.out.println("  ![<action>] [<path>]  Fire <action> from <path> or .");
               System.out.println("  +[<path>[=<data>]]    Add node/section at <path>");
               System.out.println("  ?                     This help display");
            } else if(m_cmdline.startsWith("+") && m_cmdline.length()>1) {
               // The text after "+" is parsed as a node; a sopc_node builds and links its own
               // copy, other nodes just add it as a child and set its parent.
               jptf_2 n = jptf_2.new_jptf_from_string(m_cmdline.substring(1));
               if(n!=null && m_node!=null) {
                  if(m_node instanceof sopc_node) {
                     sopc_node sn = (sopc_node)m_node;
                     sopc_node n2 = sn.new_from_ptf(n);
                     n2.link_to_ptf(sn, n, -1);
                     n2.link_to_ptf2();
                  } else {
                     m_node.addElement(n);
                     n.set_parent(m_node);
                  }
               }
               display_prompt(false);
            } else if(m_cmdline.startsWith("!") && m_cmdline.length()>1 && m_node!=null) {
               String action = m_cmdline.substring(1);
               if(m_node instanceof sopc_node)
                  ((sopc_node)m_node).post_event( action );
               display_prompt(false);
            } else if((m_cmdline.length()==0 || m_cmdline.startsWith(".")) && m_node!=null) {
               // ".." moves to the parent if there is one; any other "." input, or an empty line,
               // lists the children of a section or file node with their class names.
               if(m_cmdline.equals("..")) {
                  jptf_2 parent = m_node.get_parent();
                  if(parent!=null) m_node = parent;
               } else if(m_node.is_section() || m_node.is_file()) {
                  for(int i=0;i<m_node.get_child_count();++i) {
                     jptf_2 c = m_node.get_child(i);
                     System.out.println("  " + c + "    [" + c.getClass().getName() + "]");
                  }
               }
               display_prompt(false);
            } else if(m_node!=null) {
               // A leading "-" turns navigation into deletion of the named child.
               boolean delete = m_cmdline.startsWith("-");
               if(delete) m_cmdline = m_cmdline.substring(1);
               // A trailing "=" is stripped, so "width=" navigates to width rather than setting
               // empty data.
               if(m_cmdline.endsWith("=")) m_cmdline = m_cmdline.substring(0, m_cmdline.length()-1);
               int eq = m_cmdline.indexOf("=");
               if(eq>=0) {
                  // With "=" first, as in "=5", the current node itself gets the data.
                  String k; if(eq>0) k = m_cmdline.substring(0,eq).trim();
                  else k = m_node.get_name();
                  String v = m_cmdline.substring(eq+1).trim();
                  // Example: width = "12"; gives key width and value 12, since the semicolon and
                  // then the quotes are stripped.
                  if(v.endsWith(";")) v = v.substring(0,v.length()-1);
                  if(v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1,v.length()-1);
                  jptf_2 c; if(eq>0) c = m_node.get_child_by_path(k);
                  else c = m_node;
                  if(c!=null) {
                     c.set_data(v);
                     // A sopc_node is sent an empty event after its data changes.
                     if(m_node instanceof sopc_node) ((sopc_node)m_node).post_event("");
                     display_prompt(false);
                  } else System.out.println("\"" + m_cmdline + "\" " + "");
               } else {
                  String k = m_cmdline.trim();
                  jptf_2 c = m_node.get_child_by_path(k);
                  if(c!=null) {
                     if(!delete) m_node = c;
                     else m_node.delete_ptf(c);
                     display_prompt(false);
                  } else System.out.println("Unknown child \"" + m_cmdline + "\"" + "");
               }
            } else System.out.println("Null node.  Cannot navigate.");
            m_cmdline = "";
         } else {
            // Ordinary characters extend the command; action keys are dropped and not buffered.
            if(e.isActionKey()) {
               //XXX back/fwd/up/down are navigation commands and we dont' have any.
               //Note we don't build a buffer for action keys.
               drop = true;
            } else m_cmdline += key;
         }
      }
      if(e.isActionKey()) {
         int code = e.getKeyCode();
         // Ctrl+Up and Ctrl+Down change the font size in steps of 2; the new font is applied later
         // on the event thread.
         if(e.getID() == KeyEvent.KEY_PRESSED && e.isControlDown() && (code == KeyEvent.VK_UP || code == KeyEvent.VK_DOWN)) {
            Font f = getFont();
            m_font_size = f.getSize2D();
            if(code == KeyEvent.VK_DOWN) { if(m_font_size>2) m_font_size -= 2.0; }
            else if(m_font_size<512) m_font_size += 2.0;
            SwingUtilities.invokeLater(new Runnable(){public void run(){
               Font f = getFont();
               f = f.deriveFont(m_font_size);
               setFont(f);
               setCaretPosition(getDocument().getLength() - 1);
               setCaretPosition(getDocument().getLength());
            }});
            drop = true;
         }
      }
      m_cmdedit = false;
      // Events that are not dropped get the text area's normal handling, and then the caret moves
      // to the end so typing always continues after the latest output.
      if(!drop) {
         super.processKeyEvent(e);
         SwingUtilities.invokeLater(new Runnable(){public void run(){
            setCaretPosition(getDocument().getLength());
         }});
      } else e.consume();
   }
}
}
///////////////////////////////////////////////////////////////////////////////
