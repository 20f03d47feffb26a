/*
 * Starts Table2 standalone through open() and checks each job a user reaches from its window:
 * in-place editing, cell navigation, adding, inserting and deleting rows and columns, in-cell cut,
 * copy and paste, and the inspector, colour, font and toolbar controls. Each test opens a new
 * window, acts through buttons, key presses, mouse events or a panel's components, and reads the
 * result back from the cell documents and the table's models. Panel components are driven inside
 * inWindow and table changes inside edt; charAt is the shared read of one character's attributes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.Test;

/**
 * One test a job of the standalone start, Table2.main.
 */
public class Table2JobsTest extends TableTestSupport {

	/**
	 * Gives the attributes of the run holding that character, so each check sees one character's
	 * style.
	 */
	static AttributeSet charAt(NTStyledTable table, int row, int col, int offset) {
		return cell(table, row, col).getCharacterElement(offset).getAttributes();
	}

	@Test
	public void mainOpensTheTableWithHeadersAndToolbar() throws Exception {
		// A new window holds three rows and four columns named A to D, a RowHeader beside the
		// rows, a Corner above it and the toolbar in the content pane, with copy to page disabled.
		Table2 t2 = open();
		assertEquals(3, t2.table.getRowCount());
		assertEquals(4, t2.table.getColumnCount());
		assertEquals("A", t2.table.getColumnName(0));
		assertEquals("D", t2.table.getColumnName(3));
		assertTrue(t2.scrollPane.getRowHeader().getView() instanceof RowHeader);
		assertTrue(t2.scrollPane.getCorner(javax.swing.JScrollPane.UPPER_LEFT_CORNER) instanceof Corner);
		assertSame(t2.getContentPane(), t2.toolbar.getParent());
		assertFalse(t2.copyToPageButton.isEnabled());
	}

	@Test
	public void typedTextIsEditedInPlaceAndTheRowGrows() throws Exception {
		Table2 t2 = open();
		NTStyledTable table = t2.table;
		// Three lines typed into one cell must come back with their newlines.
		type(table, 0, 1, "one\ntwo\nthree");
		assertEquals("one\ntwo\nthree", text(table, 0, 1));
		// Starting an edit at (1,1) ends the edit of (0,1); after idle the first row is taller
		// than the second.
		edt(() -> table.editCellAt(1, 1, null));
		idle();
		int tall = table.getRowHeight(0);
		assertTrue(tall > table.getRowHeight(1));

		// The row header's second number cell starts where the taller first row ends.
		RowHeader header = (RowHeader) t2.scrollPane.getRowHeader().getView();
		// The image is 10 pixels taller than row 0, enough to hold the end of the first number
		// cell and the start of the second.
		BufferedImage image = new BufferedImage(header.getWidth(), tall + 10, BufferedImage.TYPE_INT_RGB);
		edt(() -> header.paint(image.getGraphics()));
		assertNotEquals(image.getRGB(1, tall - 4), image.getRGB(1, tall - 1));
	}

	@Test
	public void tabShiftTabAndArrowsMoveBetweenCells() throws Exception {
		NTStyledTable table = open().table;
		TableTextPane pane = type(table, 0, 0, "x");
		// TAB while editing ends the edit and moves on one cell, (0,0) to (0,1).
		press(pane, "TAB");
		assertFalse(table.isEditing());
		assertEquals(0, table.getSelectedRow());
		assertEquals(1, table.getSelectedColumn());
		// DOWN then RIGHT reach (1,2); LEFT, UP and shift TAB walk back to (0,0).
		press(table, "DOWN");
		press(table, "RIGHT");
		assertEquals(1, table.getSelectedRow());
		assertEquals(2, table.getSelectedColumn());
		press(table, "LEFT");
		press(table, "UP");
		press(table, "shift TAB");
		assertEquals(0, table.getSelectedRow());
		assertEquals(0, table.getSelectedColumn());
	}

