/*
 * Checks the rules the jobs rest on: navigation wraps at both ends, deletion always leaves a row
 * and a column, a saved stream with a negative row count or a missing end, attribute-keeping copy
 * in TextTransferHandler, point sizes in HTML, row heights, a null font and a full save and
 * restore. Some tests drive an open Table2 or a hosted one; others build NTStyledTable,
 * NTDefaultTableModel or a DefaultStyledDocument by themselves with no window. at and assertAt set
 * and read a one-cell selection, so each key press starts from a known cell.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.aquaminds.notetaker.NTEvent;
import com.aquaminds.notetaker.NotebookHost;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.Test;

/**
 * The rules, branches and error paths that the jobs rest on.
 */
public class RulesTest extends TableTestSupport {

	/**
	 * Both intervals cover a single index, so the selection is exactly one cell; both calls run in
	 * one edt call.
	 */
	static void at(NTStyledTable table, int row, int col) throws Exception {
		edt(() -> {
			table.setRowSelectionInterval(row, row);
			table.setColumnSelectionInterval(col, col);
		});
	}

	static void assertAt(NTStyledTable table, int row, int col) {
		assertEquals(row, table.getSelectedRow());
		assertEquals(col, table.getSelectedColumn());
	}

	@Test
	public void tabAndArrowsWrapAtBothEnds() throws Exception {
		NTStyledTable table = open().table;
		// TAB at the last column moves to the first column of the next row: (0,3) goes to (1,0).
		at(table, 0, 3);
		press(table, "TAB");
		assertAt(table, 1, 0);
		at(table, 2, 3);
		// RIGHT from the last cell (2,3) wraps to (0,0), and shift TAB from there wraps back to
		// (2,3).
		press(table, "RIGHT");
		assertAt(table, 0, 0);
		press(table, "shift TAB");
		assertAt(table, 2, 3);
		at(table, 2, 1);
		// DOWN in the bottom row moves to the top of the next column, (2,1) to (0,2); from (2,3)
		// it wraps to (0,0), and UP reverses that.
		press(table, "DOWN");
		assertAt(table, 0, 2);
		at(table, 2, 3);
		press(table, "DOWN");
		assertAt(table, 0, 0);
		press(table, "UP");
		assertAt(table, 2, 3);
	}

	@Test
	public void deleteKeepsOneRowAndOneColumn() throws Exception {
		Table2 t2 = open();
		NTStyledTable table = t2.table;
		edt(() -> cell(table, 2, 3).insertString(0, "last", null));
		// Rows 0 to 2 are all the rows; deleting them keeps one, the former row 2, as "last" at
		// column 3 shows, and the delete button then turns off.
		clickRow(table, 0, false);
		clickRow(table, 2, true);
		edt(t2.deleteButton::doClick);
		assertEquals(1, table.getRowCount());
		assertEquals("last", text(table, 0, 3));
		assertFalse(t2.deleteButton.isEnabled());

		// Likewise for columns 0 to 3: the kept column is the former column 3, so "last" ends up
		// at column 0.
		clickColumn(table, 0, false);
		clickColumn(table, 3, true);
		edt(t2.deleteButton::doClick);
		assertEquals(1, table.getColumnCount());
		assertEquals("last", text(table, 0, 0));
		assertFalse(t2.deleteButton.isEnabled());
		// setColumns(0) is held at one column as well.
		edt(() -> t2.setColumns(0));
		assertEquals(1, table.getColumnCount());
	}

	@Test
	public void editingMovesOnFromTextWithSeveralAttributes() throws Exception {
		NTStyledTable table = open().table;
		// Bold and italic cover all six characters and the caret is moved through them; typing
		// into (0,1) must still start editing there and leave (0,0) as it was.
		TableTextPane pane = type(table, 0, 0, "Styled");
		edt(() -> {
			SimpleAttributeSet style = new SimpleAttributeSet();
			StyleConstants.setBold(style, true);
			StyleConstants.setItalic(style, true);
			pane.getStyledDocument().setCharacterAttributes(0, 6, style, false);
			pane.setCaretPosition(0);
			pane.setCaretPosition(6);
		});
		type(table, 0, 1, "next");
		assertEquals(1, table.getEditingColumn());
		assertEquals("next", text(table, 0, 1));
		assertEquals("Styled", text(table, 0, 0));
	}

