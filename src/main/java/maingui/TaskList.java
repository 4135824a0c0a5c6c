/*
 * A Swing panel lists the open desktop windows grouped by workspace, with one row of action
 * buttons per window. It also lets the user change the number of workspaces and drag a window onto
 * another workspace. refreshView rebuilds every button and map from WindowManager and
 * SysWindow.listWindows, while listhide survives refreshes so collapsed groups stay collapsed.
 * Each click, spinner change or drop runs a wmctrl command through Commander and then calls
 * refreshView again. The button maps are keyed by button identity, so a button from before a
 * refresh no longer matches any entry.
 */
package maingui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import staff.Commander;
import staff.Painter;
import staff.SysWindow;
import staff.WindowManager;

/**
 * The panel is its own action, mouse and change listener, and every handler tells buttons apart by
 * looking the event source up in the lists and maps below.
 */
public final class TaskList implements SwidView, ActionListener, MouseListener, ChangeListener {

	/**
	 * Ends the current GridBag row, because components are placed in the order they are added.
	 */
	private final GridBagConstraints endline;
	private final GridBagConstraints expand;
	/**
	 * Spans 6 columns so that a header plus its collapse toggle fill the same 7 columns as a
	 * window row, which is a title plus six icon buttons.
	 */
	private final GridBagConstraints title;

	/**
	 * Index 0 is the non-clickable "Tous les bureaux" header and index i is the button for
	 * workspace i-1; rebuilt on each refresh.
	 */
	private final ArrayList<JButton> workspaces;
	/**
	 * Indices match workspaces: entry 0 collapses the sticky windows and entry i collapses
	 * workspace i-1; the button text ▲ or ▼ is the collapse state itself.
	 */
	private final ArrayList<JButton> listhide; // Liste des boutons permettant
												// de cacher les fenêtres de
												// chaque bureau
	private final HashMap<JButton, SysWindow> focus = new HashMap<>();
	/**
	 * Together with focus, the maps link each button of a window row to its window, one map per
	 * wmctrl action, so actionPerformed can pick the command from whichever map holds the source.
	 */
	private final HashMap<JButton, SysWindow> maximize = new HashMap<>();
	private final HashMap<JButton, SysWindow> above = new HashMap<>();
	private final HashMap<JButton, SysWindow> below = new HashMap<>();
	private final HashMap<JButton, SysWindow> hide = new HashMap<>();
	private final HashMap<JButton, SysWindow> shade = new HashMap<>();
	private final HashMap<JButton, SysWindow> close = new HashMap<>();

	private final JPanel mainPanel;
	private final JPanel listPanel;
	private final JSpinner workspaceNumber;
	private final JButton refresh;

	/**
	 * Snapshot of the active window at the last refresh, used by mouseExited to restore the title
	 * colour.
	 */
	private SysWindow active;
	/**
	 * Window whose title button is being pressed, or null, kept between mousePressed and
	 * mouseReleased.
	 */
	private SysWindow dragged;
	/**
	 * Index of the current workspace in workspaces, which is shifted by one because of the header.
	 */
	private int current;

	private static final Color currentWorkspace = Color.BLUE;
	private static final Color activeWindow = Color.decode("#008800");
	/**
	 * Also used as the colour of the window manager warnings.
	 */
	private static final Color hover = Color.RED;

