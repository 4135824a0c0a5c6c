/*
 * Turns wmctrl window listings into immutable window records and remembers the one wmctrl reports
 * as active. listWindows first reads the active id from a verbose wmctrl run, then builds one
 * record per line of "wmctrl -lG" through the private constructor. activeWindow is shared static
 * state: it is set only when a listed id matches, and otherwise keeps the value from an earlier
 * call.
 */
package staff;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.StringTokenizer;

public final class SysWindow {
	public final String id;
	public final String title;
	public final Rectangle bounds;
	public final int workspace;
	public static SysWindow activeWindow;

	/**
	 * Tokens are read in order: id, workspace, x, y, width and height, then the host field, then
	 * the title. Title words are rejoined with single spaces, so runs of spaces in a title
	 * collapse.
	 */
	private SysWindow(String line) {
		final StringTokenizer st = new StringTokenizer(line, " ");
		this.id = st.nextToken();
		this.workspace = Integer.parseInt(st.nextToken());
		this.bounds = new Rectangle(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));
		// skip the client machine name
		st.nextToken();
		if(st.hasMoreTokens()) {
			String title =  st.nextToken();
			while (st.hasMoreTokens()) {
				title += (" " + st.nextToken());
			}
			this.title = title;
		}
		else this.title = "";
	}

	public static ArrayList<SysWindow> listWindows() {
		ArrayList<SysWindow> list = new ArrayList<SysWindow>();
		// the verbose output's second line holds the active window id as third token
		String[] result = Commander.request("wmctrl -v -r :ACTIVE: -e 0,0").split("\n");
		String active = null;
		if (result.length > 1) {
			final StringTokenizer st = new StringTokenizer(result[1], " ");
			st.nextToken(); st.nextToken();
			active = st.nextToken();
		}
		result = Commander.request("wmctrl -lG").split("\n");
		boolean found = false;
		// An empty output splits into one empty line, which lists no window.
		for (int i=0; i<result.length && result[i].length() > 0; i++) {
			list.add(new SysWindow(result[i]));
			if (!found && list.get(i).id.equals(active)) {
				activeWindow = list.get(i);
				found = true;
			}
		}
		return list;
	}
}
