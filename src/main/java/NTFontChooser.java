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

/**
 * Font dialog. List clicks and the size spinner write to the selection model, and the model's
 * change events bring the lists and preview back in line.
 */
public class NTFontChooser extends JDialog implements ChangeListener, MouseListener
{
    private static Dimension preferredSize = new Dimension(480, 320);

    private JList ffl;
    private JList fsl;
    private JList fszl;
    private JSpinner tf;
    private JLabel pf;
    private NTFontSelectionModel selectionModel;

    public NTFontChooser(Font font)
    {
        setResizable(false);

        // Must run before setFont: it installs the model and builds the lists and spinner that
        // stateChanged updates.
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
            // Sets the look and feel for the whole application, not only this dialog.
            UIManager.setLookAndFeel(lnfName);
        }

        catch( UnsupportedLookAndFeelException e )
        {
            // Failures are only logged; the dialog is still built with the current look and feel.
            System.err.println("Warning: UnsupportedLookAndFeel: "+lnfName);
        }

        catch (Exception e)
        {
            System.err.println("Error loading "+ lnfName +": " + e);
        }

        setTitle("Font Chooser");
        setSize(preferredSize);

        // Starts at Lucida Sans plain 12 until the constructor's setFont replaces it.
        setSelectionModel( new NTDefaultFontSelectionModel());

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets( 2, 2, 2, 2);
        constraints.weightx = 1.0d;

        JComponent pane = (JComponent)getContentPane();
        pane.setLayout(layout);
        pane.setPreferredSize( new Dimension(1000,1000));
        pane.setSize( new Dimension(1000, 1000));

        // First row: two one-cell labels, then REMAINDER closes the row after "Size".
        constraints.gridwidth = 1;
        JLabel jl = new JLabel("Family");
        jl.setHorizontalAlignment(SwingConstants.CENTER);
        layout.setConstraints(jl, constraints);
        pane.add(jl);

        jl = new JLabel("Style");
        jl.setHorizontalAlignment(SwingConstants.CENTER);
        layout.setConstraints(jl, constraints);
        pane.add(jl);

        constraints.gridwidth = GridBagConstraints.REMAINDER;
        jl = new JLabel("Size");
        jl.setHorizontalAlignment(SwingConstants.CENTER);
        layout.setConstraints(jl, constraints);
        pane.add(jl);

        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        constraints.gridwidth = 1;
        // Family and style lists span two rows, so the spinner and the size list stack beside
        // them.
        constraints.gridheight = 2;
        constraints.fill = GridBagConstraints.BOTH;

        String[] familyNames = ge.getAvailableFontFamilyNames();
        ffl = new JList(familyNames);
        ffl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        ffl.setSelectedIndex(0);
        ffl.addMouseListener(this);
        JScrollPane scrollPane = new JScrollPane(ffl);
        layout.setConstraints(scrollPane, constraints);
        pane.add(scrollPane);

        // These strings must match those compared in mouseClicked and selected in stateChanged.
        DefaultListModel styleModel = new DefaultListModel();
        styleModel.addElement("Plain");
        styleModel.addElement("Bold");
        styleModel.addElement("Italic");
        styleModel.addElement("Bold Italic");