	public TaskList() {
		workspaces = new ArrayList<>();
		listhide = new ArrayList<>();
		listhide.add(this.createButton("▲", null, true, null, Font.PLAIN, null, "Enrouler"));

		endline = new GridBagConstraints();
		endline.gridwidth = GridBagConstraints.REMAINDER;

		expand = new GridBagConstraints();
		expand.fill = GridBagConstraints.HORIZONTAL;
		expand.insets = new Insets(0, 0, 0, 2);
		expand.weightx = 1.0;

		title = new GridBagConstraints();
		title.fill = GridBagConstraints.HORIZONTAL;
		title.insets = new Insets(0, 0, 0, 2);
		title.weightx = 1.0;
		title.gridwidth = 6;

		mainPanel = new JPanel(new BorderLayout()); // =====Panel principal=======
		JPanel panel = new JPanel(new BorderLayout()); // =======Panel
														// inférieur======
		refresh = new JButton("Rafraichir la liste");
		refresh.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		refresh.addActionListener(this);
		panel.add(refresh, BorderLayout.WEST);

		panel.add(new JLabel("Nombre de bureaux: ", SwingConstants.RIGHT)); // =======Ajout du réglage du nombre de bureaux=======
		// The value starts at 1 and is limited to 1 to 15 workspaces in steps of 1.
		workspaceNumber = new JSpinner(new SpinnerNumberModel(1, 1, 15, 1));
		workspaceNumber.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		panel.add(workspaceNumber, BorderLayout.EAST);
		mainPanel.add(panel, BorderLayout.SOUTH);

		// Placed NORTH inside a BorderLayout wrapper so the rows stay at the top of the scroll
		// view rather than being centred in spare space.
		listPanel = new JPanel(new GridBagLayout());
		panel = new JPanel(new BorderLayout());
		panel.add(listPanel, BorderLayout.NORTH); // =======Le GridBag sera
													// affiché en haut=======
		mainPanel.add(new JScrollPane(panel), BorderLayout.CENTER);
	} // =======On place la liste dans un scroll panel=========

	@Override
	public JPanel toComponent() {
		return mainPanel;
	}

	@Override
	public void refreshView() {
		// The maps must be cleared together with listPanel, since refreshView creates new buttons
		// for every row.
		workspaces.clear();
		focus.clear(); // =======On supprime les anciennes données=======
		maximize.clear();
		above.clear();
		below.clear();
		hide.clear();
		shade.clear();
		close.clear();
		listPanel.removeAll();

		workspaces.add(this.createButton("Tous les bureaux", null, false,
				BorderFactory.createEtchedBorder(), Font.BOLD | Font.ITALIC, null, null));
		workspaces.get(0).setCursor(null);
		// createButton always registers this class as listener, so the header must be unhooked by
		// hand.
		workspaces.get(0).removeActionListener(this); // =======Le titre "Tous les bureaux" n'est pas cliquable=======

		WindowManager wm = WindowManager.getCurrent(true);
		if (wm.id.equals("Enlightenment")) {
			this.addE17Warning();
		} else if (wm.id.equals("compiz")) {
			this.addCompizWarning(); // =======On ajoute le warning pour
										// Compiz=======
		} else {
			workspaceNumber.setEnabled(true);
		}

		// The listener is detached while the value is set, otherwise stateChanged would run wmctrl
		// -n and call refreshView again from inside this refresh.
		workspaceNumber.removeChangeListener(this);
		workspaceNumber.setValue(wm.workspacesNumber);
		workspaceNumber.addChangeListener(this);
		current = wm.currentWorkspace + 1;
		// Indice du bureau en cours dans workspaces, décalé par "Tous les bureaux"

		if (workspaceNumber.isEnabled()) { // =======On ajoute la liste des
											// bureaux=======
			for (String workspaceName : wm.workspacesNames) {
				workspaces.add(this.createButton(workspaceName, null, false, BorderFactory.createEtchedBorder(),
						Font.BOLD | Font.ITALIC, null, "Aller sur ce bureau"));
			}
		} else {
			// With workspace handling disabled, a single inert header from the first name stands
			// in for all workspaces.
			workspaces.add(this.createButton(wm.workspacesNames[0], null, false, BorderFactory.createEtchedBorder(),
					Font.BOLD | Font.ITALIC, null, null)); // Ne devrait y avoir qu'un seul
															// bureau
			workspaces.get(1).setCursor(null);
			workspaces.get(1).removeActionListener(this);
			// Runs after the listener was re-added above, so spinner changes launch no command in
			// this mode.
			workspaceNumber.removeChangeListener(this);
		}

		// Grows listhide to one toggle per workspace plus the sticky one and never shrinks it; for
		// example, size 1 with 4 names adds 4 buttons, giving 5.
		for (int i = listhide.size() - 1; i < wm.workspacesNames.length; i++) {
			listhide.add(this.createButton("▲", null, true, null, Font.PLAIN, null, "Enrouler"));
		} // =======On agrandit la liste des boutons d'enroulement au besoin=======

		workspaces.get(wm.currentWorkspace + 1).setForeground(currentWorkspace);

		listPanel.add(workspaces.get(0), title);
		listPanel.add(listhide.get(0), endline);

		@SuppressWarnings("unchecked")
		ArrayList<SysWindow>[] byWorkspaces = new ArrayList[wm.workspacesNames.length];
		for (int i = 0; i < byWorkspaces.length; i++) {
			byWorkspaces[i] = new ArrayList<>();
		}

		ArrayList<SysWindow> list = SysWindow.listWindows();
		active = SysWindow.activeWindow;

		for (SysWindow window : list) { // =======Mettre les fenêtres dans chaque
										// liste par bureau=======
			if (window.workspace != -1) {
				if (workspaceNumber.isEnabled()) {
					byWorkspaces[window.workspace].add(window);
				} else {
					byWorkspaces[0].add(window);
				} // =======Si on n'a qu'un seul bureau affiché, toutes les
					// fenêtres vont dans la première liste=======
			} else if (listhide.get(0).getText().equals("▲")) {
				this.makeLine(window);
			}
		}

		// Each workspace header and its toggle are added, followed by that workspace's rows only
		// when its toggle shows ▲.
		for (int i = 1; i < workspaces.size(); i++) {
			listPanel.add(workspaces.get(i), title);
			listPanel.add(listhide.get(i), endline);
			if (listhide.get(i).getText().equals("▲")) {
				for (SysWindow window : byWorkspaces[i - 1]) {
					this.makeLine(window);
				}
			}
		}

		// Hiding and showing the panel makes Swing lay out and repaint the rebuilt contents.
		mainPanel.setVisible(false);
		mainPanel.setVisible(true);
	}

