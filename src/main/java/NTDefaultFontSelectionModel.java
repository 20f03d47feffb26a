import java.awt.Font;
import java.io.Serializable;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Holds one font and tells change listeners each time a non-null font is set.
 */
public class NTDefaultFontSelectionModel implements NTFontSelectionModel, Serializable {

    protected transient ChangeEvent changeEvent = null;
    protected EventListenerList listenerList = new EventListenerList();
    private Font selectedFont;

    public NTDefaultFontSelectionModel(){
        super();
        selectedFont = new Font("Lucida Sans", Font.PLAIN, 12);
    }

    /**
     * Stores the font as given; unlike setSelectedFont, null is not rejected here.
     */
    public NTDefaultFontSelectionModel(Font font)
    {
        selectedFont = font;
    }

    public Font getSelectedFont()
    {
        return selectedFont;
    }

    public void setSelectedFont(Font font)
    {
        // Null is ignored: the old font stays and no event fires.
        if (font != null)
        {
            selectedFont = font;
            fireStateChanged();
        }
    }

    /**
     * Adds a single change listener to the model.
     *
     * @param l	the change listener to add
     */
    public void addChangeListener(ChangeListener l) { listenerList.add(ChangeListener.class,
                                                                     l);
    }

    public void removeChangeListener(ChangeListener l) {
    listenerList.remove(ChangeListener.class, l);
    }

    public ChangeListener[] getChangeListeners() {
    return listenerList.getListeners(
         ChangeListener.class);
    }

/**
 * One ChangeEvent, whose source is this model, is created once and reused for every later
 * notification.
 */
protected void fireStateChanged() {
        // Guaranteed to return a non-null array
            Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2) {
        // The list holds pairs: the listener type at even indexes and the listener right after it.
        if (listeners[i]==ChangeListener.class) {
                // Lazily create the event:
            if (changeEvent == null)
                    changeEvent = new ChangeEvent(this);
            ((ChangeListener)listeners[i+1]).stateChanged(changeEvent);
            }
    }
}
}
