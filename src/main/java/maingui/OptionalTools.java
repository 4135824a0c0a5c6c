/*
 * Builds a scrollable Swing panel with three collapsible sections (system tray, wallpaper and
 * window-manager options) and turns button presses into shell commands run through Commander.
 * refreshView rebuilds listPanel from scratch on each call. It reads ConfLoader.options and
 * ConfLoader.wallpapers, the current WindowManager, and a process list cached in plist for the
 * length of one rebuild. actionPerformed dispatches on the event source: the roll-up, trayer and
 * new-wallpaper actions end by calling refreshView again. Enlightenment module buttons extract
 * bundled .cfg files into the active profile's config directory and reload the module through
 * enlightenment_remote. The section builders fill trayerargs and wall, which actionPerformed later
 * reads, so the tray and repaint actions need their section to have been shown first.
 */
package maingui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileSystemView;

import staff.Commander;
import staff.ConfLoader;
import staff.Painter;
import staff.SysProcess;
import staff.SysTool;
import staff.WindowManager;

/**
 * Display optional tools, e.g..: system tray, wallpaper,...
 */
public final class OptionalTools implements SwidView, ActionListener, MouseListener {
	
	
	// Components
	private final JPanel mainPanel;
		/**
		 * Holds the rows of every section; refreshView empties and refills it, while the controls
		 * below are created once and re-added each time.
		 */
		private final JPanel listPanel;
			/**
			 * The last eFireModule entry unloads the flame module, and the others each load one
			 * bundled flame config.
			 */
			private final JButton newWall,		repaint,		eFireModule[];
	/**
	 * line ends a row and stretches horizontally, hider ends a row at natural width (the roll-up
	 * buttons beside titles), and expand stretches without ending the row.
	 */
	private final GridBagConstraints line, hider, expand;
	/**
	 * Each button's own text records whether its section is expanded, and refreshView reads that
	 * text rather than a separate flag.
	 */
	private final JButton hideWM,	hideWall,	hideSysTray;
	private final JSpinner			trayerMargin,		trayerDistance;
	private final JComboBox			eSnowDensity,		eRainDensity,	trayerEdge,	trayerAlign;
	private final JCheckBox			eClouds,			eXmas,			wmClock;
	private final JButton			eSnowModule,		eRainModule,	trayerKill,	trayerLaunch;
	
	// Var
	private HashMap<String,String> trayerargs;
	/**
	 * Set to null at the start of each refresh, so processes are listed at most once per rebuild
	 * and shared by the tray and wallpaper sections.
	 */
	private ArrayList<SysProcess> plist;
	/**
	 * Recreated whenever the wallpaper list is built; the repaint action reads its current
	 * selection.
	 */
	private JComboBox wall;
	
	/** Constant: list values for the trayer --edge option */
	private static final String[] trayerEdgeValues = {"",	"left",	"right",	"top",	"bottom",	"none"};
	/** Constant: list values for the trayer --align option */
	private static final String[] trayerAlignValues = {"",	"left",	"right",	"center"};
	/**
	 * Cleared on each refresh and filled lazily by whichever of the wallpaper or window-manager
	 * sections asks first.
	 */
	private WindowManager currentWM;
	
	
	