	@Test
	public void addInsertAndDeleteRowsAndColumns() throws Exception {
		Table2 t2 = open();
		NTStyledTable table = t2.table;
		edt(() -> cell(table, 1, 0).insertString(0, "second", null));
		// With row 0 selected, addButton puts an empty row after it, so "second" moves from row 1
		// to row 2; insertButton then adds a row above "second", pushing it to 3, and deleteButton
		// removes one, leaving it at 2.
		clickRow(table, 0, false);
		edt(t2.addButton::doClick);
		assertEquals(4, table.getRowCount());
		assertEquals("", text(table, 1, 0));
		assertEquals("second", text(table, 2, 0));
		edt(t2.insertButton::doClick);
		assertEquals(5, table.getRowCount());
		assertEquals("second", text(table, 3, 0));
		edt(t2.deleteButton::doClick);
		assertEquals(4, table.getRowCount());
		assertEquals("second", text(table, 2, 0));

		edt(() -> cell(table, 0, 1).insertString(0, "b", null));
		// Column 1 holds "b"; addButton puts an empty column after it at 2, and names move with
		// their columns, so the former C now sits at index 3.
		clickColumn(table, 1, false);
		edt(t2.addButton::doClick);
		assertEquals(5, table.getColumnCount());
		assertEquals("b", text(table, 0, 1));
		assertEquals("", text(table, 0, 2));
		assertEquals("C", table.getColumnName(3));
		// insertButton adds a column in front of "b", moving it to 2; deleteButton removes one,
		// and "b" is back at 1 under its name B.
		clickColumn(table, 1, false);
		edt(t2.insertButton::doClick);
		assertEquals(6, table.getColumnCount());
		assertEquals("b", text(table, 0, 2));
		edt(t2.deleteButton::doClick);
		assertEquals(5, table.getColumnCount());
		assertEquals("b", text(table, 0, 1));
		assertEquals("B", table.getColumnName(1));

		// The row numbers follow rows added past the window's height.
		edt(() -> t2.setRows(20));
		// Twenty rows reach past the window's height; after one more row and idle, the row header
		// must be as tall as the table.
		clickRow(table, 19, false);
		edt(t2.addButton::doClick);
		idle();
		assertEquals(table.getHeight(), t2.scrollPane.getRowHeader().getView().getHeight());
	}

