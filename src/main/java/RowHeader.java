/*
 * Paints a strip of row numbers beside a JTable, one raised cell per row, each as tall as its row.
 * It listens to the table's model, so added or removed rows trigger a new layout and a repaint.
 * Its width comes from the size of the largest number, the row count, in the table font plus 8
 * pixels of padding.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;

class  RowHeader extends JComponent implements TableModelListener
{
    JTable table;
    TableCellRenderer renderer;
    /**
     * Shared by all instances and built by the first constructor; measurement uses no transform,
     * antialiasing or fractional metrics.
     */
    static FontRenderContext frContext = null;

    public RowHeader(JTable table)
    {
        this.table = table;

	this.renderer = table.getTableHeader().getDefaultRenderer();
	table.getModel().addTableModelListener(this);

	if (frContext == null)
	{
	    frContext = new FontRenderContext(null, false, false);
	}
    }

    public void tableChanged(TableModelEvent e)
    {
	// The preferred size follows the row count, so the header is laid out again.
	revalidate();
	repaint();
    }

    public void paint(Graphics g)
    {
	Color bg, fg;
	int w,h;

	Font font = table.getFont();
	int fSize = font.getSize();

	w = getWidth();
	h = getHeight();

	fg = table.getForeground();
	bg = table.getBackground();

	int rows = table.getRowCount();
	int v = 0;

	g.setColor(table.getBackground());

	g.fillRect(0,0,w, h);

	g.setFont(font);

	// Draw one numbered cell per table row, matching each row's height.
	for (int i=0; i<rows; i++)
	{
		int rh = table.getRowHeight(i);
		g.setColor(bg);
		g.fill3DRect(0, v, w, rh, true);
		g.setColor(fg);

		// Centres the number vertically: with rh 16 and fSize 12 the baseline is v + 14 - 1 = v +
		// 13, drawn 4 pixels from the left edge.
		g.drawString( "" + (i + 1), 4, v + (rh + fSize)/2 -1);
		v += rh;
	}
    }

    public Dimension getPreferredSize()
    {
        return getMinimumSize();
    }

    public Dimension getMinimumSize()
    {
        Dimension d;
        Font thisFont = table.getFont();
        String text;

        if ( thisFont != null)
        {
            text = "" + table.getRowCount();
            // With 120 rows the text "120" is measured, so every shorter number fits as well.
            Rectangle2D strBounds = thisFont.getStringBounds(text, frContext);

            d = new Dimension((int)strBounds.getWidth() + 8, table.getHeight());
        }
        else
        {
            d = new Dimension(isVisible() ? table.getTableHeader().getHeight() : 0, table.getHeight());
        }
        return d;
    }
}