	/**
	 * Creates every control once, so selections, spinner values and checkbox states survive
	 * rebuilds; listPanel stays empty until refreshView is called.
	 */
	public OptionalTools() {
		mainPanel = new JPanel(new BorderLayout());
		JPanel panel = new JPanel(new BorderLayout());

		listPanel = new JPanel(new GridBagLayout());
		panel.add(listPanel, BorderLayout.NORTH);
		// Placing listPanel at NORTH of an inner BorderLayout keeps rows at their preferred height
		// instead of stretching them to fill the scroll view.
		mainPanel.add(new JScrollPane(panel), BorderLayout.CENTER);
		
		hider = new GridBagConstraints();
		hider.gridwidth = GridBagConstraints.REMAINDER;
		
		line = new GridBagConstraints();
		line.gridwidth = GridBagConstraints.REMAINDER;
		line.fill = GridBagConstraints.HORIZONTAL;
		line.weightx = 1;
		
		expand = new GridBagConstraints();
		expand.fill = GridBagConstraints.HORIZONTAL;
		expand.weightx = 1;
		
		
		// Roll-up buttons
		hideWM = new JButton("\u25B2");
		hideWM.setToolTipText("Enrouler");
		hideWM.addActionListener(this);
		hideWM.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		
		hideWall = new JButton("\u25B2");
		hideWall.setToolTipText("Enrouler");
		hideWall.addActionListener(this);
		hideWall.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		
		hideSysTray = new JButton("\u25B2");
		hideSysTray.setToolTipText("Enrouler");
		hideSysTray.addActionListener(this);
		hideSysTray.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		
		
		// Wallpaper
		newWall = new JButton("Nouveau");
		newWall.addActionListener(this);
		newWall.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		
		repaint = new JButton("\u263C");
		repaint.addActionListener(this);
		repaint.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		
		// Trayer
		trayerLaunch = new JButton("Lancer");
		trayerLaunch.addActionListener(this);
		trayerLaunch.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		
		trayerKill = new JButton("Terminer");
		trayerKill.addActionListener(this);
		trayerKill.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		
		// Index 0 of both lists is a blank entry, which the launch handler turns into leaving that
		// option out.
		trayerAlign = new JComboBox(trayerAlignValues);
		trayerEdge = new JComboBox(trayerEdgeValues);
		
		// Both spinners take whole numbers from 0 to 1000 in steps of 1, starting at 0.
		trayerMargin = new JSpinner(new SpinnerNumberModel(0, 0, 1000, 1));
		trayerDistance = new JSpinner(new SpinnerNumberModel(0, 0, 1000, 1));
		
		
		// E Rain
		eRainModule = new JButton("\u263C");
		eRainModule.addActionListener(this);
		eRainModule.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		
		// Index 0 means disabled; indexes 1 to 3 become part of a config file name in the rain
		// handler, and the snow list below works the same way.
		eRainDensity = new JComboBox(new String[]{"Désactivé", "Pleuviotage", "Bruine", "Déluge"});
		eClouds = new JCheckBox("Afficher des nuages");
		eClouds.setHorizontalAlignment(SwingConstants.CENTER);
		
		
		// E Snow
		eSnowModule = new JButton("\u263C");
		eSnowModule.addActionListener(this);
		eSnowModule.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		
		eSnowDensity = new JComboBox(new String[]{"Désactivé", "Clairsemé", "Moyen", "Dense"});
		eXmas = new JCheckBox("Afficher des sapins");
		eXmas.setHorizontalAlignment(SwingConstants.CENTER);
		
		
		// E Fire
		eFireModule = new JButton[9];
		// Loads icons flamme0.png to flamme8.png from the classpath, scaled to 64; an exception
		// for one icon is ignored and leaves that slot null.
		for (int i = 0; i < eFireModule.length; i++) {
			try {
				eFireModule[i] = new JButton(Painter.iconize(ImageIO.read(ClassLoader.getSystemResource("icons/flamme"+i+".png")), 64));
				eFireModule[i].addActionListener(this);
				eFireModule[i].setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				eFireModule[i].setContentAreaFilled(false);
				eFireModule[i].setBorderPainted(false);
				eFireModule[i].setFocusPainted(false);
				// The content area starts unfilled, and this listener fills it only while the
				// pointer is over the button.
				eFireModule[i].addMouseListener(this);
			} catch (Exception ex) {}
		}
		
		
		// WMakerClock
		wmClock = new JCheckBox("Utiliser WMClock lorsque Window Maker est actif");
		// The checkbox acts at once on each toggle, registering or removing the clock with the
		// window manager.
		wmClock.addActionListener(this);
	}
	