	@Test
	public void cutCopyAndPasteInsideACellKeepStyles() throws Exception {
		NTStyledTable table = open().table;
		// "World" at offsets 6 to 10 is made bold and selected before ctrl C.
		TableTextPane pane = type(table, 0, 0, "Hello World");
		edt(() -> {
			SimpleAttributeSet bold = new SimpleAttributeSet();
			StyleConstants.setBold(bold, true);
			cell(table, 0, 0).setCharacterAttributes(6, 5, bold, false);
			pane.select(6, 11);
		});
		press(pane, "ctrl C");
		TableTextPane other = type(table, 1, 0, "()");
		// Pasting at offset 1 of "()" gives "(World)"; offset 1 is the bold W and offset 6 the
		// plain closing bracket.
		edt(() -> other.setCaretPosition(1));
		press(other, "ctrl V");
		assertEquals("(World)", text(table, 1, 0));
		assertTrue(StyleConstants.isBold(charAt(table, 1, 0, 1)));
		assertFalse(StyleConstants.isBold(charAt(table, 1, 0, 6)));

		// Cutting offsets 1 and 2 takes "Wo" out of the cell and puts it on the clipboard as plain
		// text too.
		edt(() -> other.select(1, 3));
		press(other, "ctrl X");
		assertEquals("(rld)", text(table, 1, 0));
		assertEquals("Wo", clipboard(DataFlavor.stringFlavor));

		edt(() -> {
			// A clipboard holding only a string is pasted as plain text at the caret, offset 0.
			java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("plain "), null);
			other.setCaretPosition(0);
		});
		press(other, "ctrl V");
		assertEquals("plain (rld)", text(table, 1, 0));
	}

	@Test
	public void inspectorSetsCellAndTableProperties() throws Exception {
		Table2 t2 = open();
		NTStyledTable table = t2.table;
		edt(t2.inspectorButton::doClick);
		NTTableInspector inspector = t2.inspectorDialog;
		// Each inspector control is set in turn, and the results are checked together once the
		// window work is done.
		inWindow(inspector, () -> {
			inspector.alignRightButton.doClick();
			inspector.borderHorizButton.doClick();
			inspector.horizSpinner.setValue(4);
			inspector.rowsSpinner.setValue(5);
			inspector.colsSpinner.setValue(2);
			inspector.rowHeaderButton.doClick();
			inspector.colHeaderButton.doClick();
			inspector.rowHtCheckBox.doClick();
			// The row height spinner stops at 1: DOWN from 1 leaves it there.
			inspector.rowHtSpinner.setValue(1);
			press(inspector.rowHtSpinner, "DOWN");
			assertEquals(1, inspector.rowHtSpinner.getValue());
			inspector.rowHtSpinner.setValue(40);
			inspector.colWtCheckBox.doClick();
			inspector.colWtSpinner.setValue(120);
		});
		assertEquals(StyleConstants.ALIGN_RIGHT, StyleConstants.getAlignment(cell(table, 0, 0).getParagraphElement(0).getAttributes()));
		assertFalse(table.getShowHorizontalLines());
		assertEquals(4, table.getIntercellSpacing().width);
		assertEquals(5, table.getRowCount());
		assertEquals(2, table.getColumnCount());
		assertFalse(t2.getRowHeaderVisible());
		assertFalse(t2.getColumnHeaderVisible());
		assertTrue(table.isFixedRowHeight());
		// 40 is checked on row 4, the last of the five rows, and 120 on column 1, the last of the
		// two columns.
		assertEquals(40, table.getRowHeight(4));
		assertEquals(120, table.getColumnModel().getColumn(1).getPreferredWidth());

		edt(() -> table.setColumnSelectionInterval(1, 1));
		inWindow(inspector, () -> {
			inspector.colNameText.setText("Price");
			// The column name is applied on key release, so after setting the text the test calls
			// each key listener with a release event; the selected column 1 is renamed in both the
			// model and the header.
			KeyEvent typed = new KeyEvent(inspector.colNameText, KeyEvent.KEY_RELEASED,
					System.currentTimeMillis(), 0, KeyEvent.VK_E, 'e');
			for (KeyListener l : inspector.colNameText.getKeyListeners()) l.keyReleased(typed);
		});
		assertEquals("Price", table.getColumnName(1));
		assertEquals("Price", table.getColumnModel().getColumn(1).getHeaderValue());
	}

	@Test
	public void colourPanelColoursTextSelectionAndTable() throws Exception {
		Table2 t2 = open();
		NTStyledTable table = t2.table;
		edt(() -> cell(table, 0, 0).insertString(0, "abc", null));
		edt(t2.colorButton::doClick);

		// Text colour of a selected row.
		clickRow(table, 0, false);
		// With row 0 selected, red goes to its cells' characters and to the paragraph of its empty
		// cell (0,3), while row 1 keeps its colour.
		inWindow(t2.colorChooserFrame, () -> t2.colorChooser.setColor(Color.RED));
		assertEquals(Color.RED, StyleConstants.getForeground(charAt(table, 0, 0, 0)));
		assertEquals(Color.RED, StyleConstants.getForeground(cell(table, 0, 3).getParagraphElement(0).getAttributes()));
		assertNotEquals(Color.RED, StyleConstants.getForeground(cell(table, 1, 0).getParagraphElement(0).getAttributes()));

		// Background, then Remove Background.
		inWindow(t2.colorChooserFrame, () -> {
			// colorBgButton switches the chooser to backgrounds; colorTransButton then removes the
			// background from both the characters and the paragraph.
			t2.colorBgButton.doClick();
			t2.colorChooser.setColor(Color.YELLOW);
		});
		assertEquals(Color.YELLOW, charAt(table, 0, 0, 1).getAttribute(StyleConstants.Background));
		inWindow(t2.colorChooserFrame, t2.colorTransButton::doClick);
		assertNull(charAt(table, 0, 0, 1).getAttribute(StyleConstants.Background));
		assertNull(cell(table, 0, 0).getParagraphElement(0).getAttributes().getAttribute(StyleConstants.Background));

		// Text colour of the edited text's selection only.
		TableTextPane pane = type(table, 2, 0, "xyz");
		// Only the first character of "xyz" is selected, so blue reaches offset 0 and not offset
		// 2.
		edt(() -> pane.select(0, 1));
		inWindow(t2.colorChooserFrame, () -> {
			t2.colorTextButton.doClick();
			t2.colorChooser.setColor(Color.BLUE);
		});
		assertEquals(Color.BLUE, StyleConstants.getForeground(charAt(table, 2, 0, 0)));
		assertNotEquals(Color.BLUE, StyleConstants.getForeground(charAt(table, 2, 0, 2)));

		// The whole table when nothing is selected.
		edt(() -> table.getCellEditor().stopCellEditing());
		// A press below the last row clears the selection, so green goes to the table's foreground
		// and reaches (2,0) offset 2, which had not turned blue.
		click(table, MouseEvent.MOUSE_PRESSED, 5, table.getCellRect(2, 0, true).y + table.getRowHeight(2) + 5, false);
		inWindow(t2.colorChooserFrame, () -> t2.colorChooser.setColor(Color.GREEN));
		assertEquals(Color.GREEN, table.getForeground());
		assertEquals(Color.GREEN, StyleConstants.getForeground(charAt(table, 2, 0, 2)));
	}

	@Test
	public void fontPanelSetsFamilyStyleAndSize() throws Exception {
		Table2 t2 = open();
		NTStyledTable table = t2.table;
		edt(() -> cell(table, 1, 1).insertString(0, "abc", null));
		edt(t2.fontButton::doClick);
		NTFontChooser chooser = t2.fontChooser;
		// The size spinner is found by "Set Font size"; the family list is the first JList in the
		// chooser and the style list the second.
		JSpinner size = find(chooser.getContentPane(), JSpinner.class, "Set Font size");
		List<JList> lists = all(chooser.getContentPane(), JList.class);
		JList families = lists.get(0);
		JList styles = lists.get(1);

		// Nothing selected: the whole table.
		inWindow(chooser, () -> size.setValue(20));
		assertEquals(20, StyleConstants.getFontSize(charAt(table, 1, 1, 0)));
		assertEquals(20, table.getFont().getSize());

		// A selected row only.
		clickRow(table, 1, false);
		// Each choice is made with setSelectedValue followed by a click at (2, 2) in the list; the
		// result reaches row 1 only, leaving row 0 not bold.
		inWindow(chooser, () -> {
			styles.setSelectedValue("Bold", false);
			click(styles, MouseEvent.MOUSE_CLICKED, 2, 2, false);
			families.setSelectedValue("Monospaced", false);
			click(families, MouseEvent.MOUSE_CLICKED, 2, 2, false);
		});
		assertTrue(StyleConstants.isBold(charAt(table, 1, 1, 0)));
		assertEquals("Monospaced", StyleConstants.getFontFamily(charAt(table, 1, 1, 0)));
		assertFalse(StyleConstants.isBold(cell(table, 0, 1).getParagraphElement(0).getAttributes()));
	}

	@Test
	public void toolbarHidesAndShowsAgain() throws Exception {
		Table2 t2 = open();
		// Hiding swaps toolbar for minimizedToolbar in the content pane, and the Show button swaps
		// them back.
		edt(find(t2.toolbar, JButton.class, "Hide the toolbar")::doClick);
		assertNull(t2.toolbar.getParent());
		assertSame(t2.getContentPane(), t2.minimizedToolbar.getParent());
		edt(find(t2.minimizedToolbar, JButton.class, "Show the toolbar")::doClick);
		assertSame(t2.getContentPane(), t2.toolbar.getParent());
		assertNull(t2.minimizedToolbar.getParent());
	}
}
