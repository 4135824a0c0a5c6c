/*
 * Drives the first start end to end on a fresh home. The three tests run in name order and share
 * the main window found by the first. a_ walks the assistant through its steps, ticking boxes by
 * label, and then checks the files it leaves in ~/.swidrc and the lines of swid.conf. b_ edits the
 * text of the about tab and waits for about.txt to follow, and c_ hides and shows the main window
 * through its two stamp files.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testkit.Ui.*;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * First start through SwidRunner.main, then the main window it opens: the À Propos tab and the
 * window's visibility stamps. The methods run in name order on one program.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FirstStartTest {

	/**
	 * Set by the first test and used by the other two, which therefore cannot run alone.
	 */
	private static JFrame main;

	/**
	 * Polls for up to 15 s for a showing frame whose title starts with title; when several match,
	 * the last one in Window.getWindows wins.
	 */
	private static JFrame frame(String title) throws InterruptedException {
		final JFrame[] found = new JFrame[1];
		waitFor("a frame " + title, 15000, () -> {
			for (Window w : Window.getWindows())
				if (w instanceof JFrame && w.isShowing() && ((Frame) w).getTitle().startsWith(title)) found[0] = (JFrame) w;
			return found[0] != null;
		});
		return found[0];
	}

	/** Ticks the named boxes of the step showing value, then goes on to the next step. */
	private static void step(int value, String... ticks) throws Exception {
		// The step is found by its progress bar value, not by its title. Toggle buttons whose text
		// equals a tick are selected, which covers check boxes and radio buttons, and the
		// component right after the bar in its parent is clicked as the next button.
		final JFrame[] frame = new JFrame[1];
		waitFor("step " + value, 15000, () -> {
			for (Window w : Window.getWindows())
				if (w instanceof JFrame && w.isShowing() && !all((JFrame) w, JProgressBar.class).isEmpty()
						&& all((JFrame) w, JProgressBar.class).get(0).getValue() == value) frame[0] = (JFrame) w;
			return frame[0] != null;
		});
		edt(() -> {
			for (String tick : ticks)
				for (javax.swing.JToggleButton b : all(frame[0], javax.swing.JToggleButton.class))
					if (tick.equals(b.getText())) b.setSelected(true);
			((JButton) all(frame[0], JProgressBar.class).get(0).getParent().getComponent(1)).doClick();
		});
	}

	@Test
	public void a_firstStartRunsTheAssistantThenOpensTheMainWindow() throws Exception {
		// freshHome leaves an empty ~/.swidrc, as an assistant closed after its first step does
		freshHome();
		// The assistant is expected to leave a Swid.jar in ~/.swidrc, which is checked below.
		sh("echo jar > Swid.jar");
		// main runs on its own thread so that this one can keep polling and clicking.
		new Thread(() -> SwidRunner.main(new String[0])).start();
		frame("Premier d\u00e9marrage de Swid");
		step(0);
		step(1);
		// Each ticked label shows up as a line of swid.conf checked below; Gnome-Panel, for
		// example, becomes the type 2 tool line.
		step(2, "Metacity", "Gnome-Panel", "GConf-Editor", "Session compl\u00e8te Gnome");
		step(3, "KDesktop");
		step(4, "Xfce-MCS-Manager");
		step(5, "La vieille version du d\u00e9p\u00f4t mental-ppc");
		step(6, "Trayer", "ImageMagick");
		step(7, "Kiba-Dock");
		final JFrame last = frame("Premier d\u00e9marrage de Swid");
		// After step 7 the same window moves on to value 8, its last step.
		waitFor("the last step", 5000, () -> all(last, JProgressBar.class).get(0).getValue() == 8);

		for (String name : new String[] {"Swid.jar", "SwitcherDaemon", "XSession", "about.txt", "icon.png", "SwidMain.show"})
			assertTrue(name, new File(SWIDRC, name).exists());
		// Comparing canonical paths proves that SwitcherDaemon resolves to the java binary itself.
		assertEquals(new File("/usr/bin/java").getCanonicalPath(), new File(SWIDRC, "SwitcherDaemon").getCanonicalPath());
		assertTrue("XSession is compiled", new File(SWIDRC, "XSession").canExecute());
		final String conf = new String(Files.readAllBytes(new File(SWIDRC, "swid.conf").toPath()), "UTF-8");
		// Each line must be followed by a newline, so it has to end exactly where the expected
		// text ends.
		for (String line : new String[] {"Metacity\tmetacity\tmetacity\tMetacity\t#Gnome", "2\tGnome-Panel\tgnome-panel\tgnome-panel\t#Gnome",
				"1\tKDesktop\tkdesktop\tkdesktop\t#KDE", "3\tXfce-MCS-Manager\txfce-mcs-manager\txfce-mcs-manager\t#Xfce",
				"2\tKiba-Dock\tkiba-dock\tkiba-dock\t#Kiba", "E17\tenlightenment_start\tenlightenment\tEnlightenment\t#E17",
				"E17\trm -Rf /tmp/enlightenment-$USER/*", "E17type\t32ppc", "GConf-Editor\tConfiguration\tConfiguration\t#Gnome",
				"Se d\u00e9connecter\tSession\tkillall XSession\t#Swid", "Gnome\tgnome-session\t#Gnome",
				"trayer\t--widthtype request --heighttype request", "wallpaper\tdisplay -window root -resize 1024x768 $Wall", "MiniSwid\t#none"})
			assertTrue(line, conf.contains(line + "\n"));
		// No line may mention KWin, which was never ticked.
		assertFalse("unticked boxes register nothing", conf.contains("KWin"));

		// Closing the assistant is what opens the main window.
		edt(() -> last.dispatchEvent(new WindowEvent(last, WindowEvent.WINDOW_CLOSING)));
		main = frame("SwitcherDaemon");
	}

	@Test
	public void b_aboutShowsAboutTxtAndSavesAnEdit() throws Exception {
		final File about = new File(SWIDRC, "about.txt");
		final JTextArea area = all(main, JTextArea.class).get(0);
		// Waits until the text of about.txt has reached the area.
		waitFor("about.txt is shown", 5000, () -> area.getText().startsWith("SwitcherDaemon (Swid)"));
		// a click in the text, as a user edits, activates the window and so starts the saving
		final java.awt.Point at = edt(() -> area.getLocationOnScreen());
		final java.awt.Robot robot = new java.awt.Robot();
		robot.mouseMove(at.x + 20, at.y + 20);
		robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		waitFor("the window is active", 5000, () -> main.isActive());
		edt(() -> area.setText("Mes notes"));
		// The file is read back through the shell until it holds exactly the new text.
		waitFor("the edit is saved", 5000, () -> sh("cat '" + about + "'").equals("Mes notes"));
	}

	@Test
	public void c_stampsHideAndShowTheMainWindow() throws Exception {
		final File hide = new File(SWIDRC, "SwidMain.hide"), show = new File(SWIDRC, "SwidMain.show");
		// Closing only hides: the hide stamp appears and the frame stays alive for the next steps.
		edt(() -> main.dispatchEvent(new WindowEvent(main, WindowEvent.WINDOW_CLOSING)));
		waitFor("closing touches the hide stamp, which hides", 5000, () -> hide.exists() && !main.isVisible());
		// the notification touches the show stamp when it ends; stamps ahead of the clock come after
		waitFor("the notification ends", 10000, () -> !staff.Commander.isRunning(null, "/bin/sh -c zenity --notification"));
		// Stamps are set ahead of the clock so that they are newer than any touch made now; the
		// hide stamp at +60 s hides the window.
		hide.setLastModified(System.currentTimeMillis() + 60000);
		waitFor("a newer hide stamp hides", 5000, () -> !main.isVisible());
		waitFor("the notification ends", 10000, () -> !staff.Commander.isRunning(null, "/bin/sh -c zenity --notification"));
		// At +120 s the show stamp is newer than the hide stamp at +60 s, so the window shows
		// again.
		show.setLastModified(System.currentTimeMillis() + 120000);
		waitFor("a newer show stamp shows", 5000, () -> main.isVisible());
	}
}
