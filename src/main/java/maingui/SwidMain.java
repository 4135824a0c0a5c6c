package maingui;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileSystemView;

import staff.Commander;
import staff.Painter;

/**
 * Main window of the GUI.
 */
public final class SwidMain extends JTabbedPane implements WindowListener, ChangeListener{
	
	private static SwidMain instance = null;
	
	// This contains the tabs' panels or other component panels
	private final SwidView[] tabs;
	
	// Reference to current notification, if any
	private static String notif = null;
	
	// Reference to the frame
	public final JFrame frame;
	
	// Constants about home directory
	private final static String home = FileSystemView.getFileSystemView().getHomeDirectory().getAbsolutePath();
	/**
	 * Visibility is decided by comparing these files' modification times; a missing file gives 0,
	 * so with neither present the window starts hidden.
	 */
	private final static File showstamp = new File(home+"/.swidrc/SwidMain.show");
	private final static File hidestamp = new File(home+"/.swidrc/SwidMain.hide");
	
	/**
	 * Builds and initializes the frame and various sub-parts.
	 */
	private SwidMain(){
		
		// Save instance for later reference
		instance = this;
		
		// Change listener to the pane
		this.addChangeListener(this);
		
		// Build the frame
		frame = new JFrame(Commander.request("echo -n SwitcherDaemon: $USER@$(hostname -s)"));
		// Closing only touches the hide stamp; checkVisibility then hides the frame and the process
		// keeps running.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(this);
		frame.setIconImage(Painter.brush("#Swid"));
		frame.setContentPane(this);
		
		// Add the components
        tabs = new SwidView[8];
        // Tab order here must match the indexes used by refreshView through getSelectedIndex.
        tabs[0] = new About(frame,this,0);
        this.add("À Propos",tabs[0].toComponent());
        tabs[1] = new Environment();
        this.add("Environnement",tabs[1].toComponent());
        tabs[2] = new TaskList();
        this.add("Fenêtres",tabs[2].toComponent());
        tabs[3] = new OptionalTools();
        this.add("Gadgets",tabs[3].toComponent());
        tabs[4] = new LauncherList();
        this.add("Applications",tabs[4].toComponent());
        tabs[5] = new DockManager();
        this.add("Contrôleurs",tabs[5].toComponent());
        tabs[6] = new SessionManager();
        this.add("Sessions",tabs[6].toComponent());
        tabs[7] = new ProcessList();
        this.add("Processus",tabs[7].toComponent());
		
		// Pack the frame
		frame.pack();

		// Move to middle of screen
		frame.setLocationRelativeTo(null);
		
		// Show only if "showstamp" has been changed after the last time "hidestamp" has been changed
		if(hidestamp.lastModified()>=showstamp.lastModified()){
			// The notification icon runs until it exits, then touches the show stamp, so clicking
			// it brings the window back.
			Commander.launch("zenity --notification --text=\"SwitcherDaemon\" --window-icon="+home+"/.swidrc/icon.png; touch "+showstamp);
			// Kept so checkVisibility can kill this notification by its command line once the
			// window is shown again.
			notif = "zenity --notification --text=SwitcherDaemon --window-icon="+home+"/.swidrc/icon.png";
		}else frame.setVisible(true);
	}

	/** @see ChangeListener#stateChanged(ChangeEvent) */
	public void stateChanged(ChangeEvent evt){
		// Fires on tab switch, so only the newly selected tab reloads.
		refreshView();
	}

	/** @see WindowListener#windowActivated(WindowEvent) */
	public void windowActivated(WindowEvent evt){
		refreshView();
	}
	
	/**
	 * When frame is closing, touch the file ~/.swidrc/SwidMain.hide
	 */
	public void windowClosing(WindowEvent evt){
		Commander.launch("touch "+hidestamp);
	}
	
	public void windowClosed(WindowEvent evt){}
	public void windowDeactivated(WindowEvent evt){}
	public void windowDeiconified(WindowEvent evt){}
	public void windowIconified(WindowEvent evt){}
	public void windowOpened(WindowEvent evt){}

	/**
	 * Check if SwidMain should be shown or hidden according to the last modification time of "showstamp" and "hidestamp".
	 */
	public static void checkVisibility(){
		if(instance==null)
			return;
		if(instance.frame.isVisible()){
			// Ties count as hidden: equal times hide the frame here and keep it hidden in the else
			// branch.
			if(hidestamp.lastModified()>=showstamp.lastModified()){
				Commander.launch("zenity --notification --text=\"SwitcherDaemon\" --window-icon="+home+"/.swidrc/icon.png; touch "+showstamp);
				notif = "zenity --notification --text=SwitcherDaemon --window-icon="+home+"/.swidrc/icon.png";
				instance.frame.setVisible(false);
			}
		}else{
			// Make visible if showstamp is newer than hidestamp
			if(showstamp.lastModified()>hidestamp.lastModified()){
				// Make the notification disappear
				if(notif!=null) Commander.kill(notif);
				// Cleared so a later show does not try to kill a notification that is already
				// gone.
				notif = null;
				instance.frame.setVisible(true);
			}
		}
	}
	
	/**
	 * Method for creating the instance.
	 */
	public static void createFrame(){
		// Create the GUI
		if(instance==null)
			new SwidMain();
	}
	
	/**
	 * Method for refreshing the selected view in the JTabbedPane.
	 */
	public static void refreshView(){
		if(instance == null) return;
		// Assumes a tab is selected; all eight tabs are added in the constructor, so the index
		// stays in 0..7.
		instance.tabs[instance.getSelectedIndex()].refreshView();
	}
	
}
