package staff;

import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * An application launcher: a command, or a key combination pressed for the user.
 */
public final class SysLauncher {
	public static final HashMap<String, ArrayList<SysLauncher>> launchersByCateg = new HashMap<String, ArrayList<SysLauncher>>();
	public static final HashMap<String, SysLauncher> launchersByName = new HashMap<String, SysLauncher>();

	public final String name;
	public final BufferedImage icon;
	final String categ, command, iconame;
	/** KeyEvent codes, pressed in order; null for a command launcher. */
	final int[] keys;

	public SysLauncher(String categ, String name, String command, String icon) {
		this(categ, name, command, null, icon);
	}

	public SysLauncher(String categ, String name, int[] keys, String icon) {
		this(categ, name, null, keys, icon);
	}

	/**
	 * line holds name, category, command and icon, tab-separated.
	 */
	public SysLauncher(String line) throws Exception {
		// The fields are checked in a static helper because this(...) must come first. A line
		// without exactly four fields throws, and ConfLoader skips it.
		this(fields(line));
	}

	private SysLauncher(String[] fields) {
		// The line is ordered name, category; the constructor takes category, name.
		this(fields[1], fields[0], fields[2], null, fields[3]);
	}

	private static String[] fields(String line) throws Exception {
		final String[] fields = line.split("\t");
		if (fields.length != 4) throw new Exception();
		return fields;
	}

	/**
	 * Registers the launcher in both maps; one of the same name is replaced.
	 */
	private SysLauncher(String categ, String name, String command, int[] keys, String icon) {
		this.categ = categ;
		this.name = name;
		this.command = command;
		this.keys = keys;
		this.iconame = icon;
		this.icon = Painter.brush(icon);
		// Forgetting first also removes the replaced launcher from its category list, not only
		// from launchersByName.
		forget(name);
		if (launchersByCateg.get(categ) == null) launchersByCateg.put(categ, new ArrayList<SysLauncher>());
		launchersByCateg.get(categ).add(this);
		launchersByName.put(name, this);
	}

	/**
	 * Runs the command, or presses the keys in order and releases them in reverse.
	 */
	public void launch() {
		if (keys == null) {
			Commander.launch(command);
			return;
		}
		try {
			final Robot robot = new Robot();
			for (int key : keys) robot.keyPress(key);
			// Releasing in reverse keeps modifiers held: Ctrl, Alt, T are released as T, Alt,
			// Ctrl.
			for (int i = keys.length - 1; i >= 0; i--) robot.keyRelease(keys[i]);
		} catch (Exception e) {
		}
	}

	/**
	 * Removes the launcher from both maps, and its category once that is empty.
	 */
	public static void forget(String name) {
		final SysLauncher launcher = launchersByName.remove(name);
		if (launcher == null) return;
		launchersByCateg.get(launcher.categ).remove(launcher);
		// A category with no launchers left is removed, so launchersByCateg holds no empty lists.
		if (launchersByCateg.get(launcher.categ).isEmpty()) launchersByCateg.remove(launcher.categ);
	}
}
