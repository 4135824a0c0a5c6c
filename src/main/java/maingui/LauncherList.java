/*
 * Shows the launchers held in SysLauncher.launchersByCateg as a scrollable list of buttons grouped
 * under category headers, and offers dialogs to add or remove one. The same instance listens to
 * every button it builds, and actionPerformed tells them apart by comparing the event source with
 * the fields and maps. refreshView rebuilds every row and refills the normals, hovers and
 * launchers maps, while hiders is kept so a category's collapsed state survives rebuilds. The
 * creation dialog reuses the keypress button to record a key combination, and an icon button whose
 * clicks fall through to the file chooser branch.
 */
package maingui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import staff.Painter;
import staff.SysLauncher;

/**
 * Composant visuel listant les applications en lignes, permettant simplement de les lancer.
 * Les applications sont regroupables en catégories, enroulables et déroulables.
 * La classe emet les commandes de création/suppression d'applications.
 * Chaque application peut être lancée par un appui sur le bouton.
 */
public final class LauncherList implements SwidView, ActionListener,
										   MouseListener, KeyListener
{
	/**
	 * Cartoghaphies des icones normales pour chaque bouton
	 */
	private final HashMap<JButton, ImageIcon> normals;
	
	/**
	 * Cartographie des icones survolées pour chaque bouton
	 */
	private final HashMap<JButton, ImageIcon> hovers;
	
	/**
	 * Cartographie des applications pour chaque bouton
	 */
	private final HashMap<JButton, SysLauncher> launchers;
	
	/**
	 * Cartographie des boutons de repli-dérepli pour chaque catégorie d'application
	 */
	private final HashMap<String, JButton> hiders;
	
	/**
	 * Contraintes de disposition d'une application
	 */
	private final GridBagConstraints line;

	/**
	 * Contraintes de disposition d'un bandeau
	 */
	private final GridBagConstraints title;
	
	/**
	 * Contraintes de disposition d'un bouton de repli
	 */
	private final GridBagConstraints hider;
	
	/**
	 * Bouton crétion d'une application
	 */
	private final JButton create;
	
	/**
	 * Bouton de suppression volontaire d'une application
	 */
	private final JButton delete;
	
	/**
	 * Bouton sans aucune fonction sinon mémorisateur d'appui
	 */
	private final JButton keypress;
	
	/**
	 * Vue-composant principale
	 */
	private final JPanel mainPanel;
	
	/**
	 * Panneau de classement des applications
	 */
	private final JPanel listPanel;
	
	/**
	 * Icône sélectionné en cas de rajout
	 */
	private String newicon;
	
	/**
	 * Touches nouvellement appuyées par l'humain à un instant t
	 */
	private int[] keys;
	
	/**
	 * Couleur de mise-en (sur-)brillance (CF: setForeground)
	 */
	private static final Color hover = Color.RED;
	
	public LauncherList()
	{
		normals = new HashMap<JButton, ImageIcon>();
		hovers = new HashMap<JButton, ImageIcon>();
		launchers = new HashMap<JButton, SysLauncher>();
		hiders = new HashMap<String, JButton>();

		mainPanel = new JPanel(new BorderLayout());
		
		final JPanel panel = new JPanel(new BorderLayout());
		listPanel = new JPanel(new GridBagLayout());
		// Placed at NORTH of a BorderLayout, listPanel keeps its preferred height, so rows stay
		// packed at the top of the scroll pane instead of spreading over the viewport.
		panel.add(listPanel, BorderLayout.NORTH);
		mainPanel.add(new JScrollPane(panel), BorderLayout.CENTER);
		
		final JPanel menubar = new JPanel(new BorderLayout());
		create = new JButton("Nouvelle application");
		create.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		create.addActionListener(this);
		menubar.add(create, BorderLayout.WEST);
		delete = new JButton("Supprimer une application");
		delete.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		delete.addActionListener(this);
		menubar.add(delete, BorderLayout.EAST);
		mainPanel.add(menubar, BorderLayout.SOUTH);
		
		// A category row is its label (title: horizontal fill, weightx 1) followed by its hider
		// button, whose REMAINDER width closes the row, so the label takes all remaining width.
		hider = new GridBagConstraints();
		hider.gridwidth = GridBagConstraints.REMAINDER;
		title = new GridBagConstraints();
		title.fill = GridBagConstraints.HORIZONTAL;
		title.weightx = 1;
		// Each launcher button sits alone on its row (REMAINDER) and stretches to the full width.
		line = new GridBagConstraints();
		line.gridwidth = GridBagConstraints.REMAINDER;
		line.fill = GridBagConstraints.HORIZONTAL;
		line.weightx = 1;
		keys = new int[0];
		// Created once and placed into every creation dialog; its text shows the keys recorded so
		// far, starting as a single space.
		keypress = new JButton(" ");
		keypress.addKeyListener(this);
		keypress.addMouseListener(this);
		keypress.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}
	@Override
	public JPanel toComponent()
	{
		return mainPanel;
	}
	@Override
	public void refreshView()
	{	
		// Launcher buttons are recreated on every refresh, so the three maps keyed by button are
		// emptied; hiders is not cleared because its button text holds the expanded or collapsed
		// state of each category.
		listPanel.removeAll();
		hovers.clear();
		normals.clear();
		launchers.clear();
		if (!SysLauncher.launchersByCateg.isEmpty())
			for (final String categ : SysLauncher.launchersByCateg.keySet()) {
				// A hider is made only the first time a category appears and starts as the up
				// triangle, meaning expanded.
				if (hiders.get(categ) == null) {
					final JButton button = new JButton("\u25B2");
					button.setToolTipText("Enrouler");
					button.addActionListener(this);
					button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					hiders.put(categ, button);
				}
				final JLabel label = new JLabel(categ, SwingConstants.CENTER);
				label.setBorder(BorderFactory.createEtchedBorder());
				label.setFont(label.getFont().deriveFont(Font.BOLD));
				listPanel.add(label, title);
				listPanel.add(hiders.get(categ), hider);
				// The hider's text is the state: up triangle lists the category's launchers, down
				// triangle shows only the header row.
				if (hiders.get(categ).getText().equals("\u25B2")) {
					for (final SysLauncher launcher : SysLauncher.launchersByCateg.get(categ)) {
						final JButton button = new JButton(launcher.name);
						button.setHorizontalAlignment(SwingConstants.LEFT);
						button.setHorizontalTextPosition(SwingConstants.RIGHT);
						button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
						button.addActionListener(this);
						button.addMouseListener(this);
						button.setContentAreaFilled(false);
						button.setBorderPainted(false);
						button.setFocusPainted(false);
						// Each launcher icon yields two icons, a normal one and a lightened one,
						// stored per button so the mouse handlers can swap them on hover.
						normals.put(button, Painter.iconize(launcher.icon));
						hovers.put(button, Painter.iconize(Painter.light(launcher.icon)));
						button.setIcon(normals.get(button));
						launchers.put(button, launcher);
						listPanel.add(button, line);
					}
				}
			}
		else {
			final JLabel label = new JLabel("Aucune application n'est g\u00e9r\u00e9e pour l'instant.", SwingConstants.CENTER);
			label.setFont(label.getFont().deriveFont(Font.ITALIC));
			listPanel.add(label, line);
		}
		// Hiding then showing the panel forces it to lay out and repaint after its children were
		// replaced.
		mainPanel.setVisible(false);
		mainPanel.setVisible(true);
	}
	@Override
	public void actionPerformed(ActionEvent event)
	{
		// Order matters: create, delete, hiders and launcher buttons are checked first, so only a
		// button outside all of them, such as the icon button of the creation dialog, reaches the
		// file chooser branch.
		if (event.getSource() == create)
			showCreateFrame();
		else if (event.getSource() == delete)
			showDeleteFrame();
		else if (hiders.values().contains(event.getSource())) {
			// Flipping the arrow alone changes nothing visible; refreshView reads the new text and
			// adds or drops the category's rows.
			if (((JButton)event.getSource()).getText().equals("\u25B2")) {
				((JButton)event.getSource()).setText("\u25BC");
				((JButton)event.getSource()).setToolTipText("Dérouler");
			} else {
				((JButton)event.getSource()).setText("\u25B2");
				((JButton)event.getSource()).setToolTipText("Enrouler");
			}
			refreshView();
		} else if (launchers.get(event.getSource()) != null)
			launchers.get(event.getSource()).launch();
		/*On considère que n'importe qu'il autre bouton du composant est un bouton de sélection d'icone*/
		else if (event.getSource() instanceof JButton) {
			final JFileChooser jfc = new JFileChooser();
			jfc.showOpenDialog(mainPanel);
			// Cancelling or closing the chooser leaves no selected file, so newicon returns to
			// "#none", the same value showCreateFrame starts with; the clicked button then shows
			// the chosen icon.
			if (jfc.getSelectedFile() == null)
				newicon = "#none";
			else
				newicon = jfc.getSelectedFile().getAbsolutePath();
			((JButton)event.getSource()).setIcon(Painter.iconize(Painter.brush(newicon)));
		}
	}
	@Override
	public void mouseEntered(MouseEvent event)
	{
		// Only launcher buttons and keypress register this mouse listener; keypress is skipped
		// because it has no entry in hovers.
		if (event.getSource() == keypress)
			return;
		if (!(event.getSource() instanceof JButton))
			return;
		((JButton)event.getSource()).setForeground(hover);
		((JButton)event.getSource()).setContentAreaFilled(true);
		((JButton)event.getSource()).setIcon(hovers.get(event.getSource()));
	}
	@Override
	public void mouseExited(MouseEvent event)
	{
		if (event.getSource() == keypress)
			return;
		if (!(event.getSource() instanceof JButton))
			return;
		((JButton)event.getSource()).setForeground(null);
		((JButton)event.getSource()).setContentAreaFilled(false);
		((JButton)event.getSource()).setIcon(normals.get(event.getSource()));
	}
	@Override
	public void mouseClicked(MouseEvent event)
	{
		// A click on keypress clears the recorded combination so a new one can be typed.
		if (event.getSource() != keypress)
			return;
		/*Refresh*/
		keys = new int[0];
		keypress.setText(" ");
	}
	@Override
	public void mousePressed(MouseEvent event)
	{
	}
	@Override
	public void mouseReleased(MouseEvent event)
	{
	}
	@Override
	public void keyPressed(KeyEvent event)
	{
		if (event.getSource() != keypress)
			return;
		// Adds the pressed key code to keys unless it is already there; auto-repeat while a key is
		// held sends repeated presses that the duplicate check drops. Example: pressing Ctrl then
		// C gives keys [CONTROL, C] and the text "<Ctrl><C>"; another Ctrl press returns early and
		// leaves keys unchanged.
		final int[] newkeys = new int[keys.length + 1];
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] == event.getKeyCode())
				return;
			newkeys[i] = keys[i];
		}
		newkeys[keys.length] = event.getKeyCode();
		keys = newkeys;
		keypress.setText(printKeys());
	}
	@Override
	public void keyReleased(KeyEvent event)
	{
	}
	@Override
	public void keyTyped(KeyEvent event)
	{
	}
	
	/**
	 * @return des représentations textuelles identifiants chaque touches ("<0><1>...")
	 */
	private String printKeys()
	{
		// With no keys, returns the same single space the button starts with. Otherwise each code
		// adds its label in press order, and any code not listed adds "<?>".
		if (keys.length == 0)
			return " ";
		String res = "";
		for (final int key : keys)
			switch(key) {
			case KeyEvent.VK_A:						res = res + "<A>";break;
			case KeyEvent.VK_B:						res = res + "<B>";break;
			case KeyEvent.VK_C:						res = res + "<C>";break;
			case KeyEvent.VK_D:						res = res + "<D>";break;
			case KeyEvent.VK_E:						res = res + "<E>";break;
			case KeyEvent.VK_F:						res = res + "<F>";break;
			case KeyEvent.VK_G:						res = res + "<G>";break;
			case KeyEvent.VK_H:						res = res + "<H>";break;
			case KeyEvent.VK_I:						res = res + "<I>";break;
			case KeyEvent.VK_J:						res = res + "<J>";break;
			case KeyEvent.VK_K:						res = res + "<K>";break;
			case KeyEvent.VK_L:						res = res + "<L>";break;
			case KeyEvent.VK_M:						res = res + "<M>";break;
			case KeyEvent.VK_N:						res = res + "<N>";break;
			case KeyEvent.VK_O:						res = res + "<O>";break;
			case KeyEvent.VK_P:						res = res + "<P>";break;
			case KeyEvent.VK_Q:						res = res + "<Q>";break;
			case KeyEvent.VK_R:						res = res + "<R>";break;
			case KeyEvent.VK_S:						res = res + "<S>";break;
			case KeyEvent.VK_T:						res = res + "<T>";break;
			case KeyEvent.VK_U:						res = res + "<U>";break;
			case KeyEvent.VK_V:						res = res + "<V>";break;
			case KeyEvent.VK_W:						res = res + "<W>";break;
			case KeyEvent.VK_X:						res = res + "<X>";break;
			case KeyEvent.VK_Y:						res = res + "<Y>";break;
			case KeyEvent.VK_Z:						res = res + "<Z>";break;

			// VK_AMPERSAND is shown with the same "<0>" label as VK_0.
			case KeyEvent.VK_0:case KeyEvent.VK_AMPERSAND:res = res + "<0>";break;
			case KeyEvent.VK_1:						res = res + "<1>";break;
			case KeyEvent.VK_2:						res = res + "<2>";break;
			case KeyEvent.VK_3:						res = res + "<3>";break;
			case KeyEvent.VK_4:						res = res + "<4>";break;
			case KeyEvent.VK_5:						res = res + "<5>";break;
			case KeyEvent.VK_6:						res = res + "<6>";break;
			case KeyEvent.VK_7:						res = res + "<7>";break;
			case KeyEvent.VK_8:						res = res + "<8>";break;
			case KeyEvent.VK_9:						res = res + "<9>";break;

			case KeyEvent.VK_F1:					res = res + "<F1>";break;
			case KeyEvent.VK_F2:					res = res + "<F2>";break;
			case KeyEvent.VK_F3:					res = res + "<F3>";break;
			case KeyEvent.VK_F4:					res = res + "<F4>";break;
			case KeyEvent.VK_F5:					res = res + "<F5>";break;
			case KeyEvent.VK_F6:					res = res + "<F6>";break;
			case KeyEvent.VK_F7:					res = res + "<F7>";break;
			case KeyEvent.VK_F8:					res = res + "<F8>";break;
			case KeyEvent.VK_F9:					res = res + "<F9>";break;
			case KeyEvent.VK_F10:					res = res + "<F10>";break;
			case KeyEvent.VK_F11:					res = res + "<F11>";break;
			case KeyEvent.VK_F12:					res = res + "<F12>";break;

			case KeyEvent.VK_ESCAPE:				res = res + "<Esc>";break;
			case KeyEvent.VK_SPACE:					res = res + "<Space>";break;
			case KeyEvent.VK_ENTER:					res = res + "<Enter>";break;
			case KeyEvent.VK_BACK_SPACE:			res = res + "<BckSpace>";break;
			case KeyEvent.VK_TAB:					res = res + "<Tab>";break;

			case KeyEvent.VK_META:					res = res + "<Meta>";break;
			case KeyEvent.VK_CONTROL:				res = res + "<Ctrl>";break;
			case KeyEvent.VK_ALT:					res = res + "<Alt>";break;
			case KeyEvent.VK_SHIFT:					res = res + "<Shift>";break;

			case KeyEvent.VK_LEFT:					res = res + "<\u2190>";break;
			case KeyEvent.VK_RIGHT:					res = res + "<\u2192>";break;
			case KeyEvent.VK_UP:					res = res + "<\u2191>";break;
			case KeyEvent.VK_DOWN:					res = res + "<\u2193>";break;

			case KeyEvent.VK_PLUS:					res = res + "<+>";break;
			case KeyEvent.VK_MINUS:					res = res + "<->";break;
			case KeyEvent.VK_EQUALS:				res = res + "<=>";break;

			default:								res = res + "<?>";break;
		}
		return res;
	}
	
	private void showCreateFrame()
	{
		// Clears any combination left from an earlier dialog, since keypress and keys are shared
		// by all dialogs.
		keys = new int[0];
		keypress.setText(" ");
		final JPanel panel = new JPanel(new GridBagLayout());
		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		// This icon button has no entry in launchers or hiders, so its clicks reach the file
		// chooser branch of actionPerformed, which sets newicon.
		JButton button = new JButton();
		button.addActionListener(this);
		button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		panel.add(button, gbc);
		// Resets the chosen icon so a dialog closed without picking one does not reuse the
		// previous choice.
		newicon = "#none";
		panel.add(new JLabel("Nom: ", SwingConstants.CENTER), gbc);
		final JTextField name = new JTextField();
		name.setHorizontalAlignment(SwingConstants.CENTER);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		panel.add(name, gbc);
		// Labels span two columns and fields take the rest of their row; the first row holds the
		// icon button, the name label and the name field.
		gbc.gridwidth = 2;
		panel.add(new JLabel("Commande: ", SwingConstants.CENTER), gbc);
		final JTextField command = new JTextField();
		command.setHorizontalAlignment(SwingConstants.CENTER);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		panel.add(command, gbc);
		gbc.gridwidth = 2;
		panel.add(new JLabel("Touches: "), gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		panel.add(keypress, gbc);
		gbc.gridwidth = 2;
		panel.add(new JLabel ("Catégorie: ", SwingConstants.CENTER), gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		// Offers the existing categories but is editable, so getSelectedItem returns whatever name
		// is typed, new or existing.
		@SuppressWarnings("unchecked") final JComboBox categ = new JComboBox(new Vector<String>(SysLauncher.launchersByCateg.keySet()));
		categ.setEditable(true);
		panel.add(categ, gbc);
		if (JOptionPane.showConfirmDialog(mainPanel, panel,
										  "Nouvelle application", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
			// A recorded key combination takes priority: if any key was captured, the launcher is
			// built from key codes and the command field is ignored; otherwise it is built from
			// the command text. The new SysLauncher is not kept here; refreshView reads
			// SysLauncher.launchersByCateg to show it.
			if (keys.length > 0)
				new SysLauncher((String)categ.getSelectedItem(), name.getText(), keys, newicon);
			else
				new SysLauncher((String)categ.getSelectedItem(), name.getText(), command.getText(), newicon);
			refreshView();
		}
	}
	private void showDeleteFrame()
	{
		// Choices are the names in SysLauncher.launchersByName; a cancelled dialog returns null
		// and nothing is removed.
		final Object[] values = SysLauncher.launchersByName.keySet().toArray();
		final String name = (String)JOptionPane.showInputDialog(mainPanel, "Quelle application supprimer ?", "Suppression",
												  JOptionPane.PLAIN_MESSAGE, null, values, null);
		if (name == null)
			return;
		// The launcher is removed by name, then the list is rebuilt so its button disappears.
		SysLauncher.forget(name);
		refreshView();
	}
}
