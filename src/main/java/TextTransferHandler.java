/*
 * Moves styled text between a JTextPane and the clipboard or drag-and-drop as plain text plus RTF.
 * Export runs through createTransferable, which cuts a styled copy of the selection with copy,
 * serializes it through the shared RTFEditorKit in getRTF and hands both strings to
 * RichTransferable; after a move, exportDone deletes the selection. Import runs through
 * importData, which tries each text/rtf flavor with pasteRTF and otherwise pastes the first
 * readable plain-text flavor with pasteText. The component is cast to JTextPane wherever it is
 * used.
 */
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;

import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.TransferHandler;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.rtf.RTFEditorKit;

public class TextTransferHandler extends TransferHandler {
	@Override
	public Transferable createTransferable(JComponent c) {

		int selectedTextStart, selectedTextLength;

		String sText = "";
		String rtf = "";
		JTextPane textPane = (JTextPane) c;
		DefaultStyledDocument document = (DefaultStyledDocument) textPane.getDocument();

		selectedTextStart = textPane.getSelectionStart();
		selectedTextLength = textPane.getSelectionEnd() - selectedTextStart;

		int docLength = document.getLength();

		// With an empty selection both strings stay empty and the transferable is still created.
		if (selectedTextLength > 0) {
			try {
				sText = document.getText(selectedTextStart, selectedTextLength);
				// A styled copy is made only when the selection is a strict part of the document;
				// for a 10-character document selected from 0 with length 10, the pane's own
				// document is serialized directly.
				if (selectedTextStart > 0 || selectedTextLength < docLength) {
					document = copy(document, selectedTextStart,
							selectedTextLength);
				}
				byte[] rtfData = getRTF(document);
				rtf = new String(rtfData, "UTF-8");
			} catch (Exception e) {
				System.err.println(e);

			}

		}

		return new RichTransferable(sText, rtf);
	}

	public int getSourceActions(JComponent c) {
		return COPY_OR_MOVE;
	}

	@Override
	protected void exportDone(JComponent c, Transferable expData, int action) {
		// Only a MOVE removes text; every other action leaves the source untouched.
		if (action != MOVE)
			return;
		try {
			JTextPane textPane = (JTextPane) c;
			// The range removed is whatever is selected when the export ends, not a range
			// remembered from createTransferable.
			int selectionStart = textPane.getSelectionStart();
			int selectionEnd = textPane.getSelectionEnd();
			if (selectionEnd > selectionStart)
				textPane.getDocument().remove(selectionStart, selectionEnd - selectionStart);
		} catch (BadLocationException ble) {
			ble.printStackTrace();
		}
	}

