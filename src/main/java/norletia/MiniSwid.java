/*
 * Builds and refreshes a small French-labelled window that lists the desktop's windows and drives
 * them through wmctrl commands. check is the entry point: it parses an option line and creates or
 * swaps the JFrame or JWindow. It then either hides that window behind a desktop notification or
 * rebuilds it with setMenuBar and then setContentPane, in that order because the content reads the
 * window manager the menu bar loads. One shared listener instance receives every button, menu and
 * mouse event and turns each into a shell command. Handlers raise norefresh while they run, so
 * check waits instead of replacing the components under them.
 */
package norletia;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JWindow;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.filechooser.FileSystemView;

import staff.Commander;
import staff.ConfLoader;
import staff.Painter;
import staff.SysProcess;
import staff.SysTool;
import staff.SysWindow;
import staff.WindowManager;

/**
 * Every field except dragged is static, and the private constructor is called once, for the shared
 * listener, so a single MiniSwid window exists per process.
 */
public final class MiniSwid implements ActionListener, MouseInputListener, WindowListener
{
	private MiniSwid(){}

	/**
	 * check compares the modification times of these two files to decide visibility: a newer
	 * hidestamp hides the window. windowClosing touches hidestamp, and the notification command
	 * touches showstamp when it ends.
	 */
	public static final File showstamp = new File(FileSystemView.getFileSystemView().getHomeDirectory()+"/.swidrc/MiniSwid.show"), hidestamp = new File(FileSystemView.getFileSystemView().getHomeDirectory()+"/.swidrc/MiniSwid.hide");

	/**
	 * One map per action, indexed like starts and ends: 0 close, 1 shade, 2 hide, 3 below, 4
	 * above, 5 maximize, and 6 the title button that activates the window. Each map ties a button
	 * to the window it acts on, and setContentPane recreates all seven maps.
	 */
	private static final HashMap<JButton, SysWindow>[] winBtns = new HashMap[7];
	/**
	 * gap is the pointer's offset from the window's top-left corner at the last press, used by
	 * middle-button dragging; coords is the window position last applied or saved.
	 */
	private static final Point gap = new Point(0, 0), coords = new Point(0, 0);

	/**
	 * Maps a menu title to that menu's checkbox items and the tool each item starts or stops;
	 * generateMenu replaces the inner map whenever it rebuilds a menu with the same title.
	 */
	private static final HashMap<String, HashMap<JCheckBoxMenuItem, SysTool>> daemons = new HashMap<>();
	/**
	 * Radio items of the window manager and desktop menus, mapped to what they launch; setMenuBar
	 * clears and refills both maps.
	 */
	private static final HashMap<JRadioButtonMenuItem, WindowManager> wms = new HashMap<>();
	private static final HashMap<JRadioButtonMenuItem, SysTool> dms = new HashMap<>();
	/**
	 * Single listener registered on every component, so the dragged field below is shared by all
	 * of them.
	 */
	private static final MiniSwid listener = new MiniSwid();

	private static final Color hover = Color.RED, activeWindow = Color.decode("#008800");
	/**
	 * Each command is starts[i] + window id + ends[i], where i is the winBtns index of the pressed
	 * button; index 0 closes, index 6 activates, and the other indexes toggle one window state.
	 */
	private static final String[] starts =
	{
		"wmctrl -i -c ",
		"wmctrl -i -r ",
		"wmctrl -i -r ",
		"wmctrl -i -r ",
		"wmctrl -i -r ",
		"wmctrl -i -r ",
		"wmctrl -i -a "
	};
	private static final String[] ends =
	{
		"", 
		" -b toggle,shaded",
		" -b toggle,hidden",
		" -b toggle,below",
		" -b toggle,above",
		" -b toggle,maximized_horz,maximized_vert",
		""
	};

	private static WindowManager currentWM = null;

	/**
	 * Every event handler sets norefresh while it works, and check sleeps in 100 ms steps until it
	 * drops. allWorkspaces is true when the window manager id is Enlightenment or compiz, and it
	 * changes how workspace buttons and drops behave.
	 */
	private static boolean norefresh = false, allWorkspaces;
	private static JButton stick, deskshow;
	private static JMenuBar menus;
	private static SysTool currentDesktop;

