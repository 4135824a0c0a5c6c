package maingui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import staff.Commander;
import staff.ConfLoader;
import staff.Painter;
import staff.WindowManager;

import norletia.XSessionFileGenerator;

/**
 * Class for the session manager tab.
 */
public final class SessionManager implements SwidView,ActionListener,MouseListener{
	
	/**
	 * Icon and command maps are keyed by session button; each refresh empties them and adds its
	 * own buttons.
	 */
	private final HashMap<JButton,ImageIcon> normals = new HashMap<JButton,ImageIcon>();
	private final HashMap<JButton,ImageIcon> hovers = new HashMap<JButton,ImageIcon>();
	private final HashMap<JButton,String> commands = new HashMap<JButton,String>();
	private final JPanel mainPanel = new JPanel(new BorderLayout());
	private final JPanel listPanel = new JPanel(new GridBagLayout());
	private final JButton xsession,swidrc;
	private final GridBagConstraints gbc;
	/**
	 * Rebuilt on every refresh, so the chosen end-of-session action resets to logout each time the
	 * tab is shown.
	 */
	private JComboBox choice;
	
	// Color for the menu's hover style
	private final static Color hover = Color.RED;
	
	// LOGOUT string
	private final static String logout = "se déconnecter";
	
	public SessionManager(){

		// Define the constraints
        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        // REMAINDER puts each added component on its own row, giving a vertical menu.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;

        // Layout components
        JPanel panel = new JPanel(new BorderLayout());
		// NORTH keeps the list at its preferred height inside the scroll pane instead of
		// stretching rows.
		panel.add(listPanel,BorderLayout.NORTH);
        mainPanel.add(new JScrollPane(panel),BorderLayout.CENTER);

        // Panel at the bottom
		panel = new JPanel(new BorderLayout());
		
		// Button to generate .xsession file
		xsession = new JButton("Générer un fichier .xsession");
		xsession.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		xsession.addActionListener(this);
		panel.add(xsession,BorderLayout.WEST);

		// Button to write swid.conf
		swidrc = new JButton("Sauver le fichier swid.conf");
		swidrc.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		swidrc.addActionListener(this);
		panel.add(swidrc,BorderLayout.EAST);

		mainPanel.add(panel,BorderLayout.SOUTH);
	}
	
	/** @see SwidView#toComponent() */
	public JPanel toComponent(){
		return mainPanel;
	}

	/** @see SwidView#refreshView() */
	public void refreshView(){
		listPanel.removeAll();
		normals.clear();
		hovers.clear();
		commands.clear();

		// Title
		JLabel label = new JLabel("Sessions",JLabel.CENTER);
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		label.setBorder(BorderFactory.createEtchedBorder());
		listPanel.add(label,gbc);

		// DE choice
		JPanel panel = new JPanel();
		JLabel choiceLabel = new JLabel("À la fin de la session: ");
		panel.add(choiceLabel);
		ArrayList<String> names = new ArrayList<String>(WindowManager.getAllNames());
		// Index 0 is the logout entry; the rest are "lancer " plus each window manager name, so 3
		// names give 4 choices.
		String choices[] = new String[names.size()+1];
		choices[0] = logout;
		for(int i=1;i<choices.length;i++)
			choices[i] = "lancer "+names.get(i-1);
		choice = new JComboBox(choices);
		choice.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		panel.add(choice);
		listPanel.add(panel,gbc);

		// Populate the menu
		for(String[] session:ConfLoader.sessions){
			// Each session entry is read as [label, command, icon spec].
			JButton button = new JButton(session[0]);
			button.setHorizontalAlignment(SwingConstants.LEFT);
			button.setHorizontalTextPosition(SwingConstants.RIGHT);
			button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			button.addActionListener(this);
			button.addMouseListener(this);
			button.setContentAreaFilled(false);
			button.setBorderPainted(false);
			button.setFocusPainted(false);
			
			normals.put(button,Painter.iconize(Painter.brush(session[2])));
			// The hover icon is a lightened copy of the same brushed image.
			hovers.put(button,Painter.iconize(Painter.light(Painter.brush(session[2]))));
			button.setIcon(normals.get(button));
			
			commands.put(button,session[1]);
			listPanel.add(button,gbc);
		}
		// Hiding then showing the panel forces Swing to redo layout and repaint after removeAll
		// and the new rows.
		mainPanel.setVisible(false);
		mainPanel.setVisible(true);
	}
	
	/**
	 * Action event listener.
	 */
	public void actionPerformed(ActionEvent evt) {

		// If xsession button is pressed 
		if(evt.getSource()==xsession)
			XSessionFileGenerator.generateXSessionFile();

		// If swid.conf button is pressed 
		else if(evt.getSource()==swidrc)
			ConfLoader.write();

		else {
			// If it is a session button
			if(commands.get(evt.getSource())==null) return;

			// If you choose to log out
			if(choice.getSelectedItem()==logout)
				Commander.launch("touch ~/.swidrc/SwidMain.hide ; "+commands.get(evt.getSource())+" ; killall XSession");
				
			// Else if you choose a DE (strip the "lancer " prefix to get its name)
			else 
				Commander.launch("touch ~/.swidrc/SwidMain.hide ; "+commands.get(evt.getSource())+" ; touch ~/.swidrc/SwidMain.show ; "+WindowManager.getByName(((String)choice.getSelectedItem()).substring("lancer ".length())).command);
		}
	}
	
	/**
	 * Mouse event listener for hover events.
	 */
	public void mouseEntered(MouseEvent evt) {
		if(!(evt.getSource() instanceof JButton)) return;
		
		((JButton)evt.getSource()).setForeground(hover);
		((JButton)evt.getSource()).setContentAreaFilled(true);
		((JButton)evt.getSource()).setIcon(hovers.get(evt.getSource()));
	}

	/**
	 * Mouse event listener for hover events.
	 */
	public void mouseExited(MouseEvent evt) {
		if(!(evt.getSource() instanceof JButton)) return;
		
		((JButton)evt.getSource()).setForeground(null);
		((JButton)evt.getSource()).setContentAreaFilled(false);
		((JButton)evt.getSource()).setIcon(normals.get(evt.getSource()));
	}

	//// UNUSED METHODS
	public void mouseClicked(MouseEvent evt) {}
	public void mousePressed(MouseEvent evt) {}
	public void mouseReleased(MouseEvent evt) {}
	
}
