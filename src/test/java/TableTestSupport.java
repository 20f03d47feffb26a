import static org.junit.Assert.fail;

import com.aquaminds.notetaker.NotebookHost;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultStyledDocument;

import org.junit.After;

/**
 * Opens Table2 the way its users start it, and drives it the way a user does.
 */
public abstract class TableTestSupport {

	public interface Step {
		void run() throws Exception;
	}

	/** Runs a step on the event thread, as a user's action runs. */
	static void edt(Step step) throws Exception {
		if (SwingUtilities.isEventDispatchThread()) {
			step.run();
			return;
		}
		Exception[] failure = new Exception[1];
		Error[] error = new Error[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				step.run();
			} catch (Exception e) {
				failure[0] = e;
			} catch (Error e) {
				error[0] = e;
			}
		});
		if (failure[0] != null) throw failure[0];
		if (error[0] != null) throw error[0];
	}

	/** Lets queued events, repaints and the restore timer run. */
	static void idle() throws Exception {
		Thread.sleep(150);
		edt(() -> {});
	}

	/** Started by Table2.main, as a user starts it; returns the applet in its frame. */
	static Table2 open() throws Exception {
		Table2.main(new String[0]);
		idle();
		for (Frame frame : Frame.getFrames()) {
			if (frame.isVisible() && ((JFrame) frame).getContentPane().getComponent(0) instanceof Table2) {
				return (Table2) ((JFrame) frame).getContentPane().getComponent(0);
			}
		}
		throw new AssertionError("Table2.main showed no table");
	}

	/** Hosted by the stand-in notebook, its streams kept in folder. */
	static NotebookHost host(File folder, String appletData, boolean web) throws Exception {
		NotebookHost host = new NotebookHost("Table2", folder, appletData, web);
		idle();
		return host;
	}

	static File folder() throws Exception {
		return Files.createTempDirectory("table2").toFile();
	}

	/** Presses a key the way Swing finds its binding: the focused component, then its ancestors. */
	static void press(JComponent focused, String key) throws Exception {
		KeyStroke stroke = KeyStroke.getKeyStroke(key);
		edt(() -> {
			for (Component c = focused; c instanceof JComponent; c = c.getParent()) {
				JComponent jc = (JComponent) c;
				Object name = c == focused ? jc.getInputMap(JComponent.WHEN_FOCUSED).get(stroke) : null;
				if (name == null) name = jc.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(stroke);
				Action action = name == null ? null : jc.getActionMap().get(name);
				if (action != null && action.isEnabled()) {
					action.actionPerformed(new ActionEvent(jc, ActionEvent.ACTION_PERFORMED, null));
					return;
				}
			}
			fail("nothing is bound to " + key);
		});
	}

	/** Clicks (or presses, for MOUSE_PRESSED) at x, y of the component, with Shift if asked. */
	static void click(Component c, int id, int x, int y, boolean shift) throws Exception {
		edt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
				shift ? InputEvent.SHIFT_DOWN_MASK : 0, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	/** Clicks a row's number in the row header, once rows have their painted heights. */
	static void clickRow(NTStyledTable table, int row, boolean shift) throws Exception {
		idle();
		click(table.getRowHeader(), MouseEvent.MOUSE_CLICKED, 2, table.getCellRect(row, 0, true).y + 2, shift);
	}

	/** Clicks a column's letter in the column header. */
	static void clickColumn(NTStyledTable table, int col, boolean shift) throws Exception {
		idle();
		click(table.getTableHeader(), MouseEvent.MOUSE_CLICKED, table.getCellRect(0, col, true).x + 2, 2, shift);
	}

	/**
	 * Moves the focus from the table to a tool window, as a user's click on it does, then uses it,
	 * in one event so that no focus change of the window system comes between.
	 */
	static void inWindow(Window window, Step step) throws Exception {
		edt(() -> {
			for (WindowFocusListener l : window.getWindowFocusListeners()) {
				l.windowLostFocus(new WindowEvent(window, WindowEvent.WINDOW_LOST_FOCUS));
				l.windowGainedFocus(new WindowEvent(window, WindowEvent.WINDOW_GAINED_FOCUS));
			}
			step.run();
		});
	}

	/** Starts editing a cell, as a click on it does, and types text into it. */
	static TableTextPane type(NTStyledTable table, int row, int col, String text) throws Exception {
		edt(() -> {
			table.editCellAt(row, col, null);
			((TableTextPane) table.getEditorComponent()).replaceSelection(text);
		});
		return (TableTextPane) table.getEditorComponent();
	}

	static DefaultStyledDocument cell(NTStyledTable table, int row, int col) {
		return (DefaultStyledDocument) table.getValueAt(row, col);
	}

	static String text(NTStyledTable table, int row, int col) throws Exception {
		DefaultStyledDocument doc = cell(table, row, col);
		return doc.getText(0, doc.getLength());
	}

	static Object clipboard(DataFlavor flavor) throws Exception {
		return Toolkit.getDefaultToolkit().getSystemClipboard().getData(flavor);
	}

	/** The components of a type below root, in layout order. */
	@SuppressWarnings("unchecked")
	static <T extends Component> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) found.add((T) c);
			if (c instanceof Container) found.addAll(all((Container) c, type));
		}
		return found;
	}

	/** The component of a type below root whose tool tip is tip. */
	static <T extends JComponent> T find(Container root, Class<T> type, String tip) {
		for (T c : all(root, type)) {
			if (tip.equals(c.getToolTipText())) return c;
		}
		return null;
	}

	@After
	public void closeWindows() throws Exception {
		edt(() -> {
			for (Window w : Window.getWindows()) w.dispose();
		});
	}
}
