/*
 * The program start and the wizard's services. main reads the root arguments ("name=value"
 * words), the UI description PTF and an optional system PTF, builds the root context with its
 * sub-contexts ($, UI, DEF, CFG, LIVE, MOD, SYSTEM), and shows an sopc_ui_wizard on it. The
 * static services load and save the system PTF, close the wizard, load icons from the classpath,
 * show URLs and print debug messages; the controller rebuilds the wizard from its contexts.
 */
package calvovex;

import java.awt.Desktop;
import java.awt.Window;
import java.net.URI;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import jptf.jptf_2;

import sopc_library.sopc_class;

import sopc_ptf.sopc_module;
import sopc_ptf.sopc_system;

public class calvovex_2
{
    public static final String VERSION = "2.0";

    /** The single controller.
     */
    static calvovex_2 m_controller = new calvovex_2();
    /** Messages up to this level are printed.
     */
    static int m_debug_level = 0;

    /*  main
     */
    public static void main(String[] args)
    {
        final sopc_context context = new_root_context(args);
        if (context == null)
        {
            System.err.println("usage: calvovex_2 [name=value ...] ui.ptf [system.ptf]");
            System.exit(1);
        } // if
        SwingUtilities.invokeLater(() -> start_wizard(context).set_visible(true));
    } // main

    /*  new_root_context

        The root context of the arguments, or null without a readable UI description.
     */
    public static sopc_context new_root_context(String[] args)
    {
        sopc_context context = new sopc_context(null);
        context.add_child_data("VERSION","").set_kind(jptf_2.SECTION);
        context.get_child_by_path("VERSION").add_child_data("number",VERSION);
        String ui_path = null, system_path = null;
        for (String arg : args)
        {
            int eq = arg.indexOf('=');
            if (eq > 0) context.add_child_data(arg.substring(0,eq),arg.substring(eq + 1));
            else if (ui_path == null) ui_path = arg;
            else system_path = arg;
        } // for arg
        m_debug_level = parse_int(context.get_root_arg("debug"));
        jptf_2 ui = new jptf_2();
        if ((ui_path == null) || !ui.read_ptf_file(ui_path)) return null;
        int i = 0;
        while ((i < ui.get_child_count()) && !ui.get_child(i).is_section()) i++;
        context.add_context("$",context);
        context.add_context("UI",(i < ui.get_child_count()) ? ui.get_child(i) : ui);
        context.add_context("DEF",sopc_schema.get_schema("ui"));
        sopc_system system = new sopc_system();
        if (system_path != null) system.read_ptf_file(system_path);
        set_system(context,system);
        if (!context.get_root_arg("library_directory").equals("")) sopc_class.read_library(context.get_root_arg("library_directory"));
        return context;
    } // new_root_context

    /*  start_wizard

        Creates the wizard on the context and builds it from the UI context.
     */
    public static sopc_ui_wizard start_wizard(sopc_context context)
    {
        sopc_ui_wizard wizard = new sopc_ui_wizard(context);
        context.add_context("LIVE",wizard);
        wizard.initialize();
        wizard.create_ui(context.get_context("UI"),0);
        return wizard;
    } // start_wizard

    /*  set_system

        SYSTEM is the system PTF, MOD its selected module and CFG that module's parameters.
     */
    static void set_system(sopc_context context,sopc_system system)
    {
        sopc_module module = system.get_module_by_name(context.get_root_arg("selected_module"));
        context.add_context("SYSTEM",system);
        context.add_context("MOD",module);
        context.add_context("CFG",(module != null) ? module.get_wsa_section() : new jptf_2("WIZARD_SCRIPT_ARGUMENTS","",jptf_2.SECTION));
    } // set_system

    public static calvovex_2 get_controller()
    {
        return m_controller;
    } // get_controller

    /*  refresh

        Rebuilds the on-screen wizard from the UI context.
     */
    public void refresh(sopc_context context)
    {
        sopc_ui_frame frame = sopc_ui_frame.m_root_frame;
        if (frame == null) return;
        frame.get_menu_bar().removeAll();
        frame.initialize();
        frame.create_ui(context.get_context("UI"),0);
        frame.m_frame.validate();
        frame.m_frame.repaint();
    } // refresh

    /*  read_data

        Reads the system PTF again from its file.
     */
    public static void read_data(sopc_context context)
    {
        jptf_2 system = context.get_context("SYSTEM");
        if ((system == null) || context.get_root_arg("ptf_is_not_a_file").equals("1") || system.get_name().equals("")) return;
        sopc_system fresh = new sopc_system();
        if (fresh.read_ptf_file(system.get_name())) set_system(context,fresh);
    } // read_data

    /*  write_data

        Writes the system PTF to its file unless it is read-only or not a file.
     */
    public static void write_data(sopc_context context)
    {
        jptf_2 system = context.get_context("SYSTEM");
        if ((system == null) || system.get_name().equals("")) return;
        if (context.get_root_arg("ptf_is_not_a_file").equals("1") || context.get_root_arg("ptf_is_writeable").equals("0"))
        {
            debug_message("write_data: " + system.get_name() + " is not written");
            return;
        } // if
        if (!system.write_ptf_file()) System.err.println("write_data: cannot write " + system.get_name());
    } // write_data

    /*  close_wizard

        Closing the root wizard ends the program.
     */
    public static void close_wizard(sopc_context context)
    {
        for (Window window : Window.getWindows()) window.dispose();
        System.exit(0);
    } // close_wizard

    /*  get_icon

        An icon from the classpath, else from a file; null when there is none.
     */
    public static ImageIcon get_icon(String name)
    {
        if ((name == null) || name.equals("")) return null;
        URL url = calvovex_2.class.getResource("/" + name);
        if (url != null) return new ImageIcon(url);
        return new java.io.File(name).isFile() ? new ImageIcon(name) : null;
    } // get_icon

    /*  show_url
     */
    public static void show_url(String url)
    {
        try
        {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
            {
                Desktop.getDesktop().browse(new URI(url));
                return;
            } // if
        }
        catch (Exception e)
        {
        } // try
        System.out.println("show_url: " + url);
    } // show_url

    public static boolean debug_check_level(int level)
    {
        return m_debug_level >= level;
    } // debug_check_level

    public static void debug_message(String text)
    {
        System.out.println(text);
    } // debug_message

    /*  parse_int

        Decimal or 0x hex; 0 when the text is no number.
     */
    public static int parse_int(String text)
    {
        try
        {
            text = text.trim();
            if (text.toLowerCase().startsWith("0x")) return (int) Long.parseLong(text.substring(2),16);
            return Integer.parseInt(text);
        }
        catch (Exception e)
        {
            return 0;
        } // try
    } // parse_int

} // calvovex_2
