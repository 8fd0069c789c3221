/*
 * A push button whose click posts its action event: the "action" attribute, else the
 * element's data (e.g. "next", "save", "exit", or the id of a nested dialog frame).
 */
package calvovex;

import javax.swing.JButton;

public class sopc_ui_button extends sopc_ui
{
    protected JButton       m_button;

    /*  initialize
     */
    public void initialize()
    {
        super.initialize();
        m_button = new JButton();
        m_button.setFont(m_font_prop_plain);
        m_button.addActionListener(evt -> post_event(get_assignment("action",get_data())));
        set_component(m_button);
    } // initialize

    /*  set_title
     */
    public void set_title(String title)
    {
        m_button.setText(title);
    } // set_title

    protected boolean has_data()
    {
        return false;
    } // has_data

} // sopc_ui_button
