/*
 * Displays an icon in a JLabel subclass that paints the image through an affine transform, so that
 * a "scale" assignment resizes the drawing. initialize loads the icon from the "file" assignment,
 * defaulting to the element name, and then replays the file, scale and url assignments through
 * update_assignment. A non-empty url installs a click handler that opens the link through the
 * wizard frame when there is one, and through calvovex_2 otherwise.
 */
package calvovex;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/** A user-interface element that shows an image, optionally scaled
 *  and optionally opening a URL when clicked.
 */
public class sopc_ui_image extends sopc_ui
{
    // INSTANCE MEMBERS
    // ..
    /** The URL to use when we are clicked ...
     */
    protected String m_url;
    /** The image to display with.
     */
    protected sopc_ui_image_component m_image;
    /** The affine transform to change scale 'n orientation.
     */
    protected AffineTransform           m_xform;
    /** The icon with the image data.
     */
    protected ImageIcon                 m_icon;
    /** The mouse adapter in the event we have a URL asignment.
     */
    protected MouseAdapter              m_mouser;

    /*  initialize
     */
    public void initialize()
    {
        super.initialize();
        // load the image
        // ..
        m_mouser = null;
        // The transform starts as the identity and stays so until a "scale" value parses as a
        // number.
        m_xform = new AffineTransform();
        m_icon = calvovex_2.get_icon(get_assignment("file",get_name()));
        m_image = new sopc_ui_image_component();
        // The component must exist before the update_assignment calls below, because they set its
        // icon and its listeners.
        set_component(m_image);
        // update 'ems ...
        //
        update_assignment("file");
        update_assignment("scale");
        update_assignment("url");
    } // initialize

    protected boolean has_data()
    {
        return false;
    } // has_data

    /*  update_assignment
     */
    public void update_assignment(String name,String value)
    {
        // The loop runs at most once and serves as a block that each case leaves with break; names
        // that no case matches do nothing.
        for ( ;; )
        {
            if (name.equals("file"))
            {
                m_icon = calvovex_2.get_icon(value);
                m_image.setIcon(m_icon);
                break;
            } // if
            if (name.equals("url"))
            {
                m_url = value;
                // An empty url removes the click listener if one is installed.
                if (m_url.equals(""))
                {
                    if (m_mouser != null)
                    {
                        m_image.removeMouseListener(m_mouser);
                        m_mouser = null;
                    } // if
                } // if
                else
                {
                    // At most one listener is ever attached, so repeated url updates only change
                    // m_url, which the listener reads at click time.
                    if (m_mouser == null)
                    {
                        m_mouser = new MouseAdapter()
                        {
                            public synchronized void mouseClicked(MouseEvent evt)
                            {
                                // Clicks on a disabled element are ignored.
                                if (get_enabled() == false) return;
                                sopc_ui_frame frame = get_frame();
                                if (frame instanceof sopc_ui_wizard)
                                {
                                    sopc_ui_wizard wizard = (sopc_ui_wizard) frame;
                                    // With Shift or Ctrl held, the wizard frame receives true as
                                    // its second argument.
                                    wizard.show_url(m_url,(evt.isShiftDown() || evt.isControlDown()));
                                }
                                else
                                {
                                    calvovex_2.show_url(m_url);
                                } // if
                            }
                            public synchronized void mouseEntered(MouseEvent evt) {}
                            public synchronized void mouseExited(MouseEvent evt) {}
                        };
                        m_image.addMouseListener(m_mouser);
                    } // if
                    m_image.setCursor(new Cursor(Cursor.HAND_CURSOR));
                } // if
                break;
            } // if
            if (name.equals("scale"))
            {
                // The transform is reset first, so a new scale replaces the old one rather than
                // multiplying it.
                m_xform.setToIdentity();
                double scale = 1.0;
                try
                {
                    // For example, "0.5" halves both axes; a value that does not parse leaves the
                    // identity, which is scale 1.
                    scale = Double.parseDouble(value);
                    m_xform.scale(scale,scale);
                }
                // not a number: keep the identity transform
                catch (NumberFormatException e) {}
                m_cage.revalidate();
                m_image.repaint();
                break;
            } // if
            // done with all of them
            break;
        } // for ( ; ; )
    } // update_assignment

    class sopc_ui_image_component extends JLabel
    {
        public void paint(Graphics g_out)
        {
            // Overrides paint entirely and draws only the image through the transform, so the
            // usual JLabel painting of text and border is skipped.
            ((Graphics2D) g_out).drawImage(m_icon.getImage(), m_xform, this);
        } // paint
    } // sopc_ui_image_component

} // sopc_ui_image
