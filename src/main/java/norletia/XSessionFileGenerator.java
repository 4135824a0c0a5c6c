/*
 * Builds a Swing form that lets the user pick which window manager, desktop manager, wallpaper,
 * panels, trayer and daemons to start, then writes their commands into ~/.xsession.
 * generateXSessionFile is the entry point: checkPreviousFile (and through it saveAs) first offers
 * to back up an existing file, and only then is the form opened in its own frame. The constructor
 * probes the running processes once to preselect controls and records each control against its
 * tool in maps. actionPerformed reads those maps when the button is pressed and writes one
 * background command per selected entry, between a SwitcherDaemon line and a final XSession line.
 */
package norletia;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileSystemView;

import staff.Commander;
import staff.ConfLoader;
import staff.Painter;
import staff.SysProcess;
import staff.SysTool;
import staff.WindowManager;

/**
 * Composant permettant de générer automatiquement un fichier .xsession, pour tous les commandes demandées.
 * Compatible avec SwitcherDaemon
 */
public final class XSessionFileGenerator extends JPanel implements ActionListener {

    /**
     * Target file in the user's home directory; every call of actionPerformed recreates it and
     * replaces its previous content.
     */
    private static final File      xsession = new File(FileSystemView.getFileSystemView().getHomeDirectory() + "/.xsession");
    /**
     * Keeps its trailing slash so that file names can be appended directly, as in the
     * SwitcherDaemon and XSession lines.
     */
    private static final String    swidpath = FileSystemView.getFileSystemView().getHomeDirectory() + "/.swidrc/";

    /**
     * Each radio button is mapped to its window manager; all share one ButtonGroup, so at most one
     * command comes from this map.
     */
    private final HashMap<JRadioButton, WindowManager> wms;
    /**
     * Same as wms for desktop managers; the "Aucun" button is never put in this map, so choosing
     * it writes no desktop line.
     */
    private final HashMap<JRadioButton, SysTool>       dms;
    /**
     * Check boxes allow any number of selected entries, and each selected one adds its command.
     */
    private final HashMap<JCheckBox,    SysTool>       panels;
    private final HashMap<JCheckBox,    SysTool>       vms;
    private final HashMap<JCheckBox,    SysTool>       prefs;
    private final HashMap<JCheckBox,    SysTool>       powers;
    /**
     * First desktop manager found running, or null; it is used to preselect "Aucun" when none
     * runs.
     */
    private       SysTool                              currentDesktop;

    /**
     * Stays null when no wallpaper command or no wallpaper is configured, so actionPerformed must
     * test it before use.
     */
    private       JComboBox        wallpaper;
    private final JFrame           frame;
    /**
     * Stays null unless the "trayer" option is set and is not "#none".
     */
    private       JCheckBox        trayer;


