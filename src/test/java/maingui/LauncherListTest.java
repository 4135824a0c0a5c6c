/*
 * Drives the Applications tab end to end against a fresh home and reloaded configuration. One
 * launcher is made directly, and the tab's buttons and dialogs then run it, add two more (one by
 * command, one by captured keys), cancel an add and a removal, and remove one. Each step is
 * checked against SysLauncher's static maps and the panel's buttons. The steps must run in this
 * order, because each step relies on the launchers the previous ones left.
 */
package maingui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testkit.Ui.*;

import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.Test;

import staff.ConfLoader;
import staff.SysLauncher;

/** The Applications tab: launch, add with a command or keys, remove; cancelling changes nothing. */
public class LauncherListTest {

	private final LauncherList tab = new LauncherList();
	/**
	 * Built once from the tab; every button lookup and every laidOut check below searches this
	 * same panel.
	 */
	private final JPanel panel = tab.toComponent();

	/**
	 * Sends a bare KEY_PRESSED with no modifiers straight to the capture button, so the dialog
	 * records keys without needing keyboard focus.
	 */
	private void press(JButton keypress, int code) {
		keypress.dispatchEvent(new KeyEvent(keypress, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
	}

	@Test
	public void launchesAddsAndRemovesApplications() throws Exception {
		freshHome();
		ConfLoader.read();
		// Constructing the launcher is enough to register it: the later count of three includes
		// Marqueur beside the two added through the dialog.
		new SysLauncher("Outils", "Marqueur", "touch ~/lanc\u00e9", "#none");
		final JFrame window = shown(panel);
		// Without this refresh the panel has no Marqueur button to click.
		edt(() -> tab.refreshView());
		edt(() -> button(panel, JButton.class, "Marqueur").doClick());
		waitFor("the command runs", 5000, () -> new File(HOME, "lanc\u00e9").exists());

		answering(() -> button(panel, JButton.class, "Nouvelle application").doClick(), d -> {
			all(d, JTextField.class).get(0).setText("Horloge");
			all(d, JTextField.class).get(1).setText("xclock");
			all(d, JComboBox.class).get(0).setSelectedItem("Bureautique");
			click("OK").accept(d);
		});
		// At this point only Outils and the new category exist, so the first key that is not
		// Outils must be the category chosen in the dialog.
		assertEquals("Bureautique", SysLauncher.launchersByCateg.keySet().stream().filter(c -> !c.equals("Outils")).findFirst().get());
		button(panel, JButton.class, "Horloge");
		assertTrue("the list is laid out again after Nouvelle application", laidOut(panel));

		answering(() -> button(panel, JButton.class, "Nouvelle application").doClick(), d -> {
			all(d, JTextField.class).get(0).setText("Majuscule A");
			final JButton keypress = button(d, JButton.class, " ");
			// Shift then A twice: the expected label <Shift><A> shows the repeated A is recorded
			// only once.
			press(keypress, KeyEvent.VK_SHIFT);
			press(keypress, KeyEvent.VK_A);
			press(keypress, KeyEvent.VK_A);
			assertEquals("<Shift><A>", keypress.getText());
			all(d, JComboBox.class).get(0).setSelectedItem("Outils");
			click("OK").accept(d);
		});

		// The launcher sends its keys to whichever window has the focus, so a separate frame with
		// an empty field is raised to receive them.
		final JFrame frame = new JFrame("Saisie");
		final JTextField field = new JTextField(10);
		edt(() -> {
			frame.add(field);
			frame.pack();
			frame.setVisible(true);
		});
		// Each poll raises the frame and asks for the focus again, since the first request may not
		// be granted.
		waitFor("the field has the focus", 10000, () -> {
			if (!field.isFocusOwner()) {
				frame.toFront();
				field.requestFocus();
			}
			return field.isFocusOwner();
		});
		edt(() -> button(panel, JButton.class, "Majuscule A").doClick());
		// Shift held with A must arrive as a capital A in the field.
		waitFor("the keys are pressed for the user", 5000, () -> "A".equals(field.getText()));
		edt(() -> frame.dispose());

		answering(() -> button(panel, JButton.class, "Nouvelle application").doClick(), d -> {
			all(d, JTextField.class).get(0).setText("Annul\u00e9e");
			click("Cancel").accept(d);
		});
		answering(() -> button(panel, JButton.class, "Supprimer une application").doClick(), click("Cancel"));
		// Both cancels leave exactly Marqueur, Horloge and Majuscule A.
		assertEquals(3, SysLauncher.launchersByName.size());

		answering(() -> button(panel, JButton.class, "Supprimer une application").doClick(), d -> {
			all(d, JComboBox.class).get(0).setSelectedItem("Horloge");
			click("OK").accept(d);
		});
		assertNull(SysLauncher.launchersByName.get("Horloge"));
		// Horloge was the only launcher in Bureautique, so removing it must drop that key as well.
		assertFalse("an emptied category goes", SysLauncher.launchersByCateg.containsKey("Bureautique"));
		assertTrue(all(panel, JButton.class).stream().noneMatch(b -> "Horloge".equals(b.getText())));
		assertTrue("and after Supprimer", laidOut(panel));
		// Outils keeps its launchers in the order they were added.
		assertArrayEquals(new String[] {"Marqueur", "Majuscule A"}, SysLauncher.launchersByCateg.get("Outils").stream().map(l -> l.name).toArray());
		edt(() -> window.dispose());
	}
}
