/*
 * Registry of component classes. read_library reads every *.ptf file of a directory, sorted by
 * name, and registers one sopc_class per top-level CLASS section. Each instance wraps its CLASS
 * section and answers its name, description, icon name, blurbs and program UI sections.
 */
package sopc_library;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import jptf.jptf_2;

public class sopc_class
{
    // CLASS MEMBERS
    protected static Vector m_classes = new Vector();

    // INSTANCE MEMBERS
    protected jptf_2 m_ptf;

    public sopc_class(jptf_2 ptf)
    {
        m_ptf = ptf;
    } // sopc_class

    /** Clears the registry and loads the CLASS sections of directory/*.ptf. */
    public static void read_library(String directory)
    {
        m_classes.removeAllElements();
        File[] files = directory == null ? null
            : new File(directory).listFiles((d, n) -> n.toLowerCase().endsWith(".ptf"));
        if (files == null) return;
        Arrays.sort(files, (a, b) -> a.getName().compareTo(b.getName()));
        for (File f : files)
        {
            jptf_2 file = new jptf_2();
            if (!f.isFile() || !file.read_ptf_file(f.getPath())) continue;
            for (int i = 0; i < file.get_child_count(); i++)
            {
                jptf_2 c = file.get_child(i);
                if (c.is_section() && "CLASS".equals(c.get_name())) m_classes.addElement(new sopc_class(c));
            }
        }
    } // read_library

    public static int get_class_count() { return m_classes.size(); }

    public static sopc_class get_class(int i)
    {
        return (i < 0 || i >= m_classes.size()) ? null : (sopc_class) m_classes.elementAt(i);
    } // get_class

    public static sopc_class get_class_by_desc(String desc)
    {
        for (int i = 0; i < get_class_count(); i++)
        {
            if (get_class(i).get_desc().equals(desc)) return get_class(i);
        }
        return null;
    } // get_class_by_desc

    public static sopc_class get_class_by_name(String name)
    {
        for (int i = 0; i < get_class_count(); i++)
        {
            if (get_class(i).get_name().equals(name)) return get_class(i);
        }
        return null;
    } // get_class_by_name

    public jptf_2 get_ptf() { return m_ptf; }
    public String get_name() { return m_ptf.get_data(); }

    /** The "description" assignment, else the class name. */
    public String get_desc()
    {
        jptf_2 d = m_ptf.get_child_by_path("description");
        return (d != null && d.is_assignment()) ? d.get_data() : get_name();
    } // get_desc

    public String get_class_icon_name() { return m_ptf.get_data_by_path("icon"); }

    /** The i-th assignment named "blurb", "" if none. */
    public String get_blurb(int i)
    {
        for (int k = 0; k < m_ptf.get_child_count(); k++)
        {
            jptf_2 c = m_ptf.get_child(k);
            if (c.is_assignment() && "blurb".equals(c.get_name()) && i-- == 0) return c.get_data();
        }
        return "";
    } // get_blurb

    /** Child of the CLASS section at ui_path (e.g. "Edit_Program"), null if none. */
    public jptf_2 get_program_ui(String ui_path) { return m_ptf.get_child_by_path(ui_path); }

} // sopc_class