	/** {@inheritDoc} */
	@Override public JPanel toComponent () {
		// Always the same panel; only its contents change, through refreshView.
		return mainPanel;
	}
	
	/** {@inheritDoc} */
	@Override public void refreshView () {
		// Dropping the cached window manager and process list makes each rebuild read the current
		// system state.
		listPanel.removeAll();
		currentWM = null;
		plist = null;
		
		JLabel label = new JLabel("System Tray", JLabel.CENTER);
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		label.setBorder(BorderFactory.createEtchedBorder());
		listPanel.add(label, expand);
		listPanel.add(hideSysTray, hider);
		// A section body is added only while its button shows the roll-up glyph, meaning the
		// section is expanded.
		if (hideSysTray.getText().equals("\u25B2")) showSystemTrayOptions();
		
		label = new JLabel("Papier peint", JLabel.CENTER);
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		label.setBorder(BorderFactory.createEtchedBorder());
		listPanel.add(label, expand);
		listPanel.add(hideWall, hider);
		if (hideWall.getText().equals("\u25B2")) showWallpaperOptions();
		
		label = new JLabel("Options du Gestionnaire de Fenêtre", JLabel.CENTER);
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		label.setBorder(BorderFactory.createEtchedBorder());
		listPanel.add(label, expand);
		listPanel.add(hideWM, hider);
		if (hideWM.getText().equals("\u25B2")) {
			// currentWM may already be set here, because showWallpaperOptions can fill it earlier
			// in the same refresh.
			if (currentWM == null) currentWM = WindowManager.getCurrent(false);
			// Still null when the running window manager's id is not registered.
			if (currentWM == null)	{showAnyWMOptions();}
			else if ("Enlightenment".equals(currentWM.id))	{showE17Options();}
			else if ("Window Maker".equals(currentWM.id))	{showWMakerOptions();}
			else	{showAnyWMOptions();}
		}
		// Hiding then showing the panel forces Swing to lay out and repaint the replaced children.
		mainPanel.setVisible(false);
		mainPanel.setVisible(true);
	}
	