	/**
	 * A button with contentFilled false is drawn flat, with no focus ring, and borderless when no
	 * border is given. Every button gets this class as both action and mouse listener.
	 */
	private JButton createButton(String text, ImageIcon icon, boolean contentFilled,
			Border border, int fontStyle, Color color, String tooltip) {
		JButton b = new JButton(text, icon);
		if (icon != null) {
			b.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
		}
		b.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		if (color != null) {
			b.setForeground(color);
		}
		if (fontStyle != Font.PLAIN) {
			b.setFont(b.getFont().deriveFont(fontStyle));
		}
		if (!contentFilled) {
			b.setContentAreaFilled(false);
			b.setFocusPainted(false);
			if (border == null) {
				b.setBorderPainted(false);
			} else {
				b.setBorder(border);
			}
		}
		b.setToolTipText(tooltip);
		b.addActionListener(this);
		b.addMouseListener(this);
		return b;
	}

	/**
	 * Formats the bounds the way X geometry strings are written; for example, 800x600 at x=-5,
	 * y=10 gives "Géométrie: 800x600-5+10", because a negative number carries its own sign.
	 */
	private String tooltipText(SysWindow window) {
		return "Géométrie: " + window.bounds.width + "x" + window.bounds.height
				+ (window.bounds.x < 0 ? "" : "+") + window.bounds.x + (window.bounds.y < 0 ? "" : "+")
				+ window.bounds.y;
	}

