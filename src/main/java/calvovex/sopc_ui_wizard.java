/*
 * The wizard's root frame, made by the program start on the root context. It keeps the system
 * PTF (m_ptf_system) in step with the SYSTEM context, steps pages on "next" and "back", shows
 * URLs, and opens the merlin debugger on Ctrl+Space.
 */
package calvovex;

import java.awt.event.KeyEvent;

import merlin.merlin_2;

import sopc_ptf.sopc_system;

public class sopc_ui_wizard extends sopc_ui_frame
{
    /** The system PTF that the wizard edits.
     */
    public sopc_system      m_ptf_system;

    /*  sopc_ui_wizard
     */
    public sopc_ui_wizard(sopc_context context)
    {
        m_node_context = context;
        update_context();
    } // constructor

    /*  update_context

        Follows the SYSTEM context after a load.
     */
    protected void update_context()
    {
        follow_system();
    } // update_context

    private void follow_system()
    {
        Object system = get_context().get_context("SYSTEM");
        m_ptf_system = (system instanceof sopc_system) ? (sopc_system) system : new sopc_system();
    } // follow_system

    public void do_next_event(sopc_event event)
    {
        step_page(1);
    } // do_next_event

    public void do_back_event(sopc_event event)
    {
        step_page(-1);
    } // do_back_event

    /*  show_url
     */
    public void show_url(String url,boolean new_window)
    {
        calvovex_2.show_url(url);
    } // show_url

    /*  process_keystroke

        Ctrl+Space opens the debugger on this wizard.
     */
    protected boolean process_keystroke(KeyEvent event)
    {
        if ((event.getID() == KeyEvent.KEY_PRESSED) && (event.getKeyCode() == KeyEvent.VK_SPACE) && event.isControlDown())
        {
            merlin_2.reveal(this);
            return true;
        } // if
        return false;
    } // process_keystroke

} // sopc_ui_wizard