	/** {@inheritDoc} */
	@Override public void actionPerformed (final ActionEvent e) {
		
		// Roll up / Roll down
		if (e.getSource() == hideSysTray || e.getSource() == hideWall || e.getSource() == hideWM) {
			// Swaps the glyph and tooltip between expanded and collapsed; the new text is what the
			// following refreshView reads.
			if (((JButton)e.getSource()).getText().equals("\u25B2")) {
				((JButton)e.getSource()).setText("\u25BC");
				((JButton)e.getSource()).setToolTipText("Dérouler");
			} else {
				((JButton)e.getSource()).setText("\u25B2");
				((JButton)e.getSource()).setToolTipText("Enrouler");
			}
			refreshView();
		}
	
		// Launch tray
		else if (e.getSource() == trayerLaunch) {
			// Any running trayer is stopped first, so only the instance started with the new
			// options remains.
			Commander.kill("trayer");
			String args = "";
			int index = trayerEdge.getSelectedIndex();
			// trayerargs is made by showSystemTrayOptions, empty when no option string is
			// configured, so the controls' values alone make the options then.
			if (index == 0) trayerargs.remove("--edge");
			else trayerargs.put("--edge", trayerEdgeValues[index]);
			// Distance and margin are always written, even when 0, unlike edge and alignment.
			trayerargs.put("--distance", trayerDistance.getValue().toString());
			index = trayerAlign.getSelectedIndex();
			if (index == 0) trayerargs.remove("--align");
			else trayerargs.put("--align", trayerAlignValues[index]);
			trayerargs.put("--margin", trayerMargin.getValue().toString());
			// Keys come out in HashMap order, so the order of the trayer options can change
			// between runs. A blank edge or alignment leaves its option out, to trayer's default.
			for (String arg : trayerargs.keySet()) args += " "+arg+" "+trayerargs.get(arg);
			// Stores the option string without its leading space, so the next
			// showSystemTrayOptions parses it back. For example, margin 5 and distance 0 give
			// "--margin 5 --distance 0" in some order and run "trayer --margin 5 --distance 0".
			ConfLoader.options.put("trayer", args.substring(1));
			Commander.launch("trayer"+args);
			// Rebuilding re-checks the processes, so the launch and kill buttons swap their
			// enabled state.
			refreshView();
		}
		
		// Kill tray
		else if (e.getSource() == trayerKill) {
			Commander.kill("trayer");
			refreshView();
		}
		
		// WM clocklet
		else if (e.getSource() == wmClock) {
			// Queries the window manager again instead of using currentWM, and acts only when its
			// id is "Window Maker".
			WindowManager wmaker = WindowManager.getCurrent(false);
			if (!wmaker.id.equals("Window Maker")) return;
			if (wmClock.isSelected()) {
				// Registering "wmclock" as a launch command and "killall wmclock" as a kill
				// command under the manager's name ties the clock to that manager; the isRunning
				// checks avoid a second start or a needless kill.
				WindowManager.addOnLaunchCommand(wmaker.name, "wmclock");
				WindowManager.addOnKillCommand(wmaker.name, "killall wmclock");
				if (!Commander.isRunning(null, "wmclock")) Commander.launch("wmclock");
			} else {
				WindowManager.removeOnLaunchCommand(wmaker.name, "wmclock");
				WindowManager.removeOnKillCommand(wmaker.name, "killall wmclock");
				if (Commander.isRunning(null, "wmclock")) Commander.kill("wmclock");
			}
		}
		
		// New wallpaper
		else if (e.getSource() == newWall) {
			JFileChooser jfc = new JFileChooser();
			// A cancelled dialog or missing file leaves the wallpaper list untouched and skips the
			// refresh.
			if (jfc.showOpenDialog(mainPanel) != JFileChooser.APPROVE_OPTION || jfc.getSelectedFile() == null) return;
			String path = jfc.getSelectedFile().getAbsolutePath();
			String name = JOptionPane.showInputDialog(mainPanel,
					"Quel nom voulez-vous donner à papier-peint ?\nUtiliser un nom déjà existant effacera le papier peint précédent.",
					"Choisir un nom", JOptionPane.PLAIN_MESSAGE);
			// put replaces any wallpaper already stored under that name; cancelling the name
			// dialog saves nothing but still refreshes.
			if (name != null) ConfLoader.wallpapers.put(name, path);
			refreshView();
		}
		
		// Repaint
		else if (e.getSource() == repaint) {
			// Every "$Wall" in the wallpaper command is replaced with the path stored under the
			// selected name, taken as it is.
			Commander.launch(ConfLoader.options.get("wallpaper").replace("$Wall", ConfLoader.wallpapers.get(wall.getSelectedItem())));
		}
		
		// Enlightenment modules
		else {
			// The E17type option decides which shell prefix goes before every enlightenment_remote
			// command below.
			String prefix = ConfLoader.options.get("E17type");
			
			// On the 32ppc E17 setup, point enlightenment_remote at the IPC socket
			if ("32ppc".equals(prefix)) prefix = "export E_IPC_SOCKET=/tmp/enlightenment-$USER/$(ls /tmp/enlightenment-$USER/ | cut -d \"|\" -f1) ; ";
			else if (prefix == null) prefix="";
			
			// Remove flame
			if (e.getSource() == eFireModule[eFireModule.length-1]) {
				// The remove button only unloads the module and writes no config.
				Commander.launch(prefix+"enlightenment_remote -module-unload flame");
				
			// Rain
			} else if (e.getSource() == eRainModule) {
				// The module is always unloaded first; with density 0 it is simply left unloaded.
				Commander.launch(prefix+"enlightenment_remote -module-unload rain");
				if (eRainDensity.getSelectedIndex() == 0) return;
				// The file name combines density index and checkbox: density 2 with clouds ticked
				// copies files/eRainD2y.cfg, and without clouds copies files/eRainD2n.cfg.
				Commander.extract("files/eRainD"+eRainDensity.getSelectedIndex()+(eClouds.isSelected()?"y":"n")+".cfg",
						findCurrentModulePath(prefix)+"module.rain.cfg");
				Commander.request(prefix+"enlightenment_remote -module-load rain");
				Commander.request(prefix+"enlightenment_remote -module-enable rain");
				
			// Snow
			} else if (e.getSource() == eSnowModule) {
				Commander.launch(prefix+"enlightenment_remote -module-unload snow");
				if (eSnowDensity.getSelectedIndex() == 0) return;
				Commander.extract("files/eSnowD"+eSnowDensity.getSelectedIndex()+(eXmas.isSelected()?"y":"n")+".cfg",
						findCurrentModulePath(prefix)+"module.snow.cfg");
				Commander.request(prefix+"enlightenment_remote -module-load snow");
				Commander.request(prefix+"enlightenment_remote -module-enable snow");
				
			// else, toggle others fires
			} else {
				// Buttons 0 to 7 map to files/eFire<i>.cfg. For example, the third button (i = 2)
				// copies files/eFire2.cfg over module.flame.cfg, then unloads, loads and enables
				// flame.
				for (int i = 0; i < eFireModule.length-1; i++)
					if (e.getSource() == eFireModule[i]) {
						Commander.request(prefix+"enlightenment_remote -module-unload flame");
						Commander.extract("files/eFire"+i+".cfg", findCurrentModulePath(prefix)+"module.flame.cfg");
						Commander.request(prefix+"enlightenment_remote -module-load flame");
						Commander.request(prefix+"enlightenment_remote -module-enable flame");
					}
			}
		}
	}
	
