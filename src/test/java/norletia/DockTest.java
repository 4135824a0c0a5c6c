/*
 * Checks a Dock window: one test covers how its icons look per state, launching, a middle-button
 * move, and hiding and showing through its stamps; the other covers how setDockSize lays out the
 * buttons. setUp writes a solid red icon, builds the dock from a tab-separated spec on the EDT,
 * and adds five launchers that use that icon. look reads each button's icon width and centre
 * colour, so a whole dock's state compares as one string.
 */
package norletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testkit.Ui.*;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.ToIntFunction;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;

import org.junit.Before;
import org.junit.Test;

import staff.ConfLoader;
import staff.SysLauncher;
import testkit.Windows;

/** A dock window: its icons per state, launching, moving, hiding; and its layout. */
public class DockTest {

	private Dock dock;
	private JButton[] buttons;

	@Before
	public void setUp() throws Exception {
		freshHome();
		ConfLoader.read();
		final BufferedImage red = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) red.setRGB(x, y, 0xFFFF0000);
		final File icon = new File(SWIDRC, "rouge.png");
		ImageIO.write(red, "png", icon);
		// The style field ORs INACTIVE_GRAY and HOVER_DARK; the sizes 16:24:32:48 appear below as
		// icon widths: 16 at rest, 48 for the hovered icon, then 32 and 24 one and two places
		// away.
		dock = edt(() -> new Dock("Test\tframe\t1\tfalse\t#000080\t" + (Dock.INACTIVE_GRAY | Dock.HOVER_DARK) + "\t16:24:32:48\t100;200\t" + icon));
		for (int i = 0; i < 5; i++) {
			final SysLauncher launcher = new SysLauncher("Outils", "L" + i, "touch ~/lance" + i, icon.getPath());
			edt(() -> dock.addLauncher(launcher));
		}
		// Captured once in component order, so buttons[i] is launcher Li.
		buttons = Arrays.stream(dock.getComponents()).map(c -> (JButton) c).toArray(JButton[]::new);
	}

	/** Width of the button's icon, and whether its centre is grey, dark red or red. */
	private static String look(JButton button) {
		final BufferedImage image = (BufferedImage) ((ImageIcon) button.getIcon()).getImage();
		// The source is pure red with green at 0, so equal red and green at the centre can only be
		// grey, and red below 200 is the darkened hover.
		final int rgb = image.getRGB(image.getWidth() / 2, image.getHeight() / 2), r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF;
		return image.getWidth() + (r == g ? " grey" : r < 200 ? " dark" : " red");
	}

	private String looks() {
		return Arrays.toString(Arrays.stream(buttons).map(DockTest::look).toArray());
	}

	@Test
	public void showsItsIconsPerStateLaunchesMovesAndHides() throws Exception {
		// This first check makes the dock visible.
		Dock.checkVisibilities();
		waitFor("the dock shows", 5000, () -> dock.window.isShowing());
		assertEquals("inactive", "[16 grey, 16 grey, 16 grey, 16 grey, 16 grey]", looks());
		edt(() -> buttons[2].dispatchEvent(new MouseEvent(buttons[2], MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false)));
		assertEquals("normal, zoom beside the hovered one", "[24 red, 32 red, 48 dark, 32 red, 24 red]", looks());
		edt(() -> buttons[2].dispatchEvent(new MouseEvent(buttons[2], MouseEvent.MOUSE_EXITED, 0, 0, 1, 1, 0, false)));
		assertEquals("[16 grey, 16 grey, 16 grey, 16 grey, 16 grey]", looks());

		edt(() -> buttons[3].doClick());
		waitFor("a click launches", 5000, () -> new File(HOME, "lance3").exists());

		final Point from = edt(() -> buttons[0].getLocationOnScreen()), before = dock.window.getLocation();
		// An 80-pixel middle-button drag; the wait accepts a move of 70 or more to allow for
		// slack.
		Windows.drag(new Point(from.x + 5, from.y + 5), new Point(from.x + 85, from.y + 45), Windows.MIDDLE);
		waitFor("a middle drag moves the dock", 5000, () -> dock.window.getX() - before.x >= 70);

		edt(() -> dock.window.dispatchEvent(new WindowEvent(dock.window, WindowEvent.WINDOW_CLOSING)));
		waitFor("closing hides it through its stamp", 5000, () -> {
			Dock.checkVisibilities();
			return !dock.window.isVisible();
		});
		// The dock shows again once the show stamp is at least as recent as the hide stamp, which
		// the following checkVisibilities confirms.
		waitFor("its icon's notification ends by touching the show stamp", 10000,
				() -> dock.showstamp.lastModified() >= dock.hidestamp.lastModified());
		Dock.checkVisibilities();
		assertTrue(dock.window.isVisible());
	}

	@Test
	public void setDockSizeLaysOutRowsOrColumns() throws Exception {
		// Counts the distinct values of one coordinate over all five buttons, which gives the
		// number of rows or columns.
		final ToIntFunction<ToIntFunction<Component>> distinct = f -> {
			final Set<Integer> values = new TreeSet<Integer>();
			for (JButton b : buttons) values.add(f.applyAsInt(b));
			return values.size();
		};
		assertEquals(1, distinct.applyAsInt(Component::getY));
		// Five buttons in two rows give three columns, since the rows hold three and two.
		edt(() -> dock.setDockSize(2, false));
		assertEquals("two rows", 2, distinct.applyAsInt(Component::getY));
		assertEquals("of three", 3, distinct.applyAsInt(Component::getX));
		edt(() -> dock.setDockSize(2, true));
		assertEquals("two columns", 2, distinct.applyAsInt(Component::getX));
		assertEquals("of three", 3, distinct.applyAsInt(Component::getY));
		// This test never shows the dock, and resizing must not show it.
		assertFalse(dock.window.isVisible());
	}
}
