/*
 * Starts the application: sets tooltip timing and the GTK look and feel, prepares and reads the
 * configuration, and builds the main frame. It then starts a background loop that each second
 * checks frame visibility, configuration changes, dock visibilities and, every refreshTime passes,
 * the minimize state.
 */
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import maingui.SwidMain;

import staff.ConfLoader;

import norletia.ConfAssistant;
import norletia.Dock;
import norletia.MiniSwid;

public final class SwidRunner implements Runnable {

	@Override
	public void run() {
		// Counts one-second passes so that MiniSwid.check runs only every MiniSwid.refreshTime
		// passes. For example, with 5 it runs on the fifth pass and the counter starts again at
		// zero.
		int delayer = 0;
		while (true)
			try {
				delayer++;
				Thread.sleep(1000);
				SwidMain.checkVisibility();
				ConfLoader.checkChanges();
				// Check Swid minimize
				if (delayer % MiniSwid.refreshTime == 0) {
					MiniSwid.check(ConfLoader.options.get("MiniSwid"));
					delayer = 0;
				}
				Dock.checkVisibilities();

			} catch (Exception e) {
			}
	}

	public static void main(String[] args) {
		// Ajustements de base
		try {
			ToolTipManager.sharedInstance().setDismissDelay(3600000);
			ToolTipManager.sharedInstance().setInitialDelay(10);
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.gtk.GTKLookAndFeel");
		} catch (Exception e) {
		}

		// Initialisation des fichiers de configuration
		ConfAssistant.firstTimeCheck();
		ConfLoader.read();

		// Lancement general
		SwidMain.createFrame();
		new Thread(new SwidRunner()).start();

	}

}
