/*
 * Checks the Sessions tab. The first test clicks a session button, which runs its command, writes
 * a hide or show stamp, and then does whatever the combo chooses after the session. The second
 * test generates ~/.xsession: it first keeps a copy of the existing file, then lets the generator
 * frame write lines from the running manager, the chosen wallpaper and the ticked panel. Finally
 * it makes the write fail through a dangling link and expects an error dialog. cleanUp kills the
 * panel's sleep.
 */
package maingui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testkit.Ui.*;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.After;
import org.junit.Test;

import staff.Commander;
import staff.ConfLoader;
import staff.SysTool;
import staff.WindowManager;

/** The Sessions tab: session buttons, and ~/.xsession written by XSessionFileGenerator. */
public class SessionManagerTest {

	private final SessionManager tab = new SessionManager();
	private final JPanel panel = tab.toComponent();

	@After
	public void cleanUp() {
		Commander.kill("sleep 5201");
	}

	@Test
	public void aSessionButtonRunsItsCommandThenTheChosenEnd() throws Exception {
		freshHome();
		ConfLoader.read();
		new WindowManager("Essai\ttouch ~/apres\tessai\tEssai\t#none");
		// A session is a name, a shell command and a third field; the button shown for it carries
		// the name.
		ConfLoader.sessions.add(new String[] {"Ma session", "touch ~/session", "#none"});
		final JFrame window = shown(panel);
		edt(() -> tab.refreshView());
		edt(() -> button(panel, JButton.class, "Ma session").doClick());
		// Both the command's file and the SwidMain.hide stamp must appear.
		waitFor("the session runs after the hide stamp", 5000, () -> new File(HOME, "session").exists() && new File(SWIDRC, "SwidMain.hide").exists());
		edt(() -> tab.refreshView());
		assertTrue("the shown tab is laid out again", laidOut(panel));

		// Choosing "lancer Essai" makes the session end by launching Essai, whose command creates
		// ~/apres, and the show stamp is expected instead of the hide one.
		edt(() -> all(panel, JComboBox.class).get(0).setSelectedItem("lancer Essai"));
		edt(() -> button(panel, JButton.class, "Ma session").doClick());
		waitFor("then the chosen window manager", 5000, () -> new File(HOME, "apres").exists() && new File(SWIDRC, "SwidMain.show").exists());
		edt(() -> window.dispose());
	}

	@Test
	public void generatesXsessionAfterOfferingToKeepTheOldOne() throws Exception {
		freshHome();
		ConfLoader.read();
		new WindowManager("Metacity\tmetacity\tmetacity\tMetacity\t#Gnome");
		new SysTool(2, "Panneau\tsleep 5201\tsleep 5201\t#none");
		SysTool.panels.get(0).launch();
		// The panel is kept running so the generator can be checked to tick it by default.
		waitFor("the panel runs", 5000, () -> SysTool.panels.get(0).isRunning(null));
		ConfLoader.options.put("wallpaper", "display -window root $Wall");
		// The wallpaper command's $Wall is replaced with this path, while the path's own $1 stays
		// literal in the written line.
		ConfLoader.wallpapers.put("Plage", "/images/plage$1.png");
		final File xsession = new File(HOME, ".xsession"), old = new File(HOME, "ancien");
		Files.write(xsession.toPath(), "ancienne\n".getBytes());

		// An existing .xsession triggers an offer to keep it: Yes, then the file chosen as
		// ~/ancien receives the old content.
		answering(() -> button(panel, JButton.class, "G\u00e9n\u00e9rer un fichier .xsession").doClick(), click("Yes"), choose(old));
		assertEquals("ancienne\n", sh("cat ~/ancien"));

		final JFrame frame = generator();
		edt(() -> {
			all(frame, JComboBox.class).get(0).setSelectedItem("Plage");
			button(frame, JButton.class, "G\u00e9n\u00e9rer le fichier").doClick();
		});
		final String swidrc = SWIDRC + "/";
		final List<String> lines = Files.readAllLines(xsession.toPath());
		// Expected order: the daemon, the window manager, the wallpaper, the running panel, and
		// the XSession script last.
		assertEquals(Arrays.asList(swidrc + "SwitcherDaemon -jar " + swidrc + "Swid.jar &", "metacity &",
				"display -window root /images/plage$1.png &", "sleep 5201 &", swidrc + "XSession"), lines);
		// The status message is expected as the last component of the generator's content pane.
		final Component last = frame.getContentPane().getComponent(frame.getContentPane().getComponentCount() - 1);
		assertTrue(((JLabel) last).getText().startsWith("Le fichier a \u00e9t\u00e9 g\u00e9n\u00e9r\u00e9"));
		assertTrue("the running panel was ticked", all(frame, JCheckBox.class).get(0).isSelected());

		// ~/.xsession links to a folder that is gone: the failed write is told
		edt(() -> frame.dispose());
		Files.delete(xsession.toPath());
		// A link into a folder that does not exist makes the write fail, so the OK click answers
		// an error dialog.
		Files.createSymbolicLink(xsession.toPath(), new File(HOME, "absent/xsession").toPath());
		edt(() -> button(panel, JButton.class, "G\u00e9n\u00e9rer un fichier .xsession").doClick());
		final JFrame again = generator();
		answering(() -> button(again, JButton.class, "G\u00e9n\u00e9rer le fichier").doClick(), click("OK"));
	}

	private static JFrame generator() {
		// Returns the last showing window whose title starts with the generator's prefix, or null
		// if none does.
		JFrame generator = null;
		for (Window w : Window.getWindows())
			if (w.isShowing() && ((Frame) w).getTitle().startsWith("Swid: G\u00e9n\u00e9rateur")) generator = (JFrame) w;
		return generator;
	}
}
