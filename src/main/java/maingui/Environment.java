/*
 * Builds a panel of six collapsible sections that list window managers, desktop managers, panels,
 * volume managers, preference daemons and power managers. Each row is a name with an icon and a
 * radio button or check box showing whether that tool is current or running. refreshView rebuilds
 * every row from scratch, reading the process list at most once, and records in the maps which
 * control stands for which tool. actionPerformed reacts to those controls: the arrow buttons fold
 * or unfold a section and rebuild, radio buttons switch the window or desktop manager, and check
 * boxes launch or kill the matching tool.
 */
package maingui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import staff.Painter;
import staff.SysProcess;
import staff.SysTool;
import staff.WindowManager;

public final class Environment implements SwidView, ActionListener {

	/**
	 * Holds the rows; toComponent places it in a scroll pane, and refreshView empties and refills
	 * it.
	 */
	private final JPanel listPanel;
	/**
	 * These maps hold the buttons of the last refresh, which empties them first.
	 */
	private final HashMap<JRadioButton, WindowManager> wms;
	private final HashMap<JRadioButton, SysTool> dms;
	private final HashMap<JCheckBox, SysTool> panels;
	private final HashMap<JCheckBox, SysTool> vms;
	private final HashMap<JCheckBox, SysTool> prefs;
	private final HashMap<JCheckBox, SysTool> powers;
	/**
	 * Row constraints: a label added with expand stretches across the free width with a 2-pixel
	 * right gap, and the control added with endline closes the row, so each row is one label plus
	 * one control.
	 */
	private final GridBagConstraints endline;
	private final GridBagConstraints expand;
	/**
	 * Index i of listhide and titles belongs to section i in refreshView order; a button reading ▲
	 * means the section is open, and ▼ means it is folded and its rows are skipped.
	 */
	private final JButton[] listhide;
	private final JLabel[] titles;
	/**
	 * Desktop manager found running at the last refresh that showed its section, or null for none;
	 * actionPerformed kills it before launching another.
	 */
	private SysTool currentDesktop;

	/**
	 * Vue de l'environnement graphique
	 */
	public Environment() {

		// Init des variables
		listPanel = new JPanel(new GridBagLayout());
		wms = new HashMap<JRadioButton, WindowManager>();
		dms = new HashMap<JRadioButton, SysTool>();
		panels = new HashMap<JCheckBox, SysTool>();
		vms = new HashMap<JCheckBox, SysTool>();
		prefs = new HashMap<JCheckBox, SysTool>();
		powers = new HashMap<JCheckBox, SysTool>();
		endline = new GridBagConstraints();
		endline.gridwidth = GridBagConstraints.REMAINDER;
		expand = new GridBagConstraints();
		expand.fill = GridBagConstraints.HORIZONTAL;
		expand.insets = new Insets(0, 0, 0, 2);
		expand.weightx = 1.0;
		// Six fold buttons, all starting open, share this object as their listener so
		// actionPerformed handles them.
		listhide = new JButton[6];
		listhide[0] = new JButton("▲");
		listhide[0].setToolTipText("Enrouler");
		listhide[0].setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		listhide[0].addActionListener(this);
		listhide[1] = new JButton("▲");
		listhide[1].setToolTipText("Enrouler");
		listhide[1].setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		listhide[1].addActionListener(this);
		listhide[2] = new JButton("▲");
		listhide[2].setToolTipText("Enrouler");
		listhide[2].setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		listhide[2].addActionListener(this);
		listhide[3] = new JButton("▲");
		listhide[3].setToolTipText("Enrouler");
		listhide[3].setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		listhide[3].addActionListener(this);
		listhide[4] = new JButton("▲");
		listhide[4].setToolTipText("Enrouler");
		listhide[4].setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		listhide[4].addActionListener(this);
		listhide[5] = new JButton("▲");
		listhide[5].setToolTipText("Enrouler");
		listhide[5].setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		listhide[5].addActionListener(this);
		titles = new JLabel[6];
		titles[0] = new JLabel("Gestionnaire de Fenêtres", SwingConstants.CENTER);
		// One bold font, derived from the first label, is shared by all six titles.
		Font bold = titles[0].getFont().deriveFont(Font.BOLD);
		titles[0].setFont(bold);
		titles[0].setBorder(BorderFactory.createEtchedBorder());
		titles[1] = new JLabel("Gestionnaire de Bureau", SwingConstants.CENTER);
		titles[1].setFont(bold);
		titles[1].setBorder(BorderFactory.createEtchedBorder());
		titles[2] = new JLabel("Tableau de Bord", SwingConstants.CENTER);
		titles[2].setFont(bold);
		titles[2].setBorder(BorderFactory.createEtchedBorder());
		titles[3] = new JLabel("Daemon de périphériques", SwingConstants.CENTER);
		titles[3].setFont(bold);
		titles[3].setBorder(BorderFactory.createEtchedBorder());
		titles[4] = new JLabel("Daemon de préférences", SwingConstants.CENTER);
		titles[4].setFont(bold);
		titles[4].setBorder(BorderFactory.createEtchedBorder());
		titles[5] = new JLabel("Gestionnaire de batterie", SwingConstants.CENTER);
		titles[5].setFont(bold);
		titles[5].setBorder(BorderFactory.createEtchedBorder());

	}

