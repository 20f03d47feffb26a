/*
 * Stand-in for the notebook host's API. The notebook program that embeds Table2 can't be had,
 * so this plain replacement holds only what Table2 and the stand-in host (NotebookHost) call.
 */
package com.aquaminds.notetaker;

/**
 * A notebook event sent to the applets of a notebook: 1 save, 2 revert, 10 cut, 11 copy,
 * 12 paste, 13 select all, 20 underline, 21 italic, 22 bold.
 */
public class NTEvent {
  protected int type;
  
  public NTEvent (int type) {
    this.type = type;
  }
  
  public int getType () {
    return type;
  }
}
