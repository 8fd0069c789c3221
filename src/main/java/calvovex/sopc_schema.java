/*
 * A schema read from the classpath resource "/calvovex/<name>.schema.ptf" and cached per name.
 * The file holds one top section "SCHEMA <name> { ... }" with ELEMENT sections (data = element
 * type) and a COMMON section, each holding ATTRIBUTE sections (data = attribute name) with
 * description, default, usage and values assignments. get_attributes lists an element's own
 * attributes followed by the common ones; get_values splits the "values" assignment at commas.
 */
package calvovex;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import jptf.jptf_2;

/** The sopc_schema describes the elements and attributes a ptf
 *  file of some kind (e.g. "ui") may hold.
 *
 *  @see jptf_2
 */

public class sopc_schema extends jptf_2
{
    // CLASS MEMBERS
    /** Schemas loaded so far, by name.
     */
    protected static HashMap<String, sopc_schema> m_cache = new HashMap<String, sopc_schema>();

    /*  get_schema
     */
    public static synchronized sopc_schema get_schema(String name)
    {
        sopc_schema s = m_cache.get(name);
        if (s != null)
            return s;
        String resource = "/calvovex/" + name + ".schema.ptf";
        try (InputStream in = sopc_schema.class.getResourceAsStream(resource))
        {
            if (in == null)
                return null;
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            s = new sopc_schema();
            if (!s.read_ptf_text(resource, text))
                return null;
        }
        catch (Exception e)
        {
            return null;
        } // try
        m_cache.put(name, s);
        return s;
    } // get_schema

    /*  get_top
     *  The top SCHEMA section.
     */
    protected jptf_2 get_top()
    {
        for (int i = 0; i < get_child_count(); i++)
        {
            jptf_2 c = get_child(i);
            if (c.is_section() && c.get_name().equals("SCHEMA"))
                return c;
        } // for
        return null;
    } // get_top

    /*  get_sections
     *  The child sections of p named name.
     */
    protected static ArrayList<jptf_2> get_sections(jptf_2 p, String name)
    {
        ArrayList<jptf_2> list = new ArrayList<jptf_2>();
        for (int i = 0; (p != null) && (i < p.get_child_count()); i++)
        {
            jptf_2 c = p.get_child(i);
            if (c.is_section() && c.get_name().equals(name))
                list.add(c);
        } // for
        return list;
    } // get_sections

    /*  get_elements
     */
    public jptf_2[] get_elements()
    {
        return get_sections(get_top(), "ELEMENT").toArray(new jptf_2[0]);
    } // get_elements

    /*  get_attributes
     */
    public jptf_2[] get_attributes(String element)
    {
        jptf_2 top = get_top();
        for (jptf_2 e : get_sections(top, "ELEMENT"))
        {
            if (!e.get_data().equals(element))
                continue;
            ArrayList<jptf_2> list = get_sections(e, "ATTRIBUTE");
            for (jptf_2 common : get_sections(top, "COMMON"))
                list.addAll(get_sections(common, "ATTRIBUTE"));
            return list.toArray(new jptf_2[0]);
        } // for
        return null;
    } // get_attributes

    /*  get_values
     */
    public String[] get_values(jptf_2 attribute)
    {
        jptf_2 v = (attribute == null) ? null : attribute.get_child_by_path("values");
        if ((v == null) || !v.is_assignment())
            return null;
        String[] parts = v.get_data().split(",");
        for (int i = 0; i < parts.length; i++)
            parts[i] = parts[i].trim();
        return parts;
    } // get_values
} // sopc_schema
