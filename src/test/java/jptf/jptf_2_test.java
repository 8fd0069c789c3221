/*
 * Checks that a backslash escape in quoted data is stored verbatim, that writing and reparsing
 * gives identical text, and that unclosed braces yield null.
 */
package jptf;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class jptf_2_test
{
    @Test
    void parses_paths_and_writes_back()
    {
        jptf_2 root = new jptf_2();
        assertTrue(root.read_ptf_text("t", "# c\nA x\n{\n    b = \"q\\\"r\";\n}\n"));
        assertEquals("q\\\"r", root.get_data_by_path("A/b"));
        jptf_2 again = new jptf_2();
        assertTrue(again.read_ptf_text("t", root.toString()));
        assertEquals(root.toString(), again.toString());
        assertNull(jptf_2.new_jptf_from_string("A {"));
    }
}
