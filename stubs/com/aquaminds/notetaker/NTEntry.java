/*
 * Stand-in for the notebook host's API. The notebook program that embeds Table2 can't be had,
 * so this plain replacement holds only what Table2 and the stand-in host (NotebookHost) call.
 */
package com.aquaminds.notetaker;

import java.applet.Applet;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * One entry of a page outline: its text, the entry it lies below, and the applet it may hold.
 */
public class NTEntry {
  // The entry that holds each applet placed in one.
  private static Map hostEntries = new WeakHashMap();
  
  protected NTPage page;
  protected NTEntry parent;
  protected String text = "";
  
  NTEntry (NTPage page, NTEntry parent) {
    this.page = page;
    this.parent = parent;
  }
  
  /**
   * Returns the entry that holds the applet; throws NoteTakerException when none does.
   */
  public static NTEntry getHostEntry (Applet applet) throws NoteTakerException {
    NTEntry entry = (NTEntry) hostEntries.get(applet);
    if (entry == null) {
      throw new NoteTakerException("No notebook entry holds this applet");
    }
    return entry;
  }
  
  public void setApplet (Applet applet) {
    hostEntries.put(applet, this);
  }
  
  public NTPage getPage () {
    return page;
  }
  
  public NTEntry getParent () {
    return parent;
  }
  
  /**
   * True when entry is this entry's parent or an ancestor of it.
   */
  public boolean isBelow (NTEntry entry) {
    for (NTEntry e = parent; e != null; e = e.parent) {
      if (e == entry) {
        return true;
      }
    }
    return false;
  }
  
  public String getText () {
    return text;
  }
  
  /**
   * Sets the text and tells the page, which fires "entries".
   */
  public void setText (String text) {
    this.text = text;
    page.entriesChanged();
  }
}