	@Test
	public void restoreRefusesNegativeDimensionsAndAStreamCutShort() throws Exception {
		File dir = folder();
		NotebookHost host = host(dir, "", false);
		NTStyledTable table = ((Table2) host.applet).table;
		edt(() -> {
			((Table2) host.applet).setRows(5);
			cell(table, 0, 0).insertString(0, "first", null);
			cell(table, 4, 3).insertString(0, "last", null);
			host.notebook.sendEvent(new NTEvent(1));
		});
		closeWindows();
		File stream = new File(dir, "table2");
		byte[] saved = Files.readAllBytes(stream.toPath());

		// Cut short inside the last cell: what was read stays.
		Files.write(stream.toPath(), java.util.Arrays.copyOf(saved, saved.length - 20));
		// Loading the cut stream keeps the row count and the cells read before the cut.
		NTStyledTable cut = ((Table2) host(dir, "", false).applet).table;
		assertEquals(5, cut.getRowCount());
		assertEquals("first", text(cut, 0, 0));
		closeWindows();

		// The row count follows the version, the font family and 50 bytes of fixed attributes.
		int familyLength = ((saved[4] & 0xff) << 8) | (saved[5] & 0xff);
		// Bytes 4 and 5 are read as a big-endian unsigned length, so a family of 6 bytes puts the
		// row count at 4 + 2 + 6 + 50 = 62, where -1 is written.
		ByteBuffer.wrap(saved).putInt(4 + 2 + familyLength + 50, -1);
		Files.write(stream.toPath(), saved);
		// The negative row count is refused and the table opens at its default 3 rows by 4 columns
		// with empty cells.
		NTStyledTable refused = ((Table2) host(dir, "", false).applet).table;
		assertEquals(3, refused.getRowCount());
		assertEquals(4, refused.getColumnCount());
		assertEquals("", text(refused, 0, 0));
	}

	@Test
	public void transferCopyKeepsOnlyTheSelectionWithItsAttributes() throws Exception {
		DefaultStyledDocument src = new DefaultStyledDocument();
		src.insertString(0, "Hello World", null);
		SimpleAttributeSet bold = new SimpleAttributeSet();
		StyleConstants.setBold(bold, true);
		src.setCharacterAttributes(6, 5, bold, false);
		SimpleAttributeSet right = new SimpleAttributeSet();
		StyleConstants.setAlignment(right, StyleConstants.ALIGN_RIGHT);
		src.setParagraphAttributes(0, 11, right, false);

		// copy(src, 3, 5) takes five characters from offset 3, "lo Wo"; copy offset 2 is the space
		// from source offset 5, before the bold run, and copy offset 3 is the W from source offset
		// 6, inside it. The right alignment of the paragraph comes along too.
		DefaultStyledDocument copy = new TextTransferHandler().copy(src, 3, 5);
		assertEquals("lo Wo", copy.getText(0, copy.getLength()));
		assertFalse(StyleConstants.isBold(copy.getCharacterElement(2).getAttributes()));
		assertTrue(StyleConstants.isBold(copy.getCharacterElement(3).getAttributes()));
		assertEquals(StyleConstants.ALIGN_RIGHT, StyleConstants.getAlignment(copy.getParagraphElement(0).getAttributes()));
	}

