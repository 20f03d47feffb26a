/*
 * Drives Table2 inside a NotebookHost built by host(...) and checks each job the hosting program
 * can trigger: numbered events sent through host.notebook.sendEvent, button clicks, key presses,
 * and changes made to the page or notebook. Each test builds a new host over a new folder, takes
 * Table2 from host.applet and the NTStyledTable from its table field, then acts and asserts, with
 * most Swing calls wrapped in edt. The save tests close the windows and build a second host over
 * the same folder, so the second host reads what the first one wrote.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.aquaminds.notetaker.NTEntry;
import com.aquaminds.notetaker.NTEvent;
import com.aquaminds.notetaker.NotebookHost;

import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.Test;

/**
 * One test a job of Table2 hosted by the stand-in notebook, held as its host program holds it.
 */
public class HostJobsTest extends TableTestSupport {

	/**
	 * Wraps the type in a new NTEvent and passes it to the host's notebook, which is how every
	 * numbered event in these tests is sent.
	 */
	static void send(NotebookHost host, int type) throws Exception {
		edt(() -> host.notebook.sendEvent(new NTEvent(type)));
	}

	/**
	 * Writes the row and column digits into each cell of the row, so with four columns row 1 reads
	 * "10", "11", "12", "13"; the copy and to-page assertions depend on these exact strings.
	 */
	static void fill(NTStyledTable table, int row) throws Exception {
		edt(() -> {
			for (int col = 0; col < table.getColumnCount(); col++) cell(table, row, col).insertString(0, "" + row + col, null);
		});
	}

	/**
	 * Reads bold from the character run at the offset, so it checks one character's style and not
	 * the cell's paragraph.
	 */
	static boolean isBold(NTStyledTable table, int row, int col, int offset) {
		return StyleConstants.isBold(cell(table, row, col).getCharacterElement(offset).getAttributes());
	}

	@Test
	public void styleKeysAndEventsToggleEditedTextAndSelectedCells() throws Exception {
		NotebookHost host = host(folder(), "", false);
		NTStyledTable table = ((Table2) host.applet).table;
		// The keys go to the pane editing cell (0,0); with offsets 0 to 2 selected, only "He"
		// takes the three styles, which is why offset 3 stays plain.
		TableTextPane pane = type(table, 0, 0, "Hello");
		edt(() -> pane.select(0, 2));
		press(pane, "ctrl B");
		press(pane, "ctrl I");
		press(pane, "ctrl U");
		assertTrue(isBold(table, 0, 0, 0));
		assertFalse(isBold(table, 0, 0, 3));
		assertTrue(StyleConstants.isItalic(cell(table, 0, 0).getCharacterElement(1).getAttributes()));
		assertTrue(StyleConstants.isUnderline(cell(table, 0, 0).getCharacterElement(1).getAttributes()));

		// Editing is stopped before row 1 is filled and selected; the later check that (0,0)
		// offset 3 is still plain shows the three events reached only the selected row.
		edt(() -> table.getCellEditor().stopCellEditing());
		fill(table, 1);
		clickRow(table, 1, false);
		send(host, 22);
		send(host, 21);
		send(host, 20);
		for (int col = 0; col < 4; col++) {
			assertTrue(isBold(table, 1, col, 0));
			assertTrue(StyleConstants.isItalic(cell(table, 1, col).getCharacterElement(0).getAttributes()));
			assertTrue(StyleConstants.isUnderline(cell(table, 1, col).getCharacterElement(0).getAttributes()));
		}
		assertFalse(isBold(table, 0, 0, 3));
		// Row 1 is already bold, so ctrl B on the table toggles bold off for its cells, as (1,3)
		// shows.
		press(table, "ctrl B");
		assertFalse(isBold(table, 1, 3, 0));
	}