	public static Window window = null;
	/**
	 * Command line of the shown notification, passed to Commander.kill to remove it; null when no
	 * notification is shown.
	 */
	private static String notif = null;
	private static JButton[] workspaces;
	/**
	 * Refresh period parsed from the first field of the option line.
	 */
	public static int refreshTime = 1;
	/**
	 * Icon path from the fourth option field, or "#none"; it serves both as the notification icon
	 * and as the frame icon.
	 */
	private static String icon;
	/**
	 * Window whose title button was pressed, kept until release to decide where it is dropped;
	 * null otherwise.
	 */
	private SysWindow dragged;

	private static final ImageIcon deskicon = new ImageIcon(ClassLoader.getSystemResource("icons/deskshow.png"));
	
/** {@inheritDoc} */
public void actionPerformed(ActionEvent event)
{
	// Each branch below clears the flag again before returning; leaving it set would keep check
	// waiting forever.
	norefresh = true;
		
	if(event.getSource() instanceof JRadioButtonMenuItem)
	{
		// A window manager choice only launches that manager; the ButtonGroup has already moved
		// the selection.
		if(wms.get(event.getSource()) != null)
		{
			wms.get(event.getSource()).launch();
			norefresh = false;
			return;
		}
		
		// Only one desktop manager runs at a time: the current one is killed before the choice is
		// launched, and the "Aucun" item, absent from dms, leaves none running. Choosing the
		// current one again changes nothing.
		if(dms.get(event.getSource()) == currentDesktop)
		{
			norefresh = false;
			return;
		}
		if(currentDesktop != null)
			currentDesktop.kill();

		currentDesktop = dms.get(event.getSource());
		if(currentDesktop != null)
			currentDesktop.launch();
		norefresh = false;
		return;
	}
		
	if(event.getSource() instanceof JCheckBoxMenuItem)
	{		
		// The checkbox has already flipped when the event arrives, so selected means start the
		// tool and cleared means stop it. The item is searched for in every menu's map because the
		// event does not say which menu it came from.
		if(((JCheckBoxMenuItem)event.getSource()).isSelected())
		{
			for(String menu : daemons.keySet())
				if(daemons.get(menu).get(event.getSource()) != null)
				{
					daemons.get(menu).get(event.getSource()).launch();
					norefresh = false;

					return;
				}
		}
		else
		{
			for(String menu : daemons.keySet())
				if(daemons.get(menu).get(event.getSource()) != null)
				{
					daemons.get(menu).get(event.getSource()).kill();
					norefresh = false;

					return;
				}
		}

		norefresh = false;
		return;
	}
	
	if(event.getSource() instanceof JButton)
	{
		if(event.getSource() == deskshow)
		{
			// The desktop-showing state is kept on the window manager object and toggled with
			// wmctrl -k.
			if(currentWM.showingDesktop)
			{
				Commander.launch("wmctrl -k off");
				currentWM.showingDesktop = false;
			}
			else
			{
				Commander.launch("wmctrl -k on");
				currentWM.showingDesktop = true;
			}

			norefresh = false;
			return;
		}
		else
			for(int i = 0; i < workspaces.length; i ++)
				if(workspaces[i].equals(event.getSource()))
				{
					// The button's index in workspaces is the workspace number; these buttons only
					// carry this listener when allWorkspaces is false.
					Commander.launch("wmctrl -s " + i);
					norefresh = false;

					return;
				}

		// The map index selects the command. For example, a title button, in winBtns[6], runs
		// "wmctrl -i -a " + id to activate its window, and a button in winBtns[0] runs "wmctrl -i
		// -c " + id to close it.
		for(int i = 0; i < winBtns.length; i ++)
			for(JButton but : winBtns[i].keySet())
				if(but == event.getSource())
				{
					Commander.launch(starts[i] + winBtns[i].get(but).id + ends[i]);
					norefresh = false;

					return;
				}
	}
	
	norefresh = false;
}

/** {@inheritDoc} */
public void mouseEntered(MouseEvent event)
{
	// Only buttons change their look; events from the window itself are ignored.
	if(!(event.getSource() instanceof JButton))
		return;

	norefresh = true;

	if(event.getSource() == deskshow)
		deskshow.setContentAreaFilled(true);
	else
	{
		// Icon buttons are matched by identity against Painter's normal icons, which makeLine
		// assigns as they are, and get the hover icon at the same index.
		if(((JButton)event.getSource()).getIcon() != null)
			for(int i = 0; i < Painter.winBtnsNormal.length; i ++)
				if(((JButton)event.getSource()).getIcon() == Painter.winBtnsNormal[i])
					((JButton)event.getSource()).setIcon(Painter.winBtnsHover[i]);

		// Title buttons have no icon and turn red instead.
		for(JButton btn : winBtns[6].keySet())
			if(event.getSource() == btn)
				btn.setForeground(hover);
	}

	norefresh = false;
}

/** {@inheritDoc} */
public void mouseExited(MouseEvent event)
{
	if(!(event.getSource() instanceof JButton))
		return;

	norefresh = true;

	if(event.getSource() == deskshow)
		deskshow.setContentAreaFilled(false);
	else
	{
		if(((JButton)event.getSource()).getIcon() != null)
			for(int i = 0; i < Painter.winBtnsHover.length; i ++)
				if(((JButton)event.getSource()).getIcon() == Painter.winBtnsHover[i])
					((JButton)event.getSource()).setIcon(Painter.winBtnsNormal[i]);

		for(JButton btn : winBtns[6].keySet())
			if(event.getSource() == btn)
				btn.setForeground(SysWindow.activeWindow == winBtns[6].get(btn) ? activeWindow : null);
	}

	norefresh = false;
}

/** {@inheritDoc} */	
public void mousePressed(MouseEvent event)
{
	// Only title buttons are keys of winBtns[6], so any other source leaves dragged null. The gap
	// is recorded on every press, so a middle-button drag can start on any component carrying this
	// listener.
	dragged = winBtns[6].get(event.getSource());
	gap.x = event.getXOnScreen() - window.getX();
	gap.y = event.getYOnScreen() - window.getY();

	// Held until release, so check does not rebuild the buttons during a press or a drag.
	norefresh = true;
}

/** {@inheritDoc} */	
public void mouseReleased(MouseEvent event)
{
	if(dragged != null)
	{
		// Drop targets are tested in screen coordinates. A release over stick makes the window
		// sticky. A release over the i-th workspace button removes sticky and moves the window to
		// workspace i, or only removes sticky when allWorkspaces is true. A release anywhere else
		// sends no command.
		if(!new Rectangle(stick.getLocationOnScreen(), stick.getSize()).contains(event.getLocationOnScreen()))
		{
			for(int i = 0; i < workspaces.length; i ++)
				if(new Rectangle(workspaces[i].getLocationOnScreen(), workspaces[i].getSize()).contains(event.getLocationOnScreen()))
				{
					if(!allWorkspaces)
						Commander.request("wmctrl -i -r " + dragged.id + " -b remove,sticky ;"+
								" wmctrl -i -r " + dragged.id + " -t " + i);
					else
						Commander.request("wmctrl -i -r " + dragged.id + " -b remove,sticky");
				}
		}
		else
			Commander.request("wmctrl -i -r " + dragged.id + " -b add,sticky");

		dragged = null;
	}
	norefresh = false;
}

/** {@inheritDoc} */	
public void mouseDragged(MouseEvent event)
{
	// Only the middle button moves the whole window, keeping the pointer at the offset in gap. For
	// example, after a press at screen 130,210 on a window at 100,200 (gap 30,10), dragging to
	// 500,400 moves the window to 470,390.
	if(SwingUtilities.isMiddleMouseButton(event))
		window.setLocation(event.getXOnScreen() - gap.x, event.getYOnScreen() - gap.y);
}

/** {@inheritDoc} */	
public void windowClosing(WindowEvent event){Commander.launch("touch "+hidestamp);}
					
/** {@inheritDoc} */	
public void mouseClicked(MouseEvent event){}
	
/** {@inheritDoc} */	
public void mouseMoved(MouseEvent event){}

/** {@inheritDoc} */
public void windowActivated(WindowEvent event){}

/** {@inheritDoc} */
public void windowClosed(WindowEvent event){}

/** {@inheritDoc} */
public void windowDeactivated(WindowEvent event){}

/** {@inheritDoc} */
public void windowDeiconified(WindowEvent event){}

/** {@inheritDoc} */
public void windowIconified(WindowEvent event){}

/** {@inheritDoc} */
public void windowOpened(WindowEvent event){}

/**
 * Parses an "x;y" field and moves the already created window there. A missing or non-integer part
 * becomes 0: "120;40" gives 120,40, and "120" gives 120,0.
 */
private static void setCoords(String option)
{
	if(option == null)
	{
		coords.x = 0;
		coords.y = 0;
	}

	String[] options = option.split(";");
	try
	{
		coords.x = Integer.parseInt(options[0]);
	}
	catch(Exception e)
	{
		coords.x = 0;
	}
	try
	{
		coords.y = Integer.parseInt(options[1]);
	}
	catch(Exception e)
	{
		coords.y = 0;
	}

	window.setLocation(coords);
}

private static void setMenuBar()
{
	menus = new JMenuBar();
	// The process list is read once and shared by every isRunning check while the menus are built.
	ArrayList<SysProcess> plist = SysProcess.listProcess();
	
	// currentWM is reloaded here and read by setContentPane, tooltipText and makeLine, so this
	// method must run before them.
	currentWM = WindowManager.getCurrent(true);
	// The items of the last menus are forgotten with them.
	wms.clear();
	dms.clear();

	JMenu menu = new JMenu("Gest. Fen.");
	ButtonGroup bg = new ButtonGroup();
	boolean found = false;
	for(String wm : WindowManager.getAllNames())
	{
		JRadioButtonMenuItem button = new JRadioButtonMenuItem(wm);
		bg.add(button);
		button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		button.addActionListener(listener);

		// The first manager whose id matches the current one is selected; found keeps any later
		// match from taking the selection.
		if(!found && WindowManager.getByName(wm).id.equals(currentWM.id))
		{
			button.setSelected(true);
			found = true;
		}

		wms.put(button, WindowManager.getByName(wm));
		menu.add(button);
	}
	menus.add(menu);

	// currentDesktop is recomputed from the running processes: the first running desktop manager
	// wins, and when none runs, the "Aucun" item is selected.
	currentDesktop = null;

	menu = new JMenu("Bureau");
	bg = new ButtonGroup();
	found = false;
	for(SysTool dm : SysTool.desktopManagers)
	{
		JRadioButtonMenuItem button = new JRadioButtonMenuItem(dm.name);
		bg.add(button);
		button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		button.addActionListener(listener);

		if(!found && dm.isRunning(plist))
		{
			button.setSelected(true);
			currentDesktop = dm;
			found = true;
		}

		dms.put(button, dm);
		menu.add(button);
	}
	JRadioButtonMenuItem button = new JRadioButtonMenuItem("Aucun");
	bg.add(button);
	button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	button.setSelected(!found);
	button.addActionListener(listener);
	menu.add(button);
	menus.add(menu);

	menus.add(generateMenu("Panel", SysTool.panels, plist));
	menus.add(generateMenu("Périphs.", SysTool.volumesManagers, plist));
	menus.add(generateMenu("Prefs.", SysTool.preferences, plist));
	menus.add(generateMenu("Batterie", SysTool.powerManagers, plist));

	// A JFrame takes the bar as its menu bar. A JWindow has no menu bar, so the bar goes at the
	// top of its content pane, which check empties before each rebuild.
	if(window instanceof JFrame)
		((JFrame)window).setJMenuBar(menus);
	else
		((JWindow)window).getContentPane().add(menus, BorderLayout.NORTH);
}

private static void setContentPane()
{
	JPanel mainPanel = new JPanel(new BorderLayout());
	// Under these two window managers, workspace buttons get no click action or hand cursor, and
	// no window is shown as belonging to another workspace.
	allWorkspaces = "Enlightenment".equals(currentWM.id) || "compiz".equals(currentWM.id);

	GridBagConstraints gbc = new GridBagConstraints();
	gbc.fill = GridBagConstraints.BOTH;
	gbc.weightx = 1.0;
	gbc.weighty = 1.0;

	// Fresh maps for the buttons about to be built; the previous buttons go away with the old
	// maps.
	for(int i = 0; i < winBtns.length; i ++)
		winBtns[i] = new HashMap<>();

	JPanel panel = new JPanel(new GridBagLayout());
	gbc.gridwidth = GridBagConstraints.REMAINDER;//colspan
	// The date and hour labels each fill a full row; the buttons that follow share one row with
	// equal weights.
	panel.add(new JLabel(getDate(), SwingConstants.CENTER), gbc);
	panel.add(new JLabel(getHour(), SwingConstants.CENTER), gbc);
	gbc.gridwidth = 1;//colspan

	deskshow = new JButton(deskicon);
	deskshow.setFocusPainted(false);
	deskshow.setBorderPainted(false);
	deskshow.setContentAreaFilled(false);
	deskshow.addActionListener(listener);
	deskshow.addMouseListener(listener);
	deskshow.addMouseMotionListener(listener);
	deskshow.setToolTipText("Afficher le bureau");
	deskshow.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	deskshow.setPreferredSize(new Dimension(deskicon.getIconWidth(), deskicon.getIconHeight()));
	panel.add(deskshow, gbc);

	// One button per workspace name. Its index is the workspace number used by actionPerformed,
	// tooltipText and mouseReleased.
	workspaces = new JButton[currentWM.workspacesNames.length];
	for(int i = 0; i < workspaces.length; i ++)
	{
		workspaces[i] = new JButton();
		workspaces[i].addMouseListener(listener);
		workspaces[i].addMouseMotionListener(listener);
		workspaces[i].setToolTipText(currentWM.workspacesNames[i]);

		if(!allWorkspaces)
		{	
			workspaces[i].addActionListener(listener);
			workspaces[i].setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
		panel.add(workspaces[i], gbc);
	}

	// stick only serves as a drop target for dragged titles; it has no action listener.
	stick = new JButton();
	stick.addMouseListener(listener);
	stick.addMouseMotionListener(listener);
	stick.setToolTipText("Tous les bureaux");
	panel.add(stick, gbc);
	mainPanel.add(panel, BorderLayout.NORTH);

	JPanel listPanel = new JPanel(new GridBagLayout());
	gbc.gridwidth = GridBagConstraints.REMAINDER;//colspan
	// Each line ends with the title button, constrained to REMAINDER, which closes the row after
	// the six icon buttons.
	for(SysWindow win : SysWindow.listWindows())
		makeLine(listPanel, win, gbc);
	panel = new JPanel(new BorderLayout());
	// Placing the grid at the top of a BorderLayout keeps the rows at their preferred height
	// inside the scroll pane, instead of spreading them over its full height.
	panel.add(listPanel, BorderLayout.NORTH);

	mainPanel.add(new JScrollPane(panel), BorderLayout.CENTER);

	if(window instanceof JFrame)
		((JFrame)window).setContentPane(mainPanel);
	else
		((JWindow)window).getContentPane().add(mainPanel, BorderLayout.CENTER);
}

private static JMenu generateMenu(String name, ArrayList<SysTool> content, ArrayList<SysProcess> plist)
{
	// put replaces any map left over from an earlier build of a menu with the same title.
	daemons.put(name, new HashMap<>());

	JMenu menu = new JMenu(name);

	for(SysTool tool : content)
	{
		JCheckBoxMenuItem box = new JCheckBoxMenuItem(tool.name);

		box.addActionListener(listener);
		// Each checkbox starts out showing whether its tool is running now.
		box.setSelected(tool.isRunning(plist));
		box.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		daemons.get(name).put(box, tool);
		menu.add(box);
	}

	return menu;
}

private static JButton createButton(String text, ImageIcon icon, int fontStyle, Color color, String tooltip)
{
	JButton button = new JButton(text, icon);
	// An icon button is sized exactly to its icon.
	if(icon != null)
		button.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
	button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	if(color != null)
		button.setForeground(color);
	// A plain style keeps the button's current font rather than deriving a plain one.
	if(fontStyle != Font.PLAIN)
		button.setFont(button.getFont().deriveFont(fontStyle));
	// Buttons are drawn without fill, focus ring or border, and get all three listener roles from
	// the shared listener.
	button.setContentAreaFilled(false);
	button.setFocusPainted(false);
	button.setBorderPainted(false);
	button.setToolTipText(tooltip);
	button.addActionListener(listener);
	button.addMouseListener(listener);
	button.addMouseMotionListener(listener);
	
	return button;
}

private static String tooltipText(SysWindow window)
{
	// Gives "(Tous les bureaux) " for a window on every workspace (workspace -1), or "(name) "
	// when the window sits on another workspace, then its geometry. For example, 800x600 at -5,20
	// on the current workspace gives "Géométrie: 800x600-5+20"; the minus sign comes from the
	// number itself.
	return 	(window.workspace == -1 ? "(Tous les bureaux) " : 
		(!allWorkspaces && window.workspace != currentWM.currentWorkspace ? "(" + workspaces[window.workspace].getToolTipText() + ") ": "")) +
		"Géométrie: " + window.bounds.width + "x" + window.bounds.height + (window.bounds.x < 0 ? "" : "+") + window.bounds.x + (window.bounds.y < 0 ? "" : "+") + window.bounds.y;
}

private static void makeLine(JPanel listPanel, SysWindow window, GridBagConstraints gbc)
{
	// The six icon buttons take Painter's normal icons in reverse index order, from icon 5 for
	// close to icon 0 for maximize; each winBtns index follows starts and ends.
	JButton button = createButton(null, Painter.winBtnsNormal[5], Font.PLAIN, null, "Fermer");
	winBtns[0].put(button, window);
	listPanel.add(button);
	button = createButton(null, Painter.winBtnsNormal[4], Font.PLAIN, null, "Enrouler");
	winBtns[1].put(button, window);
	listPanel.add(button);
	button = createButton(null, Painter.winBtnsNormal[3], Font.PLAIN, null, "Réduire");
	winBtns[2].put(button, window);
	listPanel.add(button);
	button = createButton(null, Painter.winBtnsNormal[2], Font.PLAIN, null, "Surbaisser");
	winBtns[3].put(button, window);
	listPanel.add(button);
	button = createButton(null, Painter.winBtnsNormal[1], Font.PLAIN, null, "Surélever");
	winBtns[4].put(button, window);
	listPanel.add(button);
	button = createButton(null, Painter.winBtnsNormal[0], Font.PLAIN, null, "Maximiser");
	winBtns[5].put(button, window);
	listPanel.add(button);

	// The active window's title is bold and green. A window on another workspace is italic, unless
	// it is on every workspace or allWorkspaces is true. The styles combine, giving BOLD|ITALIC
	// for an active window on another workspace.
	int font = window == SysWindow.activeWindow ? Font.BOLD : Font.PLAIN;
	if(!allWorkspaces && window.workspace != -1 && window.workspace != currentWM.currentWorkspace)
		font |= Font.ITALIC;

	button = createButton(window.title, null, font, 
			(window == SysWindow.activeWindow ? activeWindow : null), tooltipText(window));
	winBtns[6].put(button, window);
	button.setHorizontalAlignment(SwingConstants.LEFT);
	listPanel.add(button, gbc);
}

private static String getDate()
{
	String result = "";
	Calendar date = Calendar.getInstance();

	// DAY_OF_WEEK counts from 1 for Sunday, while MONTH counts from 0 for January, hence the
	// different case ranges.
	switch(date.get(Calendar.DAY_OF_WEEK))
	{
		case 1: result = "Dimanche"; break;
		case 2: result = "Lundi"; break;
		case 3: result = "Mardi"; break;
		case 4: result = "Mercredi"; break;
		case 5: result = "Jeudi"; break;
		case 6: result = "Vendredi"; break;
		case 7: result = "Samedi"; break;
	}
	result += " " + date.get(Calendar.DAY_OF_MONTH) + " ";

	switch(date.get(Calendar.MONTH))
	{
		case 0: result += "Janvier"; break;
		case 1: result += "Février"; break;
		case 2: result += "Mars"; break;
		case 3: result += "Avril"; break;
		case 4: result += "Mai"; break;
		case 5: result += "Juin"; break;
		case 6: result += "Juillet"; break;
		case 7: result += "Août"; break;
		case 8: result += "Septembre"; break;
		case 9: result += "Octobre"; break;
		case 10: result += "Novembre"; break;
		case 11: result += "Décembre"; break;
	}

	// The result reads "Nous sommes le <jour> <n> <mois> <année>," and the label from getHour
	// continues the sentence.
	return "Nous sommes le " + result + " " + date.get(Calendar.YEAR) + ",";
}

private static String getHour()
{
	String hour = "il est";
	Calendar date = Calendar.getInstance();
	// HOUR_OF_DAY runs from 0 to 23 and MINUTE from 0 to 59, so every value has a case. For
	// example, 21:00 gives "il est vingt-et-une heures." and 21:01 gives "il est vingt-et-une
	// heures une."
	switch(date.get(Calendar.HOUR_OF_DAY))
	{
		case 0: hour += " zéro heures"; break;
		case 1: hour += " une heure"; break;
		case 2: hour += " deux heures"; break;
		case 3: hour += " trois heures"; break;
		case 4: hour += " quatre heures"; break;
		case 5: hour += " cinq heures"; break;
		case 6: hour += " six heures"; break;
		case 7: hour += " sept heures"; break;
		case 8: hour += " huit heures"; break;
		case 9: hour += " neuf heures"; break;
		case 10: hour += " dix heures"; break;
		case 11: hour += " onze heures"; break;
		case 12: hour += " douze heures"; break;
		case 13: hour += " treize heures"; break;
		case 14: hour += " quatorze heures"; break;
		case 15: hour += " quinze heures"; break;
		case 16: hour += " seize heures"; break;
		case 17: hour += " dix-sept heures"; break;
		case 18: hour += " dix-huit heures"; break;
		case 19: hour += " dix-neuf heures"; break;
		case 20: hour += " vingt heures"; break;
		case 21: hour += " vingt-et-une heures"; break;
		case 22: hour += " vingt-deux heures"; break;
		case 23: hour += " vingt-trois heures"; break;
	}

	switch(date.get(Calendar.MINUTE))
	{
		case 0: return hour + ".";
		case 1: return hour + " une.";
		case 2: return hour + " deux.";
		case 3: return hour + " trois.";
		case 4: return hour + " quatre.";
		case 5: return hour + " cinq.";
		case 6: return hour + " six.";
		case 7: return hour + " sept.";
		case 8: return hour + " huit.";
		case 9: return hour + " neuf.";
		case 10: return hour + " dix.";
		case 11: return hour + " onze.";
		case 12: return hour + " douze.";
		case 13: return hour + " treize.";
		case 14: return hour + " quatorze.";
		case 15: return hour + " quinze.";
		case 16: return hour + " seize.";
		case 17: return hour + " dix-sept.";
		case 18: return hour + " dix-huit.";
		case 19: return hour + " dix-neuf.";
		case 20: return hour + " vingt.";
		case 21: return hour + " vingt-et-une.";
		case 22: return hour + " vingt-deux.";
		case 23: return hour + " vingt-trois.";
		case 24: return hour + " vingt-quatre.";
		case 25: return hour + " vingt-cinq.";
		case 26: return hour + " vingt-six.";
		case 27: return hour + " vingt-sept.";
		case 28: return hour + " vingt-huit.";
		case 29: return hour + " vingt-neuf.";
		case 30: return hour + " trente.";
		case 31: return hour + " trente-et-une.";
		case 32: return hour + " trente-deux.";
		case 33: return hour + " trente-trois.";
		case 34: return hour + " trente-quatre.";
		case 35: return hour + " trente-cinq.";
		case 36: return hour + " trente-six.";
		case 37: return hour + " trente-sept.";
		case 38: return hour + " trente-huit.";
		case 39: return hour + " trente-neuf.";
		case 40: return hour + " quarante.";
		case 41: return hour + " quarante-et-une.";
		case 42: return hour + " quarante-deux.";
		case 43: return hour + " quarante-trois.";
		case 44: return hour + " quarante-quatre.";
		case 45: return hour + " quarante-cinq.";
		case 46: return hour + " quarante-six.";
		case 47: return hour + " quarante-sept.";
		case 48: return hour + " quarante-huit.";
		case 49: return hour + " quarante-neuf.";
		case 50: return hour + " cinquante.";
		case 51: return hour + " cinquante-et-une.";
		case 52: return hour + " cinquante-deux.";
		case 53: return hour + " cinquante-trois.";
		case 54: return hour + " cinquante-quatre.";
		case 55: return hour + " cinquante-cinq.";
		case 56: return hour + " cinquante-six.";
		case 57: return hour + " cinquante-sept.";
		case 58: return hour + " cinquante-huit.";
		case 59: return hour + " cinquante-neuf.";
	}

	// Only reached if Calendar returns a minute outside 0 to 59.
	return "";
}

/**
 * Takes an option line of the form "refresh:kind:x;y:icon", such as "1:frame:100;50:#none", and
 * brings the window in line with it.
 */
public static void check(String optline)
{
	// Waits for any event handler that is still running to finish.
	while(norefresh)
	{
		try{Thread.sleep(100);}
		catch(Exception e){}
	}

	// Nor while one of the menus is open, whose items must still find their choice: a later check
	// rebuilds them.
	if(MenuSelectionManager.defaultManager().isComponentPartOfCurrentMenu(menus))
		return;
	
	// A null or "#none" line removes the window and its notification entirely.
	if(optline == null || optline.equals("#none"))
	{
		if(window != null)
			window.dispose();
		if(notif != null)
			Commander.kill(notif);
		window = null;
			return;
	}
	
	// The fields are the refresh time, the window kind, the position and the icon;
	// Integer.parseInt throws on a non-numeric refresh time.
	String[] options = optline.split(":");
	
	refreshTime = Integer.parseInt(options[0]);
	
	// A missing window is created as a JFrame for "frame" and as a JWindow for any other kind. An
	// existing window is only replaced when the kind switches between "frame" and "window". Frames
	// ignore their close button, which windowClosing handles instead, and every window starts at
	// coords with a fixed 400x300 size.
	if(window == null)
		if("frame".equals(options[1]))
		{
			window = new JFrame("MiniSwid");
			((JFrame)window).setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			window.addWindowListener(listener);
			window.addMouseListener(listener);
			window.addMouseMotionListener(listener);
			((JFrame)window).setResizable(false);
			window.setLocation(coords);
			window.setSize(400, 300);
		}
		else
		{
			window = new JWindow();
			window.addWindowListener(listener);
			window.addMouseListener(listener);
			window.addMouseMotionListener(listener);
			window.setLocation(coords);
			window.setSize(400, 300);
		}
	else if("frame".equals(options[1]) && window instanceof JWindow)
	{
		window.dispose();
		window = new JFrame("MiniSwid");
		((JFrame)window).setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		window.addWindowListener(listener);
		window.addMouseListener(listener);
		window.addMouseMotionListener(listener);
		((JFrame)window).setResizable(false);
		window.setLocation(coords);
		window.setSize(400, 300);
	}
	else if("window".equals(options[1]) && window instanceof JFrame)
	{
		window.dispose();
		window = new JWindow();
		window.addWindowListener(listener);
		window.addMouseListener(listener);
		window.addMouseMotionListener(listener);
		window.setLocation(coords);
		window.setSize(400, 300);
	}
	
	// If the window has moved since the last check, the new position wins: it is stored, and the
	// MiniSwid option is rewritten with the icon from the previous call, since icon is reassigned
	// below. Otherwise a changed position in the options is applied.
	if(!window.getLocation().equals(coords))
	{
		coords.x = window.getX();
		coords.y = window.getY();
		ConfLoader.options.put("MiniSwid", refreshTime + ":" + (window instanceof JFrame ? "frame" : "window")
				+ ":" + coords.x + ";" + coords.y + ":" + (icon == null ? "#none" : icon));
	}
	else if(!(coords.x + ";" + coords.y).equals(options[2]))
		setCoords(options[2]);
	
	icon = options[3];
	
	// Closing the window touches hidestamp and hides the window here; when the notification
	// command ends it touches showstamp, so the next check shows the window again.
	if(hidestamp.lastModified() > showstamp.lastModified())
	{
		window.setVisible(false);
		// The notification is launched once per hiding and never when icon is "#none"; in that
		// case the window stays hidden until showstamp becomes newer.
		if(notif == null && !"#none".equals(icon))
		{
			Commander.launch("zenity --notification --text=\"MiniSwid\" --window-icon=\""+icon+"\"; touch "+showstamp);
			notif = "zenity --notification --text=MiniSwid --window-icon=" + icon;
		}
	}
	else
	{
		if(notif != null)
			Commander.kill(notif);

		notif = null;
		
		// A JWindow holds the menu bar and main panel inside its content pane, so both are removed
		// before being added again; a JFrame replaces them through setJMenuBar and setContentPane.
		if(window instanceof JWindow)
		{
			((JWindow)window).getContentPane().removeAll();
			setMenuBar();
			setContentPane();
			window.setVisible(true);
		}
		else
		{
			setMenuBar();
			// The new content pane is then hidden and shown again, which makes Swing revalidate
			// and repaint it.
			setContentPane();
			// The frame icon is drawn from icon, or from "#Swid" when no icon is set.
			if(icon != null && !"#none".equals(icon))
				((JFrame)window).setIconImage(Painter.brush(icon));
			else
				((JFrame)window).setIconImage(Painter.brush("#Swid"));
			((JFrame)window).getContentPane().setVisible(false);
			((JFrame)window).getContentPane().setVisible(true);
			// A frame that is already visible is not shown again on each refresh.
			if(!window.isVisible())
				window.setVisible(true);
		}
	}
}
}
