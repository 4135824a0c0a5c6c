package staff;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * A desktop tool (desktop manager, panel, preferences, volumes or power daemon) that can be
 * launched and killed.
 */
public final class SysTool {
	public static final ArrayList<SysTool> desktopManagers = new ArrayList<SysTool>();
	public static final ArrayList<SysTool> panels = new ArrayList<SysTool>();
	public static final ArrayList<SysTool> preferences = new ArrayList<SysTool>();
	public static final ArrayList<SysTool> volumesManagers = new ArrayList<SysTool>();
	public static final ArrayList<SysTool> powerManagers = new ArrayList<SysTool>();

	public final String name, command, process, iconame;
	public final BufferedImage icon;
	final int type;

	/**
	 * Type 1 desktop manager, 2 panel, 3 preferences, 4 volumes manager, 5 power manager; line holds
	 * name, command, process and icon, tab-separated.
	 */
	public SysTool(int type, String line) throws Exception {
		final String[] fields = line.split("\t");
		// The type is checked before it is used as an index below.
		if (fields.length != 4 || type < 1 || type > 5) throw new Exception();
		this.type = type;
		this.name = fields[0];
		this.command = fields[1];
		this.process = fields[2];
		this.iconame = fields[3];
		this.icon = Painter.brush(iconame);
		// Type 1 goes to index 0 (desktopManagers) and type 5 to index 4 (powerManagers).
		lists()[type - 1].add(this);
	}

	@SuppressWarnings("unchecked")
	static ArrayList<SysTool>[] lists() {
		// A new array is built each call over the same lists, in type order, which is also the
		// order write saves them in.
		return new ArrayList[] {desktopManagers, panels, preferences, volumesManagers, powerManagers};
	}

	public boolean isRunning(ArrayList<SysProcess> plist) {
		// The process text is matched, not the command, so a command run through a wrapper can
		// still be found.
		return Commander.isRunning(plist, process);
	}

	public void launch() {
		Commander.launch(command);
	}

	public void kill() {
		Commander.kill(process);
	}
}