	/**
	 * The title takes the remaining width through expand, and the close button ends the row. The
	 * icons come from Painter.winBtnsNormal by position, so the mouse handlers rely on that order.
	 */
	private void makeLine(SysWindow window) {
		JButton b = this.createButton(window.title, null, false, null, window == SysWindow.activeWindow ? Font.BOLD
				: Font.PLAIN, window == SysWindow.activeWindow ? activeWindow : null, tooltipText(window));
		focus.put(b, window);
		b.setHorizontalAlignment(SwingConstants.LEFT);
		listPanel.add(b, expand);

		b = this.createButton(null, Painter.winBtnsNormal[0], false, null, Font.PLAIN, null, "Maximiser");
		maximize.put(b, window);
		listPanel.add(b);

		b = this.createButton(null, Painter.winBtnsNormal[1], false, null, Font.PLAIN, null, "Surélever");
		above.put(b, window);
		listPanel.add(b);

		b = this.createButton(null, Painter.winBtnsNormal[2], false, null, Font.PLAIN, null, "Surbaisser");
		below.put(b, window);
		listPanel.add(b);

		b = this.createButton(null, Painter.winBtnsNormal[3], false, null, Font.PLAIN, null, "Réduire");
		hide.put(b, window);
		listPanel.add(b);

		b = this.createButton(null, Painter.winBtnsNormal[4], false, null, Font.PLAIN, null, "Enrouler");
		shade.put(b, window);
		listPanel.add(b);

		b = this.createButton(null, Painter.winBtnsNormal[5], false, null, Font.PLAIN, null, "Fermer");
		close.put(b, window);
		listPanel.add(b, endline);
	} // =======On crée une ligne: le titre de la fenêtre et ses boutons d'action=======

	/**
	 * Besides the red notice, this disables the spinner, and refreshView reads that state to
	 * switch to single-workspace mode.
	 */
	private void addE17Warning() {
		JLabel warning = new JLabel("La gestion des bureaux n'est pas prise en compte sous Enlightenment");
		warning.setFont(warning.getFont().deriveFont(Font.BOLD));
		warning.setForeground(hover);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		listPanel.add(warning, gbc);
		workspaceNumber.setEnabled(false);
	}

	private void addCompizWarning() {
		JLabel warning = new JLabel("La gestion des bureaux n'est pas prise en compte sous Compiz Fusion");
		warning.setFont(warning.getFont().deriveFont(Font.BOLD));
		warning.setForeground(hover);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		listPanel.add(warning, gbc);
		workspaceNumber.setEnabled(false);
	}

	@Override
	public void actionPerformed(ActionEvent event) { // =======On lance la commande wmctrl correspondante puis on recharge=======
		if (listhide.contains(event.getSource())) {
			// Only the arrow and tooltip change here; the refresh at the end then hides or shows
			// the rows.
			if (((JButton) event.getSource()).getText().equals("▲")) {
				((JButton) event.getSource()).setText("▼");
				((JButton) event.getSource()).setToolTipText("Dérouler");
			} else {
				((JButton) event.getSource()).setText("▲");
				((JButton) event.getSource()).setToolTipText("Enrouler");
			}
		} else if (workspaces.contains(event.getSource())) {
			// Starts at 1 so the header never switches workspace; button i maps to wmctrl
			// workspace i-1.
			for (int i = 1; i < workspaces.size(); i++) {
				if (workspaces.get(i).equals(event.getSource())) {
					Commander.launch("wmctrl -s " + (i - 1));
				}
			}
		} else if (focus.get(event.getSource()) != null) {
			Commander.launch("wmctrl -i -a " + focus.get(event.getSource()).id);
			// =======Si on clique sur une fenêtre de la liste, elle passe au
			// premier plan=======
		} else if (maximize.get(event.getSource()) != null) {
			Commander.launch("wmctrl -i -r " + maximize.get(event.getSource()).id
					+ " -b toggle,maximized_horz,maximized_vert");
		} else if (above.get(event.getSource()) != null) {
			Commander.launch("wmctrl -i -r " + above.get(event.getSource()).id + " -b toggle,above");
		} else if (below.get(event.getSource()) != null) {
			Commander.launch("wmctrl -i -r " + below.get(event.getSource()).id + " -b toggle,below");
		} else if (hide.get(event.getSource()) != null) {
			Commander.launch("wmctrl -i -r " + hide.get(event.getSource()).id + " -b toggle,hidden");
		} else if (shade.get(event.getSource()) != null) {
			Commander.launch("wmctrl -i -r " + shade.get(event.getSource()).id + " -b toggle,shaded");
		} else if (close.get(event.getSource()) != null) {
			Commander.launch("wmctrl -i -c " + close.get(event.getSource()).id);
		}
		// Reached after every branch, so each action is followed by a full rebuild.
		this.refreshView();
	} // =====On rafraichit la liste du coup=======

