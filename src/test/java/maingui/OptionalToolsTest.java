/*
 * Checks the Gadgets tab in four independent tests: the trayer system tray, wallpapers, the Window
 * Maker clock, and Enlightenment's modules. Before each test, setUp resets the home, reloads the
 * configuration and registers three window managers. After each test, tearDown kills every process
 * a test may leave running and sets the reported manager back to Metacity. The assertions read
 * ConfLoader's static options and wallpapers, the WindowManager hook maps, files under the test
 * home and live processes, and they poll for any effect that happens outside the JVM.
 */
package maingui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testkit.Ui.*;
import static testkit.Windows.reportedName;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import staff.Commander;
import staff.ConfLoader;
import staff.SysTool;
import staff.WindowManager;

/** The Gadgets tab: system tray, wallpapers, Window Maker's clock and Enlightenment's modules. */
public class OptionalToolsTest {

	private final OptionalTools tab = new OptionalTools();
	private final JPanel panel = tab.toComponent();

	@Before
	public void setUp() throws Exception {
		freshHome();
		ConfLoader.read();
		// Each tab-separated line registers one window manager; the tests then pick the active one
		// through reportedName.
		new WindowManager("Metacity\tmetacity\tmetacity\tMetacity\t#Gnome");
		new WindowManager("Window Maker\twmaker\tWindowMaker\tWindow Maker\t#WMaker");
		new WindowManager("E17\tenlightenment_start\tenlightenment\tEnlightenment\t#E17");
	}

	@After
	public void tearDown() {
		Commander.kill("trayer");
		Commander.kill("wmclock");
		Commander.kill("sleep 5401");
		// Sets the reported manager back to Metacity so the next test starts with the tab showing
		// no manager-specific options.
		reportedName("Metacity");
	}

