/*
 * Checks that text inside {{ }} in assignment data is evaluated: arithmetic with precedence,
 * comparisons and logic giving 1 or 0, string joining, and $ lookups through the parent node's
 * context.
 */
package calvovex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import jptf.jptf_2;

class sopc_assignment_test
{
    /**
     * Wraps expr in {{ }} and sets the parent so that $ variables resolve through that node's
     * context; any parser error turns the result into "error".
     */
    static String eval(sopc_node parent, String expr)
    {
        sopc_assignment a = new sopc_assignment(".", "{{ " + expr + " }}");
        a.set_parent(parent);
        String value = a.get_data();
        return a.get_parser_error() == null ? value : "error";
    }

    @Test
    void evaluates_operators_literals_and_variables()
    {
        sopc_context context = new sopc_context(null);
        context.add_child_data("VERSION", "").set_kind(jptf_2.SECTION);
        context.get_child_by_path("VERSION").add_child_data("number", "2.0");
        jptf_2 cfg = new jptf_2("WIZARD_SCRIPT_ARGUMENTS", "", jptf_2.SECTION);
        cfg.add_child_data("x", "1");
        context.add_context("CFG", cfg);
        sopc_node node = new sopc_node();
        node.m_node_context = context;

        assertEquals("14", eval(node, "2*(3+4)"));
        // 4 / 2 is done first, so 10 - 2 == 8 gives 1.
        assertEquals("1", eval(node, "10 - 4 / 2 == 8"));
        assertEquals("1", eval(node, "$CFG/x == 1 && !(2 < 1)"));
        assertEquals("0", eval(node, "$CFG/x != 1 || 0"));
        assertEquals("2.0", eval(node, "$$/VERSION/number"));
        assertEquals("ab", eval(node, "\"a\" + \"b\""));
        assertEquals("error", eval(node, "2*("));
        // Text outside the braces stays as it is, giving "v 14.".
        assertEquals("v 14.", new sopc_assignment(".", "v {{ 2*7 }}.").get_data());
    }
}
