/*
 * Shows a panel of launcher buttons in a borderless JWindow or a JFrame and keeps every dock in a
 * static registry keyed by name, where a newer dock replaces and disposes an older one of the same
 * name. Each button has four prebuilt icon variants (inactive, normal, zoom, hover), made by
 * applyEffects from the effects bitmask; mouse events on the buttons swap between them. Visibility
 * is driven by two stamp files: closing a frame touches the hide stamp, and checkVisibilities
 * compares the stamps' modification times to hide or show each dock.
 */
package norletia;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.filechooser.FileSystemView;

import staff.Commander;
import staff.Painter;
import staff.SysLauncher;

/**
 * A dock shown in its own window, offering some effects on its icons.
 */
public final class Dock extends JPanel implements ActionListener, MouseInputListener, WindowListener {

    /**
     * Maps each button added by addLauncher to its launcher; applyEffects reads the source image
     * from here and actionPerformed runs the launcher.
     */
    public final HashMap<JButton, SysLauncher> launchers;
    /**
     * Index 0 to 3 holds the inactive, normal, zoom and hover variant of each button's icon, in
     * the same order as iconsizes and the effect bit groups.
     */
    private final HashMap<JButton, ImageIcon>[] icons;
    /**
     * Static and shared by all docks; checkVisibilities and forgetAll walk it, and both
     * constructors put the new dock here under its name.
     */
    public final static HashMap<String, Dock> docks = new HashMap<>();
    /**
     * Whichever of the two stamps was modified last decides whether the dock is shown or hidden.
     */
    public final File showstamp;
    public final File hidestamp;
    /**
     * Target sizes passed to Painter.iconize for the four states; the largest one sets each
     * button's preferred size.
     */
    public final int[] iconsizes;

    /**
     * Bitmask holding four bits per state, tested in applyEffects.
     */
    public int effects;
    /**
     * Rows of the grid when horizontal and columns when vertical; GridLayout works out the other
     * count from the number of buttons.
     */
    public int docksize;
    public final String name;
    public boolean vertical;
    /**
     * Offset from the window's top-left corner to the press point, both on screen, so a drag keeps
     * the window under the cursor.
     */
    private final Point gap;
    /**
     * Non-null while a hide notification is running; holds the text handed to Commander.kill when
     * the dock is shown again.
     */
    private String notif;
    public Window window;
    /**
     * Holds "#none" rather than null when the dock has no icon.
     */
    public String icon;

    /**
     * Builds a default dock: a JWindow, one horizontal row, no effects, no icon and every size set
     * to 24.
     */
    public Dock(String name, int nul) {
        showstamp = new File(FileSystemView.getFileSystemView().getHomeDirectory() + "/.swidrc/" + name + ".show");
        hidestamp = new File(FileSystemView.getFileSystemView().getHomeDirectory() + "/.swidrc/" + name + ".hide");
        launchers = new HashMap<>();
        icons = new HashMap[4];
        icons[0] = new HashMap<>();
        icons[1] = new HashMap<>();
        icons[2] = new HashMap<>();
        icons[3] = new HashMap<>();
        iconsizes = new int[4];
        iconsizes[0] = 24;
        iconsizes[1] = 24;
        iconsizes[2] = 24;
        iconsizes[3] = 24;
        window = new JWindow();
        ((JWindow) window).setContentPane(this);
        window.addWindowListener(this);

        // The window must exist before this call because setDockSize packs it.
        setDockSize(1, false);
        effects = NO_EFFECT;
        gap = new Point();
        // Stores "#none"; a JWindow gets no icon image.
        setIcon(null);
        this.name = name;

        // A dock already registered under this name loses its window and its registry entry.
        if (docks.get(name) != null) {
            docks.get(name).window.dispose();
        }
        docks.put(name, this);
    }