	private static String resource(String name) {
		try {
			// Reads a classpath file as text in the platform charset; a missing resource gives a
			// null stream, and that failure, like any other, becomes an AssertionError.
			return new String(ClassLoader.getSystemResourceAsStream(name).readAllBytes());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private boolean shows(String text) {
		// Matches the exact text of any label in the panel, so a message must be reproduced
		// character for character.
		return all(panel, JLabel.class).stream().anyMatch(l -> text.equals(l.getText()));
	}

	private List<String> trayer() {
		// Splits the stored option on single spaces, so each flag is followed directly by its
		// value in the list.
		return Arrays.asList(ConfLoader.options.get("trayer").split(" "));
	}

	@Test
	public void systemTrayLaunchesTrayerWithTheControlsAndKillsIt() throws Exception {
		// A preset option lets the test check that the controls are initialised from it before
		// anything is clicked.
		ConfLoader.options.put("trayer", "--widthtype request --heighttype request --edge bottom --margin 3");
		final JFrame window = shown(panel);
		edt(() -> tab.refreshView());
		// The first combo shows the edge, the second spinner the margin, and the second combo the
		// alignment; an alignment absent from the option shows as blank.
		assertEquals("the option sets the controls", "bottom", all(panel, JComboBox.class).get(0).getSelectedItem());
		assertEquals(3, all(panel, JSpinner.class).get(1).getValue());
		assertEquals("", all(panel, JComboBox.class).get(1).getSelectedItem());
		assertFalse(button(panel, JButton.class, "Terminer").isEnabled());

		edt(() -> {
			all(panel, JComboBox.class).get(0).setSelectedItem("top");
			all(panel, JSpinner.class).get(0).setValue(5);
			all(panel, JComboBox.class).get(1).setSelectedItem("center");
			all(panel, JSpinner.class).get(1).setValue(7);
			button(panel, JButton.class, "Lancer").doClick();
		});
		// Padding with spaces lets each check match a whole option: " --margin 7 " is not found
		// inside " --margin 70 ".
		final String stored = " " + ConfLoader.options.get("trayer") + " ";
		for (String option : new String[] {"--edge top", "--distance 5", "--align center", "--margin 7", "--widthtype request", "--heighttype request"})
			assertTrue(option, stored.contains(" " + option + " "));
		// Matching the full stored command shows that the saved options reached the trayer process
		// that was actually started.
		waitFor("trayer runs with those options", 5000, () -> Commander.isRunning(null, "trayer " + ConfLoader.options.get("trayer")));
		edt(() -> tab.refreshView());
		assertFalse(button(panel, JButton.class, "Lancer").isEnabled());
		assertTrue(button(panel, JButton.class, "Terminer").isEnabled());

		edt(() -> button(panel, JButton.class, "Terminer").doClick());
		// Checked without waiting, so Terminer must stop trayer before its click returns.
		assertFalse(Commander.isRunning(null, "trayer"));
		assertTrue(button(panel, JButton.class, "Lancer").isEnabled());
		assertTrue("the tab is laid out again after Terminer", laidOut(panel));
		edt(() -> window.dispose());
	}

	@Test
	public void withoutATrayerOptionTheTabOpensAndLaunchesFromTheControls() throws Exception {
		// With no trayer option at all, the tab must still build its later sections.
		edt(() -> tab.refreshView());
		assertTrue("the sections after the tray are built", shows("Options du Gestionnaire de Fen\u00eatre"));
		edt(() -> {
			all(panel, JSpinner.class).get(1).setValue(4);
			button(panel, JButton.class, "Lancer").doClick();
		});
		// Finds --margin and checks that the next token is the spinner's value, 4.
		assertEquals(Arrays.asList("--margin", "4"), trayer().subList(trayer().indexOf("--margin"), trayer().indexOf("--margin") + 2));
		assertFalse("a blank edge and alignment are left out", trayer().contains("--edge") || trayer().contains("--align"));
		waitFor("trayer runs", 5000, () -> Commander.isRunning(null, "trayer " + ConfLoader.options.get("trayer")));
	}

	@Test
	public void wallpapersAreAddedAndPaintTheRootWindow() throws Exception {
		// $Wall is where the command receives the chosen file; the red pixel check further down
		// depends on that substitution.
		ConfLoader.options.put("wallpaper", "display -window root -resize 1024x768 $Wall");
		final File red = new File(SWIDRC, "rouge.png"), blue = new File(SWIDRC, "bleu.png");
		for (File file : new File[] {red, blue}) {
			final BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			// Solid colours let a single sampled pixel tell which image was painted.
			for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, file == red ? 0xFF0000 : 0x0000FF);
			ImageIO.write(image, "png", file);
		}
		edt(() -> tab.refreshView());
		assertTrue(shows("Aucun arri\u00e8re-plan n'est d\u00e9fini pour l'instant."));
		// A file is chosen and then the name dialog is cancelled, so no wallpaper may be stored.
		answering(() -> button(panel, JButton.class, "Nouveau").doClick(), choose(blue), click("Cancel"));
		assertTrue("cancelling the name adds none", ConfLoader.wallpapers.isEmpty());
		answering(() -> button(panel, JButton.class, "Nouveau").doClick(), choose(blue), type("Fond"));
		// Reusing the name Fond must overwrite the blue entry with the red file.
		answering(() -> button(panel, JButton.class, "Nouveau").doClick(), choose(red), type("Fond"));
		assertEquals("an existing name is replaced", red.getPath(), ConfLoader.wallpapers.get("Fond"));
		assertEquals("Fond", all(panel, JComboBox.class).get(2).getItemAt(0));

		edt(() -> button(panel, JButton.class, "\u263C").doClick());
		// import prints the sampled root pixel as text; a colour name of red shows the red
		// wallpaper was applied.
		waitFor("the root window is painted", 10000, () -> sh("import -window root -crop 1x1+1275+1019 txt:-").contains(" red"));

		// Kind 1 puts the tool in desktopManagers; while it runs, the wallpaper section must show
		// the notice instead of its controls.
		new SysTool(1, "Bureau\tsleep 5401\tsleep 5401\t#none");
		SysTool.desktopManagers.get(0).launch();
		waitFor("the desktop manager runs", 5000, () -> Commander.isRunning(null, "sleep 5401"));
		edt(() -> tab.refreshView());
		assertTrue(shows("Cette fonctionnalit\u00e9 est inutile si un Gestionnaire de Bureau est activ\u00e9."));
	}

	@Test
	public void underWindowMakerTheClockJoinsItsHooks() throws Exception {
		edt(() -> tab.refreshView());
		// Under Metacity the window manager section has no options to offer.
		assertTrue(shows("Aucune option n'est prise en charge pour ce Gestionnaire de Fen\u00eatres."));
		reportedName("Window Maker");
		edt(() -> tab.refreshView());
		final JCheckBox clock = button(panel, JCheckBox.class, "Utiliser WMClock lorsque Window Maker est actif");
		// Ticking the box adds wmclock to Window Maker's launch hook and killall to its kill hook,
		// and starts the clock.
		edt(() -> clock.doClick());
		assertEquals(Arrays.asList("wmclock"), WindowManager.onLaunch.get("Window Maker"));
		assertEquals(Arrays.asList("killall wmclock"), WindowManager.onKill.get("Window Maker"));
		waitFor("wmclock runs", 5000, () -> Commander.isRunning(null, "wmclock"));
		new WindowManager("Autre\ttrue\tautre\tAutre\t#none");
		WindowManager.getCurrent(false);
		// Switching to another manager must run Window Maker's kill hook and so stop the clock.
		WindowManager.getByName("Autre").launch();
		waitFor("leaving Window Maker stops the clock", 5000, () -> !Commander.isRunning(null, "wmclock"));
		WindowManager.getCurrent(false);
		Commander.launch("wmclock");
		waitFor("wmclock runs again", 5000, () -> Commander.isRunning(null, "wmclock"));
		// Unticking empties both hooks and also kills the clock that was started by hand.
		edt(() -> clock.doClick());
		assertTrue(WindowManager.onLaunch.get("Window Maker").isEmpty());
		assertTrue(WindowManager.onKill.get("Window Maker").isEmpty());
		assertFalse(Commander.isRunning(null, "wmclock"));
	}

	@Test
	public void underEnlightenmentTheModulesGetTheirSettings() throws Exception {
		Files.createDirectories(new File(HOME, ".enlightenment_remote").toPath());
		// The profile name sets the config folder, .e/e/config/essai, and desks 3 2 gives 3 × 2 =
		// 6 desktops.
		Files.write(new File(HOME, ".enlightenment_remote/settings").toPath(), "profile essai\ndesks 3 2\n".getBytes());
		reportedName("Enlightenment");
		ConfLoader.options.put("wallpaper", "display -window root $Wall");
		assertEquals("the desktops of enlightenment_remote", 6, WindowManager.getCurrent(true).workspacesNumber);
		edt(() -> tab.refreshView());
		assertTrue(shows("Cette fonctionnalit\u00e9 n'est pas g\u00e9r\u00e9e sous Enlightenment."));
		final File config = new File(HOME, ".e/e/config/essai");
		final File modules = new File(HOME, ".enlightenment_remote/modules");
		// The flame buttons are taken as those whose parent uses a GridLayout; nine are expected.
		final List<JButton> flames = all(panel, JButton.class).stream().filter(b -> b.getParent().getLayout() instanceof java.awt.GridLayout).collect(java.util.stream.Collectors.toList());
		assertEquals(9, flames.size());

		// The fifth flame button loads and enables the module and writes a config equal to the
		// stored eFire4.cfg.
		edt(() -> flames.get(4).doClick());
		assertEquals(Arrays.asList("loaded flame", "enabled flame"), Files.readAllLines(modules.toPath()));
		assertEquals(resource("files/eFire4.cfg"), sh("cat '" + config + "/module.flame.cfg'"));
		edt(() -> flames.get(8).doClick());
		waitFor("the last flame button only unloads", 5000, () -> sh("cat '" + modules + "'").isEmpty());

		// There are two sun buttons: the first applies the rain settings and the second the snow
		// settings, as the config files written after the clicks show.
		final List<JButton> suns = all(panel, JButton.class).stream().filter(b -> "\u263C".equals(b.getText())).collect(java.util.stream.Collectors.toList());
		edt(() -> {
			all(panel, JComboBox.class).get(2).setSelectedIndex(2);
			button(panel, JCheckBox.class, "Afficher des nuages").setSelected(true);
			all(panel, JComboBox.class).get(3).setSelectedIndex(3);
			suns.get(0).doClick();
			suns.get(1).doClick();
		});
		assertEquals(resource("files/eRainD2y.cfg"), sh("cat '" + config + "/module.rain.cfg'"));
		assertEquals(resource("files/eSnowD3n.cfg"), sh("cat '" + config + "/module.snow.cfg'"));
		assertEquals(Arrays.asList("loaded rain", "enabled rain", "loaded snow", "enabled snow"), Files.readAllLines(modules.toPath()));
		edt(() -> {
			// Index 0 of the rain combo unloads rain and leaves only the snow lines in the modules
			// file.
			all(panel, JComboBox.class).get(2).setSelectedIndex(0);
			suns.get(0).doClick();
		});
		waitFor("Désactivé only unloads", 5000, () -> sh("cat '" + modules + "'").equals("loaded snow\nenabled snow\n"));
	}
}
