import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Carries an in-cell selection as RTF, which keeps its styles, and as plain text.
 */
public class RichTransferable implements Transferable {
	// Primary type text and subtype rtf, the flavor TextTransferHandler.importData looks for.
	public static final DataFlavor rtfFlavor = new DataFlavor("text/rtf",
			"Rich Text Format");

	private static final DataFlavor[] flavors = { rtfFlavor,
			DataFlavor.stringFlavor };

	private String text;
	private String rtf;

	public RichTransferable(String text, String rtf) {
		this.text = text;
		this.rtf = rtf;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return flavors.clone();
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return rtfFlavor.equals(flavor) || DataFlavor.stringFlavor.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {
		// The RTF flavor's representation class is InputStream.
		if (rtfFlavor.equals(flavor)) {
			return new ByteArrayInputStream(rtf.getBytes("UTF-8"));
		}
		if (DataFlavor.stringFlavor.equals(flavor)) {
			return text;
		}
		throw new UnsupportedFlavorException(flavor);
	}
}
