package testkit;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import staff.Commander;

/** Test helpers: the home folder, the event thread, components, modal dialogs, waiting. */
public final class Ui {
	/**
	 * freshHome deletes this folder entirely, so tests must run with a throwaway user.home.
	 */
	public static final String HOME = System.getProperty("user.home");
	public static final File SWIDRC = new File(HOME, ".swidrc");

	private Ui() {}

	/** Empties the test home and makes ~/.swidrc. */
	public static void freshHome() {
		// The paths are single-quoted for the shell, so spaces in them are kept.
		Commander.request("rm -rf '" + HOME + "' && mkdir -p '" + SWIDRC + "'");
	}

	public static <T> T edt(Callable<T> task) throws Exception {
		final FutureTask<T> future = new FutureTask<T>(task);
		SwingUtilities.invokeAndWait(future);
		// get rethrows a failure of the task wrapped in an ExecutionException, so the test sees
		// it.
		return future.get();
	}

	public static void edt(Runnable task) throws Exception {
		// invokeAndWait throws when called on the event thread itself, so these helpers must be
		// called from the test thread.
		SwingUtilities.invokeAndWait(task);
	}

	public static <T extends Component> List<T> all(Container root, Class<T> type) {
		final List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) found.add(type.cast(c));
			// The search is depth first, parent before children, and continues inside a match.
			if (c instanceof Container) found.addAll(all((Container) c, type));
		}
		return found;
	}

	/** The first button (or box) of root whose text is text. */
	public static <T extends AbstractButton> T button(Container root, Class<T> type, String text) {
		for (T b : all(root, type))
			if (text.equals(b.getText())) return b;
		throw new AssertionError("no " + type.getSimpleName() + " \"" + text + "\"");
	}

	/** Shows the tab in a window, as the main window does, so that Swing lays it out. */
	public static JFrame shown(JComponent tab) throws Exception {
		return edt(() -> {
			final JFrame frame = new JFrame("Onglet");
			frame.add(tab);
			frame.setSize(700, 500);
			frame.setVisible(true);
			return frame;
		});
	}

	/** The tab's list panel: its first panel that a GridBagLayout lays out. */
	public static JPanel listPanel(Container tab) {
		// Throws NoSuchElementException when no such panel exists.
		return all(tab, JPanel.class).stream().filter(p -> p.getLayout() instanceof GridBagLayout).findFirst().get();
	}

	/** Whether the tab's list panel is laid out, once the events queued so far are done. */
	public static boolean laidOut(Container tab) throws Exception {
		// Checking inside an invokeAndWait means every event queued before has already run.
		return edt(() -> listPanel(tab).isValid());
	}

	public static void waitFor(String what, long millis, BooleanSupplier condition) throws InterruptedException {
		final long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			// The deadline is checked only after a failed test of the condition, so a wait can
			// overrun by up to one 100 ms sleep.
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
			Thread.sleep(100);
		}
	}

	/** The visible modal dialog, waited for. */
	public static JDialog dialog() throws InterruptedException {
		final JDialog[] found = new JDialog[1];
		waitFor("a dialog", 10000, () -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) found[0] = (JDialog) w;
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * Runs action on the event thread, answers the modal dialog(s) it opens with answer, one call
	 * per dialog, and waits until action is done.
	 */
	@SafeVarargs
	public static void answering(Runnable action, Consumer<JDialog>... answers) throws Exception {
		final boolean[] done = new boolean[1];
		// invokeLater, because a modal dialog blocks action until it is answered. Waiting here
		// would never return. done is set in finally so a throwing action still ends the wait.
		SwingUtilities.invokeLater(() -> {
			try {
				action.run();
			} finally {
				done[0] = true;
			}
		});
		for (Consumer<JDialog> answer : answers) {
			final JDialog dialog = dialog();
			edt(() -> answer.accept(dialog));
			// Waiting for the close keeps the next dialog() from finding this one again.
			waitFor("the dialog closes", 10000, () -> !dialog.isShowing());
		}
		waitFor("the action ends", 15000, () -> done[0]);
	}

	/** An answer that clicks the dialog's button of that text. */
	public static Consumer<JDialog> click(String text) {
		return d -> button(d, AbstractButton.class, text).doClick();
	}

	/** An answer that types text into the dialog's field and clicks OK. */
	public static Consumer<JDialog> type(String text) {
		return d -> {
			all(d, JTextField.class).get(0).setText(text);
			click("OK").accept(d);
		};
	}

	/** An answer that picks file in the dialog's file chooser. */
	public static Consumer<JDialog> choose(File file) {
		return d -> {
			final JFileChooser chooser = all(d, JFileChooser.class).get(0);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		};
	}

	public static String sh(String command) {
		return Commander.request(command);
	}
}
