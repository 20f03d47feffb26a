/*
 * Embeds an editable grid of rich-text cells in an applet hosted by a notebook page, with a
 * toolbar for adding, inserting and deleting rows or columns, copying, and opening inspector,
 * color and font panels. Every cell value is cast to DefaultStyledDocument, and the color and font
 * listeners write attributes into those documents: into the cell being edited, the selected rows,
 * columns or block, or every cell when nothing is selected. init builds the GUI, and start then
 * looks up the host entry, restores saved state and only afterwards hooks model changes to
 * setEdited. setEdited marks the host page edited only once restored is true and a host page
 * exists, so work done during restore is not reported. save writes two applet-context streams,
 * "appletInfo" with the toolbar state and "table2" with table settings, headers and per-cell RTF
 * plus background runs, and restore reads both back field by field in the same order.
 */
import com.aquaminds.notetaker.NTEntry;
import com.aquaminds.notetaker.NTEvent;
import com.aquaminds.notetaker.NTNotebook;
import com.aquaminds.notetaker.NTNotebookEventAdapter;
import com.aquaminds.notetaker.NTPage;
import com.aquaminds.notetaker.NoteTakerException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * Applet whose state lives in the fields below; initGUI must run before start, because
 * connectToNoteTaker, restore and the listeners all use the table, scroll pane and toolbars it
 * creates.
 */
public class Table2 extends JApplet {
  // Components
  
  protected JScrollPane scrollPane;
  /**
   * Only one of the two toolbars sits in the content pane's NORTH slot at a time; the minimize and
   * maximize buttons swap them, and save records which one is showing by testing whether toolbar
   * has a parent.
   */
  protected JToolBar toolbar, minimizedToolbar;
  
  /**
   * Every code path casts its cell values to DefaultStyledDocument, so anything stored in a cell
   * must be one.
   */
  protected NTStyledTable table;
  protected JTableHeader tableHeader;
  
  /**
   * Created in initGUI as an anonymous subclass whose isCellEditable returns isEditable(), so
   * every cell follows the host notebook's editable state.
   */
  protected NTDefaultTableModel tableModel;
  
  protected JButton addButton;
  protected JButton insertButton;
  protected JButton deleteButton;
  protected JButton copyButton;
  protected JButton copyImageButton;
  protected JButton copyToPageButton;
  
  protected JButton inspectorButton;
  /**
   * Built lazily on the first inspector click and reused after that; it stays null until then,
   * which is why every refresh call checks it first.
   */
  protected NTTableInspector inspectorDialog;
  
  protected JButton colorButton;
  protected JColorChooser colorChooser;
  /**
   * Built lazily on the first color click. Its enabled flag gates ColorChangeListener: chooser
   * changes are applied to cells only while the frame is enabled, so the code disables it around
   * programmatic refreshes.
   */
  protected JFrame colorChooserFrame;
  protected JRadioButton colorTextButton, colorBgButton;
  protected JButton colorTransButton;
  
  protected JButton fontButton;
  /**
   * Built lazily on the first font click; like the color frame, its enabled flag decides whether
   * FontChangeListener applies a change.
   */
  protected NTFontChooser fontChooser;
  
  // Utility
  
  protected NTEntry hostEntry;
  /**
   * Filled in by connectToNoteTaker and left null when no host is found; isEditable treats a null
   * notebook as editable, and setEdited does nothing while hostPage is null.
   */
  protected NTPage hostPage;
  protected NTNotebook hostNotebook;
  
  /**
   * False while restore runs and set true by a one-shot timer afterwards; setEdited checks it, and
   * start skips its setup while it is true.
   */
  protected boolean restored;
  
  // Colors
  
  private static Color toolbarBackground = new Color(208, 208, 216);
  /**
   * Fully transparent white that stands for no background: the color listener turns any alpha-0
   * color into null and so removes the attribute, save writes this value for cells without a
   * paragraph background, and restore drops the background when it reads alpha 0.
   */
  private static Color clearColor = new Color(255, 255, 255, 0);
  
  // Constructor
  
  public Table2 () {
  }
  
