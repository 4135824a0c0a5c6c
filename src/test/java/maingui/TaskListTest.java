/*
 * Runs the Fenêtres tab against a live metacity through wmctrl and the Windows helpers; tearDown
 * closes every test window. The list is one flat panel: a desktop's name button comes before its
 * windows, and each window title button is followed by its six action buttons. The helper methods
 * find a component by its offset from a title. The second test checks the parsing directly through
 * SysWindow.listWindows and WindowManager.getCurrent.
 */
package maingui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testkit.Ui.*;
import static testkit.Windows.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import staff.ConfLoader;
import staff.SysWindow;
import staff.WindowManager;

/** The Fenêtres tab against metacity, and the parsing it rests on. */
public class TaskListTest {

	private final TaskList tab = new TaskList();
	private final JPanel panel = tab.toComponent();
	/**
	 * Set in setUp as the first GridBagLayout panel inside the tab; every row lookup reads its
	 * components.
	 */
	private JPanel list;

	@Before
	public void setUp() {
		freshHome();
		ConfLoader.read();
		try {
			// The constructor throws a checked exception and setUp declares none, so the exception
			// is wrapped.
			new WindowManager("Metacity\tmetacity\tmetacity\tMetacity\t#Gnome");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		list = (JPanel) all(panel, JPanel.class).stream().filter(p -> p.getLayout() instanceof java.awt.GridBagLayout).findFirst().get();
	}

	@After
	public void tearDown() throws Exception {
		closeAll();
	}

	private Component[] rows() {
		return list.getComponents();
	}

	/** The button at offset of the row of that title: 0 the title, 1 to 6 its buttons. */
	private JButton row(String title, int offset) {
		final Component[] rows = rows();
		for (int i = 0; i < rows.length; i++)
			if (rows[i] instanceof JButton && title.equals(((JButton) rows[i]).getText())) return (JButton) rows[i + offset];
		// Failing here makes row(title, 0) usable as a check that a row is present.
		throw new AssertionError("no row " + title);
	}

	private int index(String text) {
		// Positions in the flat list; comparing two of them checks grouping and order.
		return Arrays.asList(rows()).indexOf(row(text, 0));
	}

	@Test
	public void listsDrivesAndMovesTheWindows() throws Exception {
		open("Fen\u00eatre A", 100);
		open("Fen\u00eatre B", 400);
		final JFrame host = edt(() -> {
			final JFrame f = new JFrame("T\u00e2ches");
			f.setContentPane(panel);
			f.setBounds(700, 50, 500, 400);
			f.setVisible(true);
			return f;
		});
		// Waits until the host window is both known to wmctrl and active, so the refresh lists it
		// as the active window.
		waitFor("the tab's window is listed and active", 10000, () -> id("T\u00e2ches") != null && host.isActive());
		edt(() -> tab.refreshView());
		assertEquals("Tous les bureaux", ((JButton) rows()[0]).getText());
		// Fenêtre A sitting between Workspace 1 and Workspace 2 places it on the first desktop.
		assertTrue("grouped under their desktop", index("Workspace 1") < index("Fen\u00eatre A") && index("Fen\u00eatre A") < index("Workspace 2"));
		assertEquals("the current desktop is blue", Color.BLUE, row("Workspace 1", 0).getForeground());

		edt(() -> row("Fen\u00eatre A", 0).doClick());
		// wmctrl -v reports which window it acted on; that must be Fenêtre A's id once A is
		// active.
		waitFor("a click on a title activates", 5000, () -> sh("wmctrl -v -r :ACTIVE: -e 0,0").contains(id("Fen\u00eatre A")));
		edt(() -> tab.refreshView());
		assertEquals("the active window is green", Color.decode("#008800"), row("Fen\u00eatre A", 0).getForeground());
		assertTrue(row("Fen\u00eatre A", 0).getFont().isBold());

		// button 4 asks for "hidden", which metacity leaves to itself (EWMH): no state to see
		final String[] states = {"MAXIMIZED_HORZ", "ABOVE", "BELOW", null, "SHADED"};
		// Button b + 1 is checked against states[b]; for example, b = 0 clicks button 1 and waits
		// for MAXIMIZED_HORZ, and the null entry skips button 4.
		for (int b = 0; b < states.length; b++) {
			final int button = b + 1;
			if (states[b] == null) continue;
			edt(() -> row("Fen\u00eatre B", button).doClick());
			final String state = states[b];
			waitFor(state, 5000, () -> state("Fen\u00eatre B", state));
		}
		edt(() -> row("Fen\u00eatre B", 6).doClick());
		waitFor("the sixth button closes", 5000, () -> id("Fen\u00eatre B") == null);

		edt(() -> row("Workspace 3", 0).doClick());
		// Desktops are counted from 0, so Workspace 3 is desktop 2.
		waitFor("a desktop's name switches to it", 5000, () -> currentDesktop() == 2);
		edt(() -> row("Workspace 1", 0).doClick());
		waitFor("back", 5000, () -> currentDesktop() == 0);

		edt(() -> all(panel, JSpinner.class).get(0).setValue(5));
		// wmctrl -d prints one line per desktop, so five lines means five desktops.
		waitFor("the spinner sets the number of desktops", 5000, () -> sh("wmctrl -d").split("\n").length == 5);
		edt(() -> tab.refreshView());

		final Point title = edt(() -> row("Fen\u00eatre A", 0).getLocationOnScreen());
		final Point desk2 = edt(() -> row("Workspace 2", 0).getLocationOnScreen());
		drag(new Point(title.x + 10, title.y + 5), new Point(desk2.x + 30, desk2.y + 5), LEFT);
		waitFor("dropped on a desktop's name, moved there", 5000, () -> desktop("Fen\u00eatre A") == 1);
		final Point title2 = edt(() -> row("Fen\u00eatre A", 0).getLocationOnScreen());
		final Point all = edt(() -> ((JButton) rows()[0]).getLocationOnScreen());
		drag(new Point(title2.x + 10, title2.y + 5), new Point(all.x + 30, all.y + 5), LEFT);
		// -1 is the desktop reported for a sticky window.
		waitFor("dropped on Tous les bureaux, sticky", 5000, () -> desktop("Fen\u00eatre A") == -1);
		edt(() -> tab.refreshView());
		assertTrue("sticky windows come first", index("Fen\u00eatre A") < index("Workspace 1"));

		// The button right after a desktop's name folds it; a second click unfolds it, and the
		// host's row must be back.
		edt(() -> ((JButton) rows()[index("Workspace 1") + 1]).doClick());
		assertFalse("a folded desktop hides its windows", Arrays.stream(rows()).anyMatch(c -> "T\u00e2ches".equals(((JButton) c).getText())));
		edt(() -> ((JButton) rows()[index("Workspace 1") + 1]).doClick());
		row("T\u00e2ches", 0);
		edt(() -> host.dispose());
	}

	@Test
	public void parsesTitlesWithSpacesStickyWindowsAndDesktops() throws Exception {
		// Opens a window whose title has runs of spaces, which the parser is expected to collapse.
		open("Titre  avec   espaces", 100);
		// Makes the window sticky and switches to the third desktop (index 2) in one shell call.
		sh("wmctrl -r 'Titre  avec   espaces' -b add,sticky; wmctrl -s 2");
		waitFor("sticky", 5000, () -> desktop("Titre  avec   espaces") == -1 && currentDesktop() == 2);
		final SysWindow window = SysWindow.listWindows().stream().filter(w -> w.title.startsWith("Titre")).findFirst().get();
		assertEquals("runs of spaces collapse", "Titre avec espaces", window.title);
		assertEquals(-1, window.workspace);

		final WindowManager wm = WindowManager.getCurrent(true);
		assertEquals("Metacity", wm.name);
		assertEquals(2, wm.currentWorkspace);
		assertEquals(4, wm.workspacesNumber);
		assertEquals(Arrays.asList("Workspace 1", "Workspace 2", "Workspace 3", "Workspace 4"), Arrays.asList(wm.workspacesNames));
	}
}
