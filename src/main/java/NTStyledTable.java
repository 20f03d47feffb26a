/*
 * Shows a grid of styled documents, one per cell, drawn by TextPaneRenderer and edited in place by
 * a TextPaneEditor, and adds a RowHeader and a Corner when placed in a scroll pane. Mouse
 * listeners on the body, the column header and the row header switch between cell, whole-column
 * and whole-row selection. Key actions move between cells with wrapping, or toggle bold, italic
 * and underline on the edited text or the selected cells. Per-cell heights in cellHeights let each
 * row grow to its tallest cell, and that array is reset whenever the model or the columns change.
 * The table is itself the Transferable: the static dataFlavors set by cut, copy or the transfer
 * handler decides which of text, HTML or image getTransferData offers, and that data is built from
 * the selection at the moment it is requested.
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.MinimalHTMLWriter;

/**
 * A table whose cells hold styled text documents, with in-place
 * editing through a TextPaneEditor, a row header, and copying of
 * its contents as text, HTML or an image.
 */
public class NTStyledTable extends JTable implements Transferable, ClipboardOwner {
	/**
	 * Indexed [row][column]; each entry is the last height recorded for that cell, and a row's
	 * height is the largest entry in its row. updateCellHeightArrays replaces it with an all-zero
	 * array.
	 */
	protected int[][] cellHeights; // height of each cell in the table
	protected RowHeader rowHeader; // component to the left of the table

	/**
	 * Kept as a field so the constructor can rebind TAB in its text pane.
	 */
	protected TextPaneEditor editor; // the editor used for every table entry

	protected int horizontalAlignment; // the default text alignment for cells
	protected int verticalAlignment;

	/**
	 * Read by updateRowHeight, which then records the table's row height instead of the reported
	 * cell height.
	 */
	protected boolean fixedRowHeight; // if true every cell uses the table's row height
	protected boolean fixedColWidth; // if true all columns must have same width
	/**
	 * Applied as each column's preferred width by updateColumnWidth, and only while fixedColWidth
	 * is true.
	 */
	protected int colWidth; // the width of all colums if fixedColWidth is true

