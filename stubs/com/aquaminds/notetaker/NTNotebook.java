/*
 * Stand-in for the notebook host's API. The notebook program that embeds Table2 can't be had,
 * so this plain replacement holds only what Table2 and the stand-in host (NotebookHost) call.
 */
package com.aquaminds.notetaker;

import java.awt.Font;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

/**
 * A notebook: its entry font, its editable flag and the listeners of its events.
 */
public class NTNotebook {
  protected Font entryFont;
  protected boolean editable = true;
  protected PropertyChangeSupport changes = new PropertyChangeSupport(this);
  protected ArrayList listeners = new ArrayList();
  
  public NTNotebook (Font entryFont) {
    this.entryFont = entryFont;
  }
  
  public Font getEntryFont () {
    return entryFont;
  }
  
  /**
   * Fires "entryFont" with the old and the new font.
   */
  public void setEntryFont (Font font) {
    Font oldFont = entryFont;
    entryFont = font;
    changes.firePropertyChange("entryFont", oldFont, font);
  }
  
  public boolean isEditable () {
    return editable;
  }
  
  public void setEditable (boolean editable) {
    this.editable = editable;
  }
  
  public void addPropertyChangeListener (String propertyName, PropertyChangeListener listener) {
    changes.addPropertyChangeListener(propertyName, listener);
  }
  
  public void addNotebookEventListener (NTNotebookEventAdapter listener) {
    listeners.add(listener);
  }
  
  /**
   * Sends the event to every registered listener, in the order they were added.
   */
  public void sendEvent (NTEvent evt) {
    for (int i = 0; i < listeners.size(); i++) {
      ((NTNotebookEventAdapter) listeners.get(i)).notebookEvent(evt);
    }
  }
}
