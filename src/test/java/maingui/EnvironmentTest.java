/*
 * Checks that the Environnement tab shows what runs and acts on clicks. The tools here are sleep
 * commands with distinct durations, so Commander can find and kill each one by its command line.
 * cleanUp kills them after each test and calls reportedName with Metacity again.
 */
package maingui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testkit.Ui.*;
import static testkit.Windows.reportedName;

import java.awt.Component;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.After;
import org.junit.Test;

import staff.Commander;
import staff.ConfLoader;
import staff.SysTool;
import staff.WindowManager;

/** The Environnement tab launches and kills what it lists. */
public class EnvironmentTest {

	private JPanel list;

	@After
	public void cleanUp() {
		reportedName("Metacity");
		Commander.kill("sleep 5101");
		Commander.kill("sleep 5102");
		Commander.kill("sleep 5103");
	}

	/** The control that follows the label of that name. */
	private AbstractButton control(String name) {
		// A row's control sits right after its label in the row panel.
		final Component[] row = list.getComponents();
		for (int i = 0; i < row.length; i++)
			if (row[i] instanceof JLabel && name.equals(((JLabel) row[i]).getText())) return (AbstractButton) row[i + 1];
		throw new AssertionError("no row " + name);
	}

	@Test
	public void listsWhatRunsAndLaunchesOrKillsWhatIsChosen() throws Exception {
		freshHome();
		ConfLoader.read();
		new WindowManager("Metacity\tmetacity --replace --no-composite\tmetacity\tMetacity\t#Gnome");
		WindowManager.addOnLaunchCommand("Metacity", "touch ~/metacity-hook");
		new SysTool(1, "Bureau Un\tsleep 5101\tsleep 5101\t#none");
		new SysTool(1, "Bureau Deux\tsleep 5102\tsleep 5102\t#none");
		new SysTool(2, "Panneau\tsleep 5103\tsleep 5103\t#none");
		// The first desktop manager is started before the tab exists, so the first refresh has to
		// find it running.
		SysTool.desktopManagers.get(0).launch();
		waitFor("the first desktop runs", 5000, () -> Commander.isRunning(null, "sleep 5101"));

		final Environment tab = new Environment();
		final JComponent component = tab.toComponent();
		// The second JPanel of the component holds the rows.
		list = (JPanel) all(component, JPanel.class).get(1);
		final javax.swing.JFrame window = shown(component);
		edt(() -> tab.refreshView());
		assertTrue("the running window manager is chosen", control("Metacity").isSelected());
		assertTrue("the running desktop manager is chosen", control("Bureau Un").isSelected());
		assertFalse(control("Aucun").isSelected());
		assertFalse(control("Panneau").isSelected());

		edt(() -> control("Panneau").doClick());
		waitFor("ticking launches", 5000, () -> Commander.isRunning(null, "sleep 5103"));
		edt(() -> control("Panneau").doClick());
		// Checked without waiting, since SysProcess.kill waits up to 2 s for the process to end.
		assertFalse("unticking kills", Commander.isRunning(null, "sleep 5103"));

		// Desktop managers act as a single choice: picking Deux kills Un.
		edt(() -> control("Bureau Deux").doClick());
		waitFor("the new desktop runs", 5000, () -> Commander.isRunning(null, "sleep 5102"));
		assertFalse("the previous desktop is killed", Commander.isRunning(null, "sleep 5101"));

		reportedName("Inconnu");
		edt(() -> tab.refreshView());
		assertTrue("the shown tab is laid out again", laidOut(component));
		// With an unknown reported name, Metacity is not chosen even though its id field is
		// Metacity.
		assertFalse("a window manager of an unknown id is not chosen", control("Metacity").isSelected());
		edt(() -> control("Metacity").doClick());
		// Launching also runs the onLaunch hook, which leaves metacity-hook in the home folder.
		waitFor("the window manager is launched with its hook", 10000,
				() -> new File(HOME, "metacity-hook").exists() && sh("wmctrl -m").startsWith("Name: Metacity"));
		edt(() -> window.dispose());
	}
}
