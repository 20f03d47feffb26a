import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Fills the scroll pane corner above the row header with one raised cell, like each row number
 * cell of RowHeader, in the corner's own background colour.
 */
class  Corner extends JComponent
{
    public void paint(Graphics g)
    {
	g.setColor(getBackground());
	g.fill3DRect(0, 0, getWidth(), getHeight(), true);
    }
}
