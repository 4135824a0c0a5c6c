/*
 * Builds the Swing settings panel for MiniSwid and for every dock in Dock.docks, one foldable
 * section each, and applies each edit straight to the matching Dock or to the MiniSwid option
 * string. refreshView rebuilds the list from scratch and records each dock control in a map keyed
 * by that control. actionPerformed and stateChanged use those maps to find which dock an event
 * belongs to. The fold buttons are kept by dock name across rebuilds, so a folded section stays
 * folded. MiniSwid settings live in ConfLoader.options as "delay:type:x;y:icon", and showing or
 * hiding a window is requested by running touch on a stamp path through Commander.launch.
 */
package maingui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import staff.Commander;
import staff.ConfLoader;
import staff.Painter;
import staff.SysLauncher;

import norletia.Dock;
import norletia.MiniSwid;

/**
 * Tableau de configuration de tous les docks tournant sous SwiD.
 * */
public final class DockManager implements SwidView, ActionListener, ChangeListener {

// composants permanents  -------------------------------------------------------------------------------

	private final JButton miniSwidTrayIcon, miniSwidShow, miniSwidDel;
	/**
	 * Each map links one per-dock button of the current rebuild to its dock: delete, show or hide,
	 * effects dialog, content dialog and tray icon.
	 */
	private final HashMap<JButton, Dock> dockdels, dockshows, dockeffects, dockcontents, dockicons;
	/**
	 * One check box per SysLauncher, made again on each refresh and shared by the content dialog
	 * of every dock.
	 */
	private final HashMap<JCheckBox, SysLauncher> launchers;
	/**
	 * This map and the next link each size spinner and its "Vertical" box in both directions, so a
	 * change to either one can pass both values to setDockSize.
	 */
	private final HashMap<JSpinner, JCheckBox> sizeOrient;
	private final HashMap<JCheckBox, JSpinner> orientSize;
	/**
	 * expand fills the width and takes the spare width, hider ends a grid row without stretching,
	 * and line ends a row and fills it.
	 */
	private final GridBagConstraints expand, hider, line;
	private final HashMap<JTextField, Dock> dockcolors;
	private final HashMap<JCheckBox, Dock> dockorient;
	private final HashMap<JComboBox, Dock> docktypes;
	/**
	 * Keyed by dock name rather than by control, and not emptied by refreshView, so the arrow text
	 * that marks a section as folded or open survives each rebuild.
	 */
	private final HashMap<String, JButton> dockhiders;
	private final HashMap<JSpinner, Dock> docksizes;
	/**
	 * Lets the "Nombre de ..." label switch between colonnes and lignes when its orientation box
	 * is toggled.
	 */
	private final HashMap<JCheckBox, JLabel> sizeLabels;
	private final JButton miniSwidHider, addDock;
	/**
	 * mainPanel is the component handed out by toComponent, and listPanel holds the sections that
	 * refreshView rebuilds.
	 */
	private final JPanel mainPanel = new JPanel(new BorderLayout()), listPanel;
	private final JComboBox miniSwidWinType;
	private final JSpinner miniSwidDelay;
	/**
	 * Sixteen boxes laid out as four rows of four effects, at index row * 4 + effect. They are
	 * shared by every dock's dialog and reset from the dock each time it opens; index 13, for
	 * example, is row 3 (hover), effect 1 (lit).
	 */
	private final JCheckBox[] effectBox;
	/**
	 * One icon-size spinner per effects row, from 12 to 64 with 24 as its start, reloaded from
	 * dock.iconsizes when the dialog opens.
	 */
	private final JSpinner[] sizes;
	/**
	 * Unit label after the delay spinner, set to singular only when the delay is 1.
	 */
	private final JLabel seconds;

// contructeurs -----------------------------------------------------------------------------------------

