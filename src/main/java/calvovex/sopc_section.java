/*
 * A titled group of elements. It has no component of its own: the element that builds it makes
 * a panel with the "title" as its border, and the section's children go into that panel.
 */
package calvovex;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class sopc_section extends sopc_node
{
    /*  make_panel
     */
    public JPanel make_panel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel,get_data_by_path("layout").equals("horizontal") ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS));
        panel.setAlignmentX(Component.LEFT_ALIGNMENT);
        String title = get_data_by_path("title");
        if (!title.equals("")) panel.setBorder(BorderFactory.createTitledBorder(title));
        return panel;
    } // make_panel

} // sopc_section
