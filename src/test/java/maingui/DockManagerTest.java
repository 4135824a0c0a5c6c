/*
 * Drives the dock tab through one long scenario on a fresh home holding two launchers, Un and
 * Deux. It creates a dock through the name dialog, changes each setting in its panel and checks it
 * against the Dock's fields, hides and shows the dock through its stamps, then deletes it. The
 * last part calls refreshView while a dialog is open and checks that the dialog's answer still
 * reaches the dock.
 */
package maingui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testkit.Ui.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.Test;

import norletia.Dock;
import staff.ConfLoader;
import staff.SysLauncher;

/** The docks of the Contrôleurs tab: new dock, its settings, hide, show and delete. */
public class DockManagerTest {

	/**
	 * A new tab for each test; listPanel holds its rows of dock labels and settings panels.
	 */
	private final DockManager tab = new DockManager();
	private final JPanel listPanel = listPanel(tab.toComponent());

	/** The settings panel of the dock of that name. */
	private Container settings(String dock) {
		// Rows come as a label with the dock name, then one component, then the dock's settings
		// panel, hence i + 2.
		final Component[] rows = listPanel.getComponents();
		for (int i = 0; i < rows.length; i++)
			if (rows[i] instanceof JLabel && dock.equals(((JLabel) rows[i]).getText())) return (Container) rows[i + 2];
		throw new AssertionError("no dock " + dock);
	}

	private static JButton icon(Container settings) {
		// The icon button is the first JButton in the panel that has a tooltip.
		return all(settings, JButton.class).stream().filter(b -> b.getToolTipText() != null).findFirst().get();
	}

	private static void tick(JDialog d, String... names) {
		// Sets each box to whether its text is named, so boxes that are not named get cleared,
		// then confirms with OK.
		for (JCheckBox box : all(d, JCheckBox.class)) box.setSelected(Arrays.asList(names).contains(box.getText()));
		click("OK").accept(d);
	}