    /**
     * Reads one tab-separated line of exactly nine fields, consumed in order: name, window kind
     * ("window" for a JWindow, anything else for a JFrame), dock size, vertical flag, background
     * colour, effects, four sizes as "a:b:c:d", location as "x;y" and icon.
     */
    public Dock(String line) throws Exception {

        StringTokenizer st = new StringTokenizer(line, "\t");
        if (st.countTokens() != 9) {
            throw new Exception();
        }
        name = st.nextToken();
        showstamp = new File(FileSystemView.getFileSystemView().getHomeDirectory() + "/.swidrc/" + name + ".show");
        hidestamp = new File(FileSystemView.getFileSystemView().getHomeDirectory() + "/.swidrc/" + name + ".hide");
        if ("window".equals(st.nextToken())) {
            window = new JWindow();
            ((JWindow) window).setContentPane(this);
        } else {
            window = new JFrame(name);
            ((JFrame) window).setContentPane(this);
            ((JFrame) window).setResizable(false);
            ((JFrame) window).setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        }
        window.addWindowListener(this);
        // A malformed field throws before the dock is registered: its window is disposed then.
        try {
            // Boolean.parseBoolean gives false for anything other than "true" in any letter case,
            // so a bad flag is not an error.
            setDockSize(Integer.parseInt(st.nextToken()), Boolean.parseBoolean(st.nextToken()));
            launchers = new HashMap<>();
            icons = new HashMap[4];
            icons[0] = new HashMap<>();
            icons[1] = new HashMap<>();
            icons[2] = new HashMap<>();
            icons[3] = new HashMap<>();
            setBackground(Painter.getColor(st.nextToken()));

            effects = Integer.parseInt(st.nextToken());
            // Fewer than four parts makes the index access below throw, which the catch turns into
            // a disposed window.
            String[] option = st.nextToken().split(":");

            iconsizes = new int[4];
            iconsizes[0] = Integer.parseInt(option[0]);
            iconsizes[1] = Integer.parseInt(option[1]);
            iconsizes[2] = Integer.parseInt(option[2]);
            iconsizes[3] = Integer.parseInt(option[3]);

            option = st.nextToken().split(";");
            window.setLocation(Integer.parseInt(option[0]), Integer.parseInt(option[1]));
            gap = new Point();
            // Called after the window exists so a JFrame gets its icon image.
            setIcon(st.nextToken());
        } catch (Exception e) {
            window.dispose();
            throw e;
        }

        if (docks.get(name) != null) {
            docks.get(name).window.dispose();
        }
        docks.put(name, this);
    }

    public final static int NO_EFFECT = 0;

    public final static int INACTIVE_BLUR = 1;
    public final static int INACTIVE_LIGHT = 2;
    public final static int INACTIVE_DARK = 4;
    public final static int INACTIVE_GRAY = 8;

    public final static int NORMAL_BLUR = 16;
    public final static int NORMAL_LIGHT = 32;
    public final static int NORMAL_DARK = 64;
    public final static int NORMAL_GRAY = 128;

    public final static int ZOOM_BLUR = 256;
    public final static int ZOOM_LIGHT = 512;
    public final static int ZOOM_DARK = 1024;
    public final static int ZOOM_GRAY = 2048;

    public final static int HOVER_BLUR = 4096;
    public final static int HOVER_LIGHT = 8192;
    public final static int HOVER_DARK = 16384;
    public final static int HOVER_GRAY = 32768;

    /**
     * @param effects the 16 lowest bits of this int define the effects to apply to the 4 statuses of the icons
     * (see the INACTIVE_, NORMAL_, ZOOM_ and HOVER_ constants).
     * @param inactiveSize size of the icons when inactive
     * @param normalSize size of the icons when the cursor is over the dock but not near them
     * @param zoomSize size of the icons near the cursor
     * @param hoverSize size of the icons hovered
     */
    public void setEffects(int effects, int inactiveSize, int normalSize, int zoomSize, int hoverSize) {
        // Rebuilds every button's variants with the new settings, then resizes the dock.
        this.effects = effects;
        iconsizes[0] = inactiveSize;
        iconsizes[1] = normalSize;
        iconsizes[2] = zoomSize;
        iconsizes[3] = hoverSize;
        for (JButton button : launchers.keySet()) {
            applyEffects(button);
        }
        setLayout(new GridLayout());
        // Restores the saved grid and repacks so the new preferred button sizes take effect.
        setDockSize(docksize, vertical);
    }