        fsl = new JList(styleModel);
        fsl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fsl.setSelectedIndex(0);
        fsl.addMouseListener(this);
        scrollPane = new JScrollPane(fsl);
        layout.setConstraints(scrollPane, constraints);
        pane.add(scrollPane);

        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        tf = new JSpinner();
        tf.setToolTipText("Set Font size");
        tf.setPreferredSize(new Dimension(60, 24));
        // The default JSpinner model is a SpinnerNumberModel holding Integers, so both casts hold.
        // The minimum is 6 and there is no maximum.
        tf.setValue(new Integer(12));
        ((SpinnerNumberModel)tf.getModel()).setMinimum(new Integer(6));
        tf.addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent ce){
                // Size entries are strings, so the value is converted to match, e.g. "12".
                fszl.setSelectedValue( tf.getValue().toString(), true);
                // Keeps family and style. stateChanged then writes the same Integer back to the
                // spinner, which does not fire again, so this does not loop.
                setFont(getFont().deriveFont(((Integer)tf.getValue()).floatValue()));
            }
        });

        layout.setConstraints(tf, constraints);
        pane.add(tf);

        // Only the size list's row takes extra height.
        constraints.weighty = 1.0d;
        String[] fsz = {"9", "10", "11", "12", "13", "14", "18", "24", "36", "48", "64"};
        fszl = new JList(fsz);
        fszl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Index 3 is "12", matching the spinner's start value.
        fszl.setSelectedIndex(3);
        fszl.addMouseListener(this);
        scrollPane = new JScrollPane(fszl);
        layout.setConstraints(scrollPane, constraints);
        pane.add(scrollPane);

        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weighty = 0.0d;
        pf = new JLabel("Font Preview");
        pf.setToolTipText("Preview the selected Font");
        pf.setBackground(Color.white);
        pf.setOpaque(true);
        pf.setBorder(new BevelBorder( BevelBorder.LOWERED));
        pf.setHorizontalAlignment(SwingConstants.CENTER);
        pf.setMinimumSize( new Dimension(100,100));
        pf.setPreferredSize( new Dimension(100,100));
        layout.setConstraints(pf, constraints);
        pane.add(pf);
    }

    public void setSelectionModel(NTFontSelectionModel model)
    {
        if (selectionModel != null){
            selectionModel.removeChangeListener(this);
        }
        selectionModel = model;
        // model must not be null; this listener is attached to it directly.
        selectionModel.addChangeListener(this);
    }

    public NTFontSelectionModel getSelectionModel()
    {
        return selectionModel;
    }

    /**
     * Stores the font in the selection model instead of in the dialog itself. The model's change
     * event then updates every control.
     */
    public void setFont(Font font)
    {
        selectionModel.setSelectedFont(font);
    }

    public Font getFont()
    {
        return selectionModel.getSelectedFont();
    }

    public void mouseClicked( MouseEvent e)
    {
        // A family click builds a new font from the chosen family, the selected style and the
        // spinner size.
        if (e.getComponent().equals(ffl))
        {
            String styleName = fsl.getSelectedValue().toString();
            int style = Font.PLAIN;

            if ( styleName.contentEquals("Bold Italic"))
            {
                // BOLD and ITALIC are separate bits, so the sum equals BOLD | ITALIC.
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

            setFont( new Font( (String)ffl.getSelectedValue(), style, ((Integer)(tf.getValue())).intValue()));
        }
        if (e.getComponent().equals(fsl))
        {
            String styleName = fsl.getSelectedValue().toString();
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

            // deriveFont(int) keeps family and size and replaces only the style.
            setFont( getFont().deriveFont(style) );
        }
        else if ( e.getComponent().equals(fszl))
        {
            // The spinner's listener passes the new size on to the model.
            tf.setValue(Integer.valueOf((String)fszl.getSelectedValue()));
        }
    }

    public void mouseEntered( MouseEvent e){}

    public void mouseExited( MouseEvent e){}

    public void mousePressed( MouseEvent e){}

    public void mouseReleased( MouseEvent e){}

    /**
     * Runs on every model change and pushes the font back into all controls and the preview.
     */
    public void stateChanged( ChangeEvent e)
    {
        Font f = getFont();
        ffl.setSelectedValue( f.getFamily(), true);

        int style = f.getStyle();

        // Any style outside these three is shown as "Plain".
        if ( style == ( Font.BOLD + Font.ITALIC ) )
        {
            fsl.setSelectedValue("Bold Italic", true);
        }
        else if ( style == Font.ITALIC )
        {
            fsl.setSelectedValue("Italic", true);
        }
        else if ( style == Font.BOLD )
        {

            fsl.setSelectedValue("Bold", true);
        }
        else
        {
            fsl.setSelectedValue("Plain", true);
        }

        fszl.setSelectedValue(String.valueOf( f.getSize() ), true);
        // f.getSize() boxes to an Integer equal to the spinner's value after a spinner edit, so no
        // second event fires.
        tf.setValue( f.getSize() );

        pf.setText(((String)ffl.getSelectedValue()));
        pf.setFont(f);
    }

}
