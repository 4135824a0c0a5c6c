package staff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.ProcessBuilder.Redirect;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/**
 * Runs the shell commands of every job and finds processes by their command line.
 */
public final class Commander {

	private Commander() {}

	/**
	 * Runs cmd through /bin/sh -c, waits for it and returns what it printed, standard error merged
	 * with standard output in the order written; "" when it cannot be run.
	 */
	public static String request(String cmd) {
		try {
			final Process process = new ProcessBuilder("/bin/sh", "-c", cmd).redirectErrorStream(true).start();
			// Closing standard input at once gives the command end of file, so a command that
			// reads input ends instead of waiting for it.
			process.getOutputStream().close();
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final InputStream in = process.getInputStream();
			// The output is drained before waitFor, because a command that fills the pipe blocks
			// and would never exit.
			in.transferTo(out);
			process.waitFor();
			return out.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Starts cmd through /bin/sh -c in the background and returns at once.
	 */
	public static void launch(String cmd) {
		try {
			// Input comes from /dev/null and output is discarded, so the child never waits on a
			// pipe nobody reads.
			new ProcessBuilder("/bin/sh", "-c", cmd).redirectInput(new File("/dev/null"))
					.redirectOutput(Redirect.DISCARD).redirectErrorStream(true).start();
		} catch (Exception e) {
		}
	}

	/**
	 * A command line matches text when it is the text or begins with the text and a space, read
	 * whole or with its program's folder dropped: "WindowMaker" matches
	 * "/usr/lib/WindowMaker/WindowMaker", "metacity" matches "metacity --replace".
	 */
	static boolean matches(String command, String text) {
		final int space = command.indexOf(' ');
		final String program = space < 0 ? command : command.substring(0, space);
		// Only the program part is cut at its last slash, so a slash in an argument is kept:
		// "/usr/lib/WindowMaker/WindowMaker -x" gives "WindowMaker -x".
		final String shortened = command.substring(program.lastIndexOf('/') + 1);
		// Requiring a space after the text keeps "metacity" from matching "metacity-extra".
		return command.equals(text) || command.startsWith(text + " ") || shortened.equals(text) || shortened.startsWith(text + " ");
	}

	/**
	 * Tells whether a process of plist matches text; a null plist lists the processes now.
	 */
	public static boolean isRunning(ArrayList<SysProcess> plist, String text) {
		for (SysProcess process : plist == null ? SysProcess.listProcess() : plist)
			if (matches(process.command, text))
				return true;
		return false;
	}

	/**
	 * Ends every process whose command line matches text.
	 */
	public static void kill(String text) {
		for (SysProcess process : SysProcess.listProcess())
			if (matches(process.command, text))
				process.kill();
	}

	/**
	 * Copies a resource of the jar (files/..., icons/...) to the file at path.
	 */
	public static void extract(String resource, String path) {
		try (InputStream in = ClassLoader.getSystemResourceAsStream(resource)) {
			// A missing resource makes Files.copy throw, so the file at path is left as it was.
			Files.copy(in, new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
		}
	}
}