	@Test
	public void refusesBadNamesThenSetsUpHidesShowsAndDeletesADock() throws Exception {
		freshHome();
		// Reading on a fresh home leaves no docks and no launchers before the two added below.
		ConfLoader.read();
		new SysLauncher("Outils", "Un", "true", "#none");
		new SysLauncher("Outils", "Deux", "true", "#none");
		final JFrame window = shown(tab.toComponent());
		edt(() -> tab.refreshView());
		final JButton add = button(tab.toComponent(), JButton.class, "Nouveau dock");

		answering(() -> add.doClick(), click("Cancel"));
		assertTrue("cancel creates none", Dock.docks.isEmpty());
		// An empty name, a space, a slash, a semicolon and the names MiniSwid and SwidMain are
		// each refused and the dialog asks again; only Barre is created.
		answering(() -> add.doClick(), type(""), type("ma barre"), type("a/b"), type("a;b"), type("MiniSwid"), type("SwidMain"), type("Barre"));
		assertEquals("each refused name asks again", Arrays.asList("Barre"), Arrays.asList(Dock.docks.keySet().toArray()));
		assertTrue("the new dock's section is laid out", laidOut(tab.toComponent()));
		final Dock dock = Dock.docks.get("Barre");
		assertEquals(0, dock.getComponentCount());
		// The dock's window is shown even though the dock holds no launcher.
		Dock.checkVisibilities();
		waitFor("an empty dock window opens", 5000, () -> dock.window.isShowing());

		edt(() -> tab.refreshView());
		final Container panel = settings("Barre");
		// The first box sets vertical; once it is set, the first label reads columns.
		edt(() -> all(panel, JCheckBox.class).get(0).doClick());
		edt(() -> all(panel, JSpinner.class).get(0).setValue(3));
		assertEquals(Arrays.asList(3, true), Arrays.asList(dock.docksize, dock.vertical));
		assertEquals("Nombre de colonnes: ", ((JLabel) panel.getComponent(0)).getText());

		// Only a field of class exactly JTextField is taken, which leaves out the spinners'
		// formatted fields.
		final JTextField colour = all(panel, JTextField.class).stream().filter(f -> f.getClass() == JTextField.class).findFirst().get();
		edt(() -> {
			colour.setText("#FF0000");
			// Acts as Enter in the field, which applies the colour.
			colour.postActionEvent();
		});
		assertEquals(Color.RED, dock.getBackground());

		// Only Deux is ticked, so the dock holds a single button.
		answering(() -> button(panel, JButton.class, "Contenu").doClick(), d -> tick(d, "Deux"));
		assertEquals("Deux", dock.launchers.values().iterator().next().name);
		assertEquals(1, dock.getComponentCount());

		answering(() -> button(panel, JButton.class, "Effets").doClick(), d -> {
			final JCheckBox[] boxes = all(d, JCheckBox.class).toArray(new JCheckBox[0]);
			// Box i stands for bit i of effects, so boxes 3 and 12 give INACTIVE_GRAY |
			// HOVER_BLUR; the fourth spinner changes only the last icon size.
			boxes[3].setSelected(true);
			boxes[12].setSelected(true);
			all(d, JSpinner.class).get(3).setValue(48);
			click("OK").accept(d);
		});
		assertEquals(Dock.INACTIVE_GRAY | Dock.HOVER_BLUR, dock.effects);
		assertArrayEquals(new int[] {24, 24, 24, 48}, dock.iconsizes);
		answering(() -> button(panel, JButton.class, "Effets").doClick(), d -> {
			final JCheckBox[] boxes = all(d, JCheckBox.class).toArray(new JCheckBox[0]);
			// Reopening shows the saved bits; unticking 3 and ticking 5 swaps INACTIVE_GRAY for
			// NORMAL_LIGHT.
			for (int i = 0; i < 16; i++)
				assertEquals("box " + i + " shows bit " + i, i == 3 || i == 12, boxes[i].isSelected());
			boxes[3].setSelected(false);
			boxes[5].setSelected(true);
			click("OK").accept(d);
		});
		assertEquals(Dock.NORMAL_LIGHT | Dock.HOVER_BLUR, dock.effects);

		// The dock keeps the chosen file's path as text.
		answering(() -> icon(panel).doClick(), choose(new java.io.File(SWIDRC, "icone.png")));
		assertEquals(SWIDRC + "/icone.png", dock.icon);

		final Point place = dock.window.getLocation();
		// Index 1 turns the window into a decorated JFrame, which must stay shown at the same
		// place.
		edt(() -> all(panel, JComboBox.class).get(0).setSelectedIndex(1));
		assertTrue("a decorated window", dock.window instanceof JFrame);
		assertTrue("still shown", dock.window.isVisible());
		assertEquals("at its place", place, dock.window.getLocation());

		edt(() -> button(panel, JButton.class, "Masquer").doClick());
		// checkVisibilities runs inside the poll, because the stamp is read only when it is
		// called.
		waitFor("hidden through its stamp", 5000, () -> {
			Dock.checkVisibilities();
			return !dock.window.isVisible();
		});
		waitFor("the notification ends", 10000, () -> !staff.Commander.isRunning(null, "/bin/sh -c zenity --notification"));
		// The hide stamp is set to time 0 so that any show stamp written next is newer.
		dock.hidestamp.setLastModified(0);
		edt(() -> button(panel, JButton.class, "Afficher").doClick());
		waitFor("shown through its stamp", 5000, () -> {
			Dock.checkVisibilities();
			return dock.window.isVisible();
		});

		answering(() -> button(panel, JButton.class, "Supprimer").doClick(), click("No"));
		assertTrue(Dock.docks.containsKey("Barre"));
		// A refresh while a dialog is open, as when the window is activated then, keeps the choice.
		answering(() -> icon(settings("Barre")).doClick(), d -> {
			tab.refreshView();
			choose(new java.io.File(SWIDRC, "autre.png")).accept(d);
		});
		assertEquals(SWIDRC + "/autre.png", dock.icon);
		answering(() -> button(settings("Barre"), JButton.class, "Contenu").doClick(), d -> {
			tab.refreshView();
			tick(d, "Un");
		});
		assertEquals("Un", dock.launchers.values().iterator().next().name);
		answering(() -> button(settings("Barre"), JButton.class, "Supprimer").doClick(), d -> {
			tab.refreshView();
			click("Yes").accept(d);
		});
		assertNull("deleted after confirmation", Dock.docks.get("Barre"));
		// Deleting the dock also disposes of its window.
		assertFalse(dock.window.isDisplayable());
		edt(() -> window.dispose());
	}
}
