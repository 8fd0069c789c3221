/*
 * A MODULE section of a system PTF file. get_wsa_section returns the module's
 * WIZARD_SCRIPT_ARGUMENTS section, creating and appending an empty one when it is missing.
 */
package sopc_ptf;

import jptf.jptf_2;

public class sopc_module extends jptf_2
{
    public sopc_module()
    {
    } // sopc_module

    public sopc_module(String name, String data, int kind)
    {
        super(name, data, kind);
    } // sopc_module

    /** The WIZARD_SCRIPT_ARGUMENTS child section, created if missing. */
    public jptf_2 get_wsa_section()
    {
        jptf_2 wsa = get_child_by_path("WIZARD_SCRIPT_ARGUMENTS");
        if (wsa == null)
        {
            wsa = new jptf_2("WIZARD_SCRIPT_ARGUMENTS", "", SECTION);
            wsa.set_parent(this);
            addElement(wsa);
        }
        return wsa;
    } // get_wsa_section
} // sopc_module
