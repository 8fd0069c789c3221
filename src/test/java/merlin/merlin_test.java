/*
 * Tests drive the debugger's tree editor and console through Swing events and check the data those
 * events change. The tree tests parse a small ptf text into a jptf_2 model and build the editor
 * from it. They then send keys, menu clicks or mouse presses and check both the model and the tree
 * nodes. The console tests attach standard output to the console and write to it from other
 * threads or while the event thread is blocked. They then poll the terminal text until the
 * expected lines arrive.
 */
package merlin;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.concurrent.CountDownLatch;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import jptf.jptf_2;

/* The debugger's tree editor and console (needs a display: CI runs under Xvfb). */
class merlin_test
{
    /**
     * Builds a KEY_PRESSED event and calls every registered key listener directly, not through the
     * event queue, so the change is done when this returns; no typed or released event follows.
     */
    static void press(JTree tree, int code, int modifiers)
    {
        KeyEvent event = new KeyEvent(tree, KeyEvent.KEY_PRESSED, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED);
        for (KeyListener listener : tree.getKeyListeners()) listener.keyPressed(event);
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds, and returns quietly if the text never
     * shows, leaving the caller's assertion to report it.
     */
    static void wait_for(merlin_console console, String text) throws Exception
    {
        for (int i = 0; i < 100 && !console.m_terminal.getText().contains(text); i++) Thread.sleep(50);
    }

    @Test
    void tree_keys_and_menus_change_the_data_as_the_view()
    {
        jptf_2 file = new jptf_2();
        assertTrue(file.read_ptf_text("t.ptf", "A x\n{\n    b = \"1\";\n    c = \"2\";\n}\n"));
        jptf_2 a = file.get_child(0);
        merlin_editor editor = new merlin_editor(null);
        editor.update_source(file);
        JTree tree = editor.m_tree.tree;
        DefaultMutableTreeNode a_row = (DefaultMutableTreeNode) editor.m_tree.rootNode.getChildAt(0);

        // The A row holds b at index 0 and c at 1, so Delete on row 1 removes c and leaves one
        // child.
        tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) a_row.getChildAt(1)).getPath()));
        press(tree, KeyEvent.VK_DELETE, 0);
        assertEquals(1, a.get_child_count());

        tree.setSelectionPath(new TreePath(a_row.getPath()));
        // Ctrl+Insert on the A row appends a child named "name" after b, and the next check
        // confirms the tree node wraps that same model object.
        press(tree, KeyEvent.VK_INSERT, InputEvent.CTRL_DOWN_MASK);
        assertEquals("name", a.get_child(1).get_name());
        assertSame(a.get_child(1), ((DefaultMutableTreeNode) a_row.getLastChild()).getUserObject());

        JMenu elements = null;
        for (Component item : editor.m_tree.tree.get_context_menu(a).getComponents())
            if (item instanceof JMenu && ((JMenu) item).getText().equals("Insert Element")) elements = (JMenu) item;
        // Clicking the first "Insert Element" entry takes A from two children to three, with the
        // new node last. The root still having one child shows the element went inside A, not
        // beside it.
        elements.getItem(0).doClick(0);
        assertEquals(3, a.get_child_count());
        assertSame(a.get_child(2), ((DefaultMutableTreeNode) a_row.getLastChild()).getUserObject());
        assertEquals(1, editor.m_tree.rootNode.getChildCount());
    }

    @Test
    void console_keeps_showing_output_after_a_writing_thread_ends() throws Exception
    {
        merlin_console console = new merlin_console();
        console.attach_stdio(true);
        try
        {
            Thread writer = new Thread(() -> System.out.println("from a thread"));
            writer.start();
            writer.join();
            wait_for(console, "from a thread");
            // Gives the console time to notice that the first writer thread has ended before
            // output comes from another thread.
            Thread.sleep(300);
            System.out.println("after it");
            wait_for(console, "after it");
        }
        finally
        {
            console.attach_stdio(false);
        }
        assertTrue(console.m_terminal.getText().contains("after it"));
    }

    @Test
    void console_output_keeps_its_order_while_the_event_thread_is_busy() throws Exception
    {
        merlin_console console = new merlin_console();
        console.attach_stdio(true);
        CountDownLatch hold = new CountDownLatch(1);
        try
        {
            // Blocks the event thread on the latch until the finally block releases it, so
            // anything the console hands to the event thread must wait.
            SwingUtilities.invokeLater(() -> { try { hold.await(); } catch (InterruptedException e) { } });
            System.out.println("first");
            // Waits until piOut is drained, that is, until the console has read "first" even
            // though it cannot reach the terminal yet.
            for (int i = 0; i < 100 && console.piOut.available() > 0; i++) Thread.sleep(20);
            Thread.sleep(200);
            System.out.println("second");
            for (int i = 0; i < 100 && console.piOut.available() > 0; i++) Thread.sleep(20);
            Thread.sleep(200);
        }
        finally
        {
            hold.countDown();
            wait_for(console, "second");
            console.attach_stdio(false);
        }
        String text = console.m_terminal.getText();
        // Both lines must appear in write order, with "second" on the line after "first" and
        // following "# ".
        assertTrue(text.contains("first\n# second\n"), text);
    }

    @Test
    void a_leaf_edit_started_by_a_double_click_keeps_what_is_typed() throws Exception
    {
        jptf_2 file = new jptf_2();
        assertTrue(file.read_ptf_text("t.ptf", "A x\n{\n    baud_rate = \"115200\";\n}\n"));
        jptf_2 baud_rate = file.get_child(0).get_child(0);
        merlin_editor editor = new merlin_editor(null);
        editor.update_source(file);
        JTree tree = editor.m_tree.tree;
        JFrame frame = new JFrame();
        try
        {
            SwingUtilities.invokeAndWait(() ->
            {
                frame.add(editor);
                frame.setSize(400, 300);
                frame.setVisible(true);
                DefaultMutableTreeNode a_row = (DefaultMutableTreeNode) editor.m_tree.rootNode.getChildAt(0);
                TreePath leaf = new TreePath(((DefaultMutableTreeNode) a_row.getChildAt(0)).getPath());
                tree.makeVisible(leaf);
                tree.setSelectionPath(leaf);
                Rectangle row = tree.getPathBounds(leaf);
                // Presses once and then with a click count of two near the right end of the row,
                // which must start editing the leaf.
                for (int clicks = 1; clicks <= 2; clicks++)
                    tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
                        row.x + row.width - 10, row.y + row.height / 2, clicks, false, MouseEvent.BUTTON1));
            });
            assertTrue(tree.isEditing());
            JTextComponent typed = null;
            // The cell editor shows as a container whose first child is the text field; the last
            // such match is kept.
            for (Component c : tree.getComponents())
                if (c instanceof Container && ((Container) c).getComponentCount() > 0
                    && ((Container) c).getComponent(0) instanceof JTextComponent) typed = (JTextComponent) ((Container) c).getComponent(0);
            JTextComponent field = typed;
            SwingUtilities.invokeAndWait(() -> field.setText("baud_rate=\"5"));
            // During 1.6 seconds with an unfinished value, nothing may reset the field or write
            // the model, which still holds 115200.
            Thread.sleep(1600);
            SwingUtilities.invokeAndWait(() -> assertEquals("baud_rate=\"5", field.getText()));
            assertEquals("115200", baud_rate.get_data());
            SwingUtilities.invokeAndWait(() -> field.setText("baud_rate=\"57600\";"));
            // Stopping the edit commits the leaf text, so the model then reads 57600.
            SwingUtilities.invokeAndWait(tree::stopEditing);
            assertEquals("57600", baud_rate.get_data());
        }
        finally
        {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }
}
