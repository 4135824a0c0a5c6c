package testkit;

import static testkit.Ui.*;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;

/** Real windows for the window jobs, and what wmctrl and xprop tell of them. */
public final class Windows {
	private static final List<JFrame> opened = new ArrayList<JFrame>();

	private Windows() {}

	/** Opens a window of that title and waits until the window manager lists it. */
	public static JFrame open(String title, int x) throws Exception {
		final JFrame frame = edt(() -> {
			final JFrame f = new JFrame(title);
			f.add(new JLabel(title));
			// Placed at y = 500 and 200 by 100 px, so it does not cover the panel at 0;0.
			f.setBounds(x, 500, 200, 100);
			f.setVisible(true);
			return f;
		});
		opened.add(frame);
		// wmctrl lists the window only once the window manager has mapped it.
		waitFor("wmctrl lists " + title, 10000, () -> id(title) != null);
		return frame;
	}

	public static void closeAll() throws Exception {
		edt(() -> opened.forEach(JFrame::dispose));
		opened.clear();
		// Resets to four desktops and the first one for the next test.
		sh("wmctrl -n 4; wmctrl -s 0");
	}

	/** The window's line of "wmctrl -l", or null. */
	public static String line(String title) {
		for (String line : sh("wmctrl -l").split("\n"))
			if (line.endsWith(" " + title)) return line;
		return null;
	}

	public static String id(String title) {
		final String line = line(title);
		// The first field is the window id.
		return line == null ? null : line.split(" +")[0];
	}

	/** The desktop wmctrl gives the window, -1 on every desktop. */
	public static int desktop(String title) {
		// The second field is the desktop.
		return Integer.parseInt(line(title).split(" +")[1]);
	}

	/** Sets the name that wmctrl -m reports for the running window manager. */
	public static void reportedName(String name) {
		sh("xprop -id $(xprop -root _NET_SUPPORTING_WM_CHECK | awk '{print $NF}') -f _NET_WM_NAME 8u -set _NET_WM_NAME '" + name + "'");
	}

	public static boolean state(String title, String state) {
		return sh("xprop -id " + id(title) + " _NET_WM_STATE").contains("_NET_WM_STATE_" + state);
	}

	/** The desktop marked '*' by "wmctrl -d". */
	public static int currentDesktop() {
		final String[] lines = sh("wmctrl -d").split("\n");
		for (int i = 0; i < lines.length; i++)
			if (lines[i].split(" +")[1].equals("*")) return i;
		return -1;
	}

	/** Presses a mouse button at one screen point, moves to another and releases it there. */
	public static void drag(java.awt.Point from, java.awt.Point to, int button) throws Exception {
		final Robot robot = new Robot();
		robot.setAutoDelay(50);
		robot.mouseMove(from.x, from.y);
		robot.mousePress(button);
		// Ten steps, so the component gets drag events along the way. For example, 0 to 100 passes
		// 10, 20, … 100.
		for (int i = 1; i <= 10; i++)
			robot.mouseMove(from.x + (to.x - from.x) * i / 10, from.y + (to.y - from.y) * i / 10);
		robot.mouseRelease(button);
		robot.waitForIdle();
	}

	/**
	 * Masks for Robot.mousePress and mouseRelease.
	 */
	public static final int LEFT = InputEvent.BUTTON1_DOWN_MASK, MIDDLE = InputEvent.BUTTON2_DOWN_MASK;
}