	/**
	 * Builds a new document holding the full text of src, then applies its paragraph attributes
	 * and its character attributes run by run, and finally trims it to the selection; on a
	 * BadLocationException the partly built document is returned.
	 */
	public DefaultStyledDocument copy(DefaultStyledDocument src,
			int selectionStart, int selectionLength) {
		DefaultStyledDocument dest = new DefaultStyledDocument();
		// copy characters
		try {

			int offs = 0;
			int length = src.getLength();
			String text = src.getText(0, length);
			dest.insertString(0, text, null);
			offs = 0;
			// Each pass jumps to the end of the current paragraph element, so each paragraph is
			// visited once.
			while (offs < length) {
				Element par = src.getParagraphElement(offs);
				if (par != null) {
					int start = par.getStartOffset();
					int end = Math.min(length, par.getEndOffset());

					AttributeSet atts = par.getAttributes();
					dest.setParagraphAttributes(start, end, atts, true);
					offs = end;
				} else
					offs++;
			}

			offs = 0;
			while (offs < length) {
				Element ce = src.getCharacterElement(offs);
				if (ce != null) {
					int start = ce.getStartOffset();
					// Element end offsets can reach one past the document length because of the
					// document's implied trailing newline, so they are clamped.
					int end = Math.min(length, ce.getEndOffset());
					AttributeSet atts = ce.getAttributes();
					dest.setCharacterAttributes(start, end, atts, true);
					offs = end;
				} else
					offs++;
			}

			// A selection that starts at 3 with length 4 ends at 7, and the text from 7 on is
			// removed. The tail goes first so that offset selectionStart still holds for the head
			// removal.
			int selectionEnd = selectionStart + selectionLength;
			if (selectionLength < length)
				dest.remove(selectionEnd, length - selectionEnd);
			if (selectionStart > 0)
				dest.remove(0, selectionStart);

		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		return dest;
	}

	/**
	 * One shared kit serves every RTF read and write of this handler.
	 */
	public static final RTFEditorKit rtfKit = new RTFEditorKit();

	/**
	 * Serializes the whole of doc as RTF; if writing throws, the bytes written so far, possibly
	 * none, are returned.
	 */
	public byte[] getRTF(DefaultStyledDocument doc) {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		try {
			rtfKit.write(text, doc, 0, doc.getLength());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return text.toByteArray();
	}

	private boolean pasteRTF(JTextPane textPane, DataFlavor flavor,
			Transferable theData) {
		try {
			Object content = theData.getTransferData(flavor);
			DefaultStyledDocument doc = (DefaultStyledDocument) textPane
					.getDocument();
			DefaultStyledDocument sourceDoc = null;

			// Other content types leave sourceDoc null, and the caller falls back to plain text.
			if (content instanceof Reader) {
				sourceDoc = new DefaultStyledDocument();
				rtfKit.read(((Reader) content), sourceDoc, 0);

			} else if (content instanceof InputStream) {
				sourceDoc = new DefaultStyledDocument();
				rtfKit.read(((InputStream) content), sourceDoc, 0);

			} else if (content instanceof String) {
				sourceDoc = new DefaultStyledDocument();
				rtfKit.read(new ByteArrayInputStream(
						((String) content).getBytes("UTF-8")), sourceDoc, 0);
			}

			if (sourceDoc != null) {
				// The pasted text replaces the current selection, and offsets from sourceDoc are
				// shifted by ss when styles are applied.
				int ss = textPane.getSelectionStart();
				int se = textPane.getSelectionEnd();

				int start = 0, ch = '\n';
				int length = sourceDoc.getLength();

				// The trailing newline left by the parse is dropped so no extra line break is
				// pasted; an empty parse makes this read at offset -1, which throws and ends in
				// false.
				if (sourceDoc.getText((length - 1), 1).charAt(0) == ch)
					length--;

				doc.replace(ss, se - ss, sourceDoc.getText(0, length), null);
				// Runs are walked from offset 0 by jumping to each run's end, so each run's
				// attributes are applied once.
				while (start < length) {
					Element run = sourceDoc
							.getCharacterElement(start);
					AttributeSet attres = run.getAttributes();
					// The last run is clamped to the pasted text, so the cell's following
					// characters keep their own attributes.
					doc.setCharacterAttributes(ss + start,
							Math.min(length, run.getEndOffset())
									- run.getStartOffset(), attres, true);
					start = run.getEndOffset();
				}
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	private void pasteText(JTextPane textPane, Reader sourceReader) {
		DefaultStyledDocument doc = (DefaultStyledDocument) textPane
				.getDocument();
		int ss = textPane.getSelectionStart();
		int se = textPane.getSelectionEnd();
		int ch = -1;
		int bufferSize = 1024;
		char[] content = new char[bufferSize];
		StringBuilder sb = new StringBuilder();

		try {
			// The reader is drained in 1024-character chunks until read reports end of stream, and
			// the text then replaces the selection with no attributes.
			while ((ch = sourceReader.read(content)) > 0)
				sb.append(content, 0, ch);

			doc.replace(ss, se - ss,
					sb.toString(), null);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean importData(JComponent c, Transferable t) {
		DataFlavor flavors[] = t.getTransferDataFlavors();

		// An RTF flavor is preferred over any plain-text flavor; one that cannot be read or
		// parsed falls back to them.
		for (int i = 0; i < flavors.length; i++) {
			if (flavors[i].getPrimaryType().equals("text")
					&& flavors[i].getSubType().equals("rtf")) {
				if (pasteRTF(((JTextPane) c), flavors[i], t))
					return true;
			}
		}

		Reader sourceReader = null;

		for (int i = 0; i < flavors.length; i++) {
			try {
				// Flavors that cannot be read as text throw here and are skipped; the first flavor
				// yielding a reader is used.
				sourceReader = flavors[i].getReaderForText(t);
			} catch (Exception e) {
			}
			if (sourceReader != null) {
				pasteText(((JTextPane) c), sourceReader);
				return true;
			}
		}

		// False means neither an RTF flavor nor a text flavor could be read.
		return false;
	}

}
