/*
 * Starts the example wizard the way the program does, then drives it through posted events and
 * checks the results on widgets, contexts and the saved system file. The system PTF is copied to a
 * temporary directory first, so saving and loading work on that copy.
 */
package calvovex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jptf.jptf_2;
import sopc_ptf.sopc_system;

/* The example wizard, started as the program starts it (needs a display: CI runs under Xvfb). */
class wizard_test
{
    @TempDir Path m_dir;
    sopc_context m_context;
    sopc_ui_wizard m_wizard;

    @BeforeEach
    void start() throws Exception
    {
        Path system = m_dir.resolve("system.ptf");
        Files.copy(Paths.get("examples/system.ptf"), system);
        // Settings come in as key=value strings, followed by the wizard PTF path and the system
        // PTF path.
        m_context = calvovex_2.new_root_context(new String[] { "selected_module=uart_0",
            "library_directory=examples/library", "examples/wizard.ptf", system.toString() });
        m_wizard = calvovex_2.start_wizard(m_context);
    }

    /**
     * Depth-first search in which each child's subtree is searched before its later siblings;
     * returns the first widget of the given class whose data matches.
     */
    static sopc_ui find(jptf_2 node, Class type, String data)
    {
        for (int i = 0; i < node.get_child_count(); i++)
        {
            jptf_2 c = node.get_child(i);
            if (type.isInstance(c) && c.get_data().equals(data)) return (sopc_ui) c;
            sopc_ui found = find(c, type, data);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    void edit_value_is_saved_and_loaded_again() throws Exception
    {
        sopc_ui baud = find(m_wizard, sopc_ui_edit.class, "baud_rate");
        assertEquals("115200", baud.get_value());
        baud.set_value("9600");
        m_wizard.post_event("save");
        String path = m_context.get_context("SYSTEM").get_name();
        assertTrue(new String(Files.readAllBytes(Paths.get(path))).contains("baud_rate = \"9600\";"));
        // The edit is overwritten with "1" so that the next assertion can only pass if "load"
        // reads 9600 back from the saved file.
        baud.set_value("1");
        m_wizard.post_event("load");
        assertEquals("9600", baud.get_value());
        // After a load, the SYSTEM context holds the reparsed tree, so the module's argument
        // section must carry the saved value.
        assertEquals("9600", ((sopc_system) m_context.get_context("SYSTEM")).get_module_by_name("uart_0")
            .get_wsa_section().get_data_by_path("baud_rate"));
    }

    @Test
    void data_event_sets_module_parameter()
    {
        // A DATA event carries its values as children; the same parameter must then be visible
        // under both the MOD and CFG paths.
        sopc_event event = new sopc_event("DATA", null, m_wizard);
        event.add_child_data("parity", "E");
        m_wizard.post_event(event);
        assertEquals("E", m_context.get_var_string("MOD/WIZARD_SCRIPT_ARGUMENTS/parity"));
        assertEquals("E", m_context.get_var_string("CFG/parity"));
    }

    @Test
    void enable_expression_follows_cfg()
    {
        sopc_ui limit = find(m_wizard, sopc_ui_edit.class, "limit");
        // The limit field starts disabled and is only re-evaluated when "update" is posted after
        // CFG/use_limit is set to 1.
        assertFalse(limit.get_enabled());
        m_context.get_var_node("CFG/use_limit").set_data("1");
        m_wizard.post_event("update");
        assertTrue(limit.get_enabled());
    }

    @Test
    void messages_show_errors_first_with_their_icons()
    {
        sopc_ui_list list = (sopc_ui_list) find(m_wizard, sopc_ui_list.class, "messages");
        int type;
        // Messages are posted in reverse order, types 4 down to 1, so the list must reorder them
        // by type, with type 1 (ERROR) first.
        for (type = 4; type >= 1; type--) m_wizard.get_event_queue().post_message(null, new sopc_message(type, "m" + type));
        m_wizard.post_event("update");
        assertEquals("ERROR: m1\n", list.get_item(0).toString());
        // Icons are in the order expected for items 0 to 3 once the list is sorted by type.
        javax.swing.ImageIcon[] icons = { list.m_error_icon, list.m_info_icon, list.m_ok_icon, list.m_warning_icon };
        for (type = 0; type < 4; type++)
        {
            javax.swing.JLabel cell = (javax.swing.JLabel) list.m_list.getCellRenderer()
                .getListCellRendererComponent(list.m_list, list.get_item(type), type, false, false);
            assertNotNull(cell.getIcon());
            assertSame(icons[type], cell.getIcon());
        }
    }

    @Test
    void next_and_back_step_pages()
    {
        sopc_ui_pages pages = m_wizard.get_pages_ui();
        assertEquals("intro", pages.get_page());
        // The pages run intro, settings, components; the second "back" from settings finds intro
        // already showing and leaves it there.
        m_wizard.post_event("next");
        m_wizard.post_event("next");
        assertEquals("components", pages.get_page());
        m_wizard.post_event("back");
        assertEquals("settings", pages.get_page());
        m_wizard.post_event("back");
        m_wizard.post_event("back");
        assertEquals("intro", pages.get_page());
    }

    @Test
    void console_line_posts_the_event_before_its_comment()
    {
        sopc_ui_console console = (sopc_ui_console) find(m_wizard, sopc_ui_console.class, "commands");
        // Only the text before # is posted, so a single "next" moves from intro to settings.
        console.do_events("next# to settings");
        assertEquals("settings", m_wizard.get_pages_ui().get_page());
    }

    @Test
    void table_tells_of_added_rows_and_of_emptying()
    {
        sopc_ui_table table = (sopc_ui_table) find(m_wizard, sopc_ui_table.class, "parameters");
        int[] inserted = { 0 };
        // Counts only INSERT model events, so the assertion below confirms that exactly one row
        // was announced.
        table.m_table.getModel().addTableModelListener(e -> inserted[0] += e.getType() == javax.swing.event.TableModelEvent.INSERT ? 1 : 0);
        table.add_row(new jptf_2("x", "1", jptf_2.ASSIGNMENT));
        assertEquals(1, inserted[0]);
        assertEquals(2, table.m_table.getColumnCount());
        table.empty_table();
        assertEquals(0, table.m_table.getColumnCount());
    }

    @Test
    void events_posted_while_handling_run_after_in_order()
    {
        StringBuilder seen = new StringBuilder();
        // Events posted while "a" is being handled are queued, and run in order only after "a" has
        // finished.
        sopc_ui_frame frame = new sopc_ui_frame()
        {
            public void process_event(sopc_event event)
            {
                seen.append(event.get_action()).append(' ');
                if (event.get_action().equals("a")) { post_event("b"); post_event("c"); seen.append("a-done "); }
            }
        };
        frame.post_event("a");
        assertEquals("a a-done b c ", seen.toString());
    }

    @Test
    void pool_adds_only_when_writeable_file()
    {
        sopc_ui_pool pool = (sopc_ui_pool) find(m_wizard, sopc_ui_pool.class, "classes");
        assertTrue(pool.enable_add());
        // Adding is refused once ptf_is_writeable is "0", and also when ptf_is_not_a_file is "1"
        // even though the file is writeable.
        m_context.add_child_data("ptf_is_writeable", "0");
        assertFalse(pool.enable_add());
        m_context.get_child_by_path("ptf_is_writeable").set_data("1");
        m_context.add_child_data("ptf_is_not_a_file", "1");
        assertFalse(pool.enable_add());
        // The example library holds two classes whose group is communication.
        assertEquals(2, pool.build_class_list(null, "group", "communication", false).size());
    }
}