	@Override
	public void stateChanged(ChangeEvent event) {
		// The spinner value goes straight into wmctrl -n, which sets the workspace count.
		Commander.launch("wmctrl -n " + workspaceNumber.getValue()); // =======On rafraichit aussi après avoir changé le nombre de bureaux=======
		this.refreshView();
	}

	@Override
	public void mouseEntered(MouseEvent event) {
		// Text buttons (window titles and workspace headers) turn red on hover, while icon buttons
		// swap to their hover icon.
		if (focus.get(event.getSource()) != null) {
			((JButton) event.getSource()).setForeground(hover);
		} else if (workspaces.contains(event.getSource())) {
			((JButton) event.getSource()).setForeground(hover);
		} else if (((JButton) event.getSource()).getIcon() != null) {
			for (int i = 0; i < Painter.winBtnsNormal.length; i++) {
				// Matches by object identity with the normal icon at the same index in
				// Painter.winBtnsHover.
				if (((JButton) event.getSource()).getIcon() == Painter.winBtnsNormal[i]) {
					((JButton) event.getSource()).setIcon(Painter.winBtnsHover[i]);
				}
			}
		} // =======On met le texte en rouge si on passe le curseur dessus=======
	}

	@Override
	public void mouseExited(MouseEvent event) {
		// A window title turns green again only if it was the active window at the last refresh.
		if (focus.get(event.getSource()) != null) {
			((JButton) event.getSource()).setForeground(focus.get(event.getSource()) == active ? activeWindow : null);
			// =======Sinon on remet la couleur d'origine=========
		} else if (workspaces.contains(event.getSource())) {
			((JButton) event.getSource())
					.setForeground(workspaces.get(current) == event.getSource() ? currentWorkspace : null);
		} else if (((JButton) event.getSource()).getIcon() != null) {
			// Reverses mouseEntered by mapping the hover icon back to the normal icon at the same
			// index.
			for (int i = 0; i < Painter.winBtnsHover.length; i++) {
				if (((JButton) event.getSource()).getIcon() == Painter.winBtnsHover[i]) {
					((JButton) event.getSource()).setIcon(Painter.winBtnsNormal[i]);
				}
			}
		}
	}

	@Override
	public void mousePressed(MouseEvent event) {
		// Becomes null for any button that is not a window title, so only titles can be dragged.
		dragged = focus.get(event.getSource());
	}

	@Override
	public void mouseReleased(MouseEvent event) {/*
													 * ====Si la fenêtre est relâchée sur "Tous les bureaux", on la
													 * passe en sticky. Sinon, on la déplace sur le bureau visé=======
													 */
		if (dragged != null) {
			for (int i = 0; i < workspaces.size(); i++) {
				// Drop detection compares screen coordinates, because the press and release may
				// happen over different components.
				if (new Rectangle(workspaces.get(i).getLocationOnScreen(), workspaces.get(i).getSize())
						.contains(event.getLocationOnScreen())) {
					// Dropping on the header makes the window sticky (shown on all workspaces).
					if (i == 0) {
						Commander.request("wmctrl -i -r " + dragged.id + " -b add,sticky");
					} else if (workspaceNumber.isEnabled()) {
						// Two wmctrl commands are sent in one string joined by ";": one unsticks
						// the window and one moves it to workspace i-1.
						Commander.request("wmctrl -i -r " + dragged.id + " -b remove,sticky ;" + " wmctrl -i -r "
								+ dragged.id + " -t " + (i - 1));
					} else {
						// In single-workspace mode a drop on the lone header only removes the
						// sticky state.
						Commander.request("wmctrl -i -r " + dragged.id + " -b remove,sticky");
					}
					this.refreshView();
				}
			}
		}
		// Cleared in every case so a later release does not move a stale window.
		dragged = null;
	}

	@Override
	public void mouseClicked(MouseEvent event) {
	}

}