	public DockManager() {
		// The constructor makes the controls that persist for the panel's lifetime, while the
		// per-dock controls are made in refreshView. The add button sits at WEST so it keeps its
		// preferred width instead of stretching.
		final JPanel panel = new JPanel(new BorderLayout());
		this.addDock = new JButton("Nouveau dock");
		this.addDock.addActionListener(this);
		this.addDock.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		panel.add(this.addDock, BorderLayout.WEST);
		this.mainPanel.add(panel, BorderLayout.SOUTH);

		final JPanel panel1 = new JPanel(new BorderLayout());
		// listPanel sits at NORTH of a wrapper, so its rows stay packed at the top of the scroll
		// pane instead of being spread over its height.
		this.listPanel = new JPanel(new GridBagLayout());
		panel1.add(this.listPanel, BorderLayout.NORTH);
		this.mainPanel.add(new JScrollPane(panel1), BorderLayout.CENTER);

		this.expand = new GridBagConstraints();
		this.expand.fill = GridBagConstraints.HORIZONTAL;
		this.expand.weightx = 1;

		this.hider = new GridBagConstraints();
		this.hider.gridwidth = GridBagConstraints.REMAINDER;

		this.line = new GridBagConstraints();
		this.line.gridwidth = GridBagConstraints.REMAINDER;
		this.line.fill = GridBagConstraints.HORIZONTAL;
		this.line.weightx = 1;

		this.seconds = new JLabel(" secondes", SwingConstants.LEFT);

		// The arrow text is itself the fold state: an up arrow means the section is open, and both
		// refreshView and actionPerformed test this text.
		this.miniSwidHider = new JButton("\u25B2");
		this.miniSwidHider.setToolTipText("Enrouler");
		this.miniSwidHider.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		this.miniSwidHider.addActionListener(this);

		this.miniSwidWinType = new JComboBox(new String[]{"Tableau de bord", "Fen\u00eatre d\u00e9cor\u00e9e"});
		this.miniSwidWinType.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		this.miniSwidWinType.addActionListener(this);

		// The delay runs from 1 to 60 in steps of 1, and the label beside it reads it as seconds.
		this.miniSwidDelay = new JSpinner(new SpinnerNumberModel(1, 1, 60, 1));
		this.miniSwidDelay.addChangeListener(this);
		this.miniSwidDelay.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		// Created without text or icon; refreshView sets its icon from the stored option or the
		// chosen file.
		this.miniSwidTrayIcon = new JButton();
		this.miniSwidTrayIcon.addActionListener(this);
		this.miniSwidTrayIcon.setToolTipText("Ic\u00f4ne du System Tray");
		this.miniSwidTrayIcon.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		// Its label, Lancer, Afficher or Masquer, is chosen in refreshView and configureMiniSwid
		// from the state of MiniSwid.window.
		this.miniSwidShow = new JButton();
		this.miniSwidShow.addActionListener(this);
		this.miniSwidShow.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		this.miniSwidDel = new JButton("Ne plus afficher");
		this.miniSwidDel.addActionListener(this);
		this.miniSwidDel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		this.dockhiders = new HashMap<>();
		this.dockcolors = new HashMap<>();
		this.dockcontents = new HashMap<>();
		this.dockdels = new HashMap<>();
		this.dockeffects = new HashMap<>();
		this.dockicons = new HashMap<>();
		this.dockorient = new HashMap<>();
		this.dockshows = new HashMap<>();
		this.docksizes = new HashMap<>();
		this.docktypes = new HashMap<>();

		this.sizeOrient = new HashMap<>();
		this.orientSize = new HashMap<>();
		this.sizeLabels = new HashMap<>();

		// Unlike the per-dock controls, these four spinners are created only once and are reused
		// by every effects dialog.
		this.sizes = new JSpinner[4];
		this.sizes[0] = new JSpinner(new SpinnerNumberModel(24, 12, 64, 1));
		this.sizes[1] = new JSpinner(new SpinnerNumberModel(24, 12, 64, 1));
		this.sizes[2] = new JSpinner(new SpinnerNumberModel(24, 12, 64, 1));
		this.sizes[3] = new JSpinner(new SpinnerNumberModel(24, 12, 64, 1));

		this.effectBox = new JCheckBox[16];
		this.effectBox[0] = new JCheckBox("Flou");
		this.effectBox[0].setHorizontalAlignment(SwingConstants.CENTER);
		this.effectBox[1] = new JCheckBox("Illumin\u00e9");
		this.effectBox[1].setHorizontalAlignment(SwingConstants.CENTER);
		this.effectBox[2] = new JCheckBox("Assombri");
		this.effectBox[2].setHorizontalAlignment(SwingConstants.CENTER);
		this.effectBox[3] = new JCheckBox("Gris\u00e9");
		this.effectBox[3].setHorizontalAlignment(SwingConstants.CENTER);

		this.effectBox[4] = new JCheckBox("Flou");
		this.effectBox[4].setHorizontalAlignment(SwingConstants.CENTER);
		this.effectBox[5] = new JCheckBox("Illumin\u00e9");
		this.effectBox[5].setHorizontalAlignment(SwingConstants.CENTER);
		this.effectBox[6] = new JCheckBox("Assombri");
		this.effectBox[6].setHorizontalAlignment(SwingConstants.CENTER);
		this.effectBox[7] = new JCheckBox("Gris\u00e9");
		this.effectBox[7].setHorizontalAlignment(SwingConstants.CENTER);

		this.effectBox[8] = new JCheckBox("Flou");
		this.effectBox[8].setHorizontalAlignment(SwingConstants.CENTER);
		this.effectBox[9] = new JCheckBox("Illumin\u00e9");
		this.effectBox[9].setHorizontalAlignment(SwingConstants.CENTER);
		this.effectBox[10] = new JCheckBox("Assombri");
		this.effectBox[10].setHorizontalAlignment(SwingConstants.CENTER);
		this.effectBox[11] = new JCheckBox("Gris\u00e9");
		this.effectBox[11].setHorizontalAlignment(SwingConstants.CENTER);

		this.effectBox[12] = new JCheckBox("Flou");
		this.effectBox[12].setHorizontalAlignment(SwingConstants.CENTER);
		this.effectBox[13] = new JCheckBox("Illumin\u00e9");
		this.effectBox[13].setHorizontalAlignment(SwingConstants.CENTER);
		this.effectBox[14] = new JCheckBox("Assombri");
		this.effectBox[14].setHorizontalAlignment(SwingConstants.CENTER);
		this.effectBox[15] = new JCheckBox("Gris\u00e9");
		this.effectBox[15].setHorizontalAlignment(SwingConstants.CENTER);

		// Filled in refreshView rather than here, because it follows the current list of
		// launchers.
		this.launchers = new HashMap<>();
		}

// methodes d'affichage ---------------------------------------------------------------------------------