  /**
   * Builds the table, toolbar, minimized toolbar and all listeners. It does not touch the host
   * notebook; that link is made later by connectToNoteTaker in start.
   */
  public void initGUI () {
  
    // Set look and feel.
    String laf = UIManager.getSystemLookAndFeelClassName();
    // A look-and-feel failure is only printed, and the GUI is still built with whatever look and
    // feel is in effect.
    try {
      UIManager.setLookAndFeel(laf);
    } catch (UnsupportedLookAndFeelException exc) {
      System.err.println("Warning: UnsupportedLookAndFeel: " + laf);
    } catch (Exception exc) {
      System.err.println("Error loading " + laf + ": " + exc);
    }
    
    // Get the content pane.
    JComponent applet = (JComponent) getContentPane();
    applet.setLayout(new BorderLayout());
    applet.setPreferredSize(new Dimension(1000, 1000));
    applet.setSize(new Dimension(1000, 1000));

    // Create the table.
    tableModel = new NTDefaultTableModel() {
      public boolean isCellEditable (int x, int y) {
        return Table2.this.isEditable();
      }
    };
    table = new NTStyledTable(tableModel);
    // Four columns of three default cells each are added, so a new table starts as 3 rows by 4
    // columns before any saved state is restored.
    Object[] column;
    column = new Object[] { table.createDefaultDataObject(), table.createDefaultDataObject(), table.createDefaultDataObject() };
    tableModel.addColumn(null, column);
    column = new Object[] { table.createDefaultDataObject(), table.createDefaultDataObject(), table.createDefaultDataObject() };
    tableModel.addColumn(null, column);
    column = new Object[] { table.createDefaultDataObject(), table.createDefaultDataObject(), table.createDefaultDataObject() };
    tableModel.addColumn(null, column);
    column = new Object[] { table.createDefaultDataObject(), table.createDefaultDataObject(), table.createDefaultDataObject() };
    tableModel.addColumn(null, column);
    
    // Get table header.
    tableHeader = table.getTableHeader();
    
    // Place table in scroll pane.
    scrollPane = new JScrollPane(table);
    
    // Add to applet.
    applet.add(scrollPane, BorderLayout.CENTER);
    
    // Create toolbar.
    toolbar = new JToolBar();
    toolbar.setFloatable(false);
    toolbar.setBackground(toolbarBackground);
    applet.add(toolbar, BorderLayout.NORTH);
    
    // Create fonts.
    Font menuFont = new Font("Lucida Sans", Font.PLAIN, 11);
    Font indirectMenuFont = new Font("Lucida Bright", Font.BOLD | Font.ITALIC, 11);
    
    // Create toolbar buttons.
    
    addButton = new JButton("Add");
    // Each editing action checks isEditable again when clicked, so a read-only notebook blocks the
    // change even if the button is enabled.
    addButton.addActionListener(new ActionListener () {
      public void actionPerformed (ActionEvent evt) {
        if (isEditable()) {
          add();
        }
      }
    });
    addButton.setFont(menuFont);
    addButton.setBackground(null);
    // Forces a fixed height of 21 while keeping the width the label needs; the other toolbar
    // buttons repeat this pattern.
    addButton.setPreferredSize(new Dimension(addButton.getPreferredSize().width, 21));
    addButton.setToolTipText("Add new row or column after selection");
    toolbar.add(addButton);
    
    insertButton = new JButton("Insert");
    insertButton.addActionListener(new ActionListener () {
      public void actionPerformed (ActionEvent evt) {
        if (isEditable()) {
          insert();
        }
      }
    });
    insertButton.setFont(menuFont);
    insertButton.setBackground(null);
    insertButton.setPreferredSize(new Dimension(insertButton.getPreferredSize().width, 21));
    insertButton.setToolTipText("Insert new row or column before selection");
    toolbar.add(insertButton);
    
    deleteButton = new JButton("Delete");
    deleteButton.addActionListener(new ActionListener () {
      public void actionPerformed (ActionEvent evt) {
        if (isEditable()) {
          delete();
        }
      }
    });
    deleteButton.setFont(menuFont);
    deleteButton.setBackground(null);
    deleteButton.setPreferredSize(new Dimension(deleteButton.getPreferredSize().width, 21));
    deleteButton.setToolTipText("Delete selected rows or columns");
    toolbar.add(deleteButton);
    
    toolbar.add(new JToolBar.Separator(new Dimension(6, 10)));
    
    JLabel copyLabel = new JLabel("Copy: ");
    copyLabel.setFont(menuFont);
    copyLabel.setPreferredSize(new Dimension(copyLabel.getPreferredSize().width, 19));
    toolbar.add(copyLabel);
    
    copyButton = new JButton("Text");
    copyButton.addActionListener(new ActionListener () {
      public void actionPerformed (ActionEvent evt) {
        // The Text button passes (true, false) to table.copy and the Image button (false, true);
        // the notebook copy event further down passes both flags as true.
        table.copy(true, false);
      }
    });
    copyButton.setFont(menuFont);
    copyButton.setBackground(null);
    copyButton.setPreferredSize(new Dimension(copyButton.getPreferredSize().width, 21));
    copyButton.setToolTipText("Copy the text of the selected table elements");
    toolbar.add(copyButton);
    
    copyImageButton = new JButton("Image");
    copyImageButton.addActionListener(new ActionListener () {
      public void actionPerformed (ActionEvent evt) {
        table.copy(false, true);
      }
    });
    copyImageButton.setFont(menuFont);
    copyImageButton.setBackground(null);
    copyImageButton.setPreferredSize(new Dimension(copyImageButton.getPreferredSize().width, 21));
    copyImageButton.setToolTipText("Copy an image of the selected table elements");
    toolbar.add(copyImageButton);
    
	copyToPageButton = new JButton("To Page");
    copyToPageButton.addActionListener(new ActionListener () {
      public void actionPerformed (ActionEvent evt) {
        // Gated on isEditable because it creates entries on the host page; connectToNoteTaker
        // disables this button when no host can be reached.
        if (isEditable()) {
          copyToPage();
        }
      }
    });
    copyToPageButton.setFont(menuFont);
    copyToPageButton.setBackground(null);
    copyToPageButton.setPreferredSize(new Dimension(copyToPageButton.getPreferredSize().width, 21));
    copyToPageButton.setToolTipText("Add the selected table elements to the notebook page as an outline");
    toolbar.add(copyToPageButton);

    toolbar.add(new JToolBar.Separator(new Dimension(6, 10)));
    
    // The icon is looked up next to the class; when the resource is missing the button falls back
    // to the text "i" in the italic font set below.
    URL imageURL = Table2.class.getResource("Info.png");
    ImageIcon imageIcon = null;
    if (imageURL != null) {
      imageIcon = new ImageIcon(imageURL);
    }
    
    if (imageIcon == null) {
      inspectorButton = new JButton("i");
    } else {
      inspectorButton = new JButton(imageIcon);
      inspectorButton.setContentAreaFilled(true);
    }
    
    inspectorButton.addActionListener(new ActionListener () {
      public void actionPerformed (ActionEvent evt) {
        if (isEditable()) {
          // The dialog is created once and then only shown again, so its state survives between
          // openings.
          if (inspectorDialog == null) {
            inspectorDialog = new NTTableInspector(Table2.this);
            inspectorDialog.setTitle("Inspector");
            inspectorDialog.setLocation(100, 100);
          }
          inspectorDialog.setVisible(true);
        }
      }
    });
    inspectorButton.setFocusable(false);
    inspectorButton.setFont(indirectMenuFont);
    inspectorButton.setBackground(null);
    inspectorButton.setForeground(Color.BLUE);
    inspectorButton.setMinimumSize(new Dimension(24, 24));
    inspectorButton.setToolTipText("Show the Inspector Panel");
    toolbar.add(inspectorButton);
    
    // Create the color chooser.
    
    imageURL = Table2.class.getResource("ColorWheel.png");
    imageIcon = null;
    if (imageURL != null) {
      imageIcon = new ImageIcon(imageURL);
    }
    
    if (imageIcon == null) {
      colorButton = new JButton("C");
    } else {
      colorButton = new JButton(imageIcon);
      colorButton.setContentAreaFilled(true);
    }
    
    colorButton.setFocusable(false);
    colorButton.addActionListener(new ActionListener () {
      public void actionPerformed (ActionEvent evt) {
        if (isEditable()) {
          // The first click builds the frame, radio buttons, Remove Background button and chooser;
          // later clicks only make the frame visible.
          if (colorChooserFrame == null) {
          
            // Create skeleton frame.
            colorChooserFrame = new JFrame("Color");
            colorChooserFrame.setBounds(100, 100, 440, 440);
            colorChooserFrame.setLocationRelativeTo(Table2.this);
            colorChooserFrame.setResizable(false);
            // The frame starts disabled so that no chooser change is applied to cells until the
            // window actually gains focus through the listener added below.
            colorChooserFrame.setEnabled(false);
            
            // Create layout and constraints.
            GridBagLayout gridBag = new GridBagLayout();
            GridBagConstraints gc = new GridBagConstraints();
            gc.insets = new Insets(2, 10, 2, 10);
            gc.anchor = GridBagConstraints.NORTH;
            gc.weightx = 1.0f;
            
            // Set layout.
            colorChooserFrame.setLayout(gridBag);
            
            // Add Text radio button.
            gc.gridwidth = 1;
            colorTextButton = new JRadioButton("Text");
            colorTextButton.setToolTipText("Set Text Color");
            colorTextButton.setFocusPainted(false);
            // Text mode is the default, so the listener writes StyleConstants.Foreground unless
            // Background is selected.
            colorTextButton.setSelected(true);
            colorTextButton.setBackground(null);
            colorTextButton.addActionListener(new ActionListener () {
              public void actionPerformed (ActionEvent evt) {
                // Disabling the frame around refreshColorChooser means the setColor it makes is
                // ignored by ColorChangeListener, so switching mode only loads the current cell's
                // color into the chooser and changes no cells. Text mode also turns off Remove
                // Background.
                colorChooserFrame.setEnabled(false);
                refreshColorChooser();
                colorChooserFrame.setEnabled(true);
                colorTransButton.setEnabled(false);
              }
            });
            gridBag.setConstraints(colorTextButton, gc);
            colorChooserFrame.add(colorTextButton);
            
            // Add Background radio button.
            colorBgButton = new JRadioButton("Background");
            colorBgButton.setToolTipText("Set Background Color");
            colorBgButton.setFocusPainted(false);
            colorBgButton.setBackground(null);
            colorBgButton.addActionListener(new ActionListener () {
              public void actionPerformed (ActionEvent evt) {
                colorChooserFrame.setEnabled(false);
                refreshColorChooser();
                colorChooserFrame.setEnabled(true);
              }
            });
            gridBag.setConstraints(colorBgButton, gc);
            colorChooserFrame.add(colorBgButton);
            
            // Add Clear button.
            gc.gridwidth = GridBagConstraints.REMAINDER;
            colorTransButton = new JButton("Remove Background");
            colorTransButton.setToolTipText("Clear the Background Color");
            colorTransButton.setFocusPainted(false);
            colorTransButton.setEnabled(false);
            colorTransButton.setBackground(null);
            colorTransButton.addActionListener(new ActionListener () {
              public void actionPerformed (ActionEvent evt) {
                // Setting clearColor while the frame is enabled reaches ColorChangeListener, which
                // sees alpha 0, uses null as the color and removes the background attribute; the
                // refresh then reloads the chooser from the table.
                colorChooser.setColor(clearColor);
                refreshColorChooser();
              }
            });
            gridBag.setConstraints(colorTransButton, gc);
            colorChooserFrame.add(colorTransButton);
            
            // Put radio buttons in a group.
            ButtonGroup group = new ButtonGroup();
            group.add(colorTextButton);
            group.add(colorBgButton);
            
            // Add color chooser.
            colorChooser = new JColorChooser(getForeground());
            gridBag.setConstraints(colorChooser, gc);
            colorChooserFrame.add(colorChooser);
            
            // Add window listener.
            colorChooserFrame.addWindowFocusListener(new WindowFocusListener () {
              public void windowGainedFocus (WindowEvent evt) {
                colorChooserFrame.setEnabled(true);
              }
              public void windowLostFocus (WindowEvent evt) {
                colorChooserFrame.setEnabled(false);
              }
            });
            
            // Add change listener.
            colorChooser.getSelectionModel().addChangeListener(new ColorChangeListener());
            
            colorChooserFrame.setLocation(100, 100);
          }
          colorChooserFrame.setVisible(true);
        }
      }
    });
    colorButton.setFont(indirectMenuFont);
    colorButton.setBackground(null);
    colorButton.setForeground(Color.MAGENTA);
    colorButton.setMinimumSize(new Dimension(24, 24));
    colorButton.setToolTipText("Show the Color Panel");
    toolbar.add(colorButton);
    
    fontButton = new JButton("A");
    fontButton.setFocusable(false);
    fontButton.addActionListener(new ActionListener () {
      public void actionPerformed (ActionEvent evt) {
        if (isEditable()) {
          if (fontChooser == null) {
            fontChooser = new NTFontChooser();
            fontChooser.setTitle("Font");
            fontChooser.setEnabled(false);
            
            // Add window listener.
            fontChooser.addWindowFocusListener(new WindowFocusListener () {
              public void windowGainedFocus (WindowEvent evt) {
                refreshFontChooser();
                fontChooser.setEnabled(true);
              }
              public void windowLostFocus (WindowEvent evt) {
                fontChooser.setEnabled(false);
              }
            });
            
            // Add change listener.
            fontChooser.getSelectionModel().addChangeListener(new FontChangeListener());
            
            fontChooser.setLocation(100, 100);
          }
          fontChooser.setVisible(true);
        }
      }
    });
    fontButton.setFont(indirectMenuFont);
    fontButton.setBackground(null);
    fontButton.setMinimumSize(new Dimension(24, 24));
    fontButton.setToolTipText("Show the Font Panel");
    toolbar.add(fontButton);
    
    // A filler that can stretch to 1000 pixels takes up the spare width, pushing the minimize
    // panel to the right edge of the toolbar.
    toolbar.add(new Box.Filler(new Dimension(0, 20), new Dimension(1000, 20), new Dimension(1000, 20)));
    
    // Create the minimize button.
    
    JPanel minimizePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 1));
    minimizePanel.setPreferredSize(new Dimension(24, 24));
    minimizePanel.setMinimumSize(new Dimension(24, 24));
    minimizePanel.setBackground(null);
    final JButton minimizeButton = new JButton("");
    minimizeButton.setPreferredSize(new Dimension(16, 8));
    minimizeButton.setMinimumSize(new Dimension(16, 8));
    minimizeButton.setAlignmentY(1.0f);
    minimizeButton.setToolTipText("Hide the toolbar");
    minimizeButton.setBackground(null);
    minimizePanel.add(minimizeButton);
    toolbar.add(minimizePanel);
    
    minimizeButton.addActionListener(new ActionListener () {
      public void actionPerformed (ActionEvent evt) {
        // Acts only while the full toolbar is in the content pane, swaps in the minimized toolbar
        // with the same orientation, and revalidates so the layout updates at once.
        if (toolbar.getParent() == getContentPane()) {
          Container panel = getContentPane();
          panel.remove(toolbar);
          minimizedToolbar.setOrientation(toolbar.getOrientation());
          panel.add(minimizedToolbar, BorderLayout.NORTH);
          panel.validate();
          panel.repaint();
        }
      }
    });
    
    // Create the minimized toolbar.
    minimizedToolbar = new JToolBar();
    minimizedToolbar.setFloatable(false);
    minimizedToolbar.setBackground(toolbarBackground);
    // The separator reports a preferred width of 10000, so it takes up the minimized toolbar's
    // width and leaves the maximize button at the right end.
    JToolBar.Separator separator = new JToolBar.Separator(new Dimension(6, 10)) {
      public Dimension getPreferredSize () { return new Dimension(10000, 10); }
      public Dimension getMinimumSize () { return new Dimension(6, 6); }
    };
    minimizedToolbar.add(separator);
    JButton maximizeButton = new JButton("");
    maximizeButton.setToolTipText("Show the toolbar");
    minimizedToolbar.add(maximizeButton);
    maximizeButton.setPreferredSize(new Dimension(16, 8));
    maximizeButton.setMinimumSize(new Dimension(16, 8));
    maximizeButton.setBackground(null);
    
    maximizeButton.addActionListener(new ActionListener () {
      public void actionPerformed (ActionEvent evt) {
        // Always swaps the full toolbar back in; the minimized toolbar is only in the content pane
        // when this button can be clicked.
        Container panel = getContentPane();
        panel.remove(minimizedToolbar);
        panel.add(toolbar, BorderLayout.NORTH);
        panel.validate();
        panel.repaint();
      }
    });
    
    // Add the selection listeners.
    
    updateButtons();
    
    ListSelectionListener listener = new ListSelectionListener () {
      public void valueChanged (ListSelectionEvent evt) {
        updateButtons();
      }
    };
    // Registered on both row and column selection models, because either kind of selection change
    // can alter what the buttons may do.
    table.getSelectionModel().addListSelectionListener(listener);
    table.getColumnModel().getSelectionModel().addListSelectionListener(listener);
    
    // Determine if text content of DefaultStyledDocument was changed by the user.
    
    JTextPane textPane = (JTextPane) table.getDefaultEditor(DefaultStyledDocument.class).getTableCellEditorComponent(table, null, false, 0, 0);
    textPane.addPropertyChangeListener("document", new PropertyChangeListener () {
      public void propertyChange (PropertyChangeEvent evt) {
        Document oldDoc = (Document) evt.getOldValue();
        Document newDoc = (Document) evt.getNewValue();
        oldDoc.removeDocumentListener(editListener);
        newDoc.addDocumentListener(editListener);
      }
    });
    
    // Determine whether table structure was modified by the user.
    
    table.getColumnModel().addColumnModelListener(new TableColumnModelListener () {
      public void columnAdded (TableColumnModelEvent evt) {
        setEdited();
      }
      public void columnRemoved (TableColumnModelEvent evt) {
        setEdited();
      }
      public void columnMoved (TableColumnModelEvent evt) {
        setEdited();
      }
      public void columnMarginChanged (ChangeEvent evt) {
        setEdited();
      }
      public void columnSelectionChanged (ListSelectionEvent evt) {
      }
    });
    
    // Refresh font, color, and inspector tool when the cell editor gains or loses focus.
    
    textPane.addFocusListener(new FocusListener () {
      public void focusGained (FocusEvent evt) {
        if (inspectorDialog != null) {
          inspectorDialog.refreshData();
        }
        refreshFontChooser();
        refreshColorChooser();
      }
      public void focusLost (FocusEvent evt) {
        if (inspectorDialog != null) {
          inspectorDialog.refreshData();
        }
        refreshFontChooser();
        refreshColorChooser();
      }
    });
    
    // Refresh font, color, and inspector tool after a key is released in the table.
    
    table.addKeyListener(new KeyAdapter () {
      public void keyReleased (KeyEvent evt) {
        if (inspectorDialog != null) {
          inspectorDialog.refreshData();
        }
        refreshFontChooser();
        refreshColorChooser();
      }
    });
    
    // Refresh font, color, and inspector tool if user clicks in row or column header.
    
    table.getRowHeader().addMouseListener(new MouseAdapter () {
      public void mouseClicked (MouseEvent evt) {
        if (inspectorDialog != null) {
          inspectorDialog.refreshData();
        }
        refreshFontChooser();
        refreshColorChooser();
      }
    });
    table.getTableHeader().addMouseListener(new MouseAdapter () {
      public void mouseClicked (MouseEvent evt) {
        if (inspectorDialog != null) {
          inspectorDialog.refreshData();
        }
        refreshFontChooser();
        refreshColorChooser();
      }
    });
    
  }
  
  /**
   * Created with the instance, before initGUI runs, so it already exists when the document
   * property listener first attaches it.
   */
  private EditListener editListener = new EditListener();
  
  /**
   * Every insertion, removal or attribute change in the edited cell's document calls setEdited,
   * which still does nothing until restored is true and a host page is known.
   */
  class EditListener implements DocumentListener {
    public EditListener () {
    }
    public void insertUpdate (DocumentEvent evt) {
      setEdited();
    }
    public void removeUpdate (DocumentEvent evt) {
      setEdited();
    }
    public void changedUpdate (DocumentEvent evt) {
      setEdited();
    }
  }
  
  /**
   * Applies the chooser's color to cells when the chooser window is enabled, choosing the target
   * from the editing state and the selection shape; it is registered on the chooser's selection
   * model.
   */
  class ColorChangeListener implements ChangeListener {
    public ColorChangeListener () {
    }
    /**
     * Sets or removes one color attribute over [offset, offset + length). A non-null color is
     * merged into the character attributes and, unless textOnly, the paragraph attributes. A null
     * color removes the attribute run by run instead, because a merge cannot take an attribute
     * away.
     */
    private void setColor (StyledDocument doc, int offset, int length, Object attribute, Color color, boolean textOnly) {
      if (color != null) {
      
        // Update character attributes.
        SimpleAttributeSet attrSet = new SimpleAttributeSet();
        attrSet.addAttribute(attribute, color);
        doc.setCharacterAttributes(offset, length, attrSet, false);
        
        // Update paragraph attributes.
        if (!textOnly) {
          doc.setParagraphAttributes(offset, length, attrSet, false);
        }
        
      } else {
      
        // Remove attribute.
        int endOffset = offset + length;
        int end;
        Element elem;
        // Each pass copies one character element's attributes without the attribute and writes
        // them back with replace true. Example: offset 0, length 10, elements [0,4) and [4,12):
        // the pass at 0 covers 4 characters, the pass at 4 covers min(10,12)-4 = 6, and the next
        // start 12 ends the loop.
        for (int i = offset; i <= endOffset; i = end) {
          // Update character attributes.
          elem = doc.getCharacterElement(i);
          MutableAttributeSet attrSet = new SimpleAttributeSet(elem.getAttributes());
          attrSet.removeAttribute(attribute);
          end = elem.getEndOffset();
          doc.setCharacterAttributes(i, Math.min(endOffset, end) - i, attrSet, true);
        }
        
        // Update paragraph attributes.
        if (!textOnly) {
          // The same walk over paragraph elements, skipped when only the selected text is being
          // colored.
          for (int i = offset; i <= endOffset; i = end) {
            elem = doc.getParagraphElement(i);
            MutableAttributeSet attrSet = new SimpleAttributeSet(elem.getAttributes());
            attrSet.removeAttribute(attribute);
            end = elem.getEndOffset();
            doc.setParagraphAttributes(i, Math.min(endOffset, end) - i, attrSet, true);
          }
        }
        
      }
    }
    /**
     * The color goes to the edited text, the selected rows, the selected columns, the selected
     * block, or else every cell together with the table's own colors; each branch ends by firing a
     * model event and setting the selection back.
     */
    public void stateChanged (ChangeEvent evt) {
      if (colorChooserFrame.isEnabled()) {
        ColorSelectionModel model = (ColorSelectionModel) evt.getSource();
        Color color = model.getSelectedColor();
        Object attribute = colorBgButton.isSelected()? StyleConstants.Background : StyleConstants.Foreground;
        
        JTextPane focusedTextPane = (JTextPane) table.getEditorComponent();
        int selectedRow = table.getSelectedRow();
        int selectedColumn = table.getSelectedColumn();
        int selectedRowCount = table.getSelectedRowCount();
        int selectedColumnCount = table.getSelectedColumnCount();
        
        // Set color to null if transparent.
        if (color.getAlpha() == 0) {
          color =  null;
        }
        
        // Editing?
        if (focusedTextPane != null) {
        
          // Yes editing: Set text color.
          boolean textOnly = true;
          DefaultStyledDocument doc = (DefaultStyledDocument) focusedTextPane.getStyledDocument();
          int startSelection = focusedTextPane.getSelectionStart();
          int endSelection = focusedTextPane.getSelectionEnd();
          // With a bare caret the whole cell is colored, paragraph attributes included, and
          // editing is stopped; with selected text only those characters change. Example: a caret
          // in a 5-character cell gives range 0 to 5 with textOnly false.
          if (startSelection == endSelection) {
            startSelection = 0;
            endSelection = doc.getLength();
            textOnly = false;
            table.editingStopped(null);
          }
          setColor(doc, startSelection, endSelection - startSelection, attribute, color, textOnly);
          focusedTextPane.repaint();
          
        } else if (selectedRow >= 0 && selectedColumn < 0) {
        
          // Modify table row.
          int startColumn = 0;
          int columnCount = table.getColumnCount();
          for (int row = 0; row < selectedRowCount; row++) {
            for (int column = 0; column < columnCount; column++) {
              DefaultStyledDocument doc = (DefaultStyledDocument) table.getValueAt(selectedRow + row, startColumn + column);
              setColor(doc, 0, doc.getLength(), attribute, color, false);
            }
          }
          // The model event makes the table show the changed documents, and the row selection is
          // then set back to the same rows.
          tableModel.newDataAvailable(new TableModelEvent(tableModel));
          table.setRowSelectionInterval(selectedRow, selectedRow + selectedRowCount - 1);
          
        } else if (selectedRow < 0 && selectedColumn >= 0) {
        
          // Modify table column.
          int startRow = 0;
          int rowCount = table.getRowCount();
          for (int row = 0; row < rowCount; row++) {
            for (int column = 0; column < selectedColumnCount; column++) {
              DefaultStyledDocument doc = (DefaultStyledDocument) table.getValueAt(startRow + row, selectedColumn + column);
              setColor(doc, 0, doc.getLength(), attribute, color, false);
            }
          }
          tableModel.newDataAvailable(new TableModelEvent(tableModel));
          table.setColumnSelectionInterval(selectedColumn, selectedColumn + selectedColumnCount - 1);
          
        } else if (selectedRow >= 0 && selectedColumn >= 0) {
        
          // Modify table block.
          for (int row = 0; row < selectedRowCount; row++) {
            for (int col = 0; col < selectedColumnCount; col++) {
              DefaultStyledDocument doc = (DefaultStyledDocument) table.getValueAt(selectedRow + row, selectedColumn + col);
              setColor(doc, 0, doc.getLength(), attribute, color, false);
            }
          }
          tableModel.newDataAvailable(new TableModelEvent(tableModel));
          table.setRowSelectionInterval(selectedRow, selectedRow + selectedRowCount - 1);
          table.setColumnSelectionInterval(selectedColumn, selectedColumn + selectedColumnCount - 1);
          
        } else {
          int rowCount = table.getRowCount();
          int colCount = table.getColumnCount();
          for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < colCount; col++) {
              DefaultStyledDocument doc = (DefaultStyledDocument) table.getValueAt(row, col);
              setColor(doc, 0, doc.getLength(), attribute, color, false);
            }
          }
          if (colorBgButton.isSelected()) {
            table.setBackground(color);
            colorTransButton.setEnabled(true);
          } else {
            table.setForeground(color);
          }
          tableModel.newDataAvailable(new TableModelEvent(tableModel));
          scrollPane.repaint();
        }
        // Reached after every branch; it still marks nothing while restored is false.
        setEdited();
      }
    }
  }
  
  /**
   * Reads the color of the document's first character run: the background as a plain attribute,
   * which is null when none is set, and the foreground through the document's getForeground.
   */
  private Color getColor (StyledDocument document, boolean colorBgButtonSelected) {
    Color selectedColor;
    if (colorBgButtonSelected) {
      selectedColor = (Color) document.getCharacterElement(0).getAttributes().getAttribute(StyleConstants.Background);
    } else {
      selectedColor = document.getForeground(document.getCharacterElement(0).getAttributes());
    }
    return selectedColor;
  }
  
  /**
   * Loads the chooser with the color of the cell being edited, or else of the selection. A row or
   * column selection uses the first cell in it that yields a non-null color, and with no selection
   * it uses the table's colors. The chooser keeps its old color when no color is found.
   */
  public void refreshColorChooser () {
    if (colorChooser != null) {
      boolean backgroundColorSelected = colorBgButton.isSelected();
      Color color = null;
      int selectedRow = table.getEditingRow();
      int selectedColumn = table.getEditingColumn();
      // getEditingRow and getEditingColumn are -1 when no cell is being edited, so the table
      // selection is used instead.
      if (selectedRow < 0 || selectedColumn < 0) {
        selectedRow = table.getSelectedRow();
        selectedColumn = table.getSelectedColumn();
      }
      colorTransButton.setEnabled(backgroundColorSelected);
      if (selectedRow >= 0 && selectedColumn >= 0) {
        color = getColor((StyledDocument) table.getValueAt(selectedRow, selectedColumn), backgroundColorSelected);
      } else if (selectedRow >= 0) {
        int numCols = table.getColumnCount();
        for (int col = 0; col < numCols && color == null; col++) {
          color = getColor((StyledDocument) table.getValueAt(selectedRow, col), backgroundColorSelected);
        }
      } else if (selectedColumn >= 0) {
        int numRows = table.getRowCount();
        for (int row = 0; row < numRows && color == null; row++) {
          color = getColor((StyledDocument) table.getValueAt(row, selectedColumn), backgroundColorSelected);
        }
      } else {
        Color backgroundColor = table.getBackground();
        color = backgroundColorSelected ? backgroundColor : table.getForeground();
        // With no selection, Remove Background is enabled only when the table has a background
        // that is not fully transparent.
        colorTransButton.setEnabled(backgroundColorSelected && backgroundColor != null && backgroundColor.getAlpha() > 0);
      }
      if (color != null) {
        colorChooser.setColor(color);
      }
    }
  }
  
  /**
   * Applies the font chooser's font to cells when the font window is enabled, following the same
   * branches as ColorChangeListener.
   */
  class FontChangeListener implements ChangeListener {
    public FontChangeListener () {
    }
    public void stateChanged (ChangeEvent evt) {
      if (fontChooser.isEnabled()) {
        NTFontSelectionModel model = (NTFontSelectionModel) evt.getSource();
        Font font = model.getSelectedFont();
        SimpleAttributeSet attrSet = new SimpleAttributeSet();
        
        // Initialize attributes.
        StyleConstants.setFontFamily(attrSet, font.getFamily());
        StyleConstants.setFontSize(attrSet, font.getSize());
        StyleConstants.setBold(attrSet, (font.getStyle() & Font.BOLD) != 0);
        StyleConstants.setItalic(attrSet, (font.getStyle() & Font.ITALIC) != 0);
        
        JTextPane focusedTextPane = (JTextPane) table.getEditorComponent();
        int selectedRow = table.getSelectedRow();
        int selectedColumn = table.getSelectedColumn();
        int selectedRowCount = table.getSelectedRowCount();
        int selectedColumnCount = table.getSelectedColumnCount();
        
        // Editing?
        if (focusedTextPane != null) {
        
          // Yes editing: Set text font.
          DefaultStyledDocument doc = (DefaultStyledDocument) focusedTextPane.getStyledDocument();
          int startSelection = focusedTextPane.getSelectionStart();
          int endSelection = focusedTextPane.getSelectionEnd();
          if (startSelection == endSelection) {
            startSelection = 0;
            endSelection = doc.getLength();
          }
          doc.setCharacterAttributes(startSelection, endSelection - startSelection, attrSet, false);
          
        } else if (selectedRow >= 0 && selectedColumn < 0) {
        
          // Modify table row.
          int startColumn = 0;
          int columnCount = table.getColumnCount();
          for (int row = 0; row < selectedRowCount; row++) {
            for (int column = 0; column < columnCount; column++) {
              DefaultStyledDocument doc = (DefaultStyledDocument) table.getValueAt(selectedRow + row, startColumn + column);
              doc.setCharacterAttributes(0, doc.getLength(), attrSet, false);
              doc.setParagraphAttributes(0, doc.getLength(), attrSet, false);
            }
          }
          tableModel.newDataAvailable(new TableModelEvent(tableModel));
          table.setRowSelectionInterval(selectedRow, selectedRow + selectedRowCount - 1);
          
        } else if (selectedRow < 0 && selectedColumn >= 0) {
        
          // Modify table column.
          int startRow = 0;
          int rowCount = table.getRowCount();
          for (int row = 0; row < rowCount; row++) {
            for (int column = 0; column < selectedColumnCount; column++) {
              DefaultStyledDocument doc = (DefaultStyledDocument) table.getValueAt(startRow + row, selectedColumn + column);
              doc.setCharacterAttributes(0, doc.getLength(), attrSet, false);
              doc.setParagraphAttributes(0, doc.getLength(), attrSet, false);
            }
          }
          tableModel.newDataAvailable(new TableModelEvent(tableModel));
          table.setColumnSelectionInterval(selectedColumn, selectedColumn + selectedColumnCount - 1);
          
        } else if (selectedRow >= 0 && selectedColumn >= 0) {
        
          // Modify table block.
          for (int row = 0; row < selectedRowCount; row++) {
            for (int col = 0; col < selectedColumnCount; col++) {
              DefaultStyledDocument doc = (DefaultStyledDocument) table.getValueAt(selectedRow + row, selectedColumn + col);
              doc.setCharacterAttributes(0, doc.getLength(), attrSet, false);
              doc.setParagraphAttributes(0, doc.getLength(), attrSet, false);
            }
          }
          // When the block covers the whole table, the table font is set too. Example: in a 3 by 4
          // table with all 12 cells selected, both counts match and table.setFont runs.
          if (table.getRowCount() == selectedRowCount && table.getColumnCount() == selectedColumnCount) {
            table.setFont(font);
          }
          tableModel.newDataAvailable(new TableModelEvent(tableModel));
          table.setRowSelectionInterval(selectedRow, selectedRow + selectedRowCount - 1);
          table.setColumnSelectionInterval(selectedColumn, selectedColumn + selectedColumnCount - 1);
          
        } else {
          int rowCount = table.getRowCount();
          int colCount = table.getColumnCount();
          for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < colCount; col++) {
              DefaultStyledDocument doc = (DefaultStyledDocument) table.getValueAt(row, col);
              doc.setCharacterAttributes(0, doc.getLength(), attrSet, false);
              doc.setParagraphAttributes(0, doc.getLength(), attrSet, false);
            }
          }
          table.setFont(font);
          tableModel.newDataAvailable(new TableModelEvent(tableModel));
        }
        setEdited();
      }
    }
  }
  
  /**
   * Loads the font chooser from the first character run of the edited or selected cell. A row
   * selection reads column 0, a column selection reads row 0, and no selection uses the table
   * font.
   */
  public void refreshFontChooser () {
    if (fontChooser != null) {
      int selectedRow = table.getEditingRow();
      int selectedColumn = table.getEditingColumn();
      if (selectedRow < 0 || selectedColumn < 0) {
        selectedRow = table.getSelectedRow();
        selectedColumn = table.getSelectedColumn();
      }
      if (selectedRow >= 0 && selectedColumn >= 0) {
        DefaultStyledDocument doc = (DefaultStyledDocument) table.getValueAt(selectedRow, selectedColumn);
        fontChooser.setFont(doc.getFont(doc.getCharacterElement(0).getAttributes()));
      } else if (selectedRow >= 0) {
        DefaultStyledDocument doc = (DefaultStyledDocument) table.getValueAt(selectedRow, 0);
        fontChooser.setFont(doc.getFont(doc.getCharacterElement(0).getAttributes()));
      } else if (selectedColumn >= 0) {
        DefaultStyledDocument doc = (DefaultStyledDocument) table.getValueAt(0, selectedColumn);
        fontChooser.setFont(doc.getFont(doc.getCharacterElement(0).getAttributes()));
      } else {
        fontChooser.setFont(table.getFont());
      }
    }
  }
  
  /**
   * A table with no host notebook is always editable; otherwise the notebook decides.
   */
  public boolean isEditable () {
    return hostNotebook == null || hostNotebook.isEditable();
  }
  
  /**
   * Links the applet to its host entry, page and notebook, copies the page background and the
   * notebook entry font onto the table, listens for later changes to both, and routes notebook
   * events to table actions. start calls it before restore.
   */
  public void connectToNoteTaker () {
    try {
      hostEntry = NTEntry.getHostEntry(this);
      hostPage = hostEntry.getPage();
      hostNotebook = hostPage.getNotebook();
      
      // Background color.
      Color backgroundColor = hostPage.getBackground();
      // The background goes to the table, its header and every scroll pane part, so no area keeps
      // the look-and-feel color.
      table.setBackground(backgroundColor);
      table.getTableHeader().setBackground(backgroundColor);
      scrollPane.setBackground(backgroundColor);
      scrollPane.getViewport().setBackground(backgroundColor);
      scrollPane.getRowHeader().setBackground(backgroundColor);
      scrollPane.getColumnHeader().setBackground(backgroundColor);
      hostPage.addPropertyChangeListener("background", new PropertyChangeListener () {
        public void propertyChange (PropertyChangeEvent evt) {
          Color backgroundColor = (Color) evt.getNewValue();
          // A null new background is ignored, so the table keeps its previous color.
          if (backgroundColor != null) {
            table.setBackground(backgroundColor);
            table.getTableHeader().setBackground(backgroundColor);
            scrollPane.setBackground(backgroundColor);
            scrollPane.getViewport().setBackground(backgroundColor);
            scrollPane.getRowHeader().setBackground(backgroundColor);
            scrollPane.getColumnHeader().setBackground(backgroundColor);
          }
        }
      });
      
      // Font
      Font font = hostPage.getNotebook().getEntryFont();
      table.setFont(font);
      // Later entry-font changes on the notebook update the table font; a null font is ignored.
      hostNotebook.addPropertyChangeListener("entryFont", new PropertyChangeListener () {
        public void propertyChange (PropertyChangeEvent evt) {
          Font font = (Font) evt.getNewValue();
          if (font != null) {
            table.setFont(font);
          }
        }
      });
      
      // Initialize StyledDocument attributes.
      SimpleAttributeSet attrSet = new SimpleAttributeSet();
      StyleConstants.setBackground(attrSet, backgroundColor);
      StyleConstants.setFontFamily(attrSet, font.getFamily());
      StyleConstants.setFontSize(attrSet, font.getSize());
      StyleConstants.setBold(attrSet, (font.getStyle() & Font.BOLD) != 0);
      StyleConstants.setItalic(attrSet, (font.getStyle() & Font.ITALIC) != 0);
        
      // Initialize the cells.
      for (int row = 0; row < table.getRowCount(); row++) {
        for (int col = 0; col < table.getColumnCount(); col++) {
          DefaultStyledDocument doc = (DefaultStyledDocument) tableModel.getValueAt(row, col);
          doc.setCharacterAttributes(0, doc.getLength(), attrSet, false);
          doc.setParagraphAttributes(0, doc.getLength(), attrSet, false);
        }
      }
        
      hostNotebook.addNotebookEventListener(new NTNotebookEventAdapter(this) {
        public void notebookEvent (NTEvent evt) {
          int eventType = evt.getType();
          // Event types are mapped to save, revert, cut, copy with both flags set, paste, a font
          // action that receives the type itself, and select all; all other types are ignored.
          switch (eventType) {
          
          case 1:
            Table2.this.save();
            break;
          
          case 2:
            Table2.this.revert();
            break;
          
          case 10:
            Table2.this.table.cut();
            break;
          
          case 11:
            Table2.this.table.copy(true, true);
            break;
          
          case 12:
            Table2.this.table.paste();
            break;
          
          case 20:
          case 21:
          case 22:
            Table2.this.table.fontAction(eventType);
            break;
          
          case 13:
            Table2.this.table.selectAll();
            break;
          }
        }
      });
      
      // Create listeners to update background color.
      backgroundColor = hostPage.getBackground();
      toolbar.setBackground(backgroundColor);
      minimizedToolbar.setBackground(backgroundColor);
      hostPage.addPropertyChangeListener("background", new PropertyChangeListener () {
        public void propertyChange (PropertyChangeEvent evt) {
          Color backgroundColor = hostPage.getBackground();
          toolbar.setBackground(backgroundColor);
          minimizedToolbar.setBackground(backgroundColor);
        }
      });
    } catch (NoteTakerException exc) {
      System.err.println(exc);
      copyToPageButton.setEnabled(false);
    }
  }
  
  public void init () {
    initGUI();
  }
  
  /**
   * Connects, restores and then adds the model listener, so model events fired while restore
   * rebuilds the table are not routed to setEdited through it.
   */
  public void start () {
    if (!restored) {
      // Only run if not yet restored.
      connectToNoteTaker();
      restore();
      table.getModel().addTableModelListener(new TableModelListener () {
        public void tableChanged (TableModelEvent event) {
          setEdited();
        }
      });
    }
  }

  /**
   * Does nothing until restore's timer has set restored and a host page exists, so building or
   * restoring the table never marks the page edited.
   */
  protected void setEdited () {
    if (restored && hostPage != null) {
      hostPage.setEdited();
    }
  }
  
  /**
   * Changes a saved setting, so it revalidates the layout and marks the page edited.
   */
  public void setRowHeaderVisible (boolean visible) {
    scrollPane.getRowHeader().setVisible(visible);
    scrollPane.revalidate();
    setEdited();
  }
  
  public boolean getRowHeaderVisible () {
    return scrollPane.getRowHeader().isVisible();
  }
  
  public void setColumnHeaderVisible (boolean visible) {
    scrollPane.getColumnHeader().setVisible(visible);
    scrollPane.revalidate();
    setEdited();
  }
  
  public boolean getColumnHeaderVisible () {
    return scrollPane.getColumnHeader().isVisible();
  }
  
  public NTStyledTable getTable () {
    return table;
  }
  
  /**
   * Add and Insert need a selected row or column in a mode that allows it. Delete also needs more
   * than one row or column to be left, e.g. a table with a single row can never delete rows.
   */
  private void updateButtons () {
    
    // Update button status.
    boolean atRow = table.getRowSelectionAllowed() && table.getSelectedRow() >= 0;
    boolean atColumn = table.getColumnSelectionAllowed() && table.getSelectedColumn() >= 0;
    addButton.setEnabled(atRow || atColumn);
    insertButton.setEnabled(atRow || atColumn);
    deleteButton.setEnabled((atRow && table.getRowCount() > 1) || (atColumn && table.getColumnCount() > 1));
  }
  
  /**
   * Selects the row and also column 0, so getSelectedColumn is non-negative as well; inWindow
   * first asks for keyboard focus.
   */
  private void selectRow (int row, boolean inWindow) {
    if (inWindow) {
      table.requestFocusInWindow();
    }
    table.setRowSelectionInterval(row, row);
    table.setColumnSelectionInterval(0, 0);
    updateButtons();
  }
  
  private void selectColumn (int column, boolean inWindow) {
    if (inWindow) {
      table.requestFocusInWindow();
    }
    table.setColumnSelectionInterval(column, column);
    table.setRowSelectionInterval(0, 0);
    updateButtons();
  }
  
  /**
   * Resizes the row header viewport to its view's preferred width. add, insert and delete call it
   * when the row count gains or loses a digit, around 10 and 100.
   */
  private void updateRowHeaderWidth () {
    JViewport rowHeader = scrollPane.getRowHeader();
    int width = rowHeader.getView().getPreferredSize().width;
    rowHeader.setPreferredSize(new Dimension(width, rowHeader.getPreferredSize().height));
    rowHeader.setSize(new Dimension(width, rowHeader.getSize().height));
  }
  
  /**
   * Reaches the requested row count by repeated add or delete in row-selection mode, starting from
   * the last row; row selection is switched off afterwards. Example: 3 rows to 5 selects row 2,
   * and each add selects the new row, so the next add appends after it.
   */
  public void setRows (int rowCount) {
    int numRowsOld = tableModel.getRowCount();
    
    if (rowCount > numRowsOld) {
      // Row addition.
      table.setRowSelectionAllowed(true);
      table.setColumnSelectionAllowed(false);
      table.setRowSelectionInterval(numRowsOld - 1, numRowsOld - 1);
      while (rowCount > numRowsOld) {
        add();
        numRowsOld++;
      }
      table.setRowSelectionAllowed(false);
      
    } else if (rowCount < numRowsOld) {
      // row deletion.
      table.setRowSelectionAllowed(true);
      table.setColumnSelectionAllowed(false);
      table.setRowSelectionInterval(numRowsOld - 1, numRowsOld - 1);
      while (rowCount < numRowsOld) {
        delete();
        numRowsOld--;
      }
      table.setRowSelectionAllowed(false);
    }
  }
  
  /**
   * Same approach for columns. Example: 4 columns to 2 selects column 3 and deletes twice, each
   * delete moving the selection to the new last column.
   */
  public void setColumns (int columnCount) {
    int numColumnsOld = tableModel.getColumnCount();
    
    if (columnCount > numColumnsOld) {
      // Column addition.
      table.setRowSelectionAllowed(false);
      table.setColumnSelectionAllowed(true);
      table.setColumnSelectionInterval(numColumnsOld - 1, numColumnsOld - 1);
      while (columnCount > numColumnsOld) {
        add();
        numColumnsOld++;
      }
      table.setColumnSelectionAllowed(false);
      
    } else if (columnCount < numColumnsOld) {
      // Column deletion.
      table.setRowSelectionAllowed(false);
      table.setColumnSelectionAllowed(true);
      table.setColumnSelectionInterval(numColumnsOld - 1, numColumnsOld - 1);
      while (columnCount < numColumnsOld) {
        delete();
        numColumnsOld--;
      }
      table.setColumnSelectionAllowed(false);
    }
  }
  
  /**
   * Adds a row after the last selected row, or a column after the last selected column. Row mode
   * is checked first, and editing is stopped before the model changes.
   */
  private void add () {
    int rowCount = tableModel.getRowCount();
    int columnCount = tableModel.getColumnCount();
    int selectedRow = table.getSelectedRow();
    int selectedColumn = table.getSelectedColumn();
    
    // Check for current row selection.
    if (table.getRowSelectionAllowed() && selectedRow >= 0) {
      table.editingStopped(null);
      // The new row goes after the selection's last row. Example: rows 1 and 2 selected gives
      // startRow 2, and the row is inserted at 3.
      int startRow = selectedRow + table.getSelectedRowCount() - 1;
      Vector newRow = new Vector();
      for (int i = 0; i < columnCount; i++) {
        newRow.addElement(table.createDefaultDataObject());
      }
      tableModel.insertRow(++startRow, newRow);
      selectRow(startRow, true);
      setEdited();
      if (rowCount == 9 || rowCount == 99) {
        updateRowHeaderWidth();
      }
      
    } else if (table.getColumnSelectionAllowed() && selectedColumn >= 0) {
      table.editingStopped(null);
      // The model can only append columns, so a column is appended and the headers and cells from
      // startColumn onward are shifted right by one. Example: 4 columns with column 1 selected
      // gives startColumn 2; column 4 takes 3, 3 takes 2, and column 2 gets the appended column's
      // header and fresh cells.
      int startColumn = selectedColumn + table.getSelectedColumnCount();
      tableModel.addColumn(null);
      columnCount++;
      TableColumnModel columnModel = table.getTableHeader().getColumnModel();
      
      // Take the header name given to the new last column.
      String columnName = columnModel.getColumn(columnCount - 1).getHeaderValue().toString();
      
      // Shift column contents.
      for (int i = columnCount - 2; i >= startColumn; i--) {
        columnModel.getColumn(i + 1).setHeaderValue(columnModel.getColumn(i).getHeaderValue().toString());
        tableModel.setColumnName(i + 1, columnModel.getColumn(i).getHeaderValue().toString());
        for (int j = 0; j < rowCount; j++) {
          table.setValueAt(table.getValueAt(j, i), j, i + 1);
        }
      }
      columnModel.getColumn(startColumn).setHeaderValue(columnName);
      tableModel.setColumnName(startColumn, columnName);
      for (int i = 0; i < rowCount; i++) {
        table.setValueAt(table.createDefaultDataObject(), i, startColumn);
      }
      selectColumn(startColumn, true);
      setEdited();
    }
  }
  
  /**
   * Like add, but the new row or column goes before the first selected one, at selectedRow or
   * selectedColumn.
   */
  private void insert () {
    int rowCount = tableModel.getRowCount();
    int columnCount = tableModel.getColumnCount();
    int selectedRow = table.getSelectedRow();
    int selectedColumn = table.getSelectedColumn();
    
    // Check for current row selection.
    if (table.getRowSelectionAllowed() && selectedRow >= 0) {
      table.editingStopped(null);
      Vector newRow = new Vector();
      for (int i = 0; i < columnCount; i++) {
        newRow.addElement(table.createDefaultDataObject());
      }
      tableModel.insertRow(selectedRow, newRow);
      selectRow(selectedRow, true);
      setEdited();
      if (rowCount == 9 || rowCount == 99) {
        updateRowHeaderWidth();
      }
      
    } else if (table.getColumnSelectionAllowed() && selectedColumn >= 0) {
      table.editingStopped(null);
      tableModel.addColumn(null);
      columnCount++;
      TableColumnModel columnModel = table.getTableHeader().getColumnModel();
      
      // Take the header name given to the new last column.
      String columnName = columnModel.getColumn(columnCount - 1).getHeaderValue().toString();
      
      // Shift column contents.
      for (int i = columnCount - 2; i >= selectedColumn; i--) {
        columnModel.getColumn(i + 1).setHeaderValue(columnModel.getColumn(i).getHeaderValue().toString());
        tableModel.setColumnName(i + 1, columnModel.getColumn(i).getHeaderValue().toString());
        for (int j = 0; j < rowCount; j++) {
          table.setValueAt(table.getValueAt(j, i), j, i + 1);
        }
      }
      columnModel.getColumn(selectedColumn).setHeaderValue(columnName);
      tableModel.setColumnName(selectedColumn, columnName);
      for (int i = 0; i < rowCount; i++) {
        table.setValueAt(table.createDefaultDataObject(), i, selectedColumn);
      }
      selectColumn(selectedColumn, true);
      setEdited();
    }
  }
  
  /**
   * Deletes the selected rows or columns while always keeping at least one, then selects the
   * nearest remaining row or column.
   */
  private void delete () {
    int rowCount = tableModel.getRowCount();
    int columnCount = tableModel.getColumnCount();
    int selectedRow = table.getSelectedRow();
    int selectedColumn = table.getSelectedColumn();
    
    // Check for current row selection.
    if (table.getRowSelectionAllowed() && selectedRow >= 0) {
    
      // Always keep at least one row.
      int selectedRowCount = table.getSelectedRowCount();
      // When every row is selected, the count is cut by one so the last one stays; with a single
      // row the count reaches 0 and nothing happens. Example: 3 rows all selected removes rows 0
      // and 1 only.
      if (selectedRowCount == rowCount && --selectedRowCount == 0) {
        return;
      }
      
      // Stop editing and get current selection.
      int startRow = selectedRow + selectedRowCount - 1;
      table.editingStopped(null);
      
      // Remove rows.
      for (int i = startRow; i >= selectedRow; i--) {
        tableModel.removeRow(i);
      }
      
      // Get new selected row.
      int newRow = rowCount - selectedRowCount;
      // newRow is the remaining row count; when the old first selected index is now past the end,
      // the row above it is selected.
      selectRow(selectedRow < newRow? selectedRow : selectedRow - 1, false);
      setEdited();
      
      // Update row header width?
      if (newRow < 10 && newRow + selectedRowCount >= 10 ||
          newRow < 100 && newRow + selectedRowCount >= 100) {
        updateRowHeaderWidth();
      }
      
    } else if (table.getColumnSelectionAllowed() && selectedColumn >= 0) {
      int selectedColumnCount = table.getSelectedColumnCount();
      
      // Always keep at least one column.
      if (selectedColumnCount == columnCount && --selectedColumnCount == 0) {
        return;
      }
      
      // Stop editing and get current selection.
      table.editingStopped(null);
      TableColumnModel columnModel = table.getTableHeader().getColumnModel();
      
      // Shift columns.
      for (int i = selectedColumn + selectedColumnCount; i < columnCount; i++) {
        columnModel.getColumn(i - selectedColumnCount).setHeaderValue(columnModel.getColumn(i).getHeaderValue().toString());
        tableModel.setColumnName(i - selectedColumnCount, columnModel.getColumn(i).getHeaderValue().toString());
        for (int j = 0; j < rowCount; j++) {
          table.setValueAt(table.getValueAt(j, i), j, i - selectedColumnCount);
        }
      }
      
      // Remove columns.
      int newColumn = columnCount - selectedColumnCount;
      tableModel.setColumnCount(newColumn);
      
      // Get new selected column.
      selectColumn(selectedColumn < newColumn? selectedColumn : selectedColumn - 1, false);
      setEdited();
    }
  }
  
  /**
   * Copies the plain text of the selected rows or columns, or of the whole table, onto the host
   * page as new entries.
   */
  public void copyToPage () {
    // Determine rows and columns to copy.
    int startRow = 0;
    int endRow = table.getRowCount() - 1;
    int startColumn = 0;
    int endColumn = table.getColumnCount() - 1;
    
    // In row mode with no selection, startRow stays 0 and endRow stays the last row, so every row
    // is copied; column mode works the same way for columns.
    if (table.getRowSelectionAllowed()) {
      // Only rows selected.
      if (table.getSelectedRow() >= 0) {
        startRow = table.getSelectedRow();
      }
      if (table.getSelectedRowCount() > 0) {
        endRow = startRow + table.getSelectedRowCount() - 1;
      }
      
    } else if (table.getColumnSelectionAllowed()) {
      // Only columns selected.
      if (table.getSelectedColumn() >= 0) {
        startColumn = table.getSelectedColumn();
      }
      if (table.getSelectedColumnCount() > 0) {
        endColumn = startColumn + table.getSelectedColumnCount() - 1;
      }
    }
    
    try {
      // Create the entries; later cells of a row go below the row's first entry.
      for (int row = startRow; row <= endRow; row++) {
        // The first cell of each row becomes a child of the host entry, and the row's later cells
        // become children of that first entry. Any failure stops the copy and is printed.
        NTEntry parent = hostEntry;
        for (int column = startColumn; column <= endColumn; column++) {
          NTEntry entry = hostPage.createEntry(parent);
          if (column == startColumn) {
            parent = entry;
          }
          DefaultStyledDocument doc = (DefaultStyledDocument) table.getValueAt(row, column);
          entry.setText(doc.getText(0, doc.getLength()));
        }
      }
    } catch (Exception exc) {
      exc.printStackTrace();
    }
  }
  
  /**
   * Writes two streams to the applet context: "appletInfo" with a version int and whether the full
   * toolbar is showing, then "table2" with the table settings, dimensions, headers and cells. The
   * field order must match restore exactly.
   */
  public void save () {
  
    try {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);
    
      // Version.
      out.writeInt(0);
    
      // Toolbar.
      out.writeBoolean(toolbar.getParent() != null);
    
      ByteArrayInputStream input = new ByteArrayInputStream(buffer.toByteArray());
      getAppletContext().setStream("appletInfo", input);
    } catch (IOException exc) {
      exc.printStackTrace();
    }
    
    try {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);
    
      // Version.
      out.writeInt(0);
      
      // Write fixed attributes.
      
      Font font = table.getFont();
      out.writeUTF(font.getFamily());
      out.writeInt(font.getSize());
      out.writeInt(font.getStyle());
      out.writeInt(table.getForeground().getRGB());
      out.writeInt(table.getBackground().getRGB());
      out.writeInt(table.getGridColor().getRGB());
      out.writeBoolean(table.getShowHorizontalLines());
      out.writeBoolean(table.getShowVerticalLines());
      out.writeInt(table.getIntercellSpacing().width);
      out.writeInt(table.getIntercellSpacing().height);
      out.writeInt(table.getHorizontalAlignment());
      out.writeInt(table.getVerticalAlignment());
      out.writeInt(table.getRowHeight());
      out.writeBoolean(table.isFixedRowHeight());
      out.writeBoolean(getRowHeaderVisible());
      out.writeInt(table.getColumnWidth());
      out.writeBoolean(table.isFixedColumnWidth());
      out.writeBoolean(getColumnHeaderVisible());
      
      // Write table dimensions.
      int numRows = table.getRowCount();
      int numColumns = table.getColumnCount();
      out.writeInt(numRows);
      out.writeInt(numColumns);
      
      // Write column headers (names).
      TableColumnModel columnModel = table.getTableHeader().getColumnModel();
      // Each column writes its header text and current width; restore reads the width back as the
      // preferred width.
      for (int col = 0; col < numColumns; col++) {
        TableColumn column = columnModel.getColumn(col);
        out.writeUTF(column.getHeaderValue().toString());
        out.writeInt(column.getWidth());
      }
      
      // Initialize other objects.
      AttributeSet attrSet;
      StyledDocument doc;
      Element elem;
      Color selectedColor;
      
      // Writing utility.
      RTFEditorKit editKit = new RTFEditorKit();
      ByteArrayOutputStream rtfBuffer = new ByteArrayOutputStream();
      
      // Write cells.
      for (int row = 0; row < numRows; row++) {
        for (int col = 0; col < numColumns; col++) {
          doc = (DefaultStyledDocument) table.getValueAt(row, col);
          
          try {
      
            // Content.
            rtfBuffer.reset();
            // Each cell's content is stored as RTF, prefixed by its byte length so restore can
            // read exactly that many bytes.
            editKit.write(rtfBuffer, doc, 0, doc.getLength());
            byte[] rtfBytes = rtfBuffer.toByteArray();
            out.writeInt(rtfBytes.length);
            out.write(rtfBytes);
            
            // Cell (first paragraph) attributes.
            attrSet = doc.getParagraphElement(0).getAttributes();
            selectedColor = (Color) attrSet.getAttribute(StyleConstants.Background);
            if (selectedColor == null) {
              selectedColor = clearColor;
            }
            out.writeInt(selectedColor.getRGB());
            out.writeInt(StyleConstants.getAlignment(attrSet));
            
            // Cell character attributes.
            ArrayList charElems = new ArrayList();
            int end, offset, length = doc.getLength();
            // Walks the character runs and keeps only those with a background, writing each as
            // start offset, end offset and ARGB color.
            for (offset = 0; offset < length; offset = end) {
              elem = doc.getCharacterElement(offset);
              end = elem.getEndOffset();
              if (elem.getAttributes().getAttribute(StyleConstants.Background) != null) {
                charElems.add(elem);
              }
            }
            int numElems = charElems.size();
            out.writeInt(numElems);
            for (int i = 0; i < numElems; i++) {
              elem = (Element) charElems.get(i);
              selectedColor = (Color) elem.getAttributes().getAttribute(StyleConstants.Background);
              out.writeInt(elem.getStartOffset());
              out.writeInt(elem.getEndOffset());
              out.writeInt(selectedColor.getRGB());
            }
          } catch (BadLocationException exc) {
            exc.printStackTrace();
          }
        }
      }
    
      ByteArrayInputStream input = new ByteArrayInputStream(buffer.toByteArray());
      getAppletContext().setStream("table2", input);
    } catch (IOException exc) {
      exc.printStackTrace();
    }
  }
  
  /**
   * Without a host entry, the stream is first read from a URL built from the code base, the
   * "appletData" parameter and the file name. Otherwise, or if that fails, the applet context
   * stream is used; null means neither source gave one, and callers then skip that part.
   */
  protected InputStream getInputStream (String fileName) throws IOException {
    InputStream input = null;
    if (hostEntry == null) {
      try {
        input = new URL(getCodeBase(), getParameter("appletData") + fileName).openStream();
      } catch (Exception exc) {
        System.err.println(exc);
      }
    }
    if (input == null) {
      try {
        input = getAppletContext().getStream(fileName);
      } catch (Exception exc) {
        System.err.println(exc);
      }
    }
    return input;
  }
  
  /**
   * Reads back what save wrote, field by field in the same order, then sets restored on a timer.
   * revert calls it too, so it must also work on a table that already holds data.
   */
  public void restore () {
    restored = false;
    
    try (InputStream input = getInputStream("appletInfo")) {
      if (input != null) {
        DataInputStream in = new DataInputStream(input);
      
        // Version.
        in.readInt();
      
        // Toolbar.
        Container panel = getContentPane();
        // The stored flag swaps in the full or minimized toolbar only when the other one is
        // showing now.
        if (in.readBoolean()) {
          if (toolbar.getParent() == null) {
            panel.remove(minimizedToolbar);
            panel.add(toolbar, BorderLayout.NORTH);
            panel.validate();
            panel.repaint();
          }
        } else if (toolbar.getParent() != null) {
          panel.remove(toolbar);
          panel.add(minimizedToolbar, BorderLayout.NORTH);
          panel.validate();
          panel.repaint();
        }
      }
    } catch (IOException exc) {
      exc.printStackTrace();
    }
    
    try (InputStream input = getInputStream("table2")) {
      if (input != null) {
        DataInputStream in = new DataInputStream(input);
      
        // Version.
        in.readInt();
        
        // Read and set fixed attributes.
        String family = in.readUTF();
        int size = in.readInt();
        int style = in.readInt();
        Font font = new Font(family, style, size);
        if (font != null) {
          table.setFont(font);
        }
        table.setForeground(new Color(in.readInt(), true));
        table.setBackground(new Color(in.readInt(), true));
        table.setGridColor(new Color(in.readInt(), true));
        table.setShowHorizontalLines(in.readBoolean());
        table.setShowVerticalLines(in.readBoolean());
        int width = in.readInt();
        int height = in.readInt();
        table.setIntercellSpacing(new Dimension(width, height));
        table.setHorizontalAlignment(in.readInt());
        table.setVerticalAlignment(in.readInt());
        int rowHeight = in.readInt();
        boolean fixedRowHeight = in.readBoolean();
        // The saved row height is applied only when heights are fixed; the fixed flag itself is
        // always restored.
        if (fixedRowHeight) {
          table.setRowHeight(rowHeight);
        }
        table.setFixedRowHeight(fixedRowHeight);
        scrollPane.getRowHeader().setVisible(in.readBoolean());
        table.setColumnWidth(in.readInt());
        table.setFixedColumnWidth(in.readBoolean());
        scrollPane.getColumnHeader().setVisible(in.readBoolean());
        
        // Read table dimensions.
        int numRows = in.readInt();
        int numColumns = in.readInt();
        if (numRows < 0 || numColumns < 0) {
          throw new IOException("Invalid table dimensions: " + numRows + " x " + numColumns);
        }
        // setRows and setColumns never go below one row or column, so the model is set directly
        // afterwards when the counts still differ. Example: 0 saved rows leaves 1 row, then
        // setRowCount(0) runs.
        setRows(numRows);
        setColumns(numColumns);
        TableColumnModel columnModel = table.getTableHeader().getColumnModel();
        if (numRows != table.getRowCount()) {
          tableModel.setRowCount(numRows);
        }
        if (numColumns != table.getColumnCount()) {
          tableModel.setColumnCount(numColumns);
        }
        for (int col = 0; col < numColumns; col++) {
          TableColumn column = columnModel.getColumn(col);
          String columnName = in.readUTF();
          column.setHeaderValue(columnName);
          tableModel.setColumnName(col, columnName);
          column.setPreferredWidth(in.readInt());
        }
        
        // Initialize other objects.
        int col, row, length, startOffset, endOffset;
        Color selectedColor;
        DefaultStyledDocument doc;
        SimpleAttributeSet saSet = new SimpleAttributeSet();
        RTFEditorKit editKit = new RTFEditorKit();
        
        // Read cells.
        for (row = 0; row < numRows; row++) {
          for (col = 0; col < numColumns; col++) {
            doc = (DefaultStyledDocument) table.getValueAt(row, col);
            length = doc.getLength();
        
            try {
              // Clear cell.
              if (length > 0) {
                doc.remove(0, length);
              }
              
              // Text and default attributes.
              byte[] rtfBytes = readBytes(in, in.readInt());
              InputStream buffer = new ByteArrayInputStream(rtfBytes);
              editKit.read(buffer, doc, 0);
              
              // Paragraph attributes.  Check for terminating '\n'.
              length = doc.getLength();
              if (length > 0 && doc.getText(length - 1, 1).equals("\n")) {
                doc.remove(length - 1, 1);
              }
              // saSet is shared by all cells. The paragraph step overwrites or removes its
              // background and sets alignment each time, so earlier cells do not leak into this
              // one; the character runs below reuse the same set with a new background.
              selectedColor = new Color(in.readInt(), true);
              if (selectedColor.getAlpha() > 0) {
                StyleConstants.setBackground(saSet, selectedColor);
              } else {
                saSet.removeAttribute(StyleConstants.Background);
              }
              StyleConstants.setAlignment(saSet, in.readInt());
              doc.setParagraphAttributes(0, doc.getLength(), saSet, false);
              
              // Cell character attributes, stored as start and end offsets.
              int numElems = in.readInt();
              for (int i = 0; i < numElems; i++) {
                startOffset = in.readInt();
                endOffset = in.readInt();
                StyleConstants.setBackground(saSet, new Color(in.readInt(), true));
                doc.setCharacterAttributes(startOffset, endOffset - startOffset, saSet, false);
              }
            } catch (BadLocationException exc) {
              exc.printStackTrace();
            }
          }
        }
      }
    } catch (IOException exc) {
      exc.printStackTrace();
    }
    
    // Consider the table restored in 10 milliseconds.
    Timer timer = new Timer(10, new ActionListener () {
      public void actionPerformed (ActionEvent evt) {
        restored = true;
      }
    });
    timer.setRepeats(false);
    timer.start();
  }
  
  /**
   * Reverting reloads the stored streams over the current table.
   */
  public void revert () {
    restore();
  }
  
  /**
   * Reads exactly length bytes in chunks of up to 8192. A negative length throws IOException and
   * an early end of stream throws EOFException. Example: 20000 bytes arrive as reads of up to
   * 8192, 8192 and 3616; the initial buffer is capped at 8192 so a large stored length does not
   * allocate it all at once.
   */
  private static byte[] readBytes (DataInputStream in, int length) throws IOException {
    if (length < 0) {
      throw new IOException("Invalid length: " + length);
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream(Math.min(length, 8192));
    byte[] chunk = new byte[8192];
    while (length > 0) {
      int count = in.read(chunk, 0, Math.min(chunk.length, length));
      if (count < 0) {
        throw new EOFException();
      }
      bytes.write(chunk, 0, count);
      length -= count;
    }
    return bytes.toByteArray();
  }
  
  /**
   * Runs the applet inside a frame, calling init and start in the order an applet container would.
   */
  public static void main (String[] args) {
    Table2 table = new Table2();
    
    JFrame frame = new JFrame("Table2");
    frame.setBounds(200, 200, 600, 300);
    frame.getContentPane().add(table);
    frame.setVisible(true);
    
    table.init();
    table.start();
  }
}
