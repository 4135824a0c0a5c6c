/*
 * Drives the MiniSwid panel end to end against a live window manager. It registers a window
 * manager, tools and a test window, starts the panel from the DockManager tab, and then works its
 * menus, buttons, middle-drag move and stamp files. Each result is checked through Commander,
 * wmctrl and xprop. Most steps change something and then call check() before asserting, because
 * the panel only picks up option and process changes when it is checked. The numbered sleep
 * commands are the tool processes, told apart by their argument.
 */
package norletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testkit.Ui.*;
import static testkit.Windows.*;

import java.awt.Container;
import java.awt.Point;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSpinner;

import org.junit.After;
import org.junit.Test;

import maingui.DockManager;
import staff.Commander;
import staff.ConfLoader;
import staff.SysTool;
import staff.WindowManager;

/** The MiniSwid panel, set going and stopped from the Contrôleurs tab, refreshed as SwidRunner does. */
public class MiniSwidTest {

	@After
	public void tearDown() throws Exception {
		// These are the tools the test starts; killing them stops a failed run from leaving
		// processes that make isRunning true in the next run.
		for (String tool : new String[] {"sleep 5301", "sleep 5302", "sleep 5303"})
			Commander.kill(tool);
		// Disposes the frames opened through open and resets wmctrl to four desktops with the
		// first one current.
		closeAll();
	}

	private static void check() {
		// Passes the option string as stored at that moment, for example "1:window:0;0:#none"
		// after the spinner step.
		MiniSwid.check(ConfLoader.options.get("MiniSwid"));
	}

	private static Container panel() {
		// The static window becomes null once the panel is stopped, so the lookups built on this
		// only work while it runs.
		return (Container) MiniSwid.window;
	}

	private static JButton tip(String tooltip) {
		return tip(panel(), tooltip);
	}

	/**
	 * The match on the tooltip must be exact, and the first one in depth-first order wins; a miss
	 * fails the test at the lookup.
	 */
	private static JButton tip(Container root, String tooltip) {
		for (JButton b : all(root, JButton.class))
			if (tooltip.equals(b.getToolTipText())) return b;
		throw new AssertionError("no button " + tooltip);
	}

	/**
	 * Takes item 0 of the menu with that text; type.cast throws if that item is of another
	 * menu-item class.
	 */
	private static <T extends javax.swing.JMenuItem> T item(String menu, Class<T> type) {
		for (JMenu m : all(panel(), JMenu.class))
			if (menu.equals(m.getText())) return type.cast(m.getItem(0));
		throw new AssertionError("no menu " + menu);
	}