	@Test
	public void htmlTurnsPointSizesIntoPixels() throws Exception {
		DefaultStyledDocument doc = new DefaultStyledDocument();
		doc.insertString(0, "Hello World", null);
		SimpleAttributeSet big = new SimpleAttributeSet();
		StyleConstants.setFontSize(big, 14);
		doc.setCharacterAttributes(0, 5, big, false);
		SimpleAttributeSet small = new SimpleAttributeSet();
		StyleConstants.setFontSize(small, 9);
		doc.setCharacterAttributes(6, 5, small, false);

		// getHTML takes the document as its argument, so a table over an empty model is enough;
		// sizes 14 and 9 come out as px, with no pt anywhere and no body element.
		String html = new NTStyledTable(new NTDefaultTableModel()).getHTML(doc);
		assertTrue(html.contains("font-size: 14px"));
		assertTrue(html.contains("font-size: 9px"));
		assertFalse(html.contains("pt"));
		assertFalse(html.contains("body"));
	}

	@Test
	public void rowHeightIsTheTallestCellOrTheFixedHeight() throws Exception {
		NTDefaultTableModel model = new NTDefaultTableModel();
		model.setColumnCount(3);
		model.setRowCount(2);
		NTStyledTable table = new NTStyledTable(model);
		// updateRowHeight takes row, column and height, and the row is as tall as its tallest
		// cell: 50 and 30 give 50, and when cell 0 drops to 20 the row falls to 30, so each cell's
		// last height is kept.
		table.updateRowHeight(0, 0, 50);
		table.updateRowHeight(0, 1, 30);
		assertEquals(50, table.getRowHeight(0));
		table.updateRowHeight(0, 0, 20);
		assertEquals(30, table.getRowHeight(0));

		// With a fixed row height, cell heights are ignored: 80 leaves row 1 at 25.
		table.setFixedRowHeight(true);
		table.setRowHeight(25);
		table.updateRowHeight(1, 0, 80);
		assertEquals(25, table.getRowHeight(1));
	}

	@Test
	public void fontSelectionModelIgnoresNull() {
		NTDefaultFontSelectionModel model = new NTDefaultFontSelectionModel();
		Font font = model.getSelectedFont();
		int[] fired = new int[1];
		model.addChangeListener(e -> fired[0]++);
		// A null font changes nothing and fires no change event; a new font fires exactly one.
		model.setSelectedFont(null);
		assertSame(font, model.getSelectedFont());
		assertEquals(0, fired[0]);
		model.setSelectedFont(font.deriveFont(20f));
		assertEquals(1, fired[0]);
	}

