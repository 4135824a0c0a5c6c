package staff;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Pictures of the program: built-in marks, files, icons of a given size and their effects.
 */
public final class Painter {

	/** Size of the icons of list rows. */
	private static final int SMALL = 16;

	/**
	 * Window buttons in the order of TaskList.makeLine: maximise, above, below, hide, shade, close;
	 * built once, since callers compare them by identity.
	 */
	public static final ImageIcon[] winBtnsNormal = new ImageIcon[6];
	/**
	 * Each hover icon is the lightened version of the matching normal icon.
	 */
	public static final ImageIcon[] winBtnsHover = new ImageIcon[6];

	static {
		for (int i = 0; i < winBtnsNormal.length; i++) {
			final BufferedImage blank = new BufferedImage(SMALL, SMALL, BufferedImage.TYPE_INT_ARGB);
			final Graphics2D g = blank.createGraphics();
			g.setColor(Color.GRAY);
			// This leaves a transparent 2-pixel margin around the grey square.
			g.fillRect(2, 2, SMALL - 4, SMALL - 4);
			g.dispose();
			winBtnsNormal[i] = new ImageIcon(blank);
			winBtnsHover[i] = new ImageIcon(light(blank));
		}
	}

	private Painter() {}

	/**
	 * "#none" gives null, "#Name" the built-in picture icons/Name.png ("#Swid" is
	 * icons/Swid-32x32.png), anything else the image file at that path; null when it can't be read.
	 */
	public static BufferedImage brush(String spec) {
		try {
			if ("#none".equals(spec))
				return null;
			if (spec.startsWith("#"))
				return ImageIO.read(ClassLoader.getSystemResource("icons/" + ("#Swid".equals(spec) ? "Swid-32x32" : spec.substring(1)) + ".png"));
			return ImageIO.read(new File(spec));
		} catch (Exception e) {
			return null;
		}
	}

	public static ImageIcon iconize(BufferedImage image) {
		return iconize(image, SMALL);
	}

	/**
	 * The picture scaled to size x size; null gives a blank icon of that size.
	 */
	public static ImageIcon iconize(BufferedImage image, int size) {
		final BufferedImage icon = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		if (image != null) {
			final Graphics2D g = icon.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			// The picture is stretched to a square, so its aspect ratio is not kept.
			g.drawImage(image, 0, 0, size, size, null);
			g.dispose();
		}
		return new ImageIcon(icon);
	}

	public static BufferedImage light(BufferedImage image) {
		return filter(image, 0);
	}

	public static BufferedImage dark(BufferedImage image) {
		return filter(image, 1);
	}

	public static BufferedImage gray(BufferedImage image) {
		return filter(image, 2);
	}

	/**
	 * A 3x3 box blur, alpha included.
	 */
	public static BufferedImage blur(BufferedImage image) {
		if (image == null)
			return null;
		final float[] box = new float[9];
		Arrays.fill(box, 1f / 9);
		// The ARGB copy lets the kernel average alpha too. EDGE_NO_OP leaves the one-pixel border
		// unblurred.
		return new ConvolveOp(new Kernel(3, 3, box), ConvolveOp.EDGE_NO_OP, null).filter(copy(image), null);
	}

	/**
	 * Mode 0 moves each colour half way to white, 1 half way to black, 2 to its grey level; the
	 * alpha of each pixel is kept.
	 */
	private static BufferedImage filter(BufferedImage image, int mode) {
		if (image == null)
			return null;
		final BufferedImage result = copy(image);
		for (int x = 0; x < result.getWidth(); x++)
			for (int y = 0; y < result.getHeight(); y++) {
				final int argb = result.getRGB(x, y);
				int r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
				if (mode == 0) {
					// For a channel of 100, light gives (100 + 255) / 2 = 177 and dark gives 50.
					r = (r + 255) / 2; g = (g + 255) / 2; b = (b + 255) / 2;
				} else if (mode == 1) {
					r /= 2; g /= 2; b /= 2;
				} else {
					// The weights add up to 100. Pure red (255, 0, 0) becomes grey 76.
					r = g = b = (r * 30 + g * 59 + b * 11) / 100;
				}
				result.setRGB(x, y, (argb & 0xFF000000) | (r << 16) | (g << 8) | b);
			}
		return result;
	}

	private static BufferedImage copy(BufferedImage image) {
		// The result is always ARGB, so getRGB, setRGB and alpha behave the same for any source
		// type, and the caller's image is never changed.
		final BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
		final Graphics2D g = copy.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return copy;
	}

	/** "#RRGGBB" to its colour. */
	public static Color getColor(String code) {
		// Color.decode throws NumberFormatException on text it cannot read.
		return Color.decode(code);
	}

	/** A colour to its "#RRGGBB" code. */
	public static String getHTMLCode(Color color) {
		// Alpha is dropped; only red, green and blue are written.
		return String.format("#%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
	}
}