	@Test
	public void showsDrivesMovesHidesAndStops() throws Exception {
		freshHome();
		ConfLoader.read();
		// The option starts as "#none" before Lancer, so the value asserted later comes from the
		// tab's own controls.
		ConfLoader.options.put("MiniSwid", "#none");
		new WindowManager("Metacity\tmetacity\tmetacity\tMetacity\t#Gnome");
		// Kind 2 is a panel tool, as the [tools] lines in ConfLoaderTest show.
		new SysTool(2, "Panneau\tsleep 5301\tsleep 5301\t#none");
		open("Fen\u00eatre M", 600);

		final DockManager tab = new DockManager();
		// The tab's components exist only after refreshView, so the search for Lancer must come
		// after it.
		edt(() -> tab.refreshView());
		edt(() -> button(tab.toComponent(), JButton.class, "Lancer").doClick());
		check();
		edt(() -> all(tab.toComponent(), JSpinner.class).get(0).setValue(1));
		// The spinner's value 1 appears as the option's first field.
		assertEquals("1:window:0;0:#none", ConfLoader.options.get("MiniSwid"));
		check();
		// Showing is asynchronous, so it is polled rather than asserted.
		waitFor("the panel shows", 5000, () -> MiniSwid.window.isShowing());

		// Labels come in depth-first order: the date first, then the time.
		final List<JLabel> labels = all(panel(), JLabel.class);
		assertTrue(labels.get(0).getText().startsWith("Nous sommes le "));
		assertTrue(labels.get(1).getText().startsWith("il est "));
		assertTrue(item("Gest. Fen.", JRadioButtonMenuItem.class).isSelected());
		assertEquals("Metacity", item("Gest. Fen.", JRadioButtonMenuItem.class).getText());
		assertEquals("Aucun", item("Bureau", JRadioButtonMenuItem.class).getText());
		final JCheckBoxMenuItem panneau = item("Panel", JCheckBoxMenuItem.class);
		assertFalse(panneau.isSelected());
		edt(() -> panneau.doClick());
		waitFor("a ticked tool is launched", 5000, () -> Commander.isRunning(null, "sleep 5301"));
		edt(() -> panneau.doClick());
		// No wait here: the kill must be done by the time the click returns.
		assertFalse("an unticked tool is killed", Commander.isRunning(null, "sleep 5301"));

		new SysTool(1, "Bureau A\tsleep 5302\tsleep 5302\t#none");
		new SysTool(1, "Bureau B\tsleep 5303\tsleep 5303\t#none");
		// The first desktop is started outside the panel, so check must find it from the running
		// processes.
		Commander.launch("sleep 5302");
		waitFor("a desktop runs", 5000, () -> Commander.isRunning(null, "sleep 5302"));
		check();
		final JMenu bureau = button(panel(), JMenu.class, "Bureau");
		final JMenuItem second = bureau.getItem(1);
		edt(() -> bureau.doClick());
		check(); // a refresh while the menu is open
		final Point at = edt(() -> second.getLocationOnScreen());
		// A press and release at one point is a real left click, which the open popup receives.
		drag(new Point(at.x + 5, at.y + 5), new Point(at.x + 5, at.y + 5), LEFT);
		waitFor("the chosen desktop starts", 5000, () -> Commander.isRunning(null, "sleep 5303"));
		assertFalse("the running one is killed", Commander.isRunning(null, "sleep 5302"));

		edt(() -> tip("Afficher le bureau").doClick());
		waitFor("show the desktop", 5000, () -> sh("wmctrl -m").contains("mode: ON"));
		edt(() -> tip("Afficher le bureau").doClick());
		waitFor("and back", 5000, () -> sh("wmctrl -m").contains("mode: OFF"));

		// wmctrl numbers desktops from 0, so "Workspace 3" is desktop 2.
		edt(() -> tip("Workspace 3").doClick());
		waitFor("a desktop's button switches to it", 5000, () -> currentDesktop() == 2);
		// Returns to the first desktop and refreshes, so the button row for the test window is
		// present.
		sh("wmctrl -s 0");
		check();
		final JButton title = button(panel(), JButton.class, "Fen\u00eatre M");
		edt(() -> title.doClick());
		waitFor("a title activates its window", 5000, () -> sh("wmctrl -v -r :ACTIVE: -e 0,0").contains(id("Fen\u00eatre M")));
		final int row = java.util.Arrays.asList(title.getParent().getComponents()).indexOf(title);
		// The shade button is found five components before the title in the same parent; a change
		// to the row layout breaks this offset.
		edt(() -> ((JButton) title.getParent().getComponent(row - 5)).doClick());
		waitFor("the second button of a row shades", 5000, () -> state("Fen\u00eatre M", "SHADED"));

		final JLabel date = all(panel(), JLabel.class).get(0);
		final Point on = edt(() -> date.getLocationOnScreen());
		// A middle drag from the date label by (100, 50); the check on x allows a few pixels of
		// slack.
		drag(new Point(on.x + 5, on.y + 5), new Point(on.x + 105, on.y + 55), MIDDLE);
		final Point moved = MiniSwid.window.getLocation();
		assertTrue("a middle drag moves the panel", moved.x >= 90);
		check();
		// The new place is stored in the option as x;y.
		assertEquals("its place is kept", "1:window:" + moved.x + ";" + moved.y + ":#none", ConfLoader.options.get("MiniSwid"));

		MiniSwid.hidestamp.createNewFile();
		// A time in the future makes the stamp newer than anything check has seen; the show stamp
		// is set later still, so it wins.
		MiniSwid.hidestamp.setLastModified(System.currentTimeMillis() + 60000);
		check();
		assertFalse("a newer hide stamp hides", MiniSwid.window.isVisible());
		MiniSwid.showstamp.createNewFile();
		MiniSwid.showstamp.setLastModified(System.currentTimeMillis() + 120000);
		check();
		assertTrue("a newer show stamp shows", MiniSwid.window.isVisible());

		edt(() -> tab.refreshView());
		edt(() -> button(tab.toComponent(), JButton.class, "Ne plus afficher").doClick());
		check();
		assertNull("Ne plus afficher stops it", MiniSwid.window);

		final java.io.File icon = new java.io.File(SWIDRC, "icone.png");
		edt(() -> tab.refreshView());
		// The icon is chosen while the panel is stopped, through the tab's file chooser.
		answering(() -> tip(tab.toComponent(), "Ic\u00f4ne du System Tray").doClick(), choose(icon));
		edt(() -> tab.refreshView()); // as the window does when the chooser closes
		edt(() -> button(tab.toComponent(), JButton.class, "Lancer").doClick());
		// After this Lancer, the first field is 10 and the icon replaces "#none".
		assertEquals("an icon chosen before Lancer is kept", "10:window:0;0:" + icon, ConfLoader.options.get("MiniSwid"));
	}
}
