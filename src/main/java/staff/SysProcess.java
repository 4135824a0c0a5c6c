package staff;

import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * One process of the user running the program, read from /proc.
 */
public final class SysProcess {
	public final int pid;
	public final String command;

	private SysProcess(int pid, String command) {
		this.pid = pid;
		this.command = command;
	}

	/**
	 * Lists the processes owned by this user, each with its full command line; processes without
	 * one (kernel threads, zombies) are left out.
	 */
	public static ArrayList<SysProcess> listProcess() {
		final ArrayList<SysProcess> list = new ArrayList<SysProcess>();
		// The glob keeps only the numbered directories, one per process.
		try (DirectoryStream<Path> dirs = Files.newDirectoryStream(Paths.get("/proc"), "[0-9]*")) {
			// /proc/self belongs to this JVM, so its uid is the uid of the user running the
			// program.
			final Object uid = Files.getAttribute(Paths.get("/proc/self"), "unix:uid");
			for (Path dir : dirs)
				try {
					if (!uid.equals(Files.getAttribute(dir, "unix:uid"))) continue;
					// Arguments in cmdline end with NUL bytes: "sleep\0 5101\0" becomes "sleep
					// 5101".
					final String command = new String(Files.readAllBytes(dir.resolve("cmdline")), StandardCharsets.UTF_8).replace('\0', ' ').trim();
					if (command.length() > 0)
						list.add(new SysProcess(Integer.parseInt(dir.getFileName().toString()), command));
				} catch (Exception e) {
					// the process ended while it was read
				}
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * Asks this process to end (SIGTERM) and waits a little for it to go.
	 */
	public void kill() {
		// A process that has already ended is skipped.
		ProcessHandle.of(pid).ifPresent(handle -> {
			handle.destroy();
			try {
				// The wait lasts at most 2 seconds. A process that ignores SIGTERM stays running
				// and no error is raised.
				handle.onExit().get(2, TimeUnit.SECONDS);
			} catch (Exception e) {
			}
		});
	}
}