	@Test
	public void headersSelectRowsAndColumnsAndSelectAll() throws Exception {
		NotebookHost host = host(folder(), "", false);
		NTStyledTable table = ((Table2) host.applet).table;
		// The true flag extends the selection: row 1 and then row 2 give a first selected row of 1
		// and a count of 2.
		clickRow(table, 1, false);
		clickRow(table, 2, true);
		assertTrue(table.getRowSelectionAllowed());
		assertEquals(1, table.getSelectedRow());
		assertEquals(2, table.getSelectedRowCount());

		// Header clicks on columns turn row selection off; column 2 extended to column 0 selects
		// columns 0 to 2, so the lowest index is 0 and the count is 3.
		clickColumn(table, 2, false);
		clickColumn(table, 0, true);
		assertFalse(table.getRowSelectionAllowed());
		assertTrue(table.getColumnSelectionAllowed());
		assertEquals(0, table.getSelectedColumn());
		assertEquals(3, table.getSelectedColumnCount());

		// A press 5 pixels below the bottom of the last row hits no cell and clears both row and
		// column selection.
		click(table, MouseEvent.MOUSE_PRESSED, 5, table.getCellRect(2, 0, true).y + table.getRowHeight(2) + 5, false);
		assertEquals(0, table.getSelectedColumnCount());
		assertEquals(0, table.getSelectedRowCount());

		// After event 13 all three rows are selected and row selection is allowed again.
		send(host, 13);
		assertEquals(3, table.getSelectedRowCount());
		assertTrue(table.getRowSelectionAllowed());
	}

