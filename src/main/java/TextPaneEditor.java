/*
 * Table cell editor that reuses one TableTextPane for every edit. It loads the cell's
 * DefaultStyledDocument into the pane and returns that same document as the edited value, so edits
 * change the document in place.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleConstants;

class  TextPaneEditor extends AbstractCellEditor implements TableCellEditor
{
    public TextPaneEditor()
    {
        super();
		textPane = new TableTextPane();
        textPane.setBorder(new LineBorder( new Color(96,176,255), 1 ));
    }
    TableTextPane textPane;
    public JTextPane getTextPane(){ return textPane; }
    public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column)
    {
        DefaultStyledDocument doc = (DefaultStyledDocument)value;
        // An empty cell gets a new document from the table, so the table must be an NTStyledTable.
        if(value == null)
        {
            doc = (DefaultStyledDocument)((NTStyledTable)table).createDefaultDataObject();
        }

        textPane.setDocument(doc);

        // The background comes from the first paragraph; without that attribute it is null and the
        // pane turns non-opaque.
        textPane.setBackground((Color)doc.getParagraphElement(0).getAttributes().getAttribute(StyleConstants.Background));

        // Width is the column width minus the horizontal spacing, for example 100 - 1 = 99.
        textPane.setSize(new Dimension(table.getColumnModel().getColumn(column).getWidth() - table.getIntercellSpacing().width, table.getRowHeight(row)));
        ((NTStyledTable)table).updateRowHeight(row, column, textPane.getSize().height);

        if ( doc.getLength() == 0)
        {
            textPane.clearInputAttributes();
        }

        return textPane;
    }

    public Object getCellEditorValue()
    {
        return textPane.getDocument();
    }

}