    /**
     * For each state, starts again from the launcher's original image, applies blur, light, dark
     * and gray in that fixed order for the bits set in that state's group, then iconizes to that
     * state's size. With effects 40 (8 + 32), the inactive variant is gray, the normal one light,
     * and zoom and hover are unchanged.
     */
    private void applyEffects(JButton button) {
        BufferedImage image = launchers.get(button).icon;
        BufferedImage icon = image;
        if ((effects & INACTIVE_BLUR) == INACTIVE_BLUR) {
            icon = Painter.blur(icon);
        }
        if ((effects & INACTIVE_LIGHT) == INACTIVE_LIGHT) {
            icon = Painter.light(icon);
        }
        if ((effects & INACTIVE_DARK) == INACTIVE_DARK) {
            icon = Painter.dark(icon);
        }
        if ((effects & INACTIVE_GRAY) == INACTIVE_GRAY) {
            icon = Painter.gray(icon);
        }
        icons[0].put(button, Painter.iconize(icon, iconsizes[0]));
        icon = image;
        if ((effects & NORMAL_BLUR) == NORMAL_BLUR) {
            icon = Painter.blur(icon);
        }
        if ((effects & NORMAL_LIGHT) == NORMAL_LIGHT) {
            icon = Painter.light(icon);
        }
        if ((effects & NORMAL_DARK) == NORMAL_DARK) {
            icon = Painter.dark(icon);
        }
        if ((effects & NORMAL_GRAY) == NORMAL_GRAY) {
            icon = Painter.gray(icon);
        }
        icons[1].put(button, Painter.iconize(icon, iconsizes[1]));
        icon = image;
        if ((effects & ZOOM_BLUR) == ZOOM_BLUR) {
            icon = Painter.blur(icon);
        }
        if ((effects & ZOOM_LIGHT) == ZOOM_LIGHT) {
            icon = Painter.light(icon);
        }
        if ((effects & ZOOM_DARK) == ZOOM_DARK) {
            icon = Painter.dark(icon);
        }
        if ((effects & ZOOM_GRAY) == ZOOM_GRAY) {
            icon = Painter.gray(icon);
        }
        icons[2].put(button, Painter.iconize(icon, iconsizes[2]));
        icon = image;
        if ((effects & HOVER_BLUR) == HOVER_BLUR) {
            icon = Painter.blur(icon);
        }
        if ((effects & HOVER_LIGHT) == HOVER_LIGHT) {
            icon = Painter.light(icon);
        }
        if ((effects & HOVER_DARK) == HOVER_DARK) {
            icon = Painter.dark(icon);
        }
        if ((effects & HOVER_GRAY) == HOVER_GRAY) {
            icon = Painter.gray(icon);
        }
        icons[3].put(button, Painter.iconize(icon, iconsizes[3]));
        // Sizing every button to the largest state stops it resizing as icons swap: sizes 24, 24,
        // 32, 48 give 48 by 48.
        int size = Math.max(Math.max(iconsizes[0], iconsizes[1]), Math.max(iconsizes[2], iconsizes[3]));
        button.setPreferredSize(new Dimension(size, size));
        // Buttons start in the inactive state, the one mouseExited restores.
        button.setIcon(icons[0].get(button));
    }

    /**
     * Each button sends clicks, mouse and motion events to this dock, which is how hover icons and
     * dragging work.
     */
    public void addLauncher(SysLauncher launcher) {
        JButton button = new JButton();
        button.setToolTipText(launcher.name);
        button.setContentAreaFilled(false);
        button.setFocusPainted(false);
        button.setBorderPainted(false);
        button.addActionListener(this);
        button.addMouseListener(this);
        button.addMouseMotionListener(this);
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // The launcher must be in the map before applyEffects, which reads its image from there.
        launchers.put(button, launcher);
        applyEffects(button);
        add(button);
        // Repacks so the window grows to fit the new button.
        setDockSize(docksize, vertical);
    }

    /**
     * If the argument "frame" is true, transforms the JWindow into a JFrame. Otherwise, the dock will be turned as
     * a JWindow.
     */
    public void changeWindow(boolean frame) {
        // Location and visibility are saved before disposing so the new window reappears in the
        // same place and state.
        Point location = window.getLocation();
        boolean visible = window.isVisible();
        window.dispose();
        if (frame) {
            window = new JFrame(name);
            ((JFrame) window).setContentPane(this);
            ((JFrame) window).setResizable(false);
            ((JFrame) window).setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            if (icon != null && !"#none".equals(icon)) {
                ((JFrame) window).setIconImage(Painter.brush(icon));
            } else {
                ((JFrame) window).setIconImage(Painter.brush("#Swid"));
            }
        } else {
            window = new JWindow();
            ((JWindow) window).setContentPane(this);
        }
        // The new window needs the listener again, or windowClosing would stop touching the hide
        // stamp.
        window.addWindowListener(this);
        window.pack();
        window.setLocation(location);
        window.setVisible(visible);
    }

    public void setDockSize(int size, boolean vertical) {
        // A zero in GridLayout means that count is derived: horizontal size 1 gives one row
        // holding all buttons.
        setLayout(new GridLayout(vertical ? 0 : size, vertical ? size : 0));
        docksize = size;
        this.vertical = vertical;
        window.pack();
    }