    /**
     * Keeps the frame so the form can repack it and parent the error dialog after writing.
     */
    private XSessionFileGenerator(JFrame frame) {
        super(new BorderLayout());
        this.frame = frame;
        this.wms = new HashMap<>();
        this.dms = new HashMap<>();
        this.panels = new HashMap<>();
        this.vms = new HashMap<>();
        this.prefs = new HashMap<>();
        this.powers = new HashMap<>();

        add(new JLabel("Quels logiciels voulez-vous lancer automatiquement au démarrage la session ?", SwingConstants.CENTER), BorderLayout.NORTH);

        // Each row is a label added with "expand" followed by a control added with "endline",
        // which closes the row; headers use "title" to span the full width.
        JPanel listPanel = new JPanel(new GridBagLayout());
        GridBagConstraints title = new GridBagConstraints(); {
            title.gridwidth = GridBagConstraints.REMAINDER;
            title.fill = GridBagConstraints.HORIZONTAL;
            title.weightx = 1;
        }
        GridBagConstraints endline = new GridBagConstraints(); {
            endline.gridwidth = GridBagConstraints.REMAINDER;
        }
        GridBagConstraints expand = new GridBagConstraints(); {
            expand.fill = GridBagConstraints.HORIZONTAL;
            expand.insets = new Insets(0, 0, 0, 2);
            expand.weightx = 1;
        }

        JLabel label;
        JRadioButton button;
        JCheckBox box;
        ButtonGroup bg;

        label = new JLabel("Gestionnaire de Fenêtres", SwingConstants.CENTER);
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        label.setBorder(BorderFactory.createEtchedBorder());
        listPanel.add(label, title);

        WindowManager currentWM = WindowManager.getCurrent(false);
        bg = new ButtonGroup();
        boolean found = false;

        // Empty full-width label used as a spacer row under the header.
        listPanel.add(new JLabel(), title);

        for (String wm : WindowManager.getAllNames()) {
            listPanel.add(new JLabel(wm, Painter.iconize(WindowManager.getByName(wm).icon), SwingConstants.LEFT), expand);
            button = new JRadioButton();
            bg.add(button);
            // Only the first window manager whose id matches the current one is preselected,
            // because the "found" flag blocks later matches; none is when the running one is unknown.
            if (!found && currentWM != null && WindowManager.getByName(wm).id.equals(currentWM.id)) {
                button.setSelected(true);
                found = true;
            }
            wms.put(button, WindowManager.getByName(wm));
            listPanel.add(button, endline);
        }

        label = new JLabel("Gestionnaire de Bureau", SwingConstants.CENTER);
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        label.setBorder(BorderFactory.createEtchedBorder());
        listPanel.add(label, title);

        bg = new ButtonGroup();
        found = false;

        // The process list is read once and reused for every isRunning check, so all sections are
        // preselected from the same snapshot.
        ArrayList<SysProcess> plist = SysProcess.listProcess();
        for (SysTool dm : SysTool.desktopManagers) {
            listPanel.add(new JLabel(dm.name, Painter.iconize(dm.icon), SwingConstants.LEFT), expand);
            button = new JRadioButton();
            bg.add(button);
            // Only the first running desktop manager is preselected and remembered, because
            // "found" blocks later matches.
            if (!found && dm.isRunning(plist)) {
                button.setSelected(true);
                found = true;
                currentDesktop = dm;
            }
            dms.put(button, dm);
            listPanel.add(button, endline);
        }
        listPanel.add(new JLabel("Aucun", Painter.iconize(null), SwingConstants.LEFT), expand);
        button = new JRadioButton();
        // "Aucun" is preselected exactly when no desktop manager was found running.
        bg.add(button); button.setSelected(currentDesktop == null);
        listPanel.add(button, endline);

        label = new JLabel("Arrière-plan", SwingConstants.CENTER);
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        label.setBorder(BorderFactory.createEtchedBorder());
        listPanel.add(label, title);

        // A missing, empty or "#none" wallpaper command disables the section, and the combo box is
        // then never created.
        if (ConfLoader.options.get("wallpaper") == null || ConfLoader.options.get("wallpaper").equals("#none") || ConfLoader.options.get("wallpaper").length() == 0) {
            label = new JLabel("Aucune commande n'est définie pour tracer l'arrière-plan.");
            label.setFont(label.getFont().deriveFont(Font.ITALIC));
            listPanel.add(label, expand);
            listPanel.add(new JLabel(), endline);
        }
        else {
            if (ConfLoader.wallpapers.size() != 0) {
                // One slot more than the number of wallpapers because index 0 is the "no
                // wallpaper" choice; with two names the array has length 3 and the names fill
                // indexes 1 and 2 in key set order.
                String[] wallpapers = new String[ConfLoader.wallpapers.size() + 1];
                wallpapers[0] = "Ne pas tracer d'arrière-plan";
                int i = 1;
                for (String name : ConfLoader.wallpapers.keySet())
                    wallpapers[i++] = name;
                wallpaper = new JComboBox<>(wallpapers);
                listPanel.add(wallpaper, title);
            } else {
                label = new JLabel("Aucun arrière-plan n'est défini.", SwingConstants.CENTER);
                label.setFont(label.getFont().deriveFont(Font.ITALIC));
                listPanel.add(label, expand);
                listPanel.add(new JLabel(), endline);
            }
        }

        label = new JLabel("Tableau de Bord", SwingConstants.CENTER);
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        label.setBorder(BorderFactory.createEtchedBorder());
        listPanel.add(label, title);

        for (SysTool panel : SysTool.panels) {
            listPanel.add(new JLabel(panel.name, Painter.iconize(panel.icon), SwingConstants.LEFT), expand);
            box = new JCheckBox();
            box.setSelected(panel.isRunning(plist));
            panels.put(box, panel);
            listPanel.add(box, endline);
        }

        String trayerargs = ConfLoader.options.get("trayer");
        // The trayer row exists only with usable options, and it is ticked when a running process
        // matches "trayer " followed by exactly those options.
        if (trayerargs != null && !"#none".equals(trayerargs)) {
            listPanel.add(new JLabel("Lancer trayer avec les options actuelles"), expand);
            trayer = new JCheckBox();
            trayer.setSelected(Commander.isRunning(plist, "trayer "+trayerargs));
            listPanel.add(trayer, endline);
        }

        label = new JLabel("Daemon de périphériques", SwingConstants.CENTER);
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        label.setBorder(BorderFactory.createEtchedBorder());
        listPanel.add(label, title);

        for (SysTool volumeManager : SysTool.volumesManagers) {
            listPanel.add(new JLabel(volumeManager.name, Painter.iconize(volumeManager.icon), SwingConstants.LEFT), expand);
            box = new JCheckBox();
            box.setSelected(volumeManager.isRunning(plist));
            vms.put(box, volumeManager);
            listPanel.add(box, endline);
        }

        label = new JLabel("Daemon de préférences", SwingConstants.CENTER);
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        label.setBorder(BorderFactory.createEtchedBorder());
        listPanel.add(label, title);

        for (SysTool pref : SysTool.preferences) {
            listPanel.add(new JLabel(pref.name, Painter.iconize(pref.icon), SwingConstants.LEFT), expand);
            box = new JCheckBox();
            box.setSelected(pref.isRunning(plist));
            prefs.put(box, pref);
            listPanel.add(box, endline);
        }

        label = new JLabel("Gestionnaire de batterie", SwingConstants.CENTER);
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        label.setBorder(BorderFactory.createEtchedBorder());
        listPanel.add(label, title);

        for (SysTool power : SysTool.powerManagers) {
            listPanel.add(new JLabel(power.name, Painter.iconize(power.icon), SwingConstants.LEFT), expand);
            box = new JCheckBox();
            box.setSelected(power.isRunning(plist));
            powers.put(box, power);
            listPanel.add(box, endline);
        }

        // Places the generate button alone on the last row, at the bottom right.
        GridBagConstraints end = new GridBagConstraints(); {
            end.gridwidth = GridBagConstraints.REMAINDER;
            end.anchor = GridBagConstraints.SOUTHEAST;
            end.insets = new Insets(10, 0, 0, 10);
        }
        JButton valid = new JButton("Générer le fichier");
        // The panel itself handles the click through actionPerformed.
        valid.addActionListener(this);
        valid.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        listPanel.add(valid, end);

        add(new JScrollPane(listPanel), BorderLayout.CENTER);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Opening the stream creates or truncates the file at once, so the old content is lost
        // even if a later step fails.
        try (PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(xsession))))) {

            // The SwitcherDaemon launch is always the first line, whatever was selected.
            writer.println(swidpath + "SwitcherDaemon -jar " + swidpath + "Swid.jar &");
            // Thanks to the ButtonGroup, at most one window manager command is written; none if no
            // button was ever selected.
            for (JRadioButton button : wms.keySet()) {
                if (button.isSelected()) {
                    writer.println(wms.get(button).command + " &");
                }
            }
            // Uses the same option string that decided whether the trayer row was shown.
            if (trayer != null && trayer.isSelected())
                writer.println("trayer "+ConfLoader.options.get("trayer")+" &");

            if (wallpaper != null && wallpaper.getSelectedIndex() != 0) {
                // Index 0 is the "do not draw a wallpaper" entry, so a wallpaper line is written
                // only for a real name. Every "$Wall" in the configured command is replaced with
                // the path mapped to that name. For example, a command "feh --bg-scale $Wall" with
                // the path "/img/a.png" gives "feh --bg-scale /img/a.png &". The path is taken as it is.
                writer.println(ConfLoader.options.get("wallpaper").replace("$Wall", ConfLoader.wallpapers.get(wallpaper.getSelectedItem())) + " &");
            }

            // Every line except the last ends with " &", so the shell starts these programs in the
            // background and continues.
            for (JRadioButton button : dms.keySet()) {
                if (button.isSelected()) {
                    writer.println(dms.get(button).command + " &");
                }
            }
            for (JCheckBox box : panels.keySet()) {
                if (box.isSelected()) {
                    writer.println(panels.get(box).command + " &");
                }
            }
            for (JCheckBox box : powers.keySet()) {
                if (box.isSelected()) {
                    writer.println(powers.get(box).command + " &");
                }
            }
            for (JCheckBox box : vms.keySet()) {
                if (box.isSelected()) {
                    writer.println(vms.get(box).command + " &");
                }
            }

            for (JCheckBox box : prefs.keySet()) {
                if (box.isSelected()) {
                    writer.println(prefs.get(box).command + " &");
                }
            }

            // Written without "&", so the script stays in this foreground command until it ends.
            writer.println(swidpath + "XSession");
            // Closing before checkError ensures buffered text has been flushed, so any write
            // failure is recorded by then.
            writer.close();
            // PrintWriter keeps its write errors to itself.
            if (writer.checkError())
                throw new IOException();

            // The confirmation is added below the form, and pack resizes the frame so it becomes
            // visible.
            add(new JLabel("Le fichier a été généré, vous pouvez fermer cette fenêtre."), BorderLayout.SOUTH);
            frame.pack();
        } catch (Exception exc) {
            // Any failure in this method, including exceptions raised while building the lines,
            // ends here with the same error dialog.
            JOptionPane.showMessageDialog(frame, "Le fichier .xsession n'a pas pu être écrit.", "Erreur", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Vérifie qu'aucun fichier .xsession existe déjà.
     *
     * @return true si le processus de génération peut se poursuivre
     */
    private static boolean checkPreviousFile() {
        // Without an existing file there is nothing to protect, so generation may proceed
        // directly.
        if (xsession.exists()) {
            // Only Yes and Cancel are handled; No, or closing the dialog, falls through to true
            // and the old file will be overwritten without a copy.
            switch (JOptionPane.showConfirmDialog(null, "Un fichier .xsession existe déjà.\n" +
                    "Voulez-vous enregistrer l'ancien quelque part avant de générer le nouveau ?", "Remplacement de fichier", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE)) {
                case JOptionPane.YES_OPTION:
                    return saveAs();
                case JOptionPane.CANCEL_OPTION:
                    return false;
            }
        }
        return true;
    }

    /**
     * Demande à l'utilisateur où il souhaite sauvegarder le fichier .xsession actuel.
     *
     * @return true si une copie du fichier a été créée.
     */
    private static boolean saveAs() {
        // Dialog is modal and unparented, as the form frame does not exist yet at this point.
        JFileChooser jfc = new JFileChooser();
        if (jfc.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
            // The copy is requested as a cp command line built from both absolute paths.
            Commander.request("cp " + xsession.getAbsolutePath() + " " + jfc.getSelectedFile().getAbsolutePath());
        } else {
            // If the save dialog is dismissed, the user is asked again whether to keep the
            // existing file, and that answer decides.
            return checkPreviousFile();
        }
        // Success is judged by whether the chosen destination exists after the copy request, not
        // by a result of the command.
        if (jfc.getSelectedFile() == null || !jfc.getSelectedFile().exists())
            return false;
        return true;
    }

    /**
     * Ouvre une fenêtre vous demandant tous les paramètres de lancement possibles pour le .xsession, puis le génère.
     */
    public static void generateXSessionFile() {
        // Vérification d'un fichier .xsession existant
        if (!checkPreviousFile())
            return;
        // Ouverture de l'interface
        JFrame frame = new JFrame("Swid: Générateur de fichier XSession");
        // Closing the form disposes only this frame, so the rest of the application keeps running.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setIconImage(Painter.brush("#Swid"));
        // The frame is handed to the panel so actionPerformed can repack it and parent its error
        // dialog.
        frame.setContentPane(new XSessionFileGenerator(frame));
        frame.pack();
        // A null reference centres the frame on the screen.
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}
