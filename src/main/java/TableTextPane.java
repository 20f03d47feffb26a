/*
 * Text pane for table cells, with fixed 2 pixel insets and opacity that follows the background
 * alpha. Cut, copy and paste go through a TextTransferHandler and fall back to the JTextPane
 * defaults if that throws. A document listener, moved along whenever the document is replaced,
 * resizes the pane after each edit so its height follows its preferred height while its width
 * stays the same.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.datatransfer.Transferable;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;

public class TableTextPane extends JTextPane
{
	/**
	 * One Insets object is returned by getInsets for every instance, so changing it changes all
	 * panes.
	 */
	static Insets cellInsets = new Insets( 2, 2, 2, 2);
	protected HeightListener heightListener = new HeightListener();

	public TableTextPane()
	{
		super();
		getDocument().addDocumentListener(heightListener);
		setTransferHandler( new TextTransferHandler());
	}

	// Opaque only for a fully opaque background color.
	public void setBackground( Color c) {
		super.setBackground(c);
		setOpaque( !(c == null || c.getAlpha() != 255) );
	}

	protected void clearInputAttributes()
	{
		MutableAttributeSet atts = (MutableAttributeSet) getInputAttributes();
		// Removing the set's own attributes from itself empties it, so the next typed text carries
		// no leftover style.
		atts.removeAttributes(atts);
	}

	public void cut()
	{
		try
		{
			getTransferHandler().exportToClipboard( this, getToolkit().getSystemClipboard(), TransferHandler.MOVE);
		}
		catch( Exception e)
		{
			System.err.println(e);
			super.cut();
		}
	}

	public void copy()
	{
		try
		{
			getTransferHandler().exportToClipboard( this, getToolkit().getSystemClipboard(), TransferHandler.COPY);
		}
		catch( Exception e)
		{
			System.err.println(e);
			super.copy();
		}
	}

	public void paste()
	{
		try
		{
			// An empty clipboard gives null, and then nothing is pasted.
			Transferable content = getToolkit().getSystemClipboard().getContents(null);
			if (content != null)
			{
				getTransferHandler().importData(this, content);
			}
		}
		catch( Exception e)
		{
			System.err.println(e);
			super.paste();
		}
	}

	public Insets getInsets()
	{
		return cellInsets;
	}

	// Moves the height listener from the old document to the new one
	public void setDocument( Document content)
	{
		// heightListener is still null if this runs from the superclass constructor, before
		// field initializers; the constructor later adds heightListener to that first document.
		if (heightListener != null)
		{
			getDocument().removeDocumentListener(heightListener);
		}

		super.setDocument(content);
		content.addDocumentListener(heightListener);
	}

	class HeightListener implements DocumentListener
	{
		public HeightListener()
		{
			super();
		}

		public void checkHeight()
		{
			// Runs after the current document event is handled, so the preferred size reflects the
			// edit.
			SwingUtilities.invokeLater( new Runnable()
			{
				public void run()
				{
					Dimension size = getSize();

					Dimension pref = getPreferredSize();
					pref.width = size.width;

					// A one pixel difference is tolerated: at height 40, a preferred height of 41
					// leaves the pane alone while 42 resizes it.
					if (pref.height > size.height+1 || pref.height < size.height-1)
					{
						setSize( pref);
						repaint();
					}

				}
			});
		}

		public void insertUpdate( DocumentEvent e)
		{
			checkHeight();
		}

		public void removeUpdate( DocumentEvent e)
		{
			checkHeight();
		}

		public void changedUpdate( DocumentEvent e)
		{
			checkHeight();
		}
	}

}