    /**
     * A null icon is stored as "#none"; only a JFrame gets an icon image, falling back to "#Swid".
     */
    public void setIcon(String icon) {
        if (icon == null) {
            this.icon = "#none";
        } else {
            this.icon = icon;
        }
        if (window instanceof JFrame) {
            if (icon != null && !"#none".equals(icon)) {
                ((JFrame) window).setIconImage(Painter.brush(icon));
            } else {
                ((JFrame) window).setIconImage(Painter.brush("#Swid"));
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Ignores events whose source is not a registered button.
        if (launchers.get(event.getSource()) == null) {
            return;
        }
        launchers.get(event.getSource()).launch();
    }

    /**
     * Sets every button to the normal variant, then the entered button to hover and its direct
     * neighbours to zoom. With five buttons, entering index 0 makes 0 hover, 1 zoom and 2 to 4
     * normal. The cast assumes every child component is a button.
     */
    @Override
    public void mouseEntered(MouseEvent event) {
        int sourceIndex = -1;
        for (int i = 0; i < getComponentCount(); i++) {
            if (getComponent(i) == event.getSource()) {
                sourceIndex = i;
            }
            ((JButton) getComponent(i)).setIcon(icons[1].get(getComponent(i)));
        }
        if (sourceIndex == -1) {
            return;
        }
        if (sourceIndex > 0) {
            ((JButton) getComponent(sourceIndex - 1)).setIcon(icons[2].get(getComponent(sourceIndex - 1)));
        }
        ((JButton) getComponent(sourceIndex)).setIcon(icons[3].get(getComponent(sourceIndex)));
        if (sourceIndex < getComponentCount() - 1) {
            ((JButton) getComponent(sourceIndex + 1)).setIcon(icons[2].get(getComponent(sourceIndex + 1)));
        }
    }

    /**
     * Fires when the cursor leaves any button, so moving between buttons resets all to inactive
     * just before mouseEntered applies the new pattern.
     */
    @Override
    public void mouseExited(MouseEvent event) {
        for (JButton button : launchers.keySet()) {
            button.setIcon(icons[0].get(button));
        }
    }

    /**
     * Recorded for any button so a following middle drag has a valid offset.
     */
    @Override
    public void mousePressed(MouseEvent event) {
        gap.x = event.getXOnScreen() - window.getX();
        gap.y = event.getYOnScreen() - window.getY();
    }

    /**
     * Only the middle button moves the window. A press at screen (500, 20) with the window at
     * (450, 0) gives a gap of (50, 20); dragging to (600, 40) puts the window at (550, 20).
     */
    @Override
    public void mouseDragged(MouseEvent event) {
        if (SwingUtilities.isMiddleMouseButton(event)) {
            window.setLocation(event.getXOnScreen() - gap.x, event.getYOnScreen() - gap.y);
        }
    }

    /**
     * The frame does nothing on close, so touching the hide stamp is the only effect here; the
     * window is hidden on the next checkVisibilities.
     */
    @Override
    public void windowClosing(WindowEvent event) {
        Commander.launch("touch " + quote(hidestamp.getPath()));
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        // Ignored
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        // Ignored
    }

    @Override
    public void mouseMoved(MouseEvent event) {
        // Ignored
    }

    @Override
    public void windowActivated(WindowEvent event) {
        // Ignored
    }

    @Override
    public void windowClosed(WindowEvent event) {
        // Ignored
    }

    @Override
    public void windowDeactivated(WindowEvent event) {
        // Ignored
    }

    @Override
    public void windowDeiconified(WindowEvent event) {
        // Ignored
    }

    @Override
    public void windowIconified(WindowEvent event) {
        // Ignored
    }

    @Override
    public void windowOpened(WindowEvent event) {
        // Ignored
    }

    /**
     * Also drops the dock from the registry so later checks and forgetAll skip it.
     */
    public void dispose() {
        window.dispose();
        docks.remove(name);
    }

    /**
     * File.lastModified returns 0 for a missing file, so with neither stamp present both are 0 and
     * the dock is shown, while a lone hide stamp hides it.
     */
    public static void checkVisibilities() {
        for (Dock dock : docks.values()) {
            if (dock.hidestamp.lastModified() > dock.showstamp.lastModified()) {
                dock.window.setVisible(false);
                // A notification starts once per hide, and only for a dock with an icon; after the
                // command ends, the show stamp is touched, so the next check shows the dock again.
                if (dock.notif == null && dock.icon != null && !"#none".equals(dock.icon)) {
                    Commander.launch("zenity --notification --text=\"MiniSwid\" --window-icon=" + quote(dock.icon) + "; touch " + quote(dock.showstamp.getPath()));
                    dock.notif = "zenity --notification --text=MiniSwid --window-icon=" + dock.icon;
                }
            } else {
                if (dock.notif != null) {
                    Commander.kill(dock.notif);
                }
                dock.notif = null;
                // A JWindow is always set visible again, a frame only when it is hidden.
                if (dock.window instanceof JWindow || !dock.window.isVisible()) {
                    dock.window.setVisible(true);
                }
            }
        }
    }

    /**
     * Disposes every window and empties the registry; the stamp files are left as they are.
     */
    public static void forgetAll() {
        for (Dock dock : docks.values()) {
            dock.window.dispose();
        }
        docks.clear();
    }

    /**
     * Wraps the value in single quotes for the shell and turns each embedded quote into '\'' so it
     * is taken literally: it's becomes 'it'\''s'.
     */
    private static String quote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }
}
