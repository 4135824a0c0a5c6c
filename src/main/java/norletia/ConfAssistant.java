package norletia;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

import staff.Commander;
import staff.ConfLoader;
import staff.Painter;
import staff.SysLauncher;
import staff.SysTool;
import staff.WindowManager;

/* ConfAssistant class, acts as a little configuration assistant */
public final class ConfAssistant implements ActionListener {
	/* Interface components */
	private final JProgressBar pbar;
	private final JTextField field;
	private final JButton nextstep;
	private final JPanel stepPanel;
	/* Preferences components */
	private JRadioButton[] buttons;
	private JCheckBox[] boxes;
	/* Main frame */
	private JFrame frame = new JFrame("Premier d\u00e9marrage de Swid"); // French
	/* Configuration root */
	private static final String confpath = FileSystemView.getFileSystemView().getHomeDirectory() + "/.swidrc/";

	/** Class constructor, creates and displays main frame */
	private ConfAssistant() {
		/* Set main frame behaviour */
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// The same icon is copied to each later frame through getIconImage, so it is loaded only
		// once.
		frame.setIconImage(Painter.brush("#Swid"));
		/* Initialize progress bar */
		stepPanel = new JPanel(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.SOUTHWEST;
			gbc.insets = new Insets(0, 0, 0, 10);
			gbc.weightx = 1.0;
			// The range 0 to 8 matches the eight steps driven by actionPerformed; the bar reaches
			// 8 only on the final screen.
			pbar = new JProgressBar(0, 8);
		stepPanel.add(pbar, gbc);
		/* Initialize step switcher */
		nextstep = new JButton(Painter.iconize(Painter.brush("#Swid")));
			nextstep.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			nextstep.addActionListener(this);
		stepPanel.add(nextstep);
		/* Add previous container to main frame */
		frame.add(stepPanel, BorderLayout.SOUTH);
		/* Set up interface for the first step */
		JPanel panel = new JPanel(new BorderLayout());
			JTextArea area = new JTextArea("Bienvenue! Cela semble \u00eatre votre premier d\u00e9marrage de Swid, alors on va prendre un peu le temps de configurer tout \u00e7a.\n\nTout d'abord, un r\u00e9pertoire \".swidrc\" va \u00eatre cr\u00e9\u00e9 dans votre r\u00e9pertoire personnel pour contenir les fichiers requis.\n\nSwid va avoir besoin de conna\u00eetre l'emplacement de votre ex\u00e9cutable Java. Veuillez indiquer son emplacement dans le champ ci-dessus. Si vous laissez blanc, nous supposerons qu'il s'agit de \"/usr/bin/java\".\n\nCliquez simplement sur l'ic\u00f4ne de Swid quand vous serez pr\u00eat.");
				area.setLineWrap(true);
				area.setWrapStyleWord(true);
				area.setEditable(false);
			panel.add(new JScrollPane(area), BorderLayout.CENTER);
			field = new JTextField("/usr/bin/java");
		panel.add(field, BorderLayout.SOUTH);
		/* Add panel to main frame and display */
		frame.add(panel, BorderLayout.CENTER);
		frame.setSize(400, 300);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	/** Swid repository creation */
	private void createSwidRep() {
		/* Repertory creation */
		Commander.request("mkdir " + confpath);
		/* Copy jar file from the current working directory */
		Commander.request("cp Swid.jar " + confpath);
		/* Java symlink creation, the typed path taken as it is */
		try {
			Files.createSymbolicLink(Paths.get(confpath + "SwitcherDaemon"), Paths.get((field.getText().length() == 0) ? "/usr/bin/java" : field.getText()));
		} catch (Exception e) {
		}
		/* Sleeponly utility compilation */
		Commander.extract("files/sleeponly.c", confpath + "sleeponly.c");
		// The compiled helper is named XSession. The 'Disconnect session' launcher registered in
		// the next step runs "killall XSession", which relies on this name.
		Commander.request("gcc -Wall " + confpath + "sleeponly.c -o " + confpath + "XSession");
		/* About text and pixmaps extraction */
		Commander.extract("files/about.txt", confpath + "about.txt");
		Commander.extract("icons/Swid-32x32.png", confpath + "icon.png");
		/* Options files creation */
		Commander.request("touch " + confpath + "SwidMain.show");
		/* Advance progress bar, update main frame and display message for next step */
		pbar.setValue(1);
		JTextArea area = new JTextArea("Swid utilise l'utilitaire wmctrl pour certaines de ses fonctionnalit\u00e9s. Si celui-ci n'est pas install\u00e9, une partie de Swid sera donc inutilisable.\n\nSi wmctrl n'est actuellement pas install\u00e9 sur votre machine, pourriez-vous y rem\u00e9dier maintenant ? Si vous ne pouvez pas, vous n'avez qu'\u00e0 fermer cette fen\u00eatre et \u00e0 relancer Swid plus tard.\n\nJe vais ensuite vous demander de bien vouloir me pr\u00e9ciser les utilitaires que vous voulez voir g\u00e9r\u00e9s par Swid. Cliquez sur l'ic\u00f4ne pour passer \u00e0 l'\u00e9tape suivante.");
			area.setLineWrap(true);
			area.setWrapStyleWord(true);
			area.setEditable(false);
		JFrame frame = new JFrame(this.frame.getTitle());
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setIconImage(this.frame.getIconImage());
			// stepPanel is shared by every frame. Adding it to the new frame removes it from the
			// old one, since a component has only one parent, so the old frame must be disposed
			// only after this.
			frame.add(stepPanel, BorderLayout.SOUTH);
			frame.add(new JScrollPane(area), BorderLayout.CENTER);
			// Copying the bounds keeps the new frame where the user last moved or resized the
			// previous one, so the step change does not make the window jump.
			frame.setBounds(this.frame.getBounds());
			frame.setVisible(true);
		// The new frame is shown before the old one is disposed. This keeps a visible frame for
		// the wait loop in firstTimeCheck at all times.
		JFrame oldframe = this.frame;
		this.frame = frame;
		oldframe.dispose();
	}

	/** Step run once wmctrl is expected to be installed */
	private void wmctrlMustBeHere() {
		/* Set the MiniSwid option and register the 'Disconnect session' launcher */
		ConfLoader.options.put("MiniSwid", "#none");
		new SysLauncher("Session", "Se d\u00e9connecter", "killall XSession", "#Swid");
		/* Advance progress bar, update main frame and display message for the next step */
		pbar.setValue(2);
		JLabel label = new JLabel("Utilitaires issus de Gnome:");
			label.setFont(label.getFont().deriveFont(Font.BOLD | Font.ITALIC));
		/* Populate the boxes array with Gnome-related tools */
		boxes = new JCheckBox[7];
			boxes[0] = new JCheckBox("Metacity");
			boxes[1] = new JCheckBox("Gnome-Panel");
			boxes[2] = new JCheckBox("Gnome-Settings-Daemon");
			boxes[3] = new JCheckBox("Gnome-Volumes-Manager");
			boxes[4] = new JCheckBox("Gnome-Power-Manager");
			boxes[5] = new JCheckBox("GConf-Editor");
			boxes[6] = new JCheckBox("Session compl\u00e8te Gnome");
		/* add them to a panel */
		JPanel panel = new JPanel(new GridLayout(0, 1));
			panel.add(boxes[0]);
			panel.add(boxes[1]);
			panel.add(boxes[2]);
			panel.add(boxes[3]);
			panel.add(boxes[4]);
			panel.add(boxes[5]);
			panel.add(boxes[6]);
		/* Prepare frame */
		JFrame frame = new JFrame(this.frame.getTitle());
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setIconImage(this.frame.getIconImage());
			frame.add(stepPanel, BorderLayout.SOUTH);
			frame.add(label, BorderLayout.NORTH);
			frame.add(new JScrollPane(panel), BorderLayout.CENTER);
			frame.setBounds(this.frame.getBounds());
			frame.setVisible(true);
		/* Swap old and new frame */
		JFrame oldframe = this.frame;
		this.frame = frame;
		oldframe.dispose();
	}

	/** Gnome-related tools check */
	private void checkGnomeUtilities() {
		/* Check tools boxes */
		try {
			if (boxes[0].isSelected()) {
				new WindowManager("Metacity\tmetacity\tmetacity\tMetacity\t#Gnome");
			}
			if (boxes[1].isSelected()) {
				// The leading integer passed to SysTool is kept as given; the same value appears
				// for different tools across environments, for example 2 for the panels and the
				// dock.
				new SysTool(2, "Gnome-Panel\tgnome-panel\tgnome-panel\t#Gnome");
			}
			if (boxes[2].isSelected()) {
				new SysTool(3, "Gnome-Settings\tgnome-settings-daemon\tgnome-settings-daemon\t#Gnome");
			}
			if (boxes[3].isSelected()) {
				new SysTool(4, "Gnome-Volume-Manager\tgnome-volume-manager\tgnome-volume-manager\t#Gnome");
			}
			if (boxes[4].isSelected()) {
				new SysTool(5, "Gnome-Power-Manager\tgnome-power-manager\tgnome-power-manager\t#Gnome");
			}
			if (boxes[5].isSelected()) {
				new SysLauncher("GConf-Editor\tConfiguration\tConfiguration\t#Gnome");
			}
			if (boxes[6].isSelected()) {
				ConfLoader.sessions.add(new String[] {"Gnome", "gnome-session", "#Gnome"});
			}
		} catch (Exception e) {
		}
		/* Advance progress bar, update main frame and display message for the next step */
		pbar.setValue(3);
		JLabel label = new JLabel("Utilitaires issus de KDE:");
			label.setFont(label.getFont().deriveFont(Font.BOLD | Font.ITALIC));
		/* Populate the boxes array with KDE-related tools */
		boxes = new JCheckBox[6];
			boxes[0] = new JCheckBox("KWin");
			boxes[1] = new JCheckBox("KDesktop");
			boxes[2] = new JCheckBox("Kicker");
			boxes[3] = new JCheckBox("Guidance-Power-Manager");
			boxes[4] = new JCheckBox("KControl");
			boxes[5] = new JCheckBox("Session compl\u00e8te KDE");
		/* Add them to a panel */
		JPanel panel = new JPanel(new GridLayout(0, 1));
			panel.add(boxes[0]);
			panel.add(boxes[1]);
			panel.add(boxes[2]);
			panel.add(boxes[3]);
			panel.add(boxes[4]);
			panel.add(boxes[5]);
		/* Prepare frame */
		JFrame frame = new JFrame(this.frame.getTitle());
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setIconImage(this.frame.getIconImage());
			frame.add(stepPanel, BorderLayout.SOUTH);
			frame.add(label, BorderLayout.NORTH);
			frame.add(new JScrollPane(panel), BorderLayout.CENTER);
			frame.setBounds(this.frame.getBounds());
			frame.setVisible(true);
		/* Swap old and new frame */
		JFrame oldframe = this.frame;
		this.frame = frame;
		oldframe.dispose();
	}

	/** KDE-related tools check */
	private void checkKDEUtilities() {
		/* Check tools boxes */
		try {
			if (boxes[0].isSelected()) {
				new WindowManager("KWin\tkwin\tkwin\tKWin\t#KDE");
			}
			if (boxes[1].isSelected()) {
				new SysTool(1, "KDesktop\tkdesktop\tkdesktop\t#KDE");
			}
			if (boxes[2].isSelected()) {
				new SysTool(2, "Kicker\tkicker\tkicker\t#KDE");
			}
			if (boxes[3].isSelected()) {
				new SysTool(5, "Guidance-Power-Manager\tguidance-power-manager\t/usr/bin/python /usr/share/python-support/kde-guidance-powermanager/guidance-power-manager.py\t#KDE");
			}
			if (boxes[4].isSelected()) {
				new SysLauncher("KControl\tConfiguration\tConfiguration\t#KDE");
			}
			if (boxes[5].isSelected()) {
				ConfLoader.sessions.add(new String[] {"KDE", "startkde", "#KDE"});
			}
		} catch (Exception e) {
		}
		/* Advance progress bar, update main frame and display message for the next step */
		pbar.setValue(4);
		JLabel label = new JLabel("Utilitaires issus de Xfce:");
			label.setFont(label.getFont().deriveFont(Font.BOLD | Font.ITALIC));
		/* Populate the boxes array with Xfce-related tools */
		boxes = new JCheckBox[6];
			boxes[0] = new JCheckBox("Xfwm");
			boxes[1] = new JCheckBox("XfDesktop");
			boxes[2] = new JCheckBox("Xfce-Panel");
			boxes[3] = new JCheckBox("Xfce-MCS-Manager");
			boxes[4] = new JCheckBox("Xfce-Settings-Show");
			boxes[5] = new JCheckBox("Session compl\u00e8te Xfce");
		/* add them to a panel */
		JPanel panel = new JPanel(new GridLayout(0, 1));
			panel.add(boxes[0]);
			panel.add(boxes[1]);
			panel.add(boxes[2]);
			panel.add(boxes[3]);
			panel.add(boxes[4]);
			panel.add(boxes[5]);
		/* Prepare frame */
		JFrame frame = new JFrame(this.frame.getTitle());
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setIconImage(this.frame.getIconImage());
			frame.add(stepPanel, BorderLayout.SOUTH);
			frame.add(label, BorderLayout.NORTH);
			frame.add(new JScrollPane(panel), BorderLayout.CENTER);
			frame.setBounds(this.frame.getBounds());
			frame.setVisible(true);
		/* Swap old and new frame */
		JFrame oldframe = this.frame;
		this.frame = frame;
		oldframe.dispose();
	}

	/** Xfce-related tools check */
	private void checkXfceUtilities() {
		/* Check tools boxes */
		try {
			if (boxes[0].isSelected()) {
				new WindowManager("Xfwm\txfwm4\txfwm4\tXfwm4\t#Xfce");
			}
			if (boxes[1].isSelected()) {
				new SysTool(1, "XfDesktop\txfdesktop\txfdesktop\t#Xfce");
			}
			if (boxes[2].isSelected()) {
				new SysTool(2, "Xfce-Panel\txfce4-panel\txfce4-panel\t#Xfce");
			}
			if (boxes[3].isSelected()) {
				new SysTool(3, "Xfce-MCS-Manager\txfce-mcs-manager\txfce-mcs-manager\t#Xfce");
			}
			if (boxes[4].isSelected()) {
				new SysLauncher("Xfce-Settings\tConfiguration\tConfiguration\t#Xfce");
			}
			if (boxes[5].isSelected()) {
				ConfLoader.sessions.add(new String[] {"Xfce", "startxfce4", "#Xfce"});
			}
		} catch (Exception e) {
		}
		/* Advance progress bar, update main frame and display message for the next step */
		pbar.setValue(5);
		JLabel label = new JLabel("Quelle version d'E17 utilisez-vous ?");
			label.setFont(label.getFont().deriveFont(Font.BOLD | Font.ITALIC));
		/* Add radio buttons for version selection */
		buttons = new JRadioButton[4];
			buttons[0] = new JRadioButton("Une version r\u00e9cente install\u00e9e dans /usr");
			buttons[1] = new JRadioButton("Une version r\u00e9cente compil\u00e9e dans /opt/e17");
			buttons[2] = new JRadioButton("La vieille version du d\u00e9p\u00f4t mental-ppc");
			buttons[3] = new JRadioButton("Je n'utilise pas E17");
		ButtonGroup bg = new ButtonGroup();
			bg.add(buttons[0]);
			bg.add(buttons[1]);
			bg.add(buttons[2]);
			bg.add(buttons[3]);
			// The "not used" choice is preselected, so one radio button is always selected and
			// checkE17Version always has a defined answer.
			buttons[3].setSelected(true);
		/* add them to a panel */
		JPanel panel = new JPanel(new GridLayout(0, 1));
			panel.add(buttons[0]);
			panel.add(buttons[1]);
			panel.add(buttons[2]);
			panel.add(buttons[3]);
		/* Prepare frame */
		JFrame frame = new JFrame(this.frame.getTitle());
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setIconImage(this.frame.getIconImage());
			frame.add(stepPanel, BorderLayout.SOUTH);
			frame.add(label, BorderLayout.NORTH);
			frame.add(new JScrollPane(panel), BorderLayout.CENTER);
			frame.setBounds(this.frame.getBounds());
			frame.setVisible(true);
		/* Swap old and new frame */
		JFrame oldframe = this.frame;
		this.frame = frame;
		oldframe.dispose();
	}

	/** E17 version selection */
	private void checkE17Version() {
		// Only the choice in buttons[1] uses the binary under /opt/e17. The other two choices both
		// use enlightenment_start from the PATH, and only the choice in buttons[2] adds the
		// temporary-directory cleanup and the "32ppc" type.
		if (!buttons[3].isSelected()) {
			try {
				if (buttons[1].isSelected()) {
					new WindowManager("E17\t/opt/e17/bin/enlightenment_start\tenlightenment\tEnlightenment\t#E17");
					ConfLoader.options.put("E17type", "/opt/e17/bin/");
				} else {
					new WindowManager("E17\tenlightenment_start\tenlightenment\tEnlightenment\t#E17");
					if (buttons[2].isSelected()) {
						// $USER is left for the shell to expand when the kill command runs.
						WindowManager.addOnKillCommand("E17", "rm -Rf /tmp/enlightenment-$USER/*");
						ConfLoader.options.put("E17type", "32ppc");
					}
				}
			} catch (Exception e) {
			}
		}
		/* Advance progress bar, update main frame and display message for the next step */
		pbar.setValue(6);
		JLabel label = new JLabel("Utilitaires \"Sobres\":");
			label.setFont(label.getFont().deriveFont(Font.BOLD | Font.ITALIC));
		/* Populate the boxes array with simple tools */
		boxes = new JCheckBox[4];
			boxes[0] = new JCheckBox("Window Maker");
			boxes[1] = new JCheckBox("WMakerConf");
			boxes[2] = new JCheckBox("Trayer");
			boxes[3] = new JCheckBox("ImageMagick");
		/* add them to a panel */
		JPanel panel = new JPanel(new GridLayout(0, 1));
			panel.add(boxes[0]);
			panel.add(boxes[1]);
			panel.add(boxes[2]);
			panel.add(boxes[3]);
		/* Prepare frame */
		JFrame frame = new JFrame(this.frame.getTitle());
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setIconImage(this.frame.getIconImage());
			frame.add(stepPanel, BorderLayout.SOUTH);
			frame.add(label, BorderLayout.NORTH);
			frame.add(new JScrollPane(panel), BorderLayout.CENTER);
			frame.setBounds(this.frame.getBounds());
			frame.setVisible(true);
		/* Swap old and new frame */
		JFrame oldframe = this.frame;
		this.frame = frame;
		oldframe.dispose();
	}

	/** Simple tools check */
	private void checkSimpleTools() {
		/* Check tools boxes */
		try {
			if (boxes[0].isSelected()) {
				new WindowManager("Window Maker\twmaker\tWindowMaker\tWindow Maker\t#WMaker");
			}
			if (boxes[1].isSelected()) {
				new SysLauncher("WMakerConf\tConfiguration\tConfiguration\t#WMaker");
			}
			if (boxes[2].isSelected()) {
				ConfLoader.options.put("trayer", "--widthtype request --heighttype request");
			}
			if (boxes[3].isSelected()) {
				// $Wall is kept literally in the stored option and is not expanded here.
				ConfLoader.options.put("wallpaper", "display -window root -resize 1024x768 $Wall");
			}
		} catch (Exception e) {
		}
		/* Advance progress bar, update main frame and display message for the next step */
		pbar.setValue(7);
		JLabel label = new JLabel("Utilitaires \"plein la vue\":");
			label.setFont(label.getFont().deriveFont(Font.BOLD | Font.ITALIC));
		/* Populate the boxes array with compiz and kiba tools */
		boxes = new JCheckBox[5];
			boxes[0] = new JCheckBox("Compiz Fusion");
			boxes[1] = new JCheckBox("CompizConfig Settings Manager");
			boxes[2] = new JCheckBox("Emerald-Theme-Manager");
			boxes[3] = new JCheckBox("Kiba-Dock");
			boxes[4] = new JCheckBox("Kiba-Settings");
		/* add them to a panel */
		JPanel panel = new JPanel(new GridLayout(0, 1));
			panel.add(boxes[0]);
			panel.add(boxes[1]);
			panel.add(boxes[2]);
			panel.add(boxes[3]);
			panel.add(boxes[4]);
		/* Prepare frame */
		JFrame frame = new JFrame(this.frame.getTitle());
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setIconImage(this.frame.getIconImage());
			frame.add(stepPanel, BorderLayout.SOUTH);
			frame.add(label, BorderLayout.NORTH);
			frame.add(new JScrollPane(panel), BorderLayout.CENTER);
			frame.setBounds(this.frame.getBounds());
			frame.setVisible(true);
		/* Swap old and new frame */
		JFrame oldframe = this.frame;
		this.frame = frame;
		oldframe.dispose();
	}

	/** Check compiz and kiba tools */
	private void checkAdvancedTools() {
		/* Check tools boxes */
		try {
			if (boxes[0].isSelected()) {
				new WindowManager("Compiz Fusion\tcompiz\tcompiz.real\tcompiz\t#Compiz");
			}
			if (boxes[1].isSelected()) {
				new SysLauncher("CompizConfig Settings Manager\tConfiguration\tConfiguration\t#Compiz");
			}
			if (boxes[2].isSelected()) {
				new SysLauncher("Emerald-Themes-Manager\tConfiguration\tConfiguration\t#Compiz");
			}
			if (boxes[3].isSelected()) {
				new SysTool(2, "Kiba-Dock\tkiba-dock\tkiba-dock\t#Kiba");
			}
			if (boxes[4].isSelected()) {
				new SysLauncher("Kiba-Settings\tConfiguration\tConfiguration\t#Kiba");
			}
		} catch (Exception e) {
		}
		/* Save all configuration options to configuration file */
		ConfLoader.write();
		/* Advance progress bar, update main frame and display message for the last step */
		pbar.setValue(8);
		JTextArea area = new JTextArea("La configuration de Swid est d\u00e9sormais termin\u00e9e (mais vous pouvez affiner les choses en \u00e9ditant manurellement le fichier "+confpath+"swid.conf).\n\nSwid terminera de se lancer quand vous aurez ferm\u00e9 cette fen\u00eatre.");
			area.setLineWrap(true);
			area.setWrapStyleWord(true);
			area.setEditable(false);
		// With its border, fill and focus painting removed and the default cursor restored, the
		// button no longer looks clickable. Clicks still arrive, but actionPerformed ignores them
		// once the progress value is 8.
		nextstep.setContentAreaFilled(false);
		nextstep.setBorderPainted(false);
		nextstep.setFocusPainted(false);
		nextstep.setCursor(Cursor.getDefaultCursor());
		JFrame frame = new JFrame(this.frame.getTitle());
			// Only the final frame disposes on close instead of exiting. This lets firstTimeCheck
			// return and the rest of the program start once the user closes this window.
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frame.setIconImage(this.frame.getIconImage());
			frame.add(stepPanel, BorderLayout.SOUTH);
			frame.add(new JScrollPane(area), BorderLayout.CENTER);
			frame.setBounds(this.frame.getBounds());
			frame.setVisible(true);
		JFrame oldframe = this.frame;
		this.frame = frame;
		oldframe.dispose();
	}

	/** Listener for step switcher button */
	@Override
	public void actionPerformed(ActionEvent event) {
		// The progress bar value doubles as the wizard state: each step handler sets it to the
		// next value, so the value read here selects which handler runs. Values 0 to 7 advance the
		// assistant; 8 is reached only after the last step, and the button then does nothing.
		switch (pbar.getValue()) {
			case 0: createSwidRep(); break;
			case 1: wmctrlMustBeHere(); break;
			case 2: checkGnomeUtilities(); break;
			case 3: checkKDEUtilities(); break;
			case 4: checkXfceUtilities(); break;
			case 5: checkE17Version(); break;
			case 6: checkSimpleTools(); break;
			case 7: checkAdvancedTools(); break;
			default: return;
		}
	}

	/** Checks if it is swid first launch, if yes runs the configuration assistant
	 * till its completion */
	public static void firstTimeCheck() {
		/* Check if first launch: swid.conf is written by the last step, so an assistant closed
		 * before it runs again */
		if (new File(confpath + "swid.conf").exists()) {
			return;
		}
		/* Create and open ConfAssistant */
		ConfAssistant gui = new ConfAssistant();
		/* Wait until the current ConfAssistant frame is closed; the steps swap the frames on the
		 * event thread, so the frame is looked at there, between two steps */
		final boolean[] open = {true};
		while (open[0]) {
			try {
				Thread.sleep(100);
				SwingUtilities.invokeAndWait(() -> open[0] = gui.frame.isVisible());
			}
			catch (Exception e) {
			}
		}
	}
}
