import java.awt.Font;

import javax.swing.event.ChangeListener;

/**
 * Holds the chooser's current font and reports each change to listeners.
 */
public interface NTFontSelectionModel
{
	public Font getSelectedFont();

	public void setSelectedFont(Font f);

	//
    //  Adds a ChangeListener to the model
    //
    public void addChangeListener(ChangeListener l);

    //
    //  Removes a ChangeListener from the model
    //
    public void removeChangeListener(ChangeListener l);
    }
