/*
 * Saves and restores the whole setup of the program in one text file. write walks the static maps
 * of this class and the registries of WindowManager, SysTool, SysLauncher and Dock, printing a
 * header and then one tab-separated line per entry. read empties all of them and replays the file
 * line by line, handing each line to the constructor or adder of its current section, which
 * registers itself. Launchers are written before docks and docks before docklaunchers, since a
 * docklaunchers line looks up both. write and read both set stamp, which checkChanges compares
 * with the file's modification time.
 */
package staff;

import java.awt.Component;
import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JWindow;
import javax.swing.filechooser.FileSystemView;

import norletia.Dock;

/**
 * Keeps the configuration in ~/.swidrc/swid.conf: plain text, a section a kind, an entry a line,
 * tab-separated fields.
 */
public final class ConfLoader {

	/**
	 * Option name to the rest of its line after the first tab, so a value may itself hold tabs;
	 * for "trayer\t--widthtype request" the key is trayer.
	 */
	public static final HashMap<String, String> options = new HashMap<String, String>();
	/** Wallpaper name to image path. */
	public static final HashMap<String, String> wallpapers = new HashMap<String, String>();
	/** Each session is {label, command, icon}. */
	public static final ArrayList<String[]> sessions = new ArrayList<String[]>();

	private static final File conf = new File(FileSystemView.getFileSystemView().getHomeDirectory() + "/.swidrc/swid.conf");
	/** Modification time of swid.conf at the last read or write. */
	private static long stamp;

	private ConfLoader() {}

	/**
	 * Saves all that the program holds; launchers come before the docks that hold them.
	 */
	public static void write() {
		// PrintWriter creates or empties the file; if it cannot be opened, as when ~/.swidrc is
		// missing, the catch below swallows the error and nothing is written.
		try (PrintWriter out = new PrintWriter(conf, "UTF-8")) {
			out.println("# Configuration de Swid: une section par sorte, une entr\u00e9e par ligne, champs s\u00e9par\u00e9s par des tabulations.");
			out.println("[options]");
			// Entries follow HashMap iteration order, so within a section they need not keep the
			// order in which they were added.
			for (String key : options.keySet()) out.println(key + "\t" + options.get(key));
			out.println("[wallpapers]");
			for (String name : wallpapers.keySet()) out.println(name + "\t" + wallpapers.get(name));
			out.println("[sessions]");
			for (String[] session : sessions) out.println(String.join("\t", session));
			out.println("[windowmanagers]");
			for (String name : WindowManager.getAllNames()) {
				final WindowManager wm = WindowManager.getByName(name);
				out.println(wm.name + "\t" + wm.command + "\t" + wm.process + "\t" + wm.id + "\t" + wm.iconame);
			}
			out.println("[onlaunch]");
			// One line per command, so a manager with two launch commands gives two lines, each
			// read back through addOnLaunchCommand.
			for (String name : WindowManager.onLaunch.keySet())
				for (String command : WindowManager.onLaunch.get(name)) out.println(name + "\t" + command);
			out.println("[onkill]");
			for (String name : WindowManager.onKill.keySet())
				for (String command : WindowManager.onKill.get(name)) out.println(name + "\t" + command);
			out.println("[tools]");
			// The type number leads each line so that read can send the rest to the matching list;
			// a panel line starts with 2.
			for (ArrayList<SysTool> list : SysTool.lists())
				for (SysTool tool : list)
					out.println(tool.type + "\t" + tool.name + "\t" + tool.command + "\t" + tool.process + "\t" + tool.iconame);
			out.println("[launchers]");
			for (SysLauncher launcher : SysLauncher.launchersByName.values())
				if (launcher.keys == null)
					out.println(launcher.name + "\t" + launcher.categ + "\t" + launcher.command + "\t" + launcher.iconame);
			out.println("[keylaunchers]");
			for (SysLauncher launcher : SysLauncher.launchersByName.values())
				if (launcher.keys != null) {
					String keys = "";
					// Keys {17, 67} build ",17,67", and substring(1) drops the leading comma to
					// give "17,67".
					for (int key : launcher.keys) keys += "," + key;
					out.println(launcher.name + "\t" + launcher.categ + "\t" + keys.substring(1) + "\t" + launcher.iconame);
				}
			out.println("[docks]");
			// Fields are name, window kind, size, vertical flag, background as #RRGGBB, effect
			// bits, the four icon sizes joined by colons, x;y position and icon.
			for (Dock dock : Dock.docks.values())
				out.println(dock.name + "\t" + (dock.window instanceof JWindow ? "window" : "frame") + "\t" + dock.docksize + "\t"
						+ dock.vertical + "\t" + Painter.getHTMLCode(dock.getBackground()) + "\t" + dock.effects + "\t"
						+ dock.iconsizes[0] + ":" + dock.iconsizes[1] + ":" + dock.iconsizes[2] + ":" + dock.iconsizes[3] + "\t"
						+ dock.window.getX() + ";" + dock.window.getY() + "\t" + dock.icon);
			out.println("[docklaunchers]");
			// One line per button, in the dock's component order, naming the launcher that
			// dock.launchers maps the button to.
			for (Dock dock : Dock.docks.values())
				for (Component button : dock.getComponents())
					out.println(dock.name + "\t" + dock.launchers.get(button).name);
		} catch (Exception e) {
		}
		// Taken after the writer is closed, so this method's own change does not make checkChanges
		// reread the file; for a missing file lastModified gives 0.
		stamp = conf.lastModified();
	}