	/** {@inheritDoc} */
	@Override public void mouseEntered (final MouseEvent e) {
		// Only the flame buttons register this listener, so this hover effect applies to them
		// alone.
		if (!(e.getSource() instanceof JButton)) return;
		((JButton)e.getSource()).setContentAreaFilled(true);
	}

	/** {@inheritDoc} */
	@Override public void mouseExited (final MouseEvent e) {
		if (!(e.getSource() instanceof JButton)) return;
		((JButton)e.getSource()).setContentAreaFilled(false);
	}

	/** {@inheritDoc} */
	@Override public void mouseClicked (final MouseEvent e) {}
	/** {@inheritDoc} */
	@Override public void mousePressed (final MouseEvent e) {}
	/** {@inheritDoc} */
	@Override public void mouseReleased (final MouseEvent e) {}
	
	
	
	// Return the module ".cfg" path
	private static String findCurrentModulePath (final String prefix) {
		// Takes the second line of the default-profile-get output and the text between its first
		// pair of double quotes as the profile name. A second line holding "default" in quotes
		// yields <home>/.e/e/config/default/.
		return FileSystemView.getFileSystemView().getHomeDirectory()+"/.e/e/config/"+
				Commander.request(prefix+"enlightenment_remote -default-profile-get").split("\n")[1].split("\"")[1]+"/";
	}
	
	
	/** This section contains the system tray (trayer) options. */
	private void showSystemTrayOptions () {
		// Get Trayer Args
		String args = ConfLoader.options.get("trayer");
		// The "#none" marker means trayer is not installed, so no option map is built and no
		// controls are shown.
		if ("#none".equals(args)) {
			JLabel label = new JLabel("Trayer ne semble pas installé sur votre système.");
			label.setFont(label.getFont().deriveFont(Font.ITALIC));
			listPanel.add(label, line);
			return;
		}
		// A fresh map on each build discards values from earlier builds. Tokens are read in pairs,
		// option then value: "--edge top --margin 5" gives {--edge=top, --margin=5}.
		trayerargs = new HashMap<String, String>();
		if (args != null) {
			StringTokenizer st = new StringTokenizer(args, " ");
			while (st.hasMoreTokens()) trayerargs.put(st.nextToken(), st.nextToken());
		}
		
		// trayer initialisation
		trayerMargin.setValue(trayerargs.get("--margin") == null
				? 0 : Integer.parseInt(trayerargs.get("--margin")));
		// A missing margin or distance shows as 0; a present value must parse as an integer.
		trayerDistance.setValue(trayerargs.get("--distance") == null
				? 0 : Integer.parseInt(trayerargs.get("--distance")));
		// The combo is set to the entry equal to the stored value, and a value not in the list
		// leaves the previous selection.
		if (trayerargs.get("--edge") != null) {
			for (int i = 0; i < trayerEdgeValues.length; i++)
				if (trayerEdgeValues[i].equals(trayerargs.get("--edge"))) trayerEdge.setSelectedIndex(i);
		} else trayerEdge.setSelectedIndex(0);
		if (trayerargs.get("--align") != null) {
			for (int i = 0; i < trayerAlignValues.length; i++)
				if (trayerAlignValues[i].equals(trayerargs.get("--align"))) trayerAlign.setSelectedIndex(i);
		} else trayerAlign.setSelectedIndex(0);
		
		// Trayer panel
		JPanel panel = new JPanel(new GridBagLayout());
		panel.add(new JLabel("Bord d'écran: ", JLabel.CENTER), expand);
			panel.add(trayerEdge, expand);
			panel.add(new JLabel(" Distance: ", JLabel.CENTER), expand);
			panel.add(trayerDistance, line);
		panel.add(new JLabel("Alignement: ", JLabel.CENTER), expand);
			panel.add(trayerAlign, expand);
			panel.add(new JLabel(" Marge: ", JLabel.CENTER), expand);
			panel.add(trayerMargin, line);
		// Two empty labels fill the first columns, so Launch and Kill line up under the right-hand
		// controls.
		panel.add(new JLabel(), expand);
			panel.add(new JLabel(), expand);
		if (plist == null) plist = SysProcess.listProcess();
			// The running check uses "trayer " plus the saved option string, and only one of
			// Launch and Kill is enabled at a time.
			if (Commander.isRunning(plist, "trayer "+args)) {
				trayerLaunch.setEnabled(false);
				trayerKill.setEnabled(true);
			} else {
				trayerLaunch.setEnabled(true);
				trayerKill.setEnabled(false);
			}
			panel.add(trayerLaunch, expand);
			panel.add(trayerKill, line);
		listPanel.add(panel, line);
	}
	