	@Override
	public JPanel toComponent() {
		// Always returns the same panel; callers need refreshView to fill or update its contents.
		return this.mainPanel;
		}

	/**
	 * Rebuilds the whole list: a MiniSwid header, then one header per dock, each followed by its
	 * settings panel when its fold button shows the up arrow.
	 */
	@Override
	public void refreshView() {
		// Emptying the panel first keeps a section from showing twice, since every section is
		// appended again below.
		this.listPanel.removeAll();
		// The controls of the sections are made again below, so those of the last refresh are
		// forgotten with the panel; the fold buttons stay, kept by dock name.
		this.dockdels.clear();
		this.dockshows.clear();
		this.dockeffects.clear();
		this.dockcontents.clear();
		this.dockicons.clear();
		this.sizeOrient.clear();
		this.orientSize.clear();
		this.dockcolors.clear();
		this.dockorient.clear();
		this.docktypes.clear();
		this.docksizes.clear();
		this.sizeLabels.clear();
		JLabel label;

		// Header and fold button share one grid row, because hider ends that row.
		label = new JLabel("MiniSwid", SwingConstants.CENTER);
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		label.setBorder(BorderFactory.createEtchedBorder());
		this.listPanel.add(label, this.expand);
		this.listPanel.add(this.miniSwidHider, this.hider);
		// A folded MiniSwid section adds nothing below its header.
		if (this.miniSwidHider.getText().equals("\u25B2")) {
			final JPanel panel = new JPanel(new GridBagLayout());
			// A stored option splits on ":" into delay, window type ("frame" or "window"),
			// position "x;y" and icon path or "#none".
			final String option = ConfLoader.options.get("MiniSwid");
			// With nothing stored, or after "Ne plus afficher", the delay defaults to 10 and the
			// icon keeps any path chosen since.
			if (option == null || "#none".equals(option)) {
				// No icon until one is chosen, and one chosen before Lancer is kept for it: the
				// setters store the option again with this one.
				if (this.miniSwidIcon == null)
					this.miniSwidIcon = "#none";
				this.miniSwidTrayIcon.setIcon(Painter.iconize("#none".equals(this.miniSwidIcon) ? null : Painter.brush(this.miniSwidIcon)));
				this.miniSwidDelay.setValue(10);
				}
			else {
				// For example, "5:frame:30;40:#none" gives a delay of 5, the decorated window type
				// (index 1) and no icon. The value must have at least four fields and start with a
				// whole number.
				final String[] options = option.split(":");
				// Kept first: the two setters below store the option again with this icon.
				this.miniSwidIcon = options[3];
				this.miniSwidDelay.setValue(Integer.valueOf(options[0]));
				this.miniSwidWinType.setSelectedIndex("frame".equals(options[1]) ? 1 : 0);
				if ("#none".equals(options[3]))
					this.miniSwidTrayIcon.setIcon(Painter.iconize(null));
				else
					this.miniSwidTrayIcon.setIcon(Painter.iconize(Painter.brush(options[3])));
				}
			// A null window means MiniSwid has not been started, so the button offers Lancer and
			// deletion is disabled.
			if (MiniSwid.window == null) {
				this.miniSwidShow.setText("Lancer");
				this.miniSwidDel.setEnabled(false);
				}
			else {
				this.miniSwidShow.setText(MiniSwid.window.isVisible() ? "Masquer" : "Afficher");
				this.miniSwidDel.setEnabled(true);
				}
			panel.add(new JLabel("Rafraichir toutes les ", SwingConstants.CENTER));
			panel.add(this.miniSwidDelay);
			// Same singular rule as in stateChanged, applied here because setValue above may not
			// have fired it.
			if ((Integer)this.miniSwidDelay.getValue() == 1)
				this.seconds.setText(" seconde");
			else
				this.seconds.setText(" secondes");
			panel.add(this.seconds);
			// The tray icon closes the first row, and the next row holds the type, a spacer, the
			// widened show button and the delete button.
			panel.add(this.miniSwidTrayIcon, this.hider);
			panel.add(this.miniSwidWinType);
			panel.add(new JLabel());
			panel.add(this.miniSwidShow, this.expand);
			panel.add(this.miniSwidDel, this.line);
			this.listPanel.add(panel, this.line);
			}
		// New boxes are made only when at least one dock exists, since the content dialog is
		// reachable only from a dock section.
		this.launchers.clear();
		if (Dock.docks.size() > 0)
			for (SysLauncher launcher : SysLauncher.launchersByName.values())
				this.launchers.put(new JCheckBox(launcher.name), launcher);
		JButton button;
		// One section per dock, in the iteration order of Dock.docks' keys.
		for (String dockName : Dock.docks.keySet()) {
			label = new JLabel(dockName, SwingConstants.CENTER);
			label.setFont(label.getFont().deriveFont(Font.BOLD));
			label.setBorder(BorderFactory.createEtchedBorder());
			this.listPanel.add(label, this.expand);
			// Reusing the stored button keeps its arrow, so a folded dock stays folded; a new dock
			// gets an open one.
			button = this.dockhiders.get(dockName);
			if (button == null) {
				button = new JButton("\u25B2");
				button.setToolTipText("Enrouler");
				button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				button.addActionListener(this);
				this.dockhiders.put(dockName, button);
				}
			this.listPanel.add(button, this.hider);
			if (button.getText().equals("\u25B2")) {
				final Dock dock = Dock.docks.get(dockName);
				final JPanel panel = new JPanel(new GridBagLayout());
				// The count refers to columns for a vertical dock and to lines otherwise.
				label = new JLabel("Nombre de " + (dock.vertical ? "colonnes" : "lignes") + ": ");
				panel.add(label);
				// Allows 1 to 10 rows or columns, so dock.docksize must already lie in that range
				// for the model to accept it.
				final JSpinner spinner = new JSpinner(new SpinnerNumberModel(dock.docksize, 1, 10, 1));
				spinner.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				spinner.addChangeListener(this);
				// The maps hold only the controls of this refresh: refreshView empties them first.
				this.docksizes.put(spinner, dock);
				panel.add(spinner);
				final JCheckBox box = new JCheckBox("Vertical");
				box.setSelected(dock.vertical);
				box.addActionListener(this);
				box.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				this.dockorient.put(box, dock);
				panel.add(box);
				this.orientSize.put(box, spinner);
				this.sizeOrient.put(spinner, box);
				this.sizeLabels.put(box, label);
				panel.add(new JLabel());
				// The "#none" marker shows an empty icon rather than loading a file.
				button = new JButton("#none".equals(dock.icon) ? Painter.iconize(null) : Painter.iconize(Painter.brush(dock.icon)));
				button.setToolTipText("Ic\u00f4ne du System Tray");
				button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				button.addActionListener(this);
				this.dockicons.put(button, dock);
				panel.add(button, this.hider);
				final JComboBox type = new JComboBox(new String[]{"Tableau de bord", "Fen\u00eatre d\u00e9cor\u00e9e"});
				// Index 1, the decorated window, is chosen when the dock's window is a JFrame, and
				// index 0 otherwise.
				type.setSelectedIndex(dock.window instanceof JFrame ? 1 : 0);
				type.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				type.addActionListener(this);
				this.docktypes.put(type, dock);
				panel.add(type);
				panel.add(new JLabel("Couleur: "));
				// Shows the background as an HTML colour code; the field's action event, which
				// fires on Enter, applies the typed code.
				final JTextField field = new JTextField(Painter.getHTMLCode(dock.getBackground()));
				field.setHorizontalAlignment(SwingConstants.CENTER);
				field.addActionListener(this);
				this.dockcolors.put(field, dock);
				panel.add(field, this.expand);
				panel.add(new JLabel(), this.line);
				button = new JButton("Contenu");
				button.addActionListener(this);
				button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				this.dockcontents.put(button, dock);
				panel.add(button);
				button = new JButton("Effets");
				button.addActionListener(this);
				button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				this.dockeffects.put(button, dock);
				panel.add(button);
				// The label reflects visibility at rebuild time; clicks then flip it directly.
				button = new JButton(dock.window.isVisible() ? "Masquer" : "Afficher");
				button.addActionListener(this);
				button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				this.dockshows.put(button, dock);
				panel.add(button, this.expand);
				button = new JButton("Supprimer");
				button.addActionListener(this);
				button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				this.dockdels.put(button, dock);
				panel.add(button, this.line);
				this.listPanel.add(panel, this.line);
				}
			}
		// Hiding and showing the panel again makes Swing lay out and repaint the rebuilt rows.
		this.mainPanel.setVisible(false);
		this.mainPanel.setVisible(true);
		}

// ecouteurs d'evenements -------------------------------------------------------------------------------

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Events are sorted by the type of their source first, then by identity or by the maps;
		// each branch returns so that no other branch runs.
		if (evt.getSource() instanceof JButton) {
			// A fold click only flips the arrow and its tooltip; the rebuild then adds or drops
			// the section's contents.
			if (evt.getSource() == this.miniSwidHider || this.dockhiders.containsValue(evt.getSource())) {
				if (((JButton)evt.getSource()).getText().equals("\u25B2")) {
					((JButton)evt.getSource()).setText("\u25BC");
					((JButton)evt.getSource()).setToolTipText("D\u00e9rouler");
					}
				else {
					((JButton)evt.getSource()).setText("\u25B2");
					((JButton)evt.getSource()).setToolTipText("Enrouler");
					}
				this.refreshView();
				}
			else if (evt.getSource() == this.addDock)
				this.createNewDock();
			else if (evt.getSource() == this.miniSwidShow)
				this.configureMiniSwid(true, null);
			else if (evt.getSource() == this.miniSwidDel) {
				// Only the stored option is reset; the running window is not touched here, and the
				// next refresh shows the defaults.
				ConfLoader.options.put("MiniSwid", "#none");
				this.miniSwidShow.setText("Lancer");
				this.miniSwidDel.setEnabled(false);
				}
			else if (evt.getSource() == this.miniSwidTrayIcon)
				this.configureMiniSwid(false, this.selectTrayIcon());
			else if (this.dockdels.containsKey(evt.getSource())) {
				// The view is refreshed even when the deletion is declined, which rebuilds the
				// panel in both cases. The dock is taken before the dialog, as a refresh while it is
				// open empties the maps.
				final Dock dock = this.dockdels.get(evt.getSource());
				// Uses a null parent, so the dialog is not placed relative to the panel.
				if (JOptionPane.showConfirmDialog(null, "Confirmez-vous la suppression de ce dock ?", "Suppression",
														JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION)
					dock.dispose();
				// Rebuilding also drops the deleted dock's section, since it is taken from
				// Dock.docks.
				this.refreshView();
				}
			else if (this.dockshows.containsKey(evt.getSource())) {
				final Dock dock = this.dockshows.get(evt.getSource());
				// The window is not shown or hidden directly; instead touch is run on the dock's
				// hide or show stamp path. The button label is flipped at once, without waiting
				// for the window to change.
				if (dock.window.isVisible()) {
					Commander.launch("touch " + dock.hidestamp);
					((JButton)evt.getSource()).setText("Afficher");
					}
				else {
					Commander.launch("touch " + dock.showstamp);
					((JButton)evt.getSource()).setText("Masquer");
					}
				}
			else if (this.dockcontents.containsKey(evt.getSource())) {
				this.selectDockContent(this.dockcontents.get(evt.getSource()));
				}
			else if (this.dockeffects.containsKey(evt.getSource())) {
				this.selectDockEffects(this.dockeffects.get(evt.getSource()));
				}
			else if (this.dockicons.containsKey(evt.getSource())) {
				// Cancelling the file dialog gives "#none", which clears this dock's icon rather
				// than keeping the old one.
				final Dock dock = this.dockicons.get(evt.getSource());
				final String icon = this.selectTrayIcon();
				dock.setIcon(icon);
				if ("#none".equals(icon))
					((JButton)evt.getSource()).setIcon(Painter.iconize(null));
				else
					((JButton)evt.getSource()).setIcon(Painter.iconize(Painter.brush(icon)));
				}
			return;
			}
		// Fires when Enter is pressed in a colour field; the typed text is converted with
		// Painter.getColor and set as that dock's background.
		if (evt.getSource() instanceof JTextField) {
			for (JTextField field : this.dockcolors.keySet())
				if (field.equals(evt.getSource()))
					this.dockcolors.get(field).setBackground(Painter.getColor(field.getText()));
			return;
			}
		// Only orientation boxes send events here, because launcher boxes have no listener. For
		// example, ticking Vertical with the spinner at 3 calls setDockSize(3, true) and relabels
		// the count as colonnes.
		if (evt.getSource() instanceof JCheckBox) {
			for (JCheckBox box : this.dockorient.keySet())
				if (box.equals(evt.getSource())) {
					this.sizeLabels.get(box).setText("Nombre de " + (box.isSelected() ? "colonnes" : "lignes") + ": ");
					this.dockorient.get(box).setDockSize((Integer)this.orientSize.get(box).getValue(), box.isSelected());
					}
			return;
			}
		// A dock's type box rebuilds that dock's window, decorated when index 1 is selected; the
		// MiniSwid type box only rewrites the option.
		if (evt.getSource() instanceof JComboBox) {
			if (evt.getSource() != this.miniSwidWinType) {
				for (JComboBox type : this.docktypes.keySet())
					if (type == evt.getSource())
						this.docktypes.get(type).changeWindow(type.getSelectedIndex() == 1);
				return;
				}
			this.configureMiniSwid(false, null);
			}
		}

