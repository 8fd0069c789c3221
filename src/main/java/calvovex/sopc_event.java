/*
 * An event: a section node named "EVENT" (or "DATA" for a data event) whose data is the action.
 * Made from a command line, the first word is the action and every further word becomes an
 * assignment child, "name=value" or a bare value with an empty name. Target and origin are the
 * nodes the event is meant for and comes from; either may be null.
 */
package calvovex;

import jptf.jptf_2;

public class sopc_event extends jptf_2
{
    protected sopc_node     m_target;
    protected sopc_node     m_origin;

    /*  sopc_event

        From a command line: "<action> [<name>=]<value> ...".
     */
    public sopc_event(String command)
    {
        this(command.trim().split("\\s+")[0],null,null);
        String[] words = command.trim().split("\\s+");
        int i;
        for (i = 1; i < words.length; i++)
        {
            int eq = words[i].indexOf('=');
            add_child_data((eq < 0) ? "" : words[i].substring(0,eq),words[i].substring(eq + 1));
        } // for i
    } // constructor

    /*  sopc_event
     */
    public sopc_event(String action,sopc_node target,sopc_node origin)
    {
        super(action.equals("DATA") ? "DATA" : "EVENT",action,SECTION);
        m_target = target;
        m_origin = origin;
    } // constructor

    public String get_action()
    {
        return get_data();
    } // get_action

    public sopc_node get_target()
    {
        return m_target;
    } // get_target

    public sopc_node get_origin()
    {
        return m_origin;
    } // get_origin

    /*  toStringWide

        One line for debug output, e.g. "EVENT [save] from button exit".
     */
    public String toStringWide()
    {
        String text = get_name() + " [" + get_action() + "]";
        int i;
        for (i = 0; i < get_child_count(); i++) text += " " + get_child(i).get_name() + "=" + get_child(i).get_data();
        if (m_target != null) text += " to " + m_target.toStringUnit();
        if (m_origin != null) text += " from " + m_origin.toStringUnit();
        return text;
    } // toStringWide

} // sopc_event