	/** This section contains optional tools for the wallpaper */
	private void showWallpaperOptions () {
		// not set
		if (ConfLoader.options.get("wallpaper") == null
				|| ConfLoader.options.get("wallpaper").equals("#none")
				|| ConfLoader.options.get("wallpaper").length() == 0) {
			// Shown when no wallpaper command is configured: null, "#none" or empty.
			JLabel label = new JLabel("Aucune commande n'est définie pour tracer l'arrière-plan.");
			label.setFont(label.getFont().deriveFont(Font.ITALIC));
			listPanel.add(label, line);	
		
		// E17
		} else {
			if (currentWM == null) currentWM = WindowManager.getCurrent(false);
			// Wallpaper controls are replaced by a notice when the manager's id is "Enlightenment"
			// or "compiz".
			if (currentWM != null && "Enlightenment".equals(currentWM.id)) {
				JLabel label = new JLabel("Cette fonctionnalité n'est pas gérée sous Enlightenment.");
				label.setFont(label.getFont().deriveFont(Font.ITALIC));
				listPanel.add(label, line);	
				
			// Compiz
			} else if (currentWM != null && "compiz".equals(currentWM.id)) {
				JLabel label = new JLabel("Cette fonctionnalité n'est pas gérée sous Compiz Fusion.");
				label.setFont(label.getFont().deriveFont(Font.ITALIC));
				listPanel.add(label, line);
			
			} else {
				// Desktop manager
				if (plist == null) plist = SysProcess.listProcess();
				// The first running desktop manager from SysTool.desktopManagers replaces the
				// controls with a notice and returns before wall is built.
				for (final SysTool dm : SysTool.desktopManagers)
					if (Commander.isRunning(plist, dm.process)) {
						JLabel label = new JLabel("Cette fonctionnalité est inutile si un Gestionnaire de Bureau est activé.");
						label.setFont(label.getFont().deriveFont(Font.ITALIC));
						listPanel.add(label, line);	
						return;
					}
				
				// Replace wallpaper
				JPanel panel = new JPanel(new GridBagLayout());
				panel.add(newWall);
				// With no saved wallpapers only the New button and a notice appear, and wall is
				// not rebuilt.
				if (ConfLoader.wallpapers.size() == 0) {
					JLabel label = new JLabel("Aucun arrière-plan n'est défini pour l'instant.", JLabel.CENTER);
					label.setFont(label.getFont().deriveFont(Font.ITALIC));
					panel.add(label, line);
					listPanel.add(panel, line);
					return;
				}

				// Names appear in the key-set iteration order of ConfLoader.wallpapers.
				wall = new JComboBox(new Vector(ConfLoader.wallpapers.keySet()));
				panel.add(wall, expand);
				panel.add(repaint, hider);
				listPanel.add(panel, line);
			}
		}
	}
	