	/**
	 * Size spinners resize their dock along with the orientation of the paired box; for example, 2
	 * with the box unticked gives setDockSize(2, false). Only the delay spinner falls through to
	 * the code below.
	 */
	@Override
	public void stateChanged(ChangeEvent evt) {
		if (evt.getSource() != this.miniSwidDelay) {
			for (JSpinner spin : this.docksizes.keySet())
				if (spin.equals(evt.getSource()))
					this.docksizes.get(spin).setDockSize((Integer)spin.getValue(), this.sizeOrient.get(spin).isSelected());
			return;
			}
		if ((Integer)this.miniSwidDelay.getValue() == 1)
			this.seconds.setText(" seconde");
		else
			this.seconds.setText(" secondes");
		// The new delay reaches the option only once MiniSwid has a window; see configureMiniSwid.
		this.configureMiniSwid(false, null);
		}

// methodes de configuration de MiniSwid ----------------------------------------------------------------

	private String miniSwidIcon;

	/**
	 * Returns the absolute path of the chosen file, opening the dialog over the panel.
	 */
	private String selectTrayIcon() {
		final JFileChooser jfc = new JFileChooser();
		// Cancelling the dialog, even with a file highlighted, is returned as the "#none" marker
		// that the icon code treats as no icon.
		if (jfc.showOpenDialog(this.mainPanel) != JFileChooser.APPROVE_OPTION || jfc.getSelectedFile() == null)
			return "#none";
		return jfc.getSelectedFile().getAbsolutePath();
		}