	/**
	 * Forgets what is held and builds it again from swid.conf; a line that its constructor refuses
	 * is skipped.
	 */
	public static void read() {
		// Everything is emptied first, so an entry deleted from the file does not survive the
		// reload.
		WindowManager.forgetAll();
		Dock.forgetAll();
		for (ArrayList<SysTool> list : SysTool.lists()) list.clear();
		SysLauncher.launchersByCateg.clear();
		SysLauncher.launchersByName.clear();
		options.clear();
		wallpapers.clear();
		sessions.clear();
		// Stamped before reading, so an edit that lands while the lines are read still differs and
		// triggers another read.
		stamp = conf.lastModified();
		final ArrayList<String> lines = new ArrayList<String>();
		try {
			// A missing or unreadable file leaves lines empty, and the program then holds nothing.
			lines.addAll(Files.readAllLines(conf.toPath(), StandardCharsets.UTF_8));
		} catch (Exception e) {
		}
		// Lines before the first header fall under "" and match no case.
		String section = "";
		for (String line : lines)
			try {
				if (line.startsWith("#") || line.trim().length() == 0) continue;
				if (line.startsWith("[")) {
					section = line.trim();
					continue;
				}
				// fields splits at every tab, while rest keeps all after the first one: for
				// "E17type\t32ppc" fields is {E17type, 32ppc} and rest is 32ppc; a line without a
				// tab gives the whole line as rest.
				final String[] fields = line.split("\t");
				final String rest = line.substring(line.indexOf('\t') + 1);
				switch (section) {
					case "[options]":
						// split drops trailing empty strings, so "key\t" has one field and is
						// refused instead of being stored with an empty value.
						if (fields.length < 2) throw new Exception();
						options.put(fields[0], rest);
						break;
					// A name without a path throws on fields[1], and the catch skips the line.
					case "[wallpapers]": wallpapers.put(fields[0], fields[1]); break;
					case "[sessions]":
						if (fields.length != 3) throw new Exception();
						sessions.add(fields);
						break;
					case "[windowmanagers]": new WindowManager(line); break;
					case "[onlaunch]": WindowManager.addOnLaunchCommand(line); break;
					case "[onkill]": WindowManager.addOnKillCommand(line); break;
					case "[tools]": new SysTool(Integer.parseInt(fields[0]), rest); break;
					case "[launchers]": new SysLauncher(line); break;
					case "[keylaunchers]":
						// Field order is name, category, keys, icon, hence fields[1] and fields[0]
						// swapped in the call; a code that is not a number skips the line.
						final String[] codes = fields[2].split(",");
						final int[] keys = new int[codes.length];
						for (int i = 0; i < keys.length; i++) keys[i] = Integer.parseInt(codes[i]);
						new SysLauncher(fields[1], fields[0], keys, fields[3]);
						break;
					case "[docks]": new Dock(line); break;
					case "[docklaunchers]":
						// The launcher must already be loaded from an earlier section; an unknown
						// dock name fails on get and is skipped the same way.
						final SysLauncher launcher = SysLauncher.launchersByName.get(fields[1]);
						if (launcher == null) throw new Exception();
						Dock.docks.get(fields[0]).addLauncher(launcher);
						break;
				}
			} catch (Exception e) {
				// a malformed line is skipped, the rest still loads
			}
	}

	/**
	 * Reads swid.conf again when it changed on disk since the last read or write.
	 */
	public static void checkChanges() {
		// Any difference, older or newer, rereads; a deleted file gives 0 and so clears everything
		// once.
		if (conf.lastModified() != stamp)
			read();
	}
}
