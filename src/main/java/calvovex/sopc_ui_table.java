/*
 * Shows a JTable in a scroll pane, with a model that stores rows and columns as plain objects. The
 * model asks this panel for each cell's value, editability and updates through get_cell_data,
 * is_cell_editable and set_cell_data. In this class those three return null, return false and do
 * nothing. initialize must run before rows and columns are added; most wrapper methods quietly do
 * nothing, or return null or -1, while the model is missing. Selection changes call update_ui. The
 * drag handlers accept text dragged for copy or move while it hovers over the panel, but drop
 * rejects every drop.
 */
package calvovex;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

public class
    sopc_ui_table
    extends
    sopc_ui
    implements
    DropTargetListener
{
    public JTable               m_table = null;

    protected JScrollPane       m_pane;
    /**
     * Created in initialize; until then the row and column wrappers do nothing or return null or
     * -1.
     */
    protected sopc_table_model  m_table_model = null;
    protected boolean           m_is_initialized = false;

    public
    JComponent
    get_primary()
    {
        return (m_table);
    }

    public
    void
    initialize()
    {

        super.initialize();

        m_table_model = new sopc_table_model(this);

        // Lets the table stretch to the viewport height whenever the viewport is taller than the
        // rows. For example, with a 300-pixel viewport and a preferred height of 120, the table
        // fills all 300 pixels; with a preferred height of 500 it keeps 500 and scrolls.
        m_table = new JTable(m_table_model)
            {
                public boolean getScrollableTracksViewportHeight()
                {
                        if (getParent() instanceof JViewport)
                        {
                                return((((JViewport)getParent()).getHeight() > getPreferredSize().height));
                        }
                        return (false);
                }
            };

        // Columns cannot be dragged into a new order, so on-screen column indexes stay equal to
        // model indexes.
        m_table.getTableHeader().setReorderingAllowed(false);
        // Every selection change, including intermediate ones fired during a mouse drag, calls
        // update_ui.
        m_table.getSelectionModel().addListSelectionListener(new sopc_table_listener());
        m_table.setFont(m_font_prop_plain);
        m_table.getTableHeader().setFont(m_font_prop_plain);

        m_pane = new JScrollPane(m_table);

        set_component(m_pane);

        m_is_initialized = true;

    }

    public
    boolean
    is_initialized()
    {
        return(m_is_initialized);
    }

    protected
    boolean
    need_glue()
    {
        return (false);
    }

    /**
     * Hook that runs on each selection change; the body is empty in this class.
     */
    public
    void
    update_ui()
    {
    }

    public
    Object
    get_cell_data(
        Object                          row,
        Object                          column
    )
    {
        // Every cell reads as null, so getColumnClass reports Object for each column.
        return (null);
    }

    public
    boolean
    is_cell_editable(
        Object                          row,
        Object                          column
    )
    {
        return (false);
    }

    public
    void
    set_cell_data(
        Object                          data,
        Object                          row,
        Object                          column
    )
    {
    }

    public
    TableCellEditor
    get_cell_editor()
    {
        TableCellEditor                 l_result = null;

        if (m_table != null)
        {
            // Returns the editor only while a cell is being edited, and null otherwise.
            l_result = m_table.getCellEditor();
        }

        return (l_result);
    }

    public
    Vector
    get_rows()
    {
        // Returns the model's own vector rather than a copy, so changes to it affect the table
        // directly.
        return ((m_table_model != null)
            ? m_table_model.get_rows()
            : null
        );
    }

    public
    Vector
    get_columns()
    {
        return ((m_table_model != null)
            ? m_table_model.get_columns()
            : null
        );
    }

    public
    Object
    get_row(
        int                             index
    )
    {
        // An out-of-range index returns null instead of throwing; for example, index 3 with 3 rows
        // gives null.
        return ((index < m_table_model.getRowCount()) && (index >= 0)
            ? m_table_model.get_row(index)
            : null
        );
    }

    public
    Object
    get_column(
        int                             index
    )
    {
        return ((index < m_table_model.getColumnCount()) && (index >= 0 )
            ? m_table_model.get_column(index)
            : null
        );
    }

    public
    Object get_column( Object Name  )
    {
         // Finds the column by its text. An unknown name gives index -1, and Vector.get then
         // throws.
         return(  m_table_model.get_column(  m_table_model.get_col_index( Name ) ) );
    }

    public
    void
    add_row(
        Object                          row
    )
    {
        if (m_table_model != null)
        {
            m_table_model.add_row(row);
        }
    }

    //////////////
    //
    //  swap_rows
    //
    //////////////

    public
    void
    swap_rows(
        int                             from_index,
        int                             to_index
    )
    {
       if (m_table_model != null)
        {
            // Both indexes must be in range.
            m_table_model.swap_rows(from_index,to_index);
        }
    }

    public
    void
    delete_row(
        Object                          row
    )
    {
        if (m_table_model != null)
        {
            m_table_model.delete_row(row);
        }
    }

    public
    TableColumn
    add_column(
        Object                          column
    )
    {
        TableColumn                     l_result = null;

        if (m_table_model != null)
        {
            // Adding a column fires a structure change that rebuilds the JTable's columns.
            // getColumn then finds the new TableColumn by its header value, which is the column
            // object's text.
            m_table_model.add_column(column);
            l_result = m_table.getColumn(column.toString());
        }

        return (l_result);
    }

    public
    void
    empty_table()
    {
        if (m_table_model != null)
        {
            // Clears both rows and columns.
            m_table_model.empty();
        }
    }

    public
    int
    get_row_index(
        Object                          row
    )
    {
        // Rows are matched by identity; -1 means not found or no model.
        return ((m_table_model != null)
            ? m_table_model.get_row_index(row)
            : -1
        );
    }

    public
    int
    get_col_index(
        Object                          column
    )
    {
        // Columns are matched by their text; -1 means not found or no model.
        return ((m_table_model != null)
            ? m_table_model.get_col_index(column)
            : -1
        );
    }

    //  DROP TARGET IMPLEMENTATION
    //  ==========================

    private
    boolean
    isDragOk(
        DropTargetDragEvent             ev
    )
    {
        // A drag is usable only if it offers plain text and its action includes copy or move; a
        // link-only drag, for example, is refused.
        if (ev.isDataFlavorSupported(DataFlavor.stringFlavor) == false)
        {
            return (false);
        }

        if ((ev.getDropAction() & DnDConstants.ACTION_COPY_OR_MOVE) == 0)
        {
            return (false);
        }

        return (true);
    }

    public
    void
    dragEnter(
        DropTargetDragEvent             ev
    )
    {
        // Refusing the drag makes the system show the no-drop cursor over this panel.
        if (isDragOk(ev) == false)
        {
            ev.rejectDrag();
            return;
        }

        //  Accept the proposed drop action

        ev.acceptDrag(ev.getDropAction());
    }

    public
    void
    dragExit(
        DropTargetEvent                 ev
    )
    {
    }

    public
    void
    dragOver(
        DropTargetDragEvent             ev
    )
    {
        if (isDragOk(ev) == false)
        {
            //
            //    Reject the drop if the dragged object is not usable.  This
            // also produces the "do not drop" cursor indicating to the user
            // that this is not a valid transfer.
            //

            ev.rejectDrag();
            return;
        }

        //  Accept the proposed drop action

        ev.acceptDrag(ev.getDropAction());
    }

    protected
    DataFlavor
    chooseDropFlavor(
        DropTargetDropEvent evt
    )
    {
        // Plain text is chosen only for drags that start in the same Java process; for any other
        // drag the result is null.
        if (evt.isLocalTransfer() != false)
        {
            return (DataFlavor.stringFlavor);
        }

        return (null);
    }

    public void drop( DropTargetDropEvent evt )
    {
                // Every drop is refused, even one that passed the drag checks while hovering.
                evt.rejectDrop();
    }

    public
    void
    dropActionChanged(
        DropTargetDragEvent             ev
    )
    {
        // Checks the drag again when the user changes the action, for example by pressing a
        // modifier key during the drag.
        if (isDragOk(ev) == false)
        {
            ev.rejectDrag();
            return;
        }

        ev.acceptDrag(ev.getDropAction());
    }


    public
    class
    sopc_table_model
    extends
    AbstractTableModel
    {
        /**
         * The owning panel, which supplies cell values, editability and updates.
         */
        private sopc_ui_table       m_owner;
        private Vector              m_rows;
        private Vector              m_columns;

        //////////////
        //
        //  sopc_table_model
        //
        //////////////

        sopc_table_model(
            sopc_ui_table               table
        )
        {
            m_owner = table;
            m_rows = new Vector();
            m_columns = new Vector();
        }

        //////////////
        //
        //  add_row
        //
        //////////////

        public
        void
        add_row(
            Object                      row
        )
        {
            // Appends the row at the end, and tells the JTable of the new row.
            m_rows.add(row);
            fireTableRowsInserted(m_rows.size() - 1, m_rows.size() - 1);
        }

        public
        void
        swap_rows(
            int                         from_index,
            int                         to_index
        )
        {
            // Both rows are read before either is written, so neither is lost; for example,
            // swap_rows(0, 2) on [a, b, c] gives [c, b, a]. An invalid index throws from get.
            Object                      l_temp_from = get_row(from_index);
            Object                      l_temp_to = get_row(to_index);

            m_rows.set(to_index, l_temp_from);
            m_rows.set(from_index, l_temp_to);
            fireTableDataChanged();
        }


        //////////////
        //
        //  delete_row
        //
        //////////////

        public
        void
        delete_row(
            Object                      row
        )
        {
            
            // Removes only the first element that is the same object as row, and fires a deletion
            // event for that index. An equal but different object is left in place.
            for ( int l_iX = 0; l_iX < m_rows.size(); l_iX++ )
            {
                if(  row == m_rows.get(l_iX)  )
                {
                    m_rows.remove( l_iX );
                    fireTableRowsDeleted(l_iX,l_iX);
                    break;
                }
            }
        }

        //////////////
        //
        //  add_column
        //
        //////////////

        public
        void
        add_column(
            Object                      column
        )
        {
            m_columns.add(column);
            // A structure change makes the JTable recreate all of its columns from the model.
            fireTableStructureChanged();
        }

        //////////////
        //
        //  get_rows
        //
        //////////////

        public
        Vector
        get_rows()
        {
            return (m_rows);
        }

        //////////////
        //
        //  get_columns
        //
        //////////////

        public
        Vector
        get_columns()
        {
            return (m_columns);
        }

        //////////////
        //
        //  Return number of rows/columns
        //
        //////////////

        public
        int
        getRowCount()
        {
            return (m_rows.size());
        }

        public
        int
        getColumnCount()
        {
            return (m_columns.size());
        }

        //////////////
        //
        //  empty
        //
        //////////////

        public
        void
        empty()
        {
            // Empties both lists; the structure change makes the JTable drop its columns.
            m_rows.removeAllElements();
            m_columns.removeAllElements();
            fireTableStructureChanged();
        }

        //////////////
        //
        //  get_row
        //
        //////////////

        public
        Object
        get_row(
            int                         index
        )
        {
            return (m_rows.get(index));
        }

        //////////////
        //
        //  get_column
        //
        //////////////

        public
        Object
        get_column(
            int                         index
        )
        {
            return (m_columns.get(index));
        }

        //////////////
        //
        //  get_row_index
        //
        //////////////

        public
        int
        get_row_index(
            Object                      row
        )
        {
            for (int l_iX = 0; l_iX < m_rows.size(); l_iX++)
            {
                // Compares by identity, not equals.
                if (m_rows.get(l_iX) == row)
                {
                    return (l_iX);
                }
            }

            return (-1);
        }

        //////////////
        //
        //  get_col_index
        //
        //////////////

        public
        int
        get_col_index(
            Object                      name
        )
        {
            for (int l_iX = 0; l_iX < m_columns.size(); l_iX++)
            {
                // Compares text forms, so name can be a String or a column object, and two columns
                // with the same text resolve to the first one.
                if (m_columns.get(l_iX).toString().equals(name.toString()) != false)
                {
                    return (l_iX);
                }
            }

            return (-1);
        }

        //////////////
        //
        //  getValueAt
        //
        //////////////

        public
        Object
        getValueAt(
            int                         row,
            Object                      columnName
        )
        {
            int                         column = get_col_index(columnName);

            // An unknown column name gives null.
            return ((column == -1)
                ? null
                : getValueAt(row, column)
            );
        }

        public
        Object
        getValueAt(
            int row,
            int column
        )
        {
            try
            {
                // Any exception, such as a bad index or a failure inside get_cell_data, is caught
                // and null is returned.
                return (m_owner.get_cell_data(m_rows.get(row), m_columns.get(column)));
            }
            catch(Exception l_err)
            {
            }
            return (null);
        }

        //////////////
        //
        //  setValueAt
        //
        //////////////

        public
        void
        setValueAt(
            Object                      data,
            int                         row,
            Object                      column_name
        )
        {
            int                         column = get_col_index(column_name);

            if (column != -1)
            {
                setValueAt(data, row, column);
            }
        }

        public
        void
        setValueAt(
            Object                      data,
            int                         row,
            int                         column
        )
        {
            try
            {
                // Failures are caught, so a bad index or a failed update leaves the table
                // unchanged without any error.
                m_owner.set_cell_data(data, m_rows.get(row), m_columns.get(column));
            }
            catch (Exception l_err)
            {
            }
        }

        public
        boolean
        isCellEditable(
            int                         row,
            int                         column
        )
        {
            return (m_owner.is_cell_editable(m_rows.get(row), m_columns.get(column)));
        }

        //////////////
        //
        //  getColumnClass
        //
        //////////////

        public
        Class
        getColumnClass(
            int                         column
        )
        {
            // The type comes from the value in row 0. With no rows, get throws, getValueAt turns
            // that into null, and Object.class is returned.
            Object                      value = getValueAt(0, column);

            return ((value != null)
                ? value.getClass()
                : Object.class
            );
        }

        //////////////
        //
        //  getColumnName
        //
        //////////////

        public
        String
        getColumnName(
            int                         column
        )
        {
            // The header text is the column object's text, which also matches the names used by
            // get_col_index and JTable.getColumn.
            return (m_columns.get(column).toString());
        }
    }


    ///////////////////////////////////////////////////////////////////////////

    class
    sopc_table_listener
    implements
    ListSelectionListener
    {
        public
        sopc_table_listener()
        {
        }

        public
        void
        valueChanged(
            ListSelectionEvent evt
        )
        {
                // Forwards every selection event to the owning panel's update_ui.
                update_ui();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
}