	/**
	 * toggle is true only for the show button, and newIcon is non-null only after an icon pick; a
	 * null newIcon keeps the current icon.
	 */
	private void configureMiniSwid(boolean toggle, String newIcon) {
		if (newIcon != null)
			this.miniSwidIcon = newIcon;
		// With a window present, a toggle touches the hide or show stamp according to current
		// visibility and relabels the button.
		if (toggle && MiniSwid.window != null) {
			// Otherwise the option is rewritten on Lancer, or on any edit once a window exists;
			// edits made before launching are not stored. For example, delay 5, the decorated
			// type, a window at (30, 40) and no icon give "5:frame:30;40:#none", with "0;0" as the
			// position when there is no window.
			if (MiniSwid.window.isVisible()) {
				Commander.launch("touch " + MiniSwid.hidestamp);
				this.miniSwidShow.setText("Afficher");
				}
			else {
				Commander.launch("touch " + MiniSwid.showstamp);
				this.miniSwidShow.setText("Masquer");
				}
			}
		else if (toggle || MiniSwid.window != null)
			ConfLoader.options.put("MiniSwid", this.miniSwidDelay.getValue() + ":" +
				(this.miniSwidWinType.getSelectedIndex() == 1 ? "frame" : "window") + ":" +
				(MiniSwid.window == null ? "0;0" : MiniSwid.window.getX() + ";" + MiniSwid.window.getY()) + ":" +
				this.miniSwidIcon);
		}

// methodes de configuration des docks ------------------------------------------------------------------

