/*
 * Stand-in for the notebook host's API. The notebook program that embeds Table2 can't be had,
 * so this plain replacement holds only what Table2 and the stand-in host (NotebookHost) call.
 */
package com.aquaminds.notetaker;

import java.applet.Applet;

/**
 * Receives the notebook's events for one applet; does nothing until notebookEvent is overridden.
 */
public class NTNotebookEventAdapter {
  protected Applet applet;
  
  public NTNotebookEventAdapter (Applet applet) {
    this.applet = applet;
  }
  
  public void notebookEvent (NTEvent evt) {
  }
}
