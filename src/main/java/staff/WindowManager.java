/*
 * Keeps a registry of window managers, indexed by name and by wmctrl id, built from tab-separated
 * lines. Each name has lists of commands to run when that manager is started or replaced. Building
 * a manager registers it and creates its empty hook lists, so the add and remove hook methods only
 * work for names already built; other names hit a null list. getCurrent sets the static current
 * from "wmctrl -m", and launch relies on that to know what to kill. forgetAll empties every map
 * but leaves current as it was.
 */
package staff;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.StringTokenizer;

public final class WindowManager {
	public final String name, id, command, process, iconame;
	public final BufferedImage icon;
	public String[] workspacesNames;
	public boolean showingDesktop;
	public int currentWorkspace;
	public int workspacesNumber;

	private static WindowManager current;

	private static final HashMap<String, WindowManager> byName = new HashMap<String, WindowManager>();
	private static final HashMap<String, WindowManager> byId = new HashMap<String, WindowManager>();
	public static final HashMap<String, ArrayList<String>> onLaunch = new HashMap<String, ArrayList<String>>();
	public static final HashMap<String, ArrayList<String>> onKill = new HashMap<String, ArrayList<String>>();

	/**
	 * Needs exactly five tab-separated fields, in the order name, command, process, id and icon
	 * name. Any other count throws before anything is registered. A later manager with the same
	 * name or id replaces the earlier map entry and resets its hook lists to empty.
	 */
	public WindowManager(String line) throws Exception {
		final StringTokenizer st = new StringTokenizer(line, "\t");
		if(st.countTokens() != 5) throw new Exception();
		this.name = st.nextToken();
		this.command = st.nextToken();
		this.process = st.nextToken();
		this.id = st.nextToken();
		this.iconame = st.nextToken();
		this.icon = Painter.brush(this.iconame);
		byName.put(name, this);
		byId.put(id, this);
		onLaunch.put(this.name, new ArrayList<String>());
		onKill.put(this.name, new ArrayList<String>());
	}
	
	/**
	 * Order matters: the running manager is killed and its kill hooks run before this one's launch
	 * hooks and its own command. A running manager that is not known (current null) is left alone.
	 */
	public void launch() {
		if (current != null) {
			Commander.kill(current.process);
			for(String command : onKill.get(current.name)) Commander.launch(command);
		}
		for(String command : onLaunch.get(this.name)) Commander.launch(command);
		Commander.launch(this.command);
		current = this;
	}

	public static WindowManager getCurrent(boolean details) {
		String[] res = Commander.request("wmctrl -m").split("\n");
		// The first line of "wmctrl -m" reads like "Name: X", and the text after ": " is looked up
		// by id. An unregistered manager makes current null; the details block then fails silently
		// inside the try, and null is returned.
		current = byId.get(res[0].split(": ")[1]);
		if (details) {
			try {
				// The fourth output line gives the show-desktop mode. If the output is shorter,
				// this throws, and the catch leaves every detail field unchanged.
				current.showingDesktop = "ON".equals(res[3].split(": ")[1]);
				if (current.id.equals("Enlightenment")) {
					current.workspacesNames = new String[1];
					current.workspacesNames[0] = "Un seul bureau";
					current.workspacesNumber = enlightenmentWorkspacesNumber();
					current.currentWorkspace = 0;
				} else if (current.id.equals("compiz")) {
					res = Commander.request("wmctrl -d").split("\n");
					current.workspacesNames = new String[1];
					current.workspacesNames[0] = "Un seul bureau";
					current.workspacesNumber = res.length;
					current.currentWorkspace = 0;
				} else {
					res = Commander.request("wmctrl -d").split("\n");
					current.workspacesNames = new String[res.length];
					current.workspacesNumber = res.length;
					current.currentWorkspace = -1;
					for(int i=0; i<res.length; i++) {
						// wmctrl -d marks the current desktop with "*". If no line carries it,
						// currentWorkspace stays -1.
						if (res[i].indexOf("*") > 0) current.currentWorkspace = i;
						final StringTokenizer st = new StringTokenizer(res[i], " ");
						// skip the nine geometry fields preceding the desktop name
						st.nextToken(); st.nextToken(); st.nextToken(); st.nextToken();
						st.nextToken(); st.nextToken(); st.nextToken(); st.nextToken();
						st.nextToken();
						current.workspacesNames[i] = st.nextToken();
						while (st.hasMoreTokens()) current.workspacesNames[i] += " " + st.nextToken();
					}
				}
			} catch (Exception e) {}
		}
		return current;
	}

	public static WindowManager getByName(String name) {
		return byName.get(name);
	}

	public static Set<String> getAllNames() {
		return byName.keySet();
	}

	public static void forgetAll() {
		byName.clear();
		byId.clear();
		onKill.clear();
		onLaunch.clear();
	}

	public static void addOnLaunchCommand(String line) throws Exception {
		final StringTokenizer st = new StringTokenizer(line, "\t");
		if(st.countTokens() != 2) throw new Exception();
		// The first field must name a manager built earlier; an unknown name yields a null list
		// and a NullPointerException.
		onLaunch.get(st.nextToken()).add(st.nextToken());
	}

	public static void addOnKillCommand(String line) throws Exception {
		final StringTokenizer st = new StringTokenizer(line, "\t");
		if(st.countTokens() != 2) throw new Exception();
		onKill.get(st.nextToken()).add(st.nextToken());
	}

	public static void addOnLaunchCommand(String wmname, String command) {
		onLaunch.get(wmname).add(command);
	}

	public static void addOnKillCommand(String wmname, String command) {
		onKill.get(wmname).add(command);
	}

	public static void removeOnLaunchCommand(String wmname, String command) {
		onLaunch.get(wmname).remove(command);
	}

	public static void removeOnKillCommand(String wmname, String command) {
		onKill.get(wmname).remove(command);
	}

	private static int enlightenmentWorkspacesNumber() {
		try {
			final String type = ConfLoader.options.get("E17type");
			String res;
			if (type == null) res = Commander.request("enlightenment_remote -desks-get");
			else if("32ppc".equals(type)) res = Commander.request("export E_IPC_SOCKET=/tmp/enlightenment-$USER/$(ls /tmp/enlightenment-$USER/ | cut -d \"|\" -f1);enlightenment_remote -desks-get");
			else res = Commander.request(type + "enlightenment_remote -desks-get");
			// Skips the first token of the second output line and multiplies the next two, so
			// tokens "d 3 2" give 6. Any failure falls back to 1.
			final StringTokenizer st = new StringTokenizer(res.split("\n")[1], " ");
			st.nextToken();
			return Integer.parseInt(st.nextToken()) * Integer.parseInt(st.nextToken());
		} catch (Exception e) {}
		return 1;
	}
}
