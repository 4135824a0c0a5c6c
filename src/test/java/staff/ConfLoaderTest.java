/*
 * Checks how swid.conf is read and written. The first test builds one item of every kind in
 * memory, saves it through the Sessions tab's button, reads the file back and compares field by
 * field. The second test checks that checkChanges leaves an unchanged file alone, and that
 * sections appended by hand are merged while malformed lines are skipped. setUp empties the home
 * and reads before each test, so each one starts from what an empty folder gives.
 */
package staff;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testkit.Ui.*;

import java.awt.Component;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.junit.Before;
import org.junit.Test;

import maingui.SessionManager;
import norletia.Dock;

/** swid.conf: what the Sessions tab saves reads back the same; hand edits; malformed lines. */
public class ConfLoaderTest {

	/**
	 * ConfLoader reads and writes this path, inside the folder that freshHome makes.
	 */
	private static final File CONF = new File(SWIDRC, "swid.conf");

	@Before
	public void setUp() {
		freshHome();
		ConfLoader.read();
	}

	@Test
	public void whatTheSessionsTabSavesReadsBackTheSame() throws Exception {
		new WindowManager("Metacity\tmetacity\tmetacity\tMetacity\t#Gnome");
		WindowManager.addOnLaunchCommand("Metacity", "wmclock");
		WindowManager.addOnKillCommand("Metacity", "killall wmclock");
		new SysTool(1, "Bureau\tbureau --start\tbureau\t#KDE");
		new SysTool(5, "Batterie\tbatt\tbatt\t#none");
		new SysLauncher("Jeux", "Solitaire", "sol --vite", "#none");
		// The launcher is given an array of keys instead of a command; it must read back as the
		// same array.
		new SysLauncher("Jeux", "Copier", new int[] {17, 67}, "#Swid");
		// Docks create Swing windows, so they are built on the event thread.
		edt(() -> {
			final Dock dock = new Dock("Barre", 0);
			dock.addLauncher(SysLauncher.launchersByName.get("Copier"));
			dock.addLauncher(SysLauncher.launchersByName.get("Solitaire"));
			dock.setEffects(Dock.INACTIVE_GRAY | Dock.HOVER_BLUR, 24, 28, 32, 48);
			dock.setBackground(Painter.getColor("#123456"));
			dock.changeWindow(true);
			// The assertion shows this as docksize 2 and vertical true.
			dock.setDockSize(2, true);
			dock.window.setLocation(10, 20);
			dock.setIcon("/tmp/dock.png");
		});
		ConfLoader.options.put("trayer", "--edge top --margin 3");
		ConfLoader.wallpapers.put("Plage", "/images/plage.png");
		ConfLoader.sessions.add(new String[] {"Gnome", "gnome-session", "#Gnome"});

		final SessionManager tab = new SessionManager();
		edt(() -> button(tab.toComponent(), JButton.class, "Sauver le fichier swid.conf").doClick());
		// Reading rebuilds the docks, so it also runs on the event thread.
		edt(() -> ConfLoader.read());

		final WindowManager wm = WindowManager.getByName("Metacity");
		assertEquals(Arrays.asList("metacity", "metacity", "Metacity", "#Gnome"), Arrays.asList(wm.command, wm.process, wm.id, wm.iconame));
		assertEquals(Arrays.asList("wmclock"), WindowManager.onLaunch.get("Metacity"));
		assertEquals(Arrays.asList("killall wmclock"), WindowManager.onKill.get("Metacity"));
		assertEquals("bureau --start", SysTool.desktopManagers.get(0).command);
		assertEquals("batt", SysTool.powerManagers.get(0).process);
		// Tools are sorted by kind: 1 into desktopManagers, 5 into powerManagers; none was of kind
		// 2.
		assertTrue(SysTool.panels.isEmpty());
		assertEquals("sol --vite", SysLauncher.launchersByName.get("Solitaire").command);
		assertArrayEquals(new int[] {17, 67}, SysLauncher.launchersByName.get("Copier").keys);
		assertEquals(2, SysLauncher.launchersByCateg.get("Jeux").size());

		final Dock dock = Dock.docks.get("Barre");
		assertTrue(dock.window instanceof JFrame);
		assertEquals(Arrays.asList(2, true, "#123456", Dock.INACTIVE_GRAY | Dock.HOVER_BLUR, "/tmp/dock.png"),
				Arrays.asList(dock.docksize, dock.vertical, Painter.getHTMLCode(dock.getBackground()), dock.effects, dock.icon));
		assertArrayEquals(new int[] {24, 28, 32, 48}, dock.iconsizes);
		assertEquals(10, dock.window.getX());
		final Component[] buttons = dock.getComponents();
		// The dock's components keep the order of addLauncher, Copier before Solitaire.
		assertEquals("launchers in their order", Arrays.asList("Copier", "Solitaire"),
				Arrays.asList(dock.launchers.get(buttons[0]).name, dock.launchers.get(buttons[1]).name));

		assertEquals("--edge top --margin 3", ConfLoader.options.get("trayer"));
		assertEquals("/images/plage.png", ConfLoader.wallpapers.get("Plage"));
		assertArrayEquals(new String[] {"Gnome", "gnome-session", "#Gnome"}, ConfLoader.sessions.get(0));
	}

	@Test
	public void aHandEditIsPickedUpAndMalformedLinesAreSkipped() throws Exception {
		ConfLoader.options.put("kept", "oui");
		ConfLoader.write();
		// The file has just been written and has not changed since.
		ConfLoader.checkChanges();
		assertEquals("an unchanged file is not read again", "oui", ConfLoader.options.get("kept"));

		try (FileWriter out = new FileWriter(CONF, true)) {
			out.write("[options]\nsans tabulation\nmain\t\u00e9dit\u00e9e\n[windowmanagers]\ntrop\tpeu\n"
					+ "Openbox\topenbox\topenbox\tOpenbox\t#none\n[tools]\n9\tX\tx\tx\t#none\n2\tPanneau\tpanneau\tpanneau\t#none\n"
					+ "[docklaunchers]\nInconnu\tRien\n");
		}
		// Moves the modification time ahead, so checkChanges sees the file as newer than the copy
		// it wrote.
		CONF.setLastModified(System.currentTimeMillis() + 5000);
		ConfLoader.checkChanges();
		assertEquals("\u00e9dit\u00e9e", ConfLoader.options.get("main"));
		// The appended [options] section adds keys to the options and does not replace them.
		assertEquals("oui", ConfLoader.options.get("kept"));
		assertFalse(ConfLoader.options.containsKey("sans tabulation"));
		assertEquals("openbox", WindowManager.getByName("Openbox").command);
		// A window-manager line with too few fields is skipped.
		assertNull(WindowManager.getByName("trop"));
		// The tool of kind 9 is dropped; the kind-2 line becomes the only panel.
		assertEquals(1, SysTool.panels.size());
		assertEquals("Panneau", SysTool.panels.get(0).name);
	}
}