	/**
	 * These HTML flavors differ only in representation class, and getTransferData uses that class
	 * to return a String, a Reader or an InputStream. A construction error is only printed, which
	 * leaves that slot null.
	 */
	private static DataFlavor[] htmlFlavors = new DataFlavor[3];
	static {
		try {
			htmlFlavors[0] = new DataFlavor("text/html;class=java.lang.String");
			htmlFlavors[1] = new DataFlavor("text/html;class=java.io.Reader");
			htmlFlavors[2] = new DataFlavor("text/html;charset=unicode;class=java.io.InputStream");
		} catch	(Exception e) {
			System.err.println(e);
		}
	}
	private static DataFlavor[] stringDataFlavors = new DataFlavor[] { DataFlavor.stringFlavor };
	private static DataFlavor[] stringHTMLDataFlavors =
		new DataFlavor[] { htmlFlavors[0], htmlFlavors[1], htmlFlavors[2], DataFlavor.stringFlavor };
	private static DataFlavor[] imageDataFlavors = new DataFlavor[] { DataFlavor.imageFlavor };
	private static DataFlavor[] allDataFlavors =
		new DataFlavor[] { htmlFlavors[0], htmlFlavors[1], htmlFlavors[2], DataFlavor.stringFlavor, DataFlavor.imageFlavor };
	/**
	 * Static, so every instance shares it. cut, copy and the transfer handler set it just before
	 * offering the table as contents, and getTransferDataFlavors and isDataFlavorSupported report
	 * whatever was set last.
	 */
	private static DataFlavor[] dataFlavors = allDataFlavors;
	public NTStyledTable(TableModel model) {
		super(model);
		// Must come before any cell sizing, because updateRowHeight indexes this array.
		updateCellHeightArrays();
		setRowSelectionAllowed(false);
		setColumnSelectionAllowed(false);
		setShowHorizontalLines(true);
		setShowVerticalLines(true);
        setForeground(Color.black);
        setGridColor(Color.gray);
        setDefaultRenderer(DefaultStyledDocument.class, new TextPaneRenderer());
        setDefaultEditor(DefaultStyledDocument.class, editor = new TextPaneEditor());
        setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        // AUTO_RESIZE_OFF keeps column widths as set, so fixed widths from setColumnWidth are not
        // squeezed to fit the viewport.
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        setSurrendersFocusOnKeystroke(false);

		setHorizontalAlignment(SwingConstants.CENTER);
		setVerticalAlignment(SwingConstants.CENTER);
		setFixedRowHeight(false);
		setFixedColumnWidth(false);
		// This width takes effect only once fixed column width is turned on.
		setColumnWidth(75);

		addMouseListener(
			new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					// This is the bottom edge of the last row. Presses below it land in the empty
					// area that getPreferredSize stretches the table over.
					Rectangle lastRect = getCellRect(getRowCount() - 1, 0, true);
					// A press below every row ends editing and drops all selection, including
					// anchor and lead, so no cell stays highlighted.
					if (e.getY() > lastRect.y + lastRect.height) {
						editingStopped(null);
						setRowSelectionAllowed(false);
						setColumnSelectionAllowed(false);
						clearSelection();
						getSelectionModel().setAnchorSelectionIndex(-1);
						getSelectionModel().setLeadSelectionIndex(-1);
						requestFocusInWindow();
					}
				}
			}
		);

		getTableHeader().addMouseListener(
			new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// With shift, the range runs from the lowest selected column to the clicked
					// one; for example, with column 2 selected, a shift-click on 5 selects columns
					// 2 through 5. Without shift, or with nothing selected, only the clicked
					// column is selected.
					boolean shift = (e.getModifiers() & InputEvent.SHIFT_MASK) != 0;
					int colNum = getTableHeader().columnAtPoint(e.getPoint());
					int lastCol = shift ? getSelectedColumn() : -1;
					if (lastCol < 0) {
						lastCol = colNum;
					}

					editingStopped(null);
					setRowSelectionAllowed(false);
					// Column mode. fontAction and getTransferData read these two flags to decide
					// whether the selection means rows, columns or neither.
					setColumnSelectionAllowed(true);
					clearSelection();
					getSelectionModel().setAnchorSelectionIndex(-1);
					getSelectionModel().setLeadSelectionIndex(-1);
					setColumnSelectionInterval(Math.min(colNum, lastCol), Math.max(colNum, lastCol));

					requestFocusInWindow();
				}
			}
		);

		getRowHeader().
		addMouseListener(
			new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					boolean shift = (e.getModifiers() & InputEvent.SHIFT_MASK) != 0;
					int rowNum = rowAtPoint(e.getPoint());
					// Same shift rule as the column header, but applied to rows.
					int lastRow = shift ? getSelectedRow() : -1;
					if (lastRow < 0) {
						lastRow = rowNum;
					}

					editingStopped(null);
					// Row mode. The column model's anchor and lead are cleared so only rows count.
					setRowSelectionAllowed(true);
					setColumnSelectionAllowed(false);
					clearSelection();
					getColumnModel().getSelectionModel().setAnchorSelectionIndex(-1);
					getColumnModel().getSelectionModel().setLeadSelectionIndex(-1);
					setRowSelectionInterval(Math.min(rowNum, lastRow), Math.max(rowNum, lastRow));

					requestFocusInWindow();
				}
			}
		);

		setFocusable(true);

		// TAB in the cell editor moves to the next cell
		InputMap inputMap = editor.getTextPane().getInputMap();
		// Moves the selection by (rowInc, colInc), wrapping at the edges. It starts from the
		// edited cell, or from the selected cell when nothing is being edited.
		class FocusAction extends AbstractAction {
			int rowInc = 0;
			int colInc = 0;

			public FocusAction(int rowInc, int colInc) {
				this.rowInc = rowInc;
				this.colInc = colInc;
			}
			public void actionPerformed(ActionEvent ae) {
				int row = getEditingRow();
				int col = getEditingColumn();
				if (row < 0 || col < 0) {
					row = getSelectedRow();
					col = getSelectedColumn();
				}
				int rowCount = getRowCount();
				int colCount = getColumnCount();

				// A 1x1 table has nowhere to move to, so the action does nothing.
				if (rowCount > 1 || colCount > 1) {
					int newCol = col + colInc;
					int newRow = row + rowInc;

					// Running off an edge wraps into the next or previous row (for horizontal
					// moves) or column (for vertical moves), cycling through the whole table. In a
					// 3x4 table, TAB from (2,3) gives newCol 4 and newRow 3, so it wraps to (0,0);
					// UP from (0,0) gives newRow -1 and newCol -1, so it goes to (2,3).
					if (newCol == colCount) {
						if (++newRow == rowCount) {
							newRow = 0;
						}

						newCol = 0;
					} else if (newCol < 0) {
						if (--newRow < 0) {
							newRow = rowCount - 1;
						}

						newCol = colCount - 1;
					} else if (newRow == rowCount) {
						if (++newCol == colCount) {
							newCol = 0;
						}

						newRow = 0;
					} else if (newRow < 0) {
						if (--newCol < 0) {
							newCol = colCount - 1;
						}

						newRow = rowCount - 1;
					}

					// Commits any edit before moving, so the typed text lands in the cell that was
					// being edited.
					editingStopped(null);

					// Both modes are enabled only while the interval is set, so exactly one cell
					// is selected. They are then turned off again, returning the table to cell
					// mode.
					setRowSelectionAllowed(true);
					setColumnSelectionAllowed(true);
					setRowSelectionInterval(newRow, newRow);
					setColumnSelectionInterval(newCol, newCol);
					setRowSelectionAllowed(false);
					setColumnSelectionAllowed(false);

					requestFocusInWindow();
				}
			}
		}
		// Replaces the action the text pane already binds to TAB, so TAB leaves the cell instead
		// of inserting a tab character.
		editor.getTextPane().getActionMap().put(inputMap.get(KeyStroke.getKeyStroke("TAB")), new FocusAction(0, 1));

		// These keys are looked up in the table's existing ancestor map and their actions
		// replaced, so TAB and the arrow keys move between cells with the same wrapping as in the
		// editor.
		inputMap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		ActionMap actionMap = getActionMap();
		actionMap.put(inputMap.get(KeyStroke.getKeyStroke("TAB")), new FocusAction(0, 1));
		actionMap.put(inputMap.get(KeyStroke.getKeyStroke("shift TAB")), new FocusAction(0, -1));
		actionMap.put(inputMap.get(KeyStroke.getKeyStroke("RIGHT")), new FocusAction(0, 1));
		actionMap.put(inputMap.get(KeyStroke.getKeyStroke("LEFT")), new FocusAction(0, -1));
		actionMap.put(inputMap.get(KeyStroke.getKeyStroke("DOWN")), new FocusAction(1, 0));
		actionMap.put(inputMap.get(KeyStroke.getKeyStroke("UP")), new FocusAction(-1, 0));

        // The style keys stay in the ancestor map, so they also reach the table while a cell
        // editor has the focus.
        // This is Ctrl on most platforms and Command on macOS.
        int ctrl = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();


        // Key-pressed strokes (not key-released) combined with the menu shortcut modifier.
        KeyStroke boldKey = KeyStroke.getKeyStroke(KeyEvent.VK_B, ctrl, false);
        KeyStroke italicKey = KeyStroke.getKeyStroke(KeyEvent.VK_I, ctrl, false);
        KeyStroke underlineKey = KeyStroke.getKeyStroke(KeyEvent.VK_U, ctrl, false);


        inputMap.put(boldKey, "font-bold");
        inputMap.put(italicKey, "font-italic");
        inputMap.put(underlineKey, "font-underline");

        // style codes: 22 bold, 21 italic, 20 underline
        actionMap.put("font-bold", new FontAction(22));
        actionMap.put("font-italic", new FontAction(21));
        actionMap.put("font-underline", new FontAction(20));
        // Drag and other transfers offer text and HTML only, never an image. The table itself is
        // returned, so the data is built from the selection only when a target asks for it.
        setTransferHandler(new TransferHandler() {
            protected Transferable createTransferable(JComponent c) {
                dataFlavors = stringHTMLDataFlavors;
                return NTStyledTable.this;
            }
            public int getSourceActions(JComponent c) { return COPY; }
        });
	}



    /**
     * Toggles a font style on the edited text or on the selected cells.
     *
     * @param style 22 for bold, 21 for italic, anything else for underline
     */
    public void fontAction(int style) {
        // Any code other than 22 or 21 selects underline.
        Object fontAttribute =
            style == 22 ? StyleConstants.Bold :
            (style == 21 ? StyleConstants.Italic : StyleConstants.Underline);

        // The default range is the whole table. Row mode narrows the rows and column mode narrows
        // the columns; otherwise the range is the edited cell, or the whole table when nothing is
        // being edited. For example, with rows 2 to 4 selected, getSelectedRow gives 2, the count
        // is 3, and endRow becomes 4.
        int startRow = 0;
        int endRow = getRowCount() - 1;
        int startCol = 0;
        int endCol = getColumnCount() - 1;
        SimpleAttributeSet atts = new SimpleAttributeSet();
        if (getRowSelectionAllowed()) {
            if ((startRow = getSelectedRow()) < 0) {
                startRow = 0;
                endRow = getRowCount() - 1;
            } else if (getSelectedRowCount() > 0) {
                endRow = startRow + getSelectedRowCount() - 1;
            }
        } else if (getColumnSelectionAllowed()) {
            if ((startCol = getSelectedColumn()) < 0) {
                startCol = 0;
                endCol = getColumnCount() - 1;
            } else if (getSelectedColumnCount() > 0) {
                endCol = startCol + getSelectedColumnCount() - 1;
            }
        } else {
            int editRow = getEditingRow();
            int editCol = getEditingColumn();
            if (editRow >= 0 && editCol >= 0) {
                startRow = endRow = editRow;
                startCol = endCol = editCol;
            }
        }

        // While editing, only the editor's text changes: its selected text, or all of it when the
        // selection is empty.
        JTextPane editingComponent = (JTextPane) getEditorComponent();
        if (editingComponent != null) {
            DefaultStyledDocument doc = (DefaultStyledDocument) editingComponent.getStyledDocument();
            int start = editingComponent.getSelectionStart();
            int end = editingComponent.getSelectionEnd();
            if (start == end) {
                start = 0;
                end = doc.getLength();
            }

            // The first character run decides the toggle. If that run already has the style, the
            // style is removed from the whole range; otherwise it is added, so mixed text becomes
            // uniform.
            Element run = doc.getCharacterElement(start);
            atts.addAttribute(
                    fontAttribute,
                    run.getAttributes().containsAttribute(
                            fontAttribute,
                            Boolean.TRUE) ? Boolean.FALSE : Boolean.TRUE);

            doc.setCharacterAttributes(start, end - start, atts, false);
        } else {
            for (int row = startRow; row <= endRow; row++) {
                for (int col = startCol; col <= endCol; col++) {
                    DefaultStyledDocument doc = (DefaultStyledDocument) getValueAt(row, col);
                    // The toggle value is fixed from the first non-empty cell in the range and
                    // then applied to every cell, so all cells end up alike; if the first one is
                    // bold, bold is removed from all of them. Empty cells before it receive an
                    // empty attribute set.
                    if (atts.getAttributeCount() == 0 && doc.getLength() > 0) {
                        Element run = doc.getCharacterElement(0);
                        atts.addAttribute(
                                fontAttribute,
                                run.getAttributes().containsAttribute(
                                        fontAttribute,
                                        Boolean.TRUE) ? Boolean.FALSE : Boolean.TRUE);
                    }
                    doc.setCharacterAttributes(0, doc.getLength(), atts, false);
                }
            }
        }
        // The renderer draws cells from their documents, so a repaint shows the new style.
        repaint();
    }

    class FontAction extends AbstractAction {
        int style;
        public FontAction(int style) { this.style = style;}
        public void actionPerformed(ActionEvent ae) { fontAction(style); }
    }


    public void setBackground(Color c) {
        super.setBackground(c);
        // The table is opaque only for a fully opaque colour, so a translucent or null background
        // lets the parent show through.
        this.setOpaque(c != null && c.getAlpha() == 255);
    }

	/**
	 * Fill available height of the parent
	 *
	 * @return  the preferred size
	 */
	public Dimension getPreferredSize() {
		// Stretching to the parent's height makes the area below the last row part of the table,
		// where the mouse listener clears the selection.
		Dimension result = super.getPreferredSize();

		// Expand table to fill available area
		Container container = getParent();
		if (container != null) {
			int height = container.getHeight();
			if (height > result.height) {
				result.height = height;
			}
		}

		return result;
	}


	/** whenever the table structure changes cell editing is stopped and
	 * saved.  This prevents the JTable original code from editing cell contents
	 * that may have been switched in either a column swap or row swap.
	 */
	private void saveEdits() {
		if (isEditing()) {
			// Writes the editor's value into the model at the current edit position but leaves
			// editing active. Callers run it before the structure changes, so the value goes to
			// the cell it belonged to.
			setValueAt(getCellEditor().getCellEditorValue(), editingRow, editingColumn);
		}
	}

	public void columnAdded(TableColumnModelEvent e) {
		saveEdits();
		// The array is resized before super updates the view, and a new column also gets the fixed
		// width when that mode is on.
		updateCellHeightArrays();
		updateColumnWidth();
		super.columnAdded(e);
	}

	public void columnRemoved(TableColumnModelEvent e) {
		// if the deleted column has editing over it then cancel editing
		// otherwise save it
		int deleteFrom = e.getFromIndex();
		int deleteTo = e.getToIndex();
		int editingCol = getEditingColumn();
		// When nothing is being edited, the column is -1, which falls outside the range, so
		// saveEdits runs and does nothing. When the edited column is being removed, nothing is
		// saved here.
		if (editingCol < deleteFrom || deleteTo < editingCol) {
			saveEdits();
		}
		updateCellHeightArrays();
		super.columnRemoved(e);
	}

	public void columnMoved(TableColumnModelEvent e) {
		saveEdits();
		super.columnMoved(e);
	}

	public void columnMarginChanged(ChangeEvent e) {
		saveEdits();
		super.columnMarginChanged(e);
	}


	public void tableChanged(TableModelEvent e) {
		int type = e.getType();
		if (type == TableModelEvent.INSERT) {
			// editingStopped(null) commits the edit and removes the editor.
			editingStopped(null); // save edits
		} else if (type == TableModelEvent.DELETE) {
			// if the row is deleted then cancel edit otherwise save edits
			int deleteFrom = e.getFirstRow();
			int deleteTo = e.getLastRow();
			int lostRow = getEditingRow();
			// An edit in a deleted row is discarded rather than written into a row that no longer
			// exists.
			if (deleteFrom <= lostRow && lostRow <= deleteTo) {
				removeEditor();
			} else {
				editingStopped(null); // save edits
			}
		}
		// Resetting every stored height to zero means the next height reported for any cell
		// differs from what is stored, so rows get sized again.
		updateCellHeightArrays();
		super.tableChanged(e);
	}

	// jtable implementation +shift for rowSelection
	public boolean editCellAt(int row, int column, EventObject e) {
		// A shift-click ends editing and turns on both selection modes. It returns false, so
		// JTable's own handling extends the cell selection instead of starting an edit.
		if ((e instanceof MouseEvent) && ((MouseEvent) e).isShiftDown()) {
			editingStopped(null);
			setColumnSelectionAllowed(true);
			setRowSelectionAllowed(true);
			return false;
		}
		// A plain click on an editable cell clears the selection and returns to cell mode before
		// editing starts.
		if (dataModel != null && dataModel.isCellEditable(row, column)) {
			clearSelection();
			setColumnSelectionAllowed(false);
			setRowSelectionAllowed(false);
			return super.editCellAt(row, column, e);
		}
		return false;
	}

	protected void configureEnclosingScrollPane() {
		super.configureEnclosingScrollPane();
		// The row header and corner are installed only when the parent is a viewport inside a
		// JScrollPane.
		Container p = getParent();
		if (p instanceof JViewport) {
			Container gp = p.getParent();
			if (gp instanceof JScrollPane) {
				JScrollPane scrollPane = (JScrollPane) gp;
				scrollPane.setRowHeaderView(getRowHeader());
				JComponent upperLeft = new Corner();
				scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, upperLeft);
			}
		}
	}

	/**
	 * Returns the row header, creating it on first use.
	 */
	public JComponent getRowHeader() {
		// Created lazily. The constructor calls this when adding the row header's mouse listener,
		// so setRowHeight can repaint the header afterwards.
		if (rowHeader == null) {
			rowHeader = new RowHeader(this);
		}
		return rowHeader;
	}

	protected void updateCellHeightArrays() {
		cellHeights = new int[dataModel.getRowCount()][dataModel.getColumnCount()];
	}

	/** compute row heights for row that contains cell [row][col]
	 * set cellHeights[row][col] to height (or the table row height if fixed) and
	 * set the row height for row to max of all cells in row specified by row.
	 * @param row row number in data model
	 * @param col column number in data model
	 * @param height height for cell [row][col]
	 * @throws ArrayIndexOutOfBoundsException if row or col exceed
	 *	size of cellHeights array
	 */
	protected void updateRowHeight(int row, int col, int height) {
		int h = height;
		if (isFixedRowHeight()) {
			h = getRowHeight();
		}
		// Only a changed height triggers work. With a row's cells at 20, 35 and 18, setting the
		// middle cell to 25 gives a maximum of 25, so the row becomes 25 high. In fixed mode,
		// every cell records the table's row height.
		if (h != cellHeights[row][col]) {
			cellHeights[row][col] = h;
			int maxHeight = 0;
			// The column count is taken from row 0, since all rows of the array have the same
			// length.
			int cellCol = cellHeights[0].length;
			for (int i = 0; i < cellCol; i++) {
				if (cellHeights[row][i] > maxHeight) {
					maxHeight = cellHeights[row][i];
				}
			}
			if (getRowHeight(row) != maxHeight) {
				setRowHeight(row, maxHeight);
			}
		}
	}

	public void setRowHeight(int row, int height) {
		super.setRowHeight(row, height);
		// Keeps the row header's row boundaries in step with the table.
		rowHeader.repaint();
	}

	public int getHorizontalAlignment() {
		return horizontalAlignment;
	}

	public void setHorizontalAlignment(int alignment) {
		this.horizontalAlignment = alignment;
	}

	public int getVerticalAlignment() {
		return verticalAlignment;
	}

	public void setVerticalAlignment(int alignment) {
		this.verticalAlignment = alignment;
	}

	public int getColumnWidth() {
		return colWidth;
	}

	public void setColumnWidth(int width) {
		this.colWidth = width;
		// Affects the columns only while fixed width is on.
		updateColumnWidth();
	}

	public boolean isFixedRowHeight() {
		return fixedRowHeight;
	}

	public void setFixedRowHeight(boolean fixedRowHeight) {
		this.fixedRowHeight = fixedRowHeight;
		// The flag is read only by later updateRowHeight calls, so existing row heights stay as
		// they are until cells report heights again.
		requestFocusInWindow();
	}

	public boolean isFixedColumnWidth() {
		return fixedColWidth;
	}

	public void setFixedColumnWidth(boolean fixedColWidth) {
		this.fixedColWidth = fixedColWidth;
		updateColumnWidth();
	}

	/**
	 * Fixed mode locks each column and sets its preferred width to colWidth. Leaving fixed mode
	 * only makes columns resizable again and keeps their current widths.
	 */
	public void updateColumnWidth() {
		TableColumnModel cm = getColumnModel();
		for (int i = 0; i < getColumnCount(); i++) {
			TableColumn col = cm.getColumn(i);
			if (isFixedColumnWidth()) {
				col.setResizable(false);
				col.setPreferredWidth(getColumnWidth());
			} else {
				col.setResizable(true);
			}
		}
		requestFocusInWindow();
	}

	public Object createDefaultDataObject() {
		// initialize a new table entry to have the attributes of
		// the table's default font.
		DefaultStyledDocument doc = new DefaultStyledDocument();
		// The new document's attributes copy the table's font family, size, bold and italic,
		// foreground, background and horizontal alignment.
		SimpleAttributeSet attrs = new SimpleAttributeSet();

		StyleConstants.setFontFamily(attrs, getFont().getFamily());
		StyleConstants.setFontSize(attrs, getFont().getSize());
		// The style bits are tested separately, so a BOLD|ITALIC font sets both.
		StyleConstants.setBold(attrs, (getFont().getStyle() & Font.BOLD) != 0);
		StyleConstants.setItalic(attrs, (getFont().getStyle() & Font.ITALIC) != 0);
		StyleConstants.setForeground(attrs, getForeground());
		StyleConstants.setBackground(attrs, getBackground());
		StyleConstants.setAlignment(attrs, getHorizontalAlignment());

		doc.setCharacterAttributes(0, doc.getLength(), attrs, true);
		doc.setParagraphAttributes(0, doc.getLength(), attrs, true);
		return doc;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return dataFlavors;
	}

	/**
	 * Tests against whichever flavor set was chosen last.
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		for (int i = 0; i < dataFlavors.length; i++)
			if (dataFlavors[i].equals(flavor))
				return true;
		return false;
	}

	protected boolean isHTMLFlavor(DataFlavor flavor) {
		// Matches any of the three HTML flavors, whatever the current flavor set is.
		DataFlavor[] flavors = htmlFlavors;
		for (int i = 0; i < flavors.length; i++) {
			if (flavors[i].equals(flavor)) {
				return true;
			}
		}
		return false;
	}

	public String getHTML(DefaultStyledDocument doc) {
		String htmlBody = "";
		try {
			StringWriter writer = new StringWriter();
			// The document is written with MinimalHTMLWriter and only its body content is kept.
			// Errors are printed, and the text built so far (possibly empty) is returned.
			MinimalHTMLWriter w = new MinimalHTMLWriter(writer, doc, 0, doc.getLength());
			w.write();
			htmlBody = writer.toString();

			int bodyStart = htmlBody.indexOf("<body>");
			int bodyEnd = htmlBody.lastIndexOf("</body>");
			if (bodyStart >= 0 && bodyEnd >= 0) {
				// Skips the tag and the one character after it.
				htmlBody = htmlBody.substring(bodyStart + 7, bodyEnd);
			}
			// convert pt font sizes to px
			int f, e;
			int startIndex;
			int len = htmlBody.length();
			for (startIndex = 0; startIndex >= 0 && startIndex < len; startIndex = f) {
				// For each "font-size:", the last "pt" at or before 18 characters on is replaced.
				// In "font-size:12pt" at index f, "pt" is found at f+12, "px" is written, and the
				// scan resumes at f+14. With no "pt" after f, the scan jumps 18 characters ahead.
				// Replacing the text keeps its length, so len stays valid, and once no
				// "font-size:" remains, f becomes -1 and the loop ends.
				f = htmlBody.indexOf("font-size:", startIndex);
				if (f >= 0) {
					e = htmlBody.lastIndexOf("pt", Math.min(f + 18, len));
					if (e > f) {
						htmlBody = htmlBody.substring(0, e) + "px" + htmlBody.substring(e + 2, len);
						f = e + 2;
					} else {
						f = f + 18;
					}
				}
			}

		} catch	(Exception e) {
			System.err.println("RTFEntryDocument.getHTML: " + e);
		}
		return htmlBody;
	}

	public String getHTMLData(int startRow, int endRow, int startCol, int endCol) {
		// Builds one bordered HTML table, with a row for each table row and a cell for each column
		// in the inclusive range, each holding that cell's body HTML.
		StringBuffer html = new StringBuffer();
		html.append("<html>\n<body>\n<table border=1>\n");

		for (int i = startRow; i <= endRow; i++) {
			html.append("<tr>\n");
			for (int j = startCol; j <= endCol; j++) {
				html.append("<td>\n");
				html.append(getHTML((DefaultStyledDocument) getValueAt(i, j)));
				html.append("</td>\n");
			}
			html.append("</tr>\n");
		}
		html.append("</table>\n</body>\n</html>");
		return html.toString();
	}



	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		int startRow = 0;
		int endRow = getRowCount() - 1;
		int startCol = 0;
		int endCol = getColumnCount() - 1;

		// The range is chosen as in fontAction, except that with neither mode set the whole table
		// is used.
		if (getRowSelectionAllowed()) {
			if ((startRow = getSelectedRow()) < 0) {
				startRow = 0;
				endRow = getRowCount() - 1;
			} else if (getSelectedRowCount() > 0) {
				endRow = startRow + getSelectedRowCount() - 1;
			}
		} else if (getColumnSelectionAllowed()) {
			if ((startCol = getSelectedColumn()) < 0) {
				startCol = 0;
				endCol = getColumnCount() - 1;
			} else if (getSelectedColumnCount() > 0) {
				endCol = startCol + getSelectedColumnCount() - 1;
			}
		}

		if (DataFlavor.imageFlavor.equals(flavor)) {
			// Paints the whole table into an image shifted so the first cell's top-left corner
			// lands at 0,0; the image covers the range from the first cell to the last. The width
			// is rounded up to a multiple of 8, so 150 becomes 152.
			Rectangle rect0 = getCellRect(startRow, startCol, true);
			Rectangle rect1 = getCellRect(endRow, endCol, true);
			int selectionWidth = rect1.x + rect1.width - rect0.x;
			int selectionHeight = rect1.y + rect1.height - rect0.y;
			selectionWidth = (int) Math.ceil(((double) selectionWidth) / 8) * 8;
			BufferedImage tableImage = new BufferedImage(selectionWidth, selectionHeight, BufferedImage.TYPE_INT_RGB);
			Graphics2D g2d = tableImage.createGraphics();
			g2d.setClip(new Rectangle(0, 0, getWidth(), getHeight()));
			g2d.translate(-rect0.x, -rect0.y);
			paint(g2d);
			g2d.dispose();
			return tableImage;
		}

		if (DataFlavor.stringFlavor.equals(flavor)) {
			// Plain text: cell texts are separated by tabs within a row and by newlines between
			// rows, with no trailing separator. A cell whose text cannot be read contributes
			// nothing.
			StringBuffer buff = new StringBuffer();
			for (int i = startRow; i <= endRow; i++) {
				for (int j = startCol; j <= endCol; j++) {
					DefaultStyledDocument doc = (DefaultStyledDocument) getValueAt(i, j);
					String txt = "";
					try {
						txt = doc.getText(0, doc.getLength());
					} catch	(Exception e) {
						e.printStackTrace();
					}
					if (txt != null) {
						buff.append(txt);
					}
					if (j < endCol) {
						buff.append('\t');
					}
				}
				if (i < endRow) {
					buff.append('\n');
				}
			}
			return buff.toString();
		}

		if (isHTMLFlavor(flavor)) {
			String htmlDataString = getHTMLData(startRow, endRow, startCol, endCol);
			if (htmlDataString == null) {
				htmlDataString = "";
			}
			// The flavor's representation class decides what is returned: the string itself, a
			// reader over it, or its bytes in the charset the flavor declares.
			if (String.class.equals(flavor.getRepresentationClass())) {
				return htmlDataString;
			}
			if (Reader.class.equals(flavor.getRepresentationClass())) {
				return new StringReader(htmlDataString);
			}
			if (InputStream.class.equals(flavor.getRepresentationClass())) {
				// The bytes use the flavor's charset parameter, which is "unicode" for the third
				// HTML flavor.
				return new ByteArrayInputStream(htmlDataString.getBytes(flavor.getParameter("charset")));
			}
		}
		// Null is returned for any flavor not handled above.
		return null;
	}

	/**
	 * Cuts through the cell editor while editing, otherwise puts the
	 * table contents on the system clipboard.
	 */
	public void cut() {
		// While editing, the text pane cuts. Otherwise the table puts every flavor on the
		// clipboard and acts as its own owner.
		TableTextPane textPane = (TableTextPane) getEditorComponent();
		if (textPane != null) {
			textPane.cut();
		} else {
			dataFlavors = allDataFlavors;
			getToolkit().getSystemClipboard().setContents(this, this);
		}
	}

	/**
	 * Copies through the cell editor while editing text, otherwise puts the
	 * table contents on the system clipboard as text, image or both.
	 */
	public void copy(boolean copyText, boolean copyImg) {
		TableTextPane textPane = (TableTextPane) getEditorComponent();
		// While editing, the editor copies its text unless only an image was asked for. Otherwise
		// the flavors are text only, image only, or everything when both or neither are requested.
		if (textPane != null && (copyText || !copyImg)) {
			textPane.copy();
		} else {

			dataFlavors = copyText && !copyImg ? stringDataFlavors : !copyText && copyImg ? imageDataFlavors : allDataFlavors;
			getToolkit().getSystemClipboard().setContents(this, this);

		}
	}

	/**
	 * Copies the contents as text.
	 */
	public void copy() {
		copy(true, false);
	}

	/**
	 * Pastes through the cell editor while editing.
	 */
	public void paste() {
		TableTextPane textPane = (TableTextPane) getEditorComponent();
		// Nothing happens when no cell is being edited.
		if (textPane != null) {
			textPane.paste();
		}
	}


	/**
	 * Selects all text in the cell editor while editing, otherwise selects
	 * all rows of the table.
	 */
	public void selectAll() {
		TableTextPane textPane = (TableTextPane) getEditorComponent();
		if (textPane != null) {
			textPane.selectAll();
		} else {
			// Switches to row mode over all rows, and clears the column anchor and lead so no
			// column stays marked.
			clearSelection();
			setRowSelectionAllowed(true);
			setColumnSelectionAllowed(false);
			getColumnModel().getSelectionModel().setAnchorSelectionIndex(-1);
			getColumnModel().getSelectionModel().setLeadSelectionIndex(-1);
			setRowSelectionInterval(0, getRowCount() - 1);
		}
	}

	/**
	 * Nothing needs releasing, because the contents are computed on demand from the table.
	 */
	public void lostOwnership(Clipboard clipboard, Transferable contents) {}
}