	@Test
	public void copyGivesTextImageOrHtml() throws Exception {
		NotebookHost host = host(folder(), "", false);
		Table2 t2 = (Table2) host.applet;
		NTStyledTable table = t2.table;
		fill(table, 0);
		fill(table, 1);
		// Rows 0 and 1 are filled and selected while row 2 stays empty, so no text from row 2,
		// such as "20", can turn up in a copy.
		clickRow(table, 0, false);
		clickRow(table, 1, true);

		// copyButton joins cells with tabs and rows with newlines, with no newline at the end, and
		// puts no image on the clipboard.
		edt(t2.copyButton::doClick);
		assertEquals("00\t01\t02\t03\n10\t11\t12\t13", clipboard(DataFlavor.stringFlavor));
		assertFalse(Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(DataFlavor.imageFlavor));

		edt(t2.copyImageButton::doClick);
		BufferedImage image = (BufferedImage) clipboard(DataFlavor.imageFlavor);
		// The image is exactly as tall as the two selected rows together.
		assertEquals(table.getRowHeight(0) + table.getRowHeight(1), image.getHeight());
		assertEquals(304, image.getWidth());

		// ctrl C on the table offers HTML both as a String and as an InputStream whose UTF-16
		// bytes decode to the same text.
		press(table, "ctrl C");
		String html = (String) clipboard(new DataFlavor("text/html;class=java.lang.String"));
		assertTrue(html.startsWith("<html>\n<body>\n<table border=1>\n<tr>\n<td>\n"));
		assertTrue(html.contains("13"));
		assertFalse(html.contains("20"));
		DataFlavor bytes = new DataFlavor("text/html;charset=unicode;class=java.io.InputStream");
		assertEquals(html, new String(((InputStream) clipboard(bytes)).readAllBytes(), "UTF-16"));

		// Event 10 puts text and image on the clipboard together and leaves the cells unchanged.
		send(host, 10);
		Transferable all = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
		assertTrue(all.isDataFlavorSupported(DataFlavor.imageFlavor));
		assertEquals("00\t01\t02\t03\n10\t11\t12\t13", all.getTransferData(DataFlavor.stringFlavor));
		assertEquals("00", text(table, 0, 0));
		// Plain text replaces the clipboard first, so the image found afterwards can only come
		// from event 11.
		edt(() -> Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new java.awt.datatransfer.StringSelection(""), null));
		send(host, 11);
		assertTrue(Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(DataFlavor.imageFlavor));
	}

	@Test
	public void pageBackgroundFontEditsAndReadOnlyNotebook() throws Exception {
		NotebookHost host = host(folder(), "", false);
		Table2 t2 = (Table2) host.applet;
		NTStyledTable table = t2.table;
		// A new table takes the page background and the notebook's entry font, and each cell's
		// paragraph takes that font's family.
		assertEquals(host.page.getBackground(), table.getBackground());
		assertEquals(host.notebook.getEntryFont(), table.getFont());
		assertEquals(host.notebook.getEntryFont().getFamily(), StyleConstants.getFontFamily(cell(table, 0, 0).getParagraphElement(0).getAttributes()));

		// Later changes to the page background and the entry font reach the table, and the
		// background also reaches the toolbar.
		edt(() -> host.page.setBackground(Color.PINK));
		assertEquals(Color.PINK, table.getBackground());
		assertEquals(Color.PINK, t2.toolbar.getBackground());
		edt(() -> host.notebook.setEntryFont(new Font("Monospaced", Font.PLAIN, 18)));
		assertEquals(new Font("Monospaced", Font.PLAIN, 18), table.getFont());

		assertFalse(host.page.isEdited());
		type(table, 0, 0, "x");
		assertTrue(host.page.isEdited());

		// Once the notebook is not editable, editCellAt refuses, addButton leaves the row count at
		// 3 and inspectorButton opens no dialog.
		edt(() -> {
			table.getCellEditor().stopCellEditing();
			host.notebook.setEditable(false);
			assertFalse(table.editCellAt(1, 1, null));
		});
		clickRow(table, 0, false);
		edt(t2.addButton::doClick);
		edt(t2.inspectorButton::doClick);
		assertEquals(3, table.getRowCount());
		assertNull(t2.inspectorDialog);
	}

	@Test
	public void saveRestoresAtNextStartAndRevertReturnsToIt() throws Exception {
		File dir = folder();
		NotebookHost host = host(dir, "", false);
		Table2 t2 = (Table2) host.applet;
		NTStyledTable table = t2.table;
		// Bold covers all five characters, so offset 4 must still be bold after the restart.
		edt(() -> {
			cell(table, 0, 0).insertString(0, "Saved", null);
			SimpleAttributeSet bold = new SimpleAttributeSet();
			StyleConstants.setBold(bold, true);
			cell(table, 0, 0).setCharacterAttributes(0, 5, bold, false);
		});
		// The toolbar is hidden before saving so the restart can show that its hidden state is
		// saved too.
		edt(find(t2.toolbar, JButton.class, "Hide the toolbar")::doClick);
		send(host, 1);
		assertTrue(new File(dir, "appletInfo").isFile());
		assertTrue(new File(dir, "table2").isFile());

		// Event 2 drops the typed change and returns the cell to the last save without a restart.
		type(table, 0, 0, "changed ");
		edt(() -> table.getCellEditor().stopCellEditing());
		send(host, 2);
		assertEquals("Saved", text(table, 0, 0));
		closeWindows();

		// A second host over the same folder reads the two files event 1 wrote.
		t2 = (Table2) host(dir, "", false).applet;
		assertEquals("Saved", text(t2.table, 0, 0));
		assertTrue(isBold(t2.table, 0, 0, 4));
		assertNull(t2.toolbar.getParent());
	}

	@Test
	public void toPageCopiesSelectedRowsAsEntries() throws Exception {
		NotebookHost host = host(folder(), "", false);
		Table2 t2 = (Table2) host.applet;
		NTStyledTable table = t2.table;
		// Row 1 holds "10" to "13"; copyToPageButton adds them as page entries at indexes 1 to 4.
		fill(table, 1);
		clickRow(table, 1, false);
		edt(t2.copyToPageButton::doClick);
		List<?> entries = host.page.getEntries();
		assertEquals(5, entries.size());
		NTEntry first = (NTEntry) entries.get(1);
		assertEquals("10", first.getText());
		// The first cell's entry hangs under host.entry and each later cell's entry hangs under
		// that first entry.
		assertSame(host.entry, first.getParent());
		for (int col = 1; col < 4; col++) {
			NTEntry entry = (NTEntry) entries.get(col + 1);
			assertEquals("1" + col, entry.getText());
			assertSame(first, entry.getParent());
		}
	}

	@Test
	public void webPageReadsPrefixedStreamsFromTheCodeBase() throws Exception {
		File dir = folder();
		NotebookHost host = host(dir, "", false);
		edt(() -> cell(((Table2) host.applet).table, 0, 0).insertString(0, "web", null));
		send(host, 1);
		closeWindows();
		File web = folder();
		// The copies carry the "saved-" prefix, and the second host is given that prefix with its
		// third argument true.
		Files.copy(new File(dir, "appletInfo").toPath(), new File(web, "saved-appletInfo").toPath());
		Files.copy(new File(dir, "table2").toPath(), new File(web, "saved-table2").toPath());

		Table2 t2 = (Table2) host(web, "saved-", true).applet;
		assertEquals("web", text(t2.table, 0, 0));
		// In this form copyToPageButton is disabled.
		assertFalse(t2.copyToPageButton.isEnabled());
	}
}