	private void selectDockContent(Dock dock) {
		// The boxes of this dialog, kept: a refresh while it is open makes new ones.
		final HashMap<JCheckBox, SysLauncher> launchers = new HashMap<>(this.launchers);
		// Zero rows with two columns lets the grid grow to as many rows as there are launchers.
		JPanel panel = new JPanel(new GridLayout(0, 2));
		for (JCheckBox box : launchers.keySet()) {
			// A box is ticked when the dock's launcher map already holds that launcher as a value.
			box.setSelected(dock.launchers.containsValue(launchers.get(box)));
			panel.add(box);
			}
		// On OK, the dock is emptied and refilled with the ticked launchers; Cancel leaves it
		// unchanged.
		if (JOptionPane.showConfirmDialog(this.mainPanel, panel, "Contenu du Dock", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
			// The dock's components are removed before its launcher map is cleared, so addLauncher
			// starts from an empty dock.
			dock.removeAll();
			dock.launchers.clear();
			for (JCheckBox box : launchers.keySet())
				if (box.isSelected())
					dock.addLauncher(launchers.get(box));
			}
		}

	/**
	 * Shows four row labels on the left, and on the right a 4 by 6 grid with four effect boxes, a
	 * "Taille:" label and a size spinner per row.
	 */
	private void selectDockEffects(Dock dock) {
		JPanel panel = new JPanel(new BorderLayout());
		JPanel panel1 = new JPanel(new GridLayout(4, 1));
		panel1.add(new JLabel("Ic\u00f4nes lorsque la souris n'est pas dans le dock:", SwingConstants.CENTER));
		panel1.add(new JLabel("Ic\u00f4nes lorsque la souris est dans le dock:", SwingConstants.CENTER));
		panel1.add(new JLabel("Ic\u00f4nes pr\u00e9c\u00e9dant et suivant l'ic\u00f4ne sous la souris:", SwingConstants.CENTER));
		panel1.add(new JLabel("Ic\u00f4ne situ\u00e9e juste sous la souris:", SwingConstants.CENTER));
		panel.add(panel1, BorderLayout.WEST);
		panel1 = new JPanel(new GridLayout(4, 6));

		// Each of the four rows, inactive, normal, zoom and hover, uses four consecutive bits of
		// Dock.effects, one per effect, in the order blur, lit, dark and grey.
		this.effectBox[0].setSelected((dock.effects & Dock.INACTIVE_BLUR) == Dock.INACTIVE_BLUR);
		panel1.add(this.effectBox[0]);
		this.effectBox[1].setSelected((dock.effects & Dock.INACTIVE_LIGHT) == Dock.INACTIVE_LIGHT);
		panel1.add(this.effectBox[1]);
		this.effectBox[2].setSelected((dock.effects & Dock.INACTIVE_DARK) == Dock.INACTIVE_DARK);
		panel1.add(this.effectBox[2]);
		this.effectBox[3].setSelected((dock.effects & Dock.INACTIVE_GRAY) == Dock.INACTIVE_GRAY);
		panel1.add(this.effectBox[3]);
		panel1.add(new JLabel("Taille:", SwingConstants.CENTER));
		// Each row's spinner is loaded from the matching entry of dock.iconsizes, entries 0 to 3
		// in row order.
		this.sizes[0].setValue(dock.iconsizes[0]);
		panel1.add(this.sizes[0]);

		this.effectBox[4].setSelected((dock.effects & Dock.NORMAL_BLUR) == Dock.NORMAL_BLUR);
		panel1.add(this.effectBox[4]);
		this.effectBox[5].setSelected((dock.effects & Dock.NORMAL_LIGHT) == Dock.NORMAL_LIGHT);
		panel1.add(this.effectBox[5]);
		this.effectBox[6].setSelected((dock.effects & Dock.NORMAL_DARK) == Dock.NORMAL_DARK);
		panel1.add(this.effectBox[6]);
		this.effectBox[7].setSelected((dock.effects & Dock.NORMAL_GRAY) == Dock.NORMAL_GRAY);
		panel1.add(this.effectBox[7]);
		panel1.add(new JLabel("Taille:", SwingConstants.CENTER));
		this.sizes[1].setValue(dock.iconsizes[1]);
		panel1.add(this.sizes[1]);

		this.effectBox[8].setSelected((dock.effects & Dock.ZOOM_BLUR) == Dock.ZOOM_BLUR);
		panel1.add(this.effectBox[8]);
		this.effectBox[9].setSelected((dock.effects & Dock.ZOOM_LIGHT) == Dock.ZOOM_LIGHT);
		panel1.add(this.effectBox[9]);
		this.effectBox[10].setSelected((dock.effects & Dock.ZOOM_DARK) == Dock.ZOOM_DARK);
		panel1.add(this.effectBox[10]);
		this.effectBox[11].setSelected((dock.effects & Dock.ZOOM_GRAY) == Dock.ZOOM_GRAY);
		panel1.add(this.effectBox[11]);
		panel1.add(new JLabel("Taille:", SwingConstants.CENTER));
		this.sizes[2].setValue(dock.iconsizes[2]);
		panel1.add(this.sizes[2]);

		this.effectBox[12].setSelected((dock.effects & Dock.HOVER_BLUR) == Dock.HOVER_BLUR);
		panel1.add(this.effectBox[12]);
		this.effectBox[13].setSelected((dock.effects & Dock.HOVER_LIGHT) == Dock.HOVER_LIGHT);
		panel1.add(this.effectBox[13]);
		this.effectBox[14].setSelected((dock.effects & Dock.HOVER_DARK) == Dock.HOVER_DARK);
		panel1.add(this.effectBox[14]);
		this.effectBox[15].setSelected((dock.effects & Dock.HOVER_GRAY) == Dock.HOVER_GRAY);
		panel1.add(this.effectBox[15]);
		panel1.add(new JLabel("Taille:", SwingConstants.CENTER));
		this.sizes[3].setValue(dock.iconsizes[3]);
		panel1.add(this.sizes[3]);

		panel.add(panel1, BorderLayout.CENTER);
		// On Cancel nothing is written to the dock, and the shared boxes are reset the next time
		// the dialog opens.
		if (JOptionPane.showConfirmDialog(this.mainPanel, panel, "Effets", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
			// The mask is rebuilt with the same bit layout it was read with. For example, blur in
			// row 0 plus grey in row 3 gives INACTIVE_BLUR | HOVER_GRAY.
			int effects = Dock.NO_EFFECT;
			// Each ticked box ORs in its own flag, starting from NO_EFFECT, so an all-unticked
			// dialog stores NO_EFFECT.
			if (this.effectBox[0].isSelected())
				effects |= Dock.INACTIVE_BLUR;
			if (this.effectBox[1].isSelected())
				effects |= Dock.INACTIVE_LIGHT;
			if (this.effectBox[2].isSelected())
				effects |= Dock.INACTIVE_DARK;
			if (this.effectBox[3].isSelected())
				effects |= Dock.INACTIVE_GRAY;
			if (this.effectBox[4].isSelected())
				effects |= Dock.NORMAL_BLUR;
			if (this.effectBox[5].isSelected())
				effects |= Dock.NORMAL_LIGHT;
			if (this.effectBox[6].isSelected())
				effects |= Dock.NORMAL_DARK;
			if (this.effectBox[7].isSelected())
				effects |= Dock.NORMAL_GRAY;
			if (this.effectBox[8].isSelected())
				effects |= Dock.ZOOM_BLUR;
			if (this.effectBox[9].isSelected())
				effects |= Dock.ZOOM_LIGHT;
			if (this.effectBox[10].isSelected())
				effects |= Dock.ZOOM_DARK;
			if (this.effectBox[11].isSelected())
				effects |= Dock.ZOOM_GRAY;
			if (this.effectBox[12].isSelected())
				effects |= Dock.HOVER_BLUR;
			if (this.effectBox[13].isSelected())
				effects |= Dock.HOVER_LIGHT;
			if (this.effectBox[14].isSelected())
				effects |= Dock.HOVER_DARK;
			if (this.effectBox[15].isSelected())
				effects |= Dock.HOVER_GRAY;
			// The four sizes are passed in row order: inactive, normal, zoom, hover.
			dock.setEffects(effects,
				(Integer)this.sizes[0].getValue(),
				(Integer)this.sizes[1].getValue(),
				(Integer)this.sizes[2].getValue(),
				(Integer)this.sizes[3].getValue());
			}
		}

	/**
	 * Asks for a name and creates a dock under it, asking again until a name passes the checks or
	 * the dialog is cancelled.
	 */
	private void createNewDock() {
		final String value = JOptionPane.showInputDialog(this.mainPanel,
			"Choisissez le nom du nouveau dock.\nIl ne doit pas contenir d'espaces ni de caract\u00e8res sp\u00e9ciaux,\net son nom doit \u00eatre diff\u00e9rent de \"MiniSwid\" et de \"SwidMain\".\nSi vous utilisez le nom d'un dock d\u00e9j\u00e0 existant, celui-ci sera effac\u00e9.",
			"Nouveau Dock", JOptionPane.PLAIN_MESSAGE);
		if (value == null)
			return; // l'utilisateur a appuye sur cancel
		// A rejected name reopens the prompt through a recursive call, so each rejection adds one
		// call level until a valid name or Cancel ends it.
		if (value.length() == 0 || value.equals("MiniSwid") || value.equals("SwidMain") || value.indexOf(' ') >= 0 || value.indexOf('/') >= 0 || value.indexOf(';') >= 0) {
			this.createNewDock(); // erreur de format
			return;
			}
		// The new dock is not added to any map here; the refresh below finds it through
		// Dock.docks.
		new Dock(value, 0);
		this.refreshView();
		}

	} // TABLEAU DE CONFIGURATION //
