package maingui;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileSystemView;

import staff.Painter;

/**
 * Tab showing an editable text area backed by about.txt; a background thread saves edits about
 * once a second while the tab is selected and the frame is visible.
 */
public final class About extends JPanel implements SwidView, Runnable {

	private final JTabbedPane parent;
	private final JTextArea field;
	private final int showIndex;
	private final JFrame frame;
	private boolean running;
	private String memo;

	/**
	 * Resolved once at class load from the user's home directory, in the .swidrc folder.
	 */
	private static final File about = new File(
			FileSystemView.getFileSystemView().getHomeDirectory() + "/.swidrc/about.txt");

	public About(JFrame frame, JTabbedPane parent, int showIndex) {

		// Generation de base
		super(new BorderLayout());
		this.parent = parent;
		this.frame = frame;
		this.showIndex = showIndex;

		// Header du panneau
		final JLabel label = new JLabel("SwitcherDaemon v0.1b", Painter.iconize(Painter.brush("#Swid"), 32),
				SwingConstants.CENTER);
		label.setFont(label.getFont().deriveFont(label.getFont().getSize() * 2f));
		label.setBorder(BorderFactory.createRaisedBevelBorder());
		add(label, BorderLayout.SOUTH);

		// Zone de textes
		field = new JTextArea();
		field.setLineWrap(true);
		field.setWrapStyleWord(true);
		field.setBorder(BorderFactory.createLoweredBevelBorder());
		add(new JScrollPane(field), BorderLayout.CENTER);

	}

	@Override
	public JPanel toComponent() {
		return this;
	}

	/**
	 * Called when the tab is shown: starts the save thread if none is running, then reloads the
	 * file into the text area.
	 */
	@Override
	public void refreshView() {

		// Lancement du thread de rafraichissement si pas deja lance
		if (!running)
			new Thread(this).start();

		// Lecture du fichier
		String text = "";
		// A missing or unreadable file leaves text empty, so the area is cleared and memo keeps
		// its previous value.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(about)))) {
			String line = reader.readLine();
			while (line != null) {
				text += "\n" + line;
				line = reader.readLine();
			}
			// Drops the leading newline added before the first line; for lines "a" and "b" the
			// text "\na\nb" becomes "a\nb".
			if (text.length() > 0)
				text = text.substring(1);
			// memo matches the loaded text, so the save thread does not write it straight back.
			memo = text;

		} catch (Exception e) {
		}

		// Actualisation
		field.setText(text);

	}

	/**
	 * Saving loop; it stops once another tab is selected or the frame is hidden, and refreshView
	 * starts a new one later.
	 */
	@Override
	public void run() {

		// Verification du thread
		running = true;

		// Boucle de rafraichissement
		while (parent.getSelectedIndex() == showIndex && frame.isVisible())
			try {
				// The file is rewritten only when the text differs from the last saved or loaded
				// content; memo takes the text once it is written, so a failed write is tried again.
				if (!field.getText().equals(memo)) {
					final String text = field.getText();
					PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(about))));
					writer.print(text);
					writer.close();
					if (!writer.checkError())
						memo = text;
				}
				Thread.sleep(1000);
			} catch (Exception e) {
			}
		running = false;

	}

}
