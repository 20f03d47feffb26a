/*
 * Renderer that reuses this one non-editable pane for every cell. For each cell it loads the
 * document and background, and shows a border when the cell is selected or focused.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleConstants;

class  TextPaneRenderer extends TableTextPane implements TableCellRenderer
{
    static LineBorder focusBorder = new LineBorder( new Color(96,176,255) ,1);
    
    public TextPaneRenderer() {
        super();
        setEditable(false);
    }
    
    
    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        DefaultStyledDocument doc = (DefaultStyledDocument)value; 
        if(value == null)
        {
            doc = (DefaultStyledDocument)((NTStyledTable)table).createDefaultDataObject();
        }
        
        setDocument(doc);
        setBackground( (Color) doc.getParagraphElement(0).getAttributes().getAttribute(StyleConstants.Background));

        if (!hasFocus && !isSelected)
            setBorder(null);
        else
            setBorder( focusBorder);
        
        // Sizing to the column width first lets getPreferredSize wrap the text to that width; the
        // table is then given that height plus the vertical spacing, for example 30 + 1 = 31.
        setSize(new Dimension(table.getColumnModel().getColumn(column).getWidth() - table.getIntercellSpacing().width, table.getRowHeight()));
        ((NTStyledTable)table).updateRowHeight(row, column, getPreferredSize().height + table.getIntercellSpacing().height);
        
        return this;
    }
    
} // end of TextPaneRenderer
