import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class NTTableInspector extends JDialog
{
	/**
	 * Shared by every inspector instance; init applies it as the fixed dialog size of 340 by 280
	 * pixels, and the dialog is not resizable.
	 */
	private static Dimension preferredSize = new Dimension(340, 280);

	/**
	 * The table wrapper the inspector reads from in refreshData and writes to from every control
	 * listener; it also supplies the isEditable check that gates all edits.
	 */
	protected Table2 table2;

	protected JTabbedPane tabbedPane;

	/**
	 * Placed in one ButtonGroup in init, so exactly one alignment button is selected at a time;
	 * setAlignButton drives the selection when the inspector is refreshed.
	 */
	protected JRadioButton alignLeftButton, alignRightButton, alignCenterButton, alignJustifiedButton;
	protected JToggleButton borderHorizButton, borderVertButton;
	/**
	 * Intercell spacing in pixels: horizSpinner edits the width of the table's spacing and
	 * vertSpinner edits the height, each with a minimum of 1.
	 */
	protected JSpinner horizSpinner, vertSpinner;
	protected JSpinner rowsSpinner, colsSpinner;
	protected JToggleButton rowHeaderButton, colHeaderButton;
	protected JCheckBox rowHtCheckBox;
	/**
	 * Enabled only while rowHtCheckBox is selected, both when the box is toggled and when
	 * refreshData reloads the table's fixed-row-height flag.
	 */
	protected JSpinner rowHtSpinner;
	protected JCheckBox colWtCheckBox;
	/**
	 * Enabled only while colWtCheckBox is selected; its minimum is 0, unlike the row height
	 * spinner's minimum of 1.
	 */
	protected JSpinner colWtSpinner;
	protected JTextField colNameText;

	public NTTableInspector(Table2 table2)
	{
		super();

		setResizable(false);
		// Every listener checks isEnabled() before writing to the table. The focus listener at the
		// end of init turns this on only after refreshData has loaded the controls, so the spinner
		// change events raised by that loading are not written back as edits.
		setEnabled(false); // by default

		this.table2 = table2;

		// table2 must be assigned before init runs, because the listeners created there read it.
		init();
	}

	/**
	 * Builds two tabs. "Cell" holds alignment, border lines and spacing; "Table" holds size,
	 * labels, row height, column width and the column name. init then adds the focus listener that
	 * refreshes and enables the dialog.
	 */
	public void init()
	{
		// Use the system look and feel.
		String osLookAndFeel = UIManager.getSystemLookAndFeelClassName();
		// The system look and feel is set globally through UIManager before any component is
		// created, so the controls built below use it. On failure a message is printed and
		// construction continues with the current look and feel.
		try
		{
			UIManager.setLookAndFeel(osLookAndFeel);
		}
		catch (UnsupportedLookAndFeelException e)
		{
			System.err.println("Warning: UnsupportedLookAndFeel: " + osLookAndFeel);
		}
		catch (Exception e)
		{
			System.err.println("Error loading " + osLookAndFeel + ": " + e);
		}

		tabbedPane = new JTabbedPane();
		add(tabbedPane);

		setTitle("Table Inspector");
		setSize(preferredSize);

		/********** Cell ***********/

		JPanel cellPanel = new JPanel();
		tabbedPane.addTab("Cell", null, cellPanel, "Set Cell properties");

		GridBagLayout cellGB = new GridBagLayout();
		GridBagConstraints cellGBC = new GridBagConstraints();
		// These constraints are reused for every cell-tab component. Each block changes only the
		// fields it needs, so a value such as insets or fill stays in effect until a later block
		// changes it.
		cellGBC.insets = new Insets(5, 10, 5, 0);
		cellGBC.anchor = GridBagConstraints.NORTHWEST;
		cellGBC.weightx = 1f;
		cellPanel.setLayout(cellGB);
		// The panel asks for far more space than the 340x280 dialog provides; the anchor is
		// NORTHWEST and weightx is 1, so components sit at the top left and spread across the
		// width.
		cellPanel.setPreferredSize(new Dimension(1000, 1000));
		cellPanel.setSize(new Dimension(1000, 1000));

		// Alignment title
		cellGBC.gridwidth = GridBagConstraints.REMAINDER;
		JLabel alignLabel = new JLabel("Text Alignment");
		cellGB.setConstraints(alignLabel, cellGBC);
		cellPanel.add(alignLabel);

		// Alignment left
		cellGBC.gridwidth = 1;
		alignLeftButton = new JRadioButton("Left");
		alignLeftButton.setFocusPainted(false);
		alignLeftButton.setSelected(true);
		alignLeftButton.setBackground(null);
		alignLeftButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Clicking a radio button applies the alignment to the selected cells, or to the
				// cell being edited, through setHorizontalAlignment; when the dialog is disabled
				// or the table is read-only nothing is applied.
				if (isEnabled() && table2.isEditable()) setHorizontalAlignment(StyleConstants.ALIGN_LEFT);
			}
		});
		alignLeftButton.setToolTipText("Set selected cells text alignment to left");
		cellGB.setConstraints(alignLeftButton, cellGBC);
		cellPanel.add(alignLeftButton);

		// Alignment center
		cellGBC.insets = new Insets(5, 10, 5, 0);
		alignCenterButton = new JRadioButton("Center");
		alignCenterButton.setFocusPainted(false);
		alignCenterButton.setBackground(null);
		alignCenterButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (isEnabled() && table2.isEditable()) setHorizontalAlignment(StyleConstants.ALIGN_CENTER);
			}
		});
		alignCenterButton.setToolTipText("Set selected cells text alignment to centered");
		cellGB.setConstraints(alignCenterButton, cellGBC);
		cellPanel.add(alignCenterButton);

		// Alignment right
		cellGBC.insets = new Insets(5, 10, 5, 0);
		alignRightButton = new JRadioButton("Right");
		alignRightButton.setFocusPainted(false);
		alignRightButton.setBackground(null);
		alignRightButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (isEnabled() && table2.isEditable()) setHorizontalAlignment(StyleConstants.ALIGN_RIGHT);
			}
		});
		alignRightButton.setToolTipText("Set selected cells text alignment to right");
		cellGB.setConstraints(alignRightButton, cellGBC);
		cellPanel.add(alignRightButton);

		// Alignment justified
		cellGBC.gridwidth = GridBagConstraints.REMAINDER;
		// The last button of the row gets no left inset and a 10-pixel right inset, so the row
		// ends 10 pixels from the panel edge.
		cellGBC.insets = new Insets(5, 0, 5, 10);
		alignJustifiedButton = new JRadioButton("Justify");
		alignJustifiedButton.setFocusPainted(false);
		alignJustifiedButton.setBackground(null);
		alignJustifiedButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (isEnabled() && table2.isEditable()) setHorizontalAlignment(StyleConstants.ALIGN_JUSTIFIED);
			}
		});
		alignJustifiedButton.setToolTipText("Set selected cells text alignment to justified");
		cellGB.setConstraints(alignJustifiedButton, cellGBC);
		cellPanel.add(alignJustifiedButton);

		// Grouping is what makes setSelected on one button clear the others, which setAlignButton
		// relies on.
		ButtonGroup alignBG = new ButtonGroup();
		alignBG.add(alignLeftButton);
		alignBG.add(alignCenterButton);
		alignBG.add(alignRightButton);
		alignBG.add(alignJustifiedButton);

		// Separator
		cellGBC.insets = new Insets(5, 10, 5, 10);
		cellGBC.fill = GridBagConstraints.HORIZONTAL;
		JSeparator alignSeparator = new JSeparator(SwingConstants.HORIZONTAL);
		cellGB.setConstraints(alignSeparator, cellGBC);
		cellPanel.add(alignSeparator);

		// Line visibility
		cellGBC.fill = GridBagConstraints.NONE;
		cellGBC.gridwidth = GridBagConstraints.REMAINDER;
		JLabel borderLabel = new JLabel("Border Lines");
		cellGB.setConstraints(borderLabel, cellGBC);
		cellPanel.add(borderLabel);

		// A gridwidth of 2 followed by a REMAINDER item gives two items per row; the same pairing
		// is used for the spacing labels and spinners below.
		cellGBC.gridwidth = 2;
		borderHorizButton = new JCheckBox("Horizontal");
		borderHorizButton.setSelected(true);
		borderHorizButton.setBackground(null);
		borderHorizButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// When the change is refused, the checkbox's own toggle is undone, so its state
				// keeps matching the table's horizontal line visibility.
				if (isEnabled() && table2.isEditable())
				{
					table2.getTable().setShowHorizontalLines(borderHorizButton.isSelected());
					table2.setEdited();
				}
				else borderHorizButton.setSelected(!borderHorizButton.isSelected());
			}
		});
		borderHorizButton.setOpaque(false);
		// Only the height is forced, to 19 pixels, keeping the natural width of the label text.
		borderHorizButton.setPreferredSize(new Dimension(borderHorizButton.getPreferredSize().width, 19));
		borderHorizButton.setToolTipText("Set the visibility of horizontal cell lines");
		cellGB.setConstraints(borderHorizButton, cellGBC);
		cellPanel.add(borderHorizButton);

		cellGBC.gridwidth = GridBagConstraints.REMAINDER;
		borderVertButton = new JCheckBox("Vertical");
		borderVertButton.setSelected(true);
		borderVertButton.setBackground(null);
		borderVertButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (isEnabled() && table2.isEditable())
				{
					table2.getTable().setShowVerticalLines(borderVertButton.isSelected());
					table2.setEdited();
				}
				else borderVertButton.setSelected(!borderVertButton.isSelected());
			}
		});
		borderVertButton.setOpaque(false);
		borderVertButton.setPreferredSize(new Dimension(borderVertButton.getPreferredSize().width, 19));
		borderVertButton.setToolTipText("Set the visibility of vertical cell lines");
		cellGB.setConstraints(borderVertButton, cellGBC);
		cellPanel.add(borderVertButton);

		// Separator
		cellGBC.insets = new Insets(5, 10, 5, 10);
		cellGBC.fill = GridBagConstraints.HORIZONTAL;
		JSeparator borderSeparator = new JSeparator(SwingConstants.HORIZONTAL);
		cellGB.setConstraints(borderSeparator, cellGBC);
		cellPanel.add(borderSeparator);

		// Spacing
		cellGBC.fill = GridBagConstraints.NONE;
		cellGBC.gridwidth = 2;
		JLabel horizSpcLabel = new JLabel("Horizontal Spacing");
		cellGB.setConstraints(horizSpcLabel, cellGBC);
		cellPanel.add(horizSpcLabel);

		cellGBC.gridwidth = GridBagConstraints.REMAINDER;
		JLabel vertSpcLabel = new JLabel("Vertical Spacing");
		cellGB.setConstraints(vertSpcLabel, cellGBC);
		cellPanel.add(vertSpcLabel);

		cellGBC.gridwidth = 2;
		horizSpinner = new JSpinner();
		horizSpinner.setPreferredSize(new Dimension(60, 24));
		// A plain JSpinner starts with an Integer number model that has no bounds; setting the
		// minimum to 1 stops the spacing from going below one pixel.
		Integer int1 = new Integer(1);
		horizSpinner.setValue(int1);
		((SpinnerNumberModel) horizSpinner.getModel()).setMinimum(int1);
		horizSpinner.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				if (isEnabled() && table2.isEditable())
				{
					// The spinner holds Integer values, so the cast matches the model's value
					// type.
					int value = ((Integer) horizSpinner.getValue()).intValue();
					// Only the width of the current spacing is replaced, so the vertical spacing
					// is kept; the Dimension is then set back on the table so the change takes
					// effect.
					Dimension dim = table2.getTable().getIntercellSpacing();
					dim.width = value;
					table2.getTable().setIntercellSpacing(dim);
					table2.setEdited();
				}
			}
		});
		horizSpinner.setToolTipText("Set horizontal intercell spacing");
		cellGB.setConstraints(horizSpinner, cellGBC);
		cellPanel.add(horizSpinner);

		cellGBC.gridwidth = GridBagConstraints.REMAINDER;
		vertSpinner = new JSpinner();
		vertSpinner.setPreferredSize(new Dimension(60, 24));
		vertSpinner.setValue(int1);
		((SpinnerNumberModel) vertSpinner.getModel()).setMinimum(int1);
		vertSpinner.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				if (isEnabled() && table2.isEditable())
				{
					int value = ((Integer) vertSpinner.getValue()).intValue();
					Dimension dim = table2.getTable().getIntercellSpacing();
					// Mirror of the horizontal case: only the height changes, and the width is
					// preserved.
					dim.height = value;
					table2.getTable().setIntercellSpacing(dim);
					table2.setEdited();
				}
			}
		});
		vertSpinner.setToolTipText("Set vertical intercell spacing");
		cellGB.setConstraints(vertSpinner, cellGBC);
		cellPanel.add(vertSpinner);

		/********** Table ***********/

		JPanel tablePanel = new JPanel();
		tabbedPane.addTab("Table", null, tablePanel, "Set Table properties");

		GridBagLayout tableGB = new GridBagLayout();
		GridBagConstraints tableGBC = new GridBagConstraints();
		tableGBC.insets = new Insets(5, 10, 5, 10);
		tableGBC.anchor = GridBagConstraints.NORTHWEST;
		tableGBC.fill = GridBagConstraints.NONE;
		tableGBC.weightx = 1.0f;
		tablePanel.setLayout(tableGB);
		tablePanel.setPreferredSize(new Dimension(1000, 1000));
		tablePanel.setSize(new Dimension(1000, 1000));

		// Size
		tableGBC.gridwidth = 2;
		JLabel rowsLabel = new JLabel("Number of Rows");
		tableGB.setConstraints(rowsLabel, tableGBC);
		tablePanel.add(rowsLabel);

		tableGBC.gridwidth = GridBagConstraints.REMAINDER;
		JLabel colsLabel = new JLabel("Number of Columns");
		tableGB.setConstraints(colsLabel, tableGBC);
		tablePanel.add(colsLabel);

		tableGBC.gridwidth = 2;
		rowsSpinner = new JSpinner();
		rowsSpinner.setPreferredSize(new Dimension(60, 24));
		// Row and column counts may go down to 0, which allows an empty table.
		Integer int0 = new Integer(0);
		rowsSpinner.setValue(int0);
		((SpinnerNumberModel) rowsSpinner.getModel()).setMinimum(int0);
		rowsSpinner.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				if (isEnabled() && table2.isEditable())
				{
					int value = ((Integer) rowsSpinner.getValue()).intValue();
					// Resizing is delegated to table2; refreshData later reads the count back from
					// the table's getRowCount.
					table2.setRows(value);
					table2.setEdited();
				}
			}
		});
		rowsSpinner.setToolTipText("Set the number of rows");
		tableGB.setConstraints(rowsSpinner, tableGBC);
		tablePanel.add(rowsSpinner);

		tableGBC.gridwidth = GridBagConstraints.REMAINDER;
		colsSpinner = new JSpinner();
		colsSpinner.setPreferredSize(new Dimension(60, 24));
		colsSpinner.setValue(int0);
		((SpinnerNumberModel) colsSpinner.getModel()).setMinimum(int0);
		colsSpinner.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				if (isEnabled() && table2.isEditable())
				{
					int value = ((Integer) colsSpinner.getValue()).intValue();
					// Column count is delegated the same way; refreshData reads it back from
					// getColumnCount.
					table2.setColumns(value);
					table2.setEdited();
				}
			}
		});
		colsSpinner.setToolTipText("Set the number of columns");
		tableGB.setConstraints(colsSpinner, tableGBC);
		tablePanel.add(colsSpinner);

		// Headers
		tableGBC.gridwidth = 2;
		rowHeaderButton = new JCheckBox("Row Labels");
		rowHeaderButton.setSelected(true);
		rowHeaderButton.setBackground(null);
		rowHeaderButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (isEnabled() && table2.isEditable())
				{
					// Shows or hides the row labels through table2; refreshData reloads the box
					// from getRowHeaderVisible.
					table2.setRowHeaderVisible(rowHeaderButton.isSelected());
					table2.setEdited();
				}
			}
		});
		rowHeaderButton.setOpaque(false);
		rowHeaderButton.setPreferredSize(new Dimension(rowHeaderButton.getPreferredSize().width, 19));
		rowHeaderButton.setToolTipText("Set the visibility of the row labels");
		tableGB.setConstraints(rowHeaderButton, tableGBC);
		tablePanel.add(rowHeaderButton);

		tableGBC.gridwidth = GridBagConstraints.REMAINDER;
		colHeaderButton = new JCheckBox("Column Labels");
		colHeaderButton.setSelected(true);
		colHeaderButton.setBackground(null);
		colHeaderButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (isEnabled() && table2.isEditable())
				{
					table2.setColumnHeaderVisible(colHeaderButton.isSelected());
					table2.setEdited();
				}
			}
		});
		colHeaderButton.setOpaque(false);
		colHeaderButton.setPreferredSize(new Dimension(colHeaderButton.getPreferredSize().width, 19));
		colHeaderButton.setToolTipText("Set the visibility of the column labels");
		tableGB.setConstraints(colHeaderButton, tableGBC);
		tablePanel.add(colHeaderButton);

		// Separator
		tableGBC.fill = GridBagConstraints.HORIZONTAL;
		JSeparator header2Separator = new JSeparator(SwingConstants.HORIZONTAL);
		tableGB.setConstraints(header2Separator, tableGBC);
		tablePanel.add(header2Separator);

		// Row height and column width
		tableGBC.fill = GridBagConstraints.NONE;
		tableGBC.gridwidth = 2;
		JLabel rowHtLabel = new JLabel("Row Height");
		tableGB.setConstraints(rowHtLabel, tableGBC);
		tablePanel.add(rowHtLabel);

		tableGBC.gridwidth = GridBagConstraints.REMAINDER;
		JLabel colWtLabel = new JLabel("Column Width");
		tableGB.setConstraints(colWtLabel, tableGBC);
		tablePanel.add(colWtLabel);

		// Each "Fixed:" checkbox takes one cell and sits right next to its spinner. The top inset
		// is smaller and the bottom inset larger than the spinner's, which lines up the checkbox
		// text with the spinner.
		tableGBC.gridwidth = 1;
		tableGBC.insets = new Insets(3, 10, 7, 0);
		rowHtCheckBox = new JCheckBox("Fixed:");
		rowHtCheckBox.setToolTipText("Use fixed row height");
		rowHtCheckBox.setFocusPainted(false);
		rowHtCheckBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (isEnabled() && table2.isEditable())
				{
					// The fixed flag on the table and the spinner's enabled state are switched
					// together, so the height can only be entered while fixed heights are on. The
					// wrapper is then repainted to show the new layout.
					table2.getTable().setFixedRowHeight(rowHtCheckBox.isSelected());
					rowHtSpinner.setEnabled(rowHtCheckBox.isSelected());
					table2.repaint();
					table2.setEdited();
				}
			}
		});
		tableGB.setConstraints(rowHtCheckBox, tableGBC);
		tablePanel.add(rowHtCheckBox);

		tableGBC.insets = new Insets(5, 0, 5, 10);
		rowHtSpinner = new JSpinner();
		rowHtSpinner.setToolTipText("Set default/fixed row height");
		rowHtSpinner.setEnabled(false);
		rowHtSpinner.setPreferredSize(new Dimension(60, 24));
		rowHtSpinner.setValue(int1);
		((SpinnerNumberModel) rowHtSpinner.getModel()).setMinimum(int1);
		rowHtSpinner.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				if (isEnabled() && table2.isEditable())
				{
					int value = ((Integer) rowHtSpinner.getValue()).intValue();
					// The new height is applied to the table, and the wrapper is repainted so the
					// row labels follow the changed rows.
					table2.getTable().setRowHeight(value);
					table2.repaint();
					table2.setEdited();
				}
			}
		});
		tableGB.setConstraints(rowHtSpinner, tableGBC);
		tablePanel.add(rowHtSpinner);

		tableGBC.insets = new Insets(3, 10, 7, 0);
		colWtCheckBox = new JCheckBox("Fixed:");
		colWtCheckBox.setToolTipText("Use fixed column width");
		colWtCheckBox.setFocusPainted(false);
		colWtCheckBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (isEnabled() && table2.isEditable())
				{
					// Same pairing as for row height. The table stores the fixed-width flag and
					// the spinner is enabled to match.
					table2.getTable().setFixedColumnWidth(colWtCheckBox.isSelected());
					colWtSpinner.setEnabled(colWtCheckBox.isSelected());
					table2.setEdited();
				}
			}
		});
		tableGB.setConstraints(colWtCheckBox, tableGBC);
		tablePanel.add(colWtCheckBox);

		tableGBC.gridwidth = GridBagConstraints.REMAINDER;
		tableGBC.insets = new Insets(5, 0, 5, 10);
		colWtSpinner = new JSpinner();
		colWtSpinner.setEnabled(false);
		colWtSpinner.setPreferredSize(new Dimension(60, 24));
		colWtSpinner.setValue(int0);
		((SpinnerNumberModel) colWtSpinner.getModel()).setMinimum(int0);
		colWtSpinner.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				if (isEnabled() && table2.isEditable())
				{
					int value = ((Integer) colWtSpinner.getValue()).intValue();
					// The table takes a single width value through setColumnWidth, not one value
					// per column.
					table2.getTable().setColumnWidth(value);
					table2.setEdited();
				}
			}
		});
		colWtSpinner.setToolTipText("Set default/fixed column width");
		tableGB.setConstraints(colWtSpinner, tableGBC);
		tablePanel.add(colWtSpinner);

		// Separator
		tableGBC.fill = GridBagConstraints.HORIZONTAL;
		JSeparator widthSeparator = new JSeparator(SwingConstants.HORIZONTAL);
		tableGB.setConstraints(widthSeparator, tableGBC);
		tablePanel.add(widthSeparator);

		// Column name
		tableGBC.fill = GridBagConstraints.NONE;
		tableGBC.gridwidth = 1;
		tableGBC.insets = new Insets(5, 10, 5, 0);
		JLabel colNameLabel = new JLabel("Col Name:");
		tableGB.setConstraints(colNameLabel, tableGBC);
		tablePanel.add(colNameLabel);

		tableGBC.insets = new Insets(5, 0, 5, 10);
		tableGBC.gridwidth = GridBagConstraints.REMAINDER;
		tableGBC.fill = GridBagConstraints.HORIZONTAL;
		colNameText = new JTextField();
		colNameText.setPreferredSize(new Dimension(40, 24));
		// The name is applied on each key release, so the header updates as the user types. The
		// column is the one being edited, else the selected one; with neither, the text is
		// ignored.
		colNameText.addKeyListener(new KeyAdapter()
		{
			public void keyReleased(KeyEvent e)
			{
				if (isEnabled() && table2.isEditable())
				{
					int col = table2.getTable().getEditingColumn();
					if (col < 0) col = table2.getTable().getSelectedColumn();
					if (col >= 0)
					{
						// The name is written both to the column model's header value, which the
						// header shows, and to the table model's column name, so the two stay in
						// step.
						table2.getTable().getColumnModel().getColumn(col).
							setHeaderValue(colNameText.getText());
						((NTDefaultTableModel) table2.getTable().getModel()).setColumnName(col,
							colNameText.getText());
						table2.repaint();
						table2.setEdited();
					}
				}
			}
		});
		colNameText.setToolTipText("Set selected column name");
		tableGB.setConstraints(colNameText, tableGBC);
		tablePanel.add(colNameText);

		// The dialog is enabled only while it has window focus. On focus gain the controls are
		// reloaded first, while still disabled, and enabled afterwards; on focus loss they are
		// locked again, so the controls stop acting on a table that may have changed in the
		// meantime.
		addWindowFocusListener(new WindowFocusListener()
		{
			public void windowGainedFocus(WindowEvent e)
			{
				refreshData();
				setEnabled(true);
			}

			public void windowLostFocus(WindowEvent e)
			{
				setEnabled(false);
			}
		});
	}

	/**
	 * Copies the current state of the table into every control. The cell being edited is used if
	 * there is one, else the selection. Called while the dialog is disabled, so the spinner change
	 * events this raises are not treated as edits.
	 */
	public void refreshData()
	{
		NTStyledTable table = table2.getTable();
		int currentRow = table.getEditingRow();
		int currentColumn = table.getEditingColumn();
		// If either index is negative there is no editing cell, so both indices are taken from the
		// selection instead; either one may still be -1.
		if (currentRow < 0 || currentColumn < 0) 
		{
			currentRow = table.getSelectedRow();
			currentColumn = table.getSelectedColumn();
		}

		// Alignment
		int align;
		// The alignment is read from the attributes of the cell document's first character. With
		// only a row selected, column 0 of that row is used; with only a column selected, row 0 is
		// used. With no selection, the table's default horizontal alignment is used.
		if (currentRow >= 0 && currentColumn >= 0) 
			align = StyleConstants.getAlignment(((DefaultStyledDocument) table.getValueAt(currentRow, currentColumn)).getCharacterElement(0).getAttributes());
		else if (currentRow >= 0) 
			align = StyleConstants.getAlignment(((DefaultStyledDocument) table.getValueAt(currentRow, 0)).getCharacterElement(0).getAttributes());
		else if (currentColumn >= 0) 
			align = StyleConstants.getAlignment(((DefaultStyledDocument) table.getValueAt(0, currentColumn)).getCharacterElement(0).getAttributes());
		else 
			align = table.getHorizontalAlignment();
		// setSelected on a radio button fires no action event, so this only updates the display
		// and does not reapply the alignment.
		setAlignButton(align);

		// Borders
		borderHorizButton.setSelected(table.getShowHorizontalLines());
		borderVertButton.setSelected(table.getShowVerticalLines());

		// Spacing
		Dimension spacing = table.getIntercellSpacing();
		horizSpinner.setValue(new Integer(spacing.width));
		vertSpinner.setValue(new Integer(spacing.height));

		// Headers
		rowHeaderButton.setSelected(table2.getRowHeaderVisible());
		colHeaderButton.setSelected(table2.getColumnHeaderVisible());

		// Size
		int rows = table.getRowCount();
		// setValue fires the spinner's change listener when the value differs; the disabled state
		// keeps that from resizing the table.
		rowsSpinner.setValue(new Integer(rows));
		int cols = table.getColumnCount();
		colsSpinner.setValue(new Integer(cols));

		// Row height and column width
		rowHtCheckBox.setSelected(table.isFixedRowHeight());
		int fixedRowHeight = table.getRowHeight();
		rowHtSpinner.setValue(new Integer(fixedRowHeight));
		rowHtSpinner.setEnabled(table.isFixedRowHeight());
		colWtCheckBox.setSelected(table.isFixedColumnWidth());
		int colWidth = table.getColumnWidth();
		colWtSpinner.setValue(new Integer(colWidth));
		colWtSpinner.setEnabled(table.isFixedColumnWidth());

		// The column name field is active only when there is a current column, and it is emptied
		// otherwise so that no stale name is shown.
		if (currentColumn >= 0)
		{
			colNameText.setEnabled(true);
			colNameText.setText(table.getColumnName(currentColumn));
		}
		else
		{
			colNameText.setEnabled(false);
			colNameText.setText("");
		}
	}

	/**
	 * Merges the alignment into both character and paragraph attributes of each target cell
	 * document. Because of the merge, other formatting is kept, and refreshData can read the
	 * alignment back from the first character. The targets depend on the current editing cell or
	 * selection.
	 */
	public void setHorizontalAlignment(int align)
	{
		NTStyledTable table = table2.getTable();
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		SimpleAttributeSet alignAttrs = new SimpleAttributeSet();
		StyleConstants.setAlignment(alignAttrs, align);
		// A non-null editor component means a cell is being edited. That case takes precedence
		// over any selection.
		JTextPane currentEditingPane = (JTextPane) table.getEditorComponent();
		int srow = table.getSelectedRow();
		int scol = table.getSelectedColumn();
		int scount = table.getSelectedRowCount();
		int ccount = table.getSelectedColumnCount();

		if (currentEditingPane != null)
		{
			// The editor's own document and the document stored in the model at the editing cell
			// are both updated, so the change shows immediately and is also kept in the model.
			DefaultStyledDocument doc = (DefaultStyledDocument) currentEditingPane.getStyledDocument();
			doc.setCharacterAttributes(0, doc.getLength(), alignAttrs, false);
			doc.setParagraphAttributes(0, doc.getLength(), alignAttrs, false);
			doc = (DefaultStyledDocument) table.getValueAt(table.getEditingRow(), table.getEditingColumn());
			doc.setCharacterAttributes(0, doc.getLength(), alignAttrs, false);
			doc.setParagraphAttributes(0, doc.getLength(), alignAttrs, false);
		}
		else if (srow >= 0 && scol < 0)
		{
			// No column index means whole rows are targeted. For example, srow 2 with scount 3
			// aligns rows 2, 3 and 4 across every column.
			scol = 0;
			int totalCols = table.getColumnCount();
			for (int i = 0; i < scount; i++)
			{
				for (int j = 0; j < totalCols; j++)
				{
					DefaultStyledDocument doc = (DefaultStyledDocument) table.getValueAt(i + srow, j + scol);
					doc.setCharacterAttributes(0, doc.getLength(), alignAttrs, false);
					doc.setParagraphAttributes(0, doc.getLength(), alignAttrs, false);
				}
			}
			// A whole-table change event tells the views to redraw; it can reset the selection, so
			// the row interval is restored right after.
			model.newDataAvailable(new TableModelEvent(model));
			table.setRowSelectionInterval(srow, srow + scount - 1);
		}
		else if (srow < 0 && scol >= 0)
		{
			// No row index means whole columns are targeted, from scol over ccount columns, down
			// every row.
			srow = 0;
			int totalRows = table.getRowCount();
			for (int i = 0; i < totalRows; i++)
			{
				for (int j = 0; j < ccount; j++)
				{
					DefaultStyledDocument doc = (DefaultStyledDocument) table.getValueAt(i + srow, j + scol);
					doc.setCharacterAttributes(0, doc.getLength(), alignAttrs, false);
					doc.setParagraphAttributes(0, doc.getLength(), alignAttrs, false);
				}
			}
			model.newDataAvailable(new TableModelEvent(model));
			table.setColumnSelectionInterval(scol, scol + ccount - 1);
		}
		else if (srow >= 0 && scol >= 0)
		{
			// Aligns the rectangular block starting at (srow, scol) that is scount rows by ccount
			// columns.
			for (int i = 0; i < scount; i++)
			{
				for (int j = 0; j < ccount; j++)
				{
					DefaultStyledDocument doc = (DefaultStyledDocument) table.getValueAt(i + srow, j + scol);
					doc.setCharacterAttributes(0, doc.getLength(), alignAttrs, false);
					doc.setParagraphAttributes(0, doc.getLength(), alignAttrs, false);
				}
			}
			// The table-wide default alignment changes only when the block covers the whole table.
			// For example, all 12 cells of a 4 by 3 table.
			if (table.getRowCount() == scount && table.getColumnCount() == ccount) table.setHorizontalAlignment(align);
			model.newDataAvailable(new TableModelEvent(model));
			table.setRowSelectionInterval(srow, srow + scount - 1);
			table.setColumnSelectionInterval(scol, scol + ccount - 1);
		}
		else
		{
			// With neither an editing cell nor a selection, every cell is aligned, and the table's
			// default alignment is set too.
			int totalRows = table.getRowCount();
			int totalCols = table.getColumnCount();
			for (int i = 0; i < totalRows; i++)
			{
				for (int j = 0; j < totalCols; j++)
				{
					DefaultStyledDocument doc = (DefaultStyledDocument) table.getValueAt(i, j);
					doc.setCharacterAttributes(0, doc.getLength(), alignAttrs, false);
					doc.setParagraphAttributes(0, doc.getLength(), alignAttrs, false);
				}
			}
			table.setHorizontalAlignment(align);
			model.newDataAvailable(new TableModelEvent(model));
		}

		table2.setEdited();
	}

	/**
	 * Maps a StyleConstants alignment code to its radio button; any value other than justified,
	 * right or center, including ALIGN_LEFT, selects Left.
	 */
	public void setAlignButton(int alignStyle)
	{
		if (alignStyle == StyleConstants.ALIGN_JUSTIFIED) alignJustifiedButton.setSelected(true);
		else if (alignStyle == StyleConstants.ALIGN_RIGHT) alignRightButton.setSelected(true);
		else if (alignStyle == StyleConstants.ALIGN_CENTER) alignCenterButton.setSelected(true);
		else alignLeftButton.setSelected(true);
	}

}
