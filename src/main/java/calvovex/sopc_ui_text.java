/*
 * Shows a title as a vertical stack of labels, starting a new label at each "\n" escape and
 * turning each "\t" escape into eight spaces. When the "url" assignment is non-empty, the panel
 * becomes a link with a hand cursor and blue text. It also shows an underline border while
 * enabled, and a click opens the URL through the wizard frame or the global helper. initialize
 * ends by updating "enable", so the starting enabled state, and with it the underline, is applied
 * at once.
 */
package calvovex;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class
    sopc_ui_text
    extends
    sopc_ui
{
    JPanel                          m_texts;
    /**
     * set_title returns immediately while this is non-null.
     */
    JTextField                      m_fake_url;
    /**
     * The wrapped title last shown; an unchanged title does not cause a rebuild.
     */
    String                          m_current_title;
    Border                          m_enabled_border;
    String                          m_url;

    //////////////
    //
    //  initialize
    //
    //////////////

    public
    void
    initialize()
    {
        String                      l_url;

        super.initialize();
        get_html_title();
        m_current_title = "";
        m_enabled_border = null;
        m_fake_url = null;
        m_texts = new JPanel();
        m_texts.setLayout(new BoxLayout(m_texts, BoxLayout.Y_AXIS));
        set_component(m_texts);

        //  Set up event handling if we have a URL defined

        l_url = get_assignment("url");
        if (l_url.equals("") == false)
        {
            m_url = l_url;
            m_texts.setCursor(new Cursor(Cursor.HAND_CURSOR));
            // A one-pixel line along the bottom edge only, which works as an underline.
            m_enabled_border = BorderFactory.createMatteBorder(0, 0, 1, 0, Color.blue);
            add_child_data("foreground", "blue");
            m_texts.addMouseListener(new MouseAdapter()
            {
                public synchronized void mouseClicked(MouseEvent evt)
                {
                    sopc_ui_frame                   l_frame;
                    String                          l_url;

                    if (get_enabled() == false)
                    {
                        return;
                    }

                    l_frame = get_frame();
                    // The URL is read again at click time, so a later change to the assignment
                    // takes effect. Holding Shift or Ctrl passes true to the wizard's show_url.
                    l_url = get_assignment("url");

                    if (l_frame instanceof sopc_ui_wizard)
                    {
                        ((sopc_ui_wizard) l_frame).show_url(l_url, evt.isShiftDown() || evt.isControlDown());
                    }
                    else
                    {
                        calvovex_2.show_url(l_url);
                    }
                }

                public synchronized void mouseEntered(MouseEvent evt)
                {
                }

                public synchronized void mouseExited(MouseEvent evt)
                {
                }
            });
        }
        else
        {
            m_url = "";
        }

        //  Force an update so we start out with our own enabled state

        update_assignment("enable");
    }

    //////////////
    //
    //  set_enabled
    //
    //////////////

    public
    void
    set_enabled(
        boolean                         enabled
    )
    {
        // Only link panels have a border, and it is shown only while enabled; before initialize
        // there is nothing to change.
        if ((m_texts != null) && (m_enabled_border != null))
        {
            m_texts.setBorder((enabled != false)
                ? m_enabled_border
                : null
            );
        }

        super.set_enabled(enabled);
    }

    //////////////
    //
    //  set_title
    //
    //////////////

    public
    void
    set_title(
        String                          title
    )
    {
        int                             l_length;
        int                             l_iX;
        char                            l_cur_char;
        char                            l_last_char;
        String                          l_text;

        if (m_fake_url != null)
        {
            return;
        }

        // The title is wrapped before the comparison, so m_current_title holds the wrapped form.
        title = wrap_html(title);

        if (m_current_title.equals(title) == false)
        {
            l_text = "";
            l_length = title.length();
            l_last_char = 0;
            // The panel is hidden while its labels are rebuilt, then shown again once they are
            // complete.
            m_texts.setVisible(false);
            m_texts.removeAll();
            for (l_iX = 0; l_iX < l_length; l_iX++)
            {
                //  Check for formatting commands

                l_cur_char = title.charAt(l_iX);
                // A backslash is dropped unless it is the last character, and the character after
                // it decides the action. For example, "Ab\nCd" gives the labels "Ab" and "Cd",
                // while "\x" gives just "x".
                if ((l_last_char == '\\') && (l_cur_char == 't'))
                {
                    //  TAB
                    l_text += "        ";
                }
                else if ((l_last_char == '\\') && (l_cur_char == 'n'))
                {
                    //  NEW LINE
                    add_label(l_text);
                    // Two escapes in a row, as in "\n\n", produce an empty segment that add_label
                    // turns into a spacer.
                    l_text = "";
                }
                else if ((l_cur_char != '\\') || (l_iX == (l_length - 1)))
                {
                    //  Just append this character

                    l_text += l_cur_char;
                }

                l_last_char = l_cur_char;
            }

            //  Deal with last updated string segment

            if (l_text.equals("") == false)
            {
                // Text after the last "\n" becomes the final label; an empty trailing segment adds
                // nothing.
                add_label(l_text);
            }

            m_current_title = title;
            m_texts.setVisible(true);
        }
    }

    protected
    void
    add_label(
        String                          text
    )
    {
        //  If empty string, then add a standard spacer

        if (text.equals("") == true)
        {
            // An empty line becomes a 20-pixel vertical gap.
            m_texts.add(Box.createVerticalStrut(20));
        }
        else
        {
            JLabel                      l_controlLabel = new JLabel(text);
            // Each label takes the panel's current colours, so a link panel's blue foreground
            // carries over to its labels.
            Color                       l_color = m_texts.getForeground();
            Color                       l_back = m_texts.getBackground();

            l_controlLabel.setFont(m_font_prop_plain);
            l_controlLabel.setForeground(l_color);
            l_controlLabel.setBackground(l_back);

            m_texts.add(l_controlLabel);
        }
    }

    //////////////
    //
    //  has_data
    //
    //////////////

    protected
    boolean
    has_data()
    {
        return (false);
    }
}