	/**
	 * Each call wraps listPanel in a new scroll pane; placing it at NORTH of a BorderLayout keeps
	 * the rows at their preferred height at the top instead of stretched over the view.
	 */
	@Override
	public JScrollPane toComponent() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(listPanel, BorderLayout.NORTH);
		return new JScrollPane(panel);
	}
	
	@Override
	public void refreshView() {

		// Vider le panneau
		listPanel.removeAll();
		wms.clear();
		dms.clear();
		panels.clear();
		vms.clear();
		prefs.clear();
		powers.clear();
		// Filled lazily by the first open section that needs it, so one refresh reads the process
		// list at most once, or never when only the window manager section is open or everything
		// is folded.
		ArrayList<SysProcess> plist = null;
		
		// Listing des WMs
		listPanel.add(titles[0], expand);
		listPanel.add(listhide[0], endline);
		if (listhide[0].getText().equals("▲")) {
			final WindowManager currentWM = WindowManager.getCurrent(false);
			// A fresh group per refresh makes the window manager buttons exclusive of each other
			// only.
			final ButtonGroup bg = new ButtonGroup();
			JRadioButton button;
			boolean found = false;
			// The window manager marked as current comes from getCurrent rather than from the
			// process list.
			for (String wm : WindowManager.getAllNames()) {
				listPanel.add(new JLabel(wm, Painter.iconize(WindowManager.getByName(wm).icon), SwingConstants.LEFT), expand);
				button = new JRadioButton();
				bg.add(button);
				button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				button.addActionListener(this);
				// found makes sure only the first window manager with the current id is selected,
				// even when several names share that id; none is when the running one is unknown.
				if (!found && currentWM != null && WindowManager.getByName(wm).id.equals(currentWM.id)) {
					button.setSelected(true);
					found = true;
				}
				wms.put(button, WindowManager.getByName(wm));
				listPanel.add(button, endline);
			}
		}
		listPanel.add(titles[1], expand);
		listPanel.add(listhide[1], endline);
		if (listhide[1].getText().equals("▲")) {
			
			// ListProcess invoque en premier si non déja fait
			if (plist == null)
				plist = SysProcess.listProcess();
			
			// Liste des gestionnaire de bureau
			final ButtonGroup bg = new ButtonGroup();
			JRadioButton button;
			boolean found = false;
			// Reset only when the section is open; while it is folded, the value from the earlier
			// refresh is kept.
			this.currentDesktop = null;
			for (SysTool dm : SysTool.desktopManagers) {
				listPanel.add(new JLabel(dm.name, Painter.iconize(dm.icon), SwingConstants.LEFT), expand);
				button = new JRadioButton();
				bg.add(button);
				button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				button.addActionListener(this);
				// Only the first running desktop manager is selected and remembered, even if
				// several are running.
				if (!found && dm.isRunning(plist)) {
					button.setSelected(true);
					found = true;
					this.currentDesktop = dm;
				}
				dms.put(button, dm);
				listPanel.add(button, endline);
			}
			// The extra Aucun choice has no entry in dms, so a click on it looks up null there,
			// which actionPerformed treats as stopping the current desktop manager.
			listPanel.add(new JLabel("Aucun", Painter.iconize(null), SwingConstants.LEFT), expand);
			button = new JRadioButton();
			bg.add(button);
			button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			// Chosen when no listed desktop manager runs.
			button.setSelected(currentDesktop == null);
			button.addActionListener(this);
			listPanel.add(button, endline);
		}
		listPanel.add(titles[2], expand);
		listPanel.add(listhide[2], endline);
		if (listhide[2].getText().equals("▲")) {
			
			// ListProcess invoque en premier si non déja fait
			if (plist == null)
				plist = SysProcess.listProcess();
			
			// Liste des panneaux
			JCheckBox box;
			// Check boxes are independent, so any number of panels may show as running; the same
			// holds for the three sections that follow.
			for (SysTool panel : SysTool.panels) {
				listPanel.add(new JLabel(panel.name, Painter.iconize(panel.icon), SwingConstants.LEFT), expand);
				box = new JCheckBox();
				box.addActionListener(this);
				box.setSelected(panel.isRunning(plist));
				box.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				panels.put(box, panel);
				listPanel.add(box, endline);
			}
			
		}
		listPanel.add(titles[3], expand);
		listPanel.add(listhide[3], endline);
		if (listhide[3].getText().equals("▲")) {
			
			// ListProcess invoque en premier si non déja fait
			if (plist == null)
				plist = SysProcess.listProcess();
			
			// Liste des gestionnaires de volumes
			JCheckBox box;
			for (SysTool volumesManager : SysTool.volumesManagers) {
				listPanel.add(new JLabel(volumesManager.name, Painter.iconize(volumesManager.icon), SwingConstants.LEFT), expand);
				box = new JCheckBox();
				box.addActionListener(this);
				box.setSelected(volumesManager.isRunning(plist));
				box.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				vms.put(box, volumesManager);
				listPanel.add(box, endline);
			}
			
		}
		listPanel.add(titles[4], expand);
		listPanel.add(listhide[4], endline);
		if (listhide[4].getText().equals("▲")) {
			
			// ListProcess invoque en premier si non déja fait
			if (plist == null)
				plist = SysProcess.listProcess();

			// Liste des préférence manager
			JCheckBox box;
			for (SysTool pref : SysTool.preferences) {
				listPanel.add(new JLabel(pref.name, Painter.iconize(pref.icon), SwingConstants.LEFT), expand);
				box = new JCheckBox();
				box.addActionListener(this);
				box.setSelected(pref.isRunning(plist));
				box.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				prefs.put(box, pref);
				listPanel.add(box, endline);
			}
			
		}
		listPanel.add(titles[5], expand);
		listPanel.add(listhide[5], endline);
		if (listhide[5].getText().equals("▲")) {
			if (plist == null)
				plist = SysProcess.listProcess();
			JCheckBox box;
			for (SysTool power : SysTool.powerManagers) {
				listPanel.add(new JLabel(power.name, Painter.iconize(power.icon), SwingConstants.LEFT), expand);
				box = new JCheckBox();
				box.addActionListener(this);
				box.setSelected(power.isRunning(plist));
				box.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				powers.put(box, power);
				listPanel.add(box, endline);
			}
		}
		// Hiding and showing the panel makes Swing lay out and repaint the rows just rebuilt.
		listPanel.setVisible(false);
		listPanel.setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent event) {

		// Enroulement ou déroulement des listes
		if (event.getSource() instanceof JButton) {
			// The arrow flips between ▲ and ▼ before the rebuild, since refreshView reads that
			// text to decide which sections to fill.
			if (((JButton) event.getSource()).getText().equals("▲")) {
				((JButton) event.getSource()).setText("▼");
				((JButton) event.getSource()).setToolTipText("Dérouler");
			} else {
				((JButton) event.getSource()).setText("▲");
				((JButton) event.getSource()).setToolTipText("Enrouler");
			}
			refreshView();
		}

		// Si on a clique sur un GUI manager radio
		else if (event.getSource() instanceof JRadioButton) {

			// Relance avec nouveau gestionnaire de WM
			if (wms.get(event.getSource()) != null)
				wms.get(event.getSource()).launch();

			// Relance avec nouveau gestionnaire de bureau, sauf s'il est deja le courant
			else if (dms.get(event.getSource()) != this.currentDesktop) {
				// Desktop and Aucun buttons are not in wms, so they reach this point when their
				// tool differs from currentDesktop. For example, with A running and B clicked, A
				// is killed and B is launched and stored; clicking Aucun kills A and leaves
				// currentDesktop null.
				if (this.currentDesktop != null) {
					this.currentDesktop.kill();
				}
				this.currentDesktop = dms.get(event.getSource());
				if (this.currentDesktop != null) {
					this.currentDesktop.launch();
				}
			}
		}

		// Si on a clique sur une box
		else if (event.getSource() instanceof JCheckBox) {

			// Lancement de l'outil coche
			if (((JCheckBox) event.getSource()).isSelected()) {
				// Each check box is a new object placed in one map only, so at most one lookup
				// matches; the order panels, prefs, vms, powers just finds the map that holds it.
				if (panels.get(event.getSource()) != null)
					panels.get(event.getSource()).launch();
				else if (prefs.get(event.getSource()) != null)
					prefs.get(event.getSource()).launch();
				else if (vms.get(event.getSource()) != null)
					vms.get(event.getSource()).launch();
				else if (powers.get(event.getSource()) != null)
					powers.get(event.getSource()).launch();
			}

			// Arret de l'outil decoche
			else {
				// Unchecking kills the tool found by the same lookup order.
				if (panels.get(event.getSource()) != null)
					panels.get(event.getSource()).kill();
				else if (prefs.get(event.getSource()) != null)
					prefs.get(event.getSource()).kill();
				else if (vms.get(event.getSource()) != null)
					vms.get(event.getSource()).kill();
				else if (powers.get(event.getSource()) != null)
					powers.get(event.getSource()).kill();
			}
		}

	}

}
