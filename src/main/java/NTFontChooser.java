/*
 * Dialog for picking a font from the installed families, four styles and a size, with the choice
 * kept in an NTFontSelectionModel. Clicks on the family, style and size lists build a new font and
 * store it in the model, and the size spinner does the same through its own listener. Every model
 * change comes back through stateChanged, which moves the list selections, the spinner and the
 * preview label to match the stored font. The model is the only holder of the current font, so
 * getFont and setFont read and write it rather than the dialog's own font.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class NTFontChooser extends JDialog implements ChangeListener, MouseListener
{
    /**
     * Shared by all instances; init gives each dialog this 480 by 320 size, and the constructor
     * makes it non-resizable.
     */
    private static Dimension preferredSize = new Dimension(480, 320);

    private JList familyList;
    private JList styleList;
    private JList sizeList;
    private JSpinner sizeSpinner;
    private JLabel previewLabel;
    /**
     * Holds the chosen font; this dialog listens to it and refreshes its widgets on every change.
     */
    private NTFontSelectionModel selectionModel;

    public NTFontChooser(Font font)
    {
        setResizable(false);

        // init must run before setFont, because the model change that setFont fires reaches
        // stateChanged, which reads the lists, spinner and preview label built in init.
        init();

        setFont(font);
    }

    public NTFontChooser() {
        this(new Font("Lucida Sans", Font.PLAIN, 12));
    }

    public void init()
    {
        // Use the system look'n'feel
        String lnfName = UIManager.getSystemLookAndFeelClassName();

        try
        {
            // Set before any child component is created, so the widgets built below use this look
            // and feel; a failure only prints a message and keeps the current one.
            UIManager.setLookAndFeel(lnfName);
        }

        catch( UnsupportedLookAndFeelException e )
        {
            System.err.println("Warning: UnsupportedLookAndFeel: "+lnfName);
        }

        catch (Exception e)
        {
            System.err.println("Error loading "+ lnfName +": " + e);
        }

        setTitle("Font Chooser");
        setSize(preferredSize);

        // The model is installed before the lists exist; its constructor fires no event, so
        // stateChanged does not run until the constructor calls setFont.
        setSelectionModel( new NTDefaultFontSelectionModel());

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets( 2, 2, 2, 2);
        constraints.weightx = 1.0d;

        JComponent pane = (JComponent)getContentPane();
        pane.setLayout(layout);
        pane.setPreferredSize( new Dimension(1000,1000));
        pane.setSize( new Dimension(1000, 1000));

        constraints.gridwidth = 1;
        JLabel jl = new JLabel("Family");
        jl.setHorizontalAlignment(SwingConstants.CENTER);
        layout.setConstraints(jl, constraints);
        pane.add(jl);

        jl = new JLabel("Style");
        jl.setHorizontalAlignment(SwingConstants.CENTER);
        layout.setConstraints(jl, constraints);
        pane.add(jl);

        // REMAINDER ends the row after the Size label, so the lists start a new row.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        jl = new JLabel("Size");
        jl.setHorizontalAlignment(SwingConstants.CENTER);
        layout.setConstraints(jl, constraints);
        pane.add(jl);

        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        constraints.gridwidth = 1;
        // The family and style lists each span two rows, so the spinner and the size list can
        // stack in the third column beside them.
        constraints.gridheight = 2;
        constraints.fill = GridBagConstraints.BOTH;

        String[] familyNames = ge.getAvailableFontFamilyNames();
        familyList = new JList(familyNames);
        familyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        familyList.setSelectedIndex(0);
        familyList.addMouseListener(this);
        JScrollPane scrollPane = new JScrollPane(familyList);
        layout.setConstraints(scrollPane, constraints);
        pane.add(scrollPane);

        DefaultListModel styleModel = new DefaultListModel();
        styleModel.addElement("Plain");
        styleModel.addElement("Bold");
        styleModel.addElement("Italic");
        styleModel.addElement("Bold Italic");

        styleList = new JList(styleModel);
        styleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        styleList.setSelectedIndex(0);
        styleList.addMouseListener(this);
        scrollPane = new JScrollPane(styleList);
        layout.setConstraints(scrollPane, constraints);
        pane.add(scrollPane);

        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        sizeSpinner = new JSpinner();
        sizeSpinner.setToolTipText("Set Font size");
        sizeSpinner.setPreferredSize(new Dimension(60, 24));
        // The value is set before the listener is added, and sizeList is assigned only below, so
        // the listener must not fire before then.
        sizeSpinner.setValue(new Integer(12));
        ((SpinnerNumberModel)sizeSpinner.getModel()).setMinimum(new Integer(6));
        sizeSpinner.addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent ce){
                // A spinner size missing from the list, such as 15, clears the list selection,
                // because JList.setSelectedValue selects nothing when the value is not found.
                sizeList.setSelectedValue( sizeSpinner.getValue().toString(), true);
                // Keeps family and style and changes only the size; the Integer cast holds because
                // stateChanged sets the spinner from Font.getSize, which is an int.
                setFont(getFont().deriveFont(((Integer)sizeSpinner.getValue()).floatValue()));
            }
        });

        layout.setConstraints(sizeSpinner, constraints);
        pane.add(sizeSpinner);

        // The row holding the size list takes the spare height; weighty goes back to 0 below, so
        // the preview label keeps its 100 pixel height.
        constraints.weighty = 1.0d;
        String[] sizes = {"9", "10", "11", "12", "13", "14", "18", "24", "36", "48", "64"};
        sizeList = new JList(sizes);
        sizeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Index 3 is "12", which matches the spinner's starting value.
        sizeList.setSelectedIndex(3);
        sizeList.addMouseListener(this);
        scrollPane = new JScrollPane(sizeList);
        layout.setConstraints(scrollPane, constraints);
        pane.add(scrollPane);

        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weighty = 0.0d;
        previewLabel = new JLabel("Font Preview");
        previewLabel.setToolTipText("Preview the selected Font");
        previewLabel.setBackground(Color.white);
        previewLabel.setOpaque(true);
        previewLabel.setBorder(new BevelBorder( BevelBorder.LOWERED));
        previewLabel.setHorizontalAlignment(SwingConstants.CENTER);
        previewLabel.setMinimumSize( new Dimension(100,100));
        previewLabel.setPreferredSize( new Dimension(100,100));
        layout.setConstraints(previewLabel, constraints);
        pane.add(previewLabel);
    }

    /**
     * Moves this dialog's listener from the old model to the new one, so it never hears both; the
     * new model must not be null.
     */
    public void setSelectionModel(NTFontSelectionModel model)
    {
        if (selectionModel != null){
            selectionModel.removeChangeListener(this);
        }
        selectionModel = model;
        selectionModel.addChangeListener(this);
    }

    public NTFontSelectionModel getSelectionModel()
    {
        return selectionModel;
    }

    public void setFont(Font font)
    {
        // With NTDefaultFontSelectionModel a null font is ignored and no change event fires.
        selectionModel.setSelectedFont(font);
    }

    public Font getFont()
    {
        return selectionModel.getSelectedFont();
    }

    /**
     * Only mouse clicks are read here, and each branch works from the current list selections.
     */
    public void mouseClicked( MouseEvent e)
    {
        if (e.getComponent().equals(familyList))
        {
            String styleName = styleList.getSelectedValue().toString();
            // Maps the style text to Font constants: Plain is 0, Bold 1, Italic 2, and Bold Italic
            // 1 + 2 = 3.
            int style = Font.PLAIN;

            if ( styleName.contentEquals("Bold Italic"))
            {
                style = Font.BOLD + Font.ITALIC;
            }
            else if ( styleName.contentEquals("Italic") )
            {
                style = Font.ITALIC;
            }
            else if ( styleName.contentEquals("Bold") )
            {
                style = Font.BOLD;
            }

            // A family click builds a fresh font from the chosen family, the style list and the
            // spinner size, such as style 1 at size 12.
            setFont( new Font( (String)familyList.getSelectedValue(), style, ((Integer)(sizeSpinner.getValue())).intValue()));
        }
        // A style click keeps family and size and swaps only the style through deriveFont(int).
        if (e.getComponent().equals(styleList))
        {
            String styleName = styleList.getSelectedValue().toString();
            int style = Font.PLAIN;

            if ( styleName.contentEquals("Bold Italic") )
            {
                style = Font.BOLD + Font.ITALIC;
            }
            else if ( styleName.contentEquals("Italic") )
            {
                style = Font.ITALIC;
            }
            else if ( styleName.contentEquals("Bold") )
            {
                style = Font.BOLD;
            }

            setFont( getFont().deriveFont(style) );
        }
        else if ( e.getComponent().equals(sizeList))
        {
            // Parses the clicked entry, such as "18", into the spinner; the spinner's listener
            // then applies the size, so this branch does not call setFont itself.
            sizeSpinner.setValue(Integer.valueOf((String)sizeList.getSelectedValue()));
        }
    }

    /**
     * Only clicks matter here; the other MouseListener methods are empty.
     */
    public void mouseEntered( MouseEvent e){}

    public void mouseExited( MouseEvent e){}

    public void mousePressed( MouseEvent e){}

    public void mouseReleased( MouseEvent e){}

    /**
     * Called by the model after each change; it pushes the stored font back into every widget.
     */
    public void stateChanged( ChangeEvent e)
    {
        Font f = getFont();
        // A family not among the installed names clears the family list selection.
        familyList.setSelectedValue( f.getFamily(), true);

        int style = f.getStyle();

        if ( style == ( Font.BOLD + Font.ITALIC ) )
        {
            styleList.setSelectedValue("Bold Italic", true);
        }
        else if ( style == Font.ITALIC )
        {
            styleList.setSelectedValue("Italic", true);
        }
        else if ( style == Font.BOLD )
        {

            styleList.setSelectedValue("Bold", true);
        }
        else
        {
            styleList.setSelectedValue("Plain", true);
        }

        sizeList.setSelectedValue(String.valueOf( f.getSize() ), true);
        // The spinner fires its listener only when the value changes, because SpinnerNumberModel
        // compares old and new values; that listener stores the same size again, and on the second
        // pass the spinner is already equal, so the loop stops.
        sizeSpinner.setValue( f.getSize() );

        // The preview shows the selected family name drawn in the stored font.
        previewLabel.setText(((String)familyList.getSelectedValue()));
        previewLabel.setFont(f);
    }

}