	@Test
	public void saveThenRestoreKeepsEverySavedAttribute() throws Exception {
		File dir = folder();
		NotebookHost host = host(dir, "", false);
		Table2 t2 = (Table2) host.applet;
		NTStyledTable table = t2.table;
		Font font = new Font("Monospaced", Font.BOLD, 17);
		int[] widths = new int[5];
		// Each property set here is checked after the restart; the column widths are read only
		// after idle, once layout has set them.
		edt(() -> {
			t2.setRows(2);
			t2.setColumns(5);
			table.setFont(font);
			table.setForeground(Color.BLUE);
			table.setBackground(new Color(10, 20, 30, 40));
			table.setGridColor(Color.GREEN);
			table.setShowHorizontalLines(false);
			table.setShowVerticalLines(false);
			table.setIntercellSpacing(new Dimension(3, 4));
			table.setHorizontalAlignment(StyleConstants.ALIGN_RIGHT);
			table.setVerticalAlignment(SwingConstants.BOTTOM);
			table.setRowHeight(33);
			table.setFixedRowHeight(true);
			t2.setRowHeaderVisible(false);
			table.setColumnWidth(90);
			table.setFixedColumnWidth(true);
			t2.setColumnHeaderVisible(false);
			// The header value "Name" must come back both as the column name and as the header
			// value.
			table.getColumnModel().getColumn(1).setHeaderValue("Name");
			table.getColumnModel().getColumn(2).setPreferredWidth(140);

			DefaultStyledDocument doc = cell(table, 1, 4);
			doc.insertString(0, "styled", null);
			SimpleAttributeSet attrs = new SimpleAttributeSet();
			StyleConstants.setBold(attrs, true);
			StyleConstants.setForeground(attrs, Color.MAGENTA);
			// Bold and magenta cover offsets 0 to 2, so offset 4 must come back plain.
			doc.setCharacterAttributes(0, 3, attrs, false);
			attrs = new SimpleAttributeSet();
			StyleConstants.setBackground(attrs, Color.YELLOW);
			StyleConstants.setAlignment(attrs, StyleConstants.ALIGN_CENTER);
			doc.setParagraphAttributes(0, 6, attrs, false);
			attrs = new SimpleAttributeSet();
			StyleConstants.setBackground(attrs, Color.RED);
			// A red character background over offsets 2 and 3 sits on the yellow paragraph
			// background; after restore offset 2 is red and offset 5 still shows yellow.
			doc.setCharacterAttributes(2, 2, attrs, false);
		});
		idle();
		edt(() -> {
			// The widths are taken just before event 1 saves, and the restored preferred widths
			// must equal them.
			for (int col = 0; col < 5; col++) widths[col] = table.getColumnModel().getColumn(col).getWidth();
			host.notebook.sendEvent(new NTEvent(1));
		});
		closeWindows();

		// Reopening the same folder reads the stream event 1 wrote.
		Table2 back = (Table2) host(dir, "", false).applet;
		NTStyledTable restored = back.table;
		assertEquals(font, restored.getFont());
		assertEquals(Color.BLUE, restored.getForeground());
		assertEquals(new Color(10, 20, 30, 40), restored.getBackground());
		assertEquals(Color.GREEN, restored.getGridColor());
		assertFalse(restored.getShowHorizontalLines());
		assertFalse(restored.getShowVerticalLines());
		assertEquals(new Dimension(3, 4), restored.getIntercellSpacing());
		assertEquals(StyleConstants.ALIGN_RIGHT, restored.getHorizontalAlignment());
		assertEquals(SwingConstants.BOTTOM, restored.getVerticalAlignment());
		assertTrue(restored.isFixedRowHeight());
		assertEquals(33, restored.getRowHeight(1));
		assertFalse(back.getRowHeaderVisible());
		assertEquals(90, restored.getColumnWidth());
		assertTrue(restored.isFixedColumnWidth());
		assertFalse(back.getColumnHeaderVisible());
		assertEquals(2, restored.getRowCount());
		assertEquals(5, restored.getColumnCount());
		for (int col = 0; col < 5; col++) {
			TableColumn column = restored.getColumnModel().getColumn(col);
			assertEquals(widths[col], column.getPreferredWidth());
		}
		assertEquals("Name", restored.getColumnName(1));
		assertEquals("Name", restored.getColumnModel().getColumn(1).getHeaderValue());

		DefaultStyledDocument doc = cell(restored, 1, 4);
		assertEquals("styled", doc.getText(0, doc.getLength()));
		assertTrue(StyleConstants.isBold(doc.getCharacterElement(0).getAttributes()));
		assertEquals(Color.MAGENTA, StyleConstants.getForeground(doc.getCharacterElement(0).getAttributes()));
		assertFalse(StyleConstants.isBold(doc.getCharacterElement(4).getAttributes()));
		AttributeSet paragraph = doc.getParagraphElement(0).getAttributes();
		assertEquals(Color.YELLOW, paragraph.getAttribute(StyleConstants.Background));
		assertEquals(StyleConstants.ALIGN_CENTER, StyleConstants.getAlignment(paragraph));
		assertEquals(Color.RED, doc.getCharacterElement(2).getAttributes().getAttribute(StyleConstants.Background));
		// Offset 5 lies outside the red run, so yellow shows there whether it is stored on the run
		// or reached through the paragraph element.
		assertEquals(Color.YELLOW, doc.getCharacterElement(5).getAttributes().getAttribute(StyleConstants.Background));
	}
}