	/** This section contains optional tools for the E17 Window Manager */
	private void showE17Options () {
		// E Fire
		JLabel label = new JLabel("Module \"Flammes\":");
		label.setFont(label.getFont().deriveFont(Font.BOLD | Font.ITALIC));
		listPanel.add(label, line);
		// The 3x3 grid holds all nine flame buttons, including the unload one.
		JPanel subpane = new JPanel(new GridLayout(3, 3));
		for (JButton button : eFireModule) subpane.add(button);
		JPanel panel = new JPanel();
		panel.add(subpane);
		listPanel.add(panel, line);

		// On the 32ppc setup, a red warning is placed above the rain and snow controls.
		if ("32ppc".equals(ConfLoader.options.get("E17type"))) {
			label = new JLabel("Les modules suivants ne semblent pas fonctionner sur cette version.");
			label.setForeground(Color.RED);
			listPanel.add(label, line);
		}

		// E Rain, E Snow
		panel = new JPanel(new GridBagLayout());
		label = new JLabel("Module \"Pluie\":");
		label.setFont(label.getFont().deriveFont(Font.BOLD | Font.ITALIC));
		panel.add(label, line);
		panel.add(new JLabel("Densité: ", JLabel.CENTER), expand);
		panel.add(eRainDensity, expand);
		panel.add(eClouds, expand);
		panel.add(eRainModule, hider);

		label = new JLabel("Module \"Neige\":");
		label.setFont(label.getFont().deriveFont(Font.BOLD | Font.ITALIC));
		panel.add(label, line);
		panel.add(new JLabel("Densité: ", JLabel.CENTER), expand);
		panel.add(eSnowDensity, expand);
		panel.add(eXmas, expand);
		panel.add(eSnowModule, hider);
		listPanel.add(panel, line);

	}
	
	/** This section contains optional tools for the Window Maker Window Manager */
	private void showWMakerOptions () {
		// The checkbox state is not read from the configuration here; it keeps whatever was last
		// toggled while this view exists.
		listPanel.add(wmClock, line);
	}
	
	/** This section tells user that no option is supported or available for his/her Window Manager. */
	private void showAnyWMOptions () {
		// Used both when the manager is unregistered and when its id has no dedicated section.
		JLabel label = new JLabel("Aucune option n'est prise en charge pour ce Gestionnaire de Fenêtres.");
		label.setFont(label.getFont().deriveFont(Font.ITALIC));
		listPanel.add(label, line);
	}
}
