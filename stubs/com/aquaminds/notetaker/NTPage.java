/*
 * Stand-in for the notebook host's API. The notebook program that embeds Table2 can't be had,
 * so this plain replacement holds only what Table2 and the stand-in host (NotebookHost) call.
 */
package com.aquaminds.notetaker;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * A notebook page: its background, whether it was edited, and its entries as an outline kept in
 * reading order, each entry below its parent.
 */
public class NTPage {
  protected NTNotebook notebook;
  protected Color background;
  protected boolean edited;
  protected ArrayList entries = new ArrayList();
  protected PropertyChangeSupport changes = new PropertyChangeSupport(this);
  
  public NTPage (NTNotebook notebook, Color background) {
    this.notebook = notebook;
    this.background = background;
  }
  
  public NTNotebook getNotebook () {
    return notebook;
  }
  
  public Color getBackground () {
    return background;
  }
  
  /**
   * Fires "background" with the old and the new colour.
   */
  public void setBackground (Color color) {
    Color oldColor = background;
    background = color;
    changes.firePropertyChange("background", oldColor, color);
  }
  
  public void addPropertyChangeListener (String propertyName, PropertyChangeListener listener) {
    changes.addPropertyChangeListener(propertyName, listener);
  }
  
  public void setEdited () {
    edited = true;
  }
  
  public boolean isEdited () {
    return edited;
  }
  
  /**
   * Creates an entry as the last child of parent, after everything already below it; a null
   * parent puts it at the end of the page. Fires "entries".
   */
  public NTEntry createEntry (NTEntry parent) {
    NTEntry entry = new NTEntry(this, parent);
    int index = entries.size();
    if (parent != null) {
      index = entries.indexOf(parent) + 1;
      while (index < entries.size() && ((NTEntry) entries.get(index)).isBelow(parent)) {
        index++;
      }
    }
    entries.add(index, entry);
    entriesChanged();
    return entry;
  }
  
  public List getEntries () {
    return new ArrayList(entries);
  }
  
  protected void entriesChanged () {
    changes.firePropertyChange("entries", null, getEntries());
  }
}
