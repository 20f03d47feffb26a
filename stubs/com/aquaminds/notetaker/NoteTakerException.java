/*
 * Stand-in for the notebook host's API. The notebook program that embeds Table2 can't be had,
 * so this plain replacement holds only what Table2 and the stand-in host (NotebookHost) call.
 */
package com.aquaminds.notetaker;

/**
 * Thrown when the notebook can't serve a request, for example when no entry holds an applet.
 */
public class NoteTakerException extends Exception {
  public NoteTakerException (String message) {
    super(message);
  }
}
