/*
 * Checks Commander's process matching against a real sleep started through a shell, and that
 * request returns stdout and stderr merged in order.
 */
package staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testkit.Ui.waitFor;

import org.junit.After;
import org.junit.Test;

/** The matching rule of isRunning and kill, and request's merged output. */
public class CommanderTest {

	@After
	public void cleanUp() {
		// Kills the sleep left behind if an assertion fails before the kill in the test.
		Commander.kill("/bin/sleep 3001");
	}

	@Test
	public void matchesWholeLinesAndLinesWithoutTheFolderButNotTheShellOrAPrefix() throws Exception {
		// sh -c "/bin/sleep 3001 ; true" stays as the parent of /bin/sleep 3001
		Commander.launch("/bin/sleep 3001 ; true");
		waitFor("sleep runs", 5000, () -> Commander.isRunning(null, "/bin/sleep 3001"));
		assertTrue("the program without its folder", Commander.isRunning(null, "sleep 3001"));
		assertTrue("the program and a space", Commander.isRunning(null, "sleep"));
		// "sleep 300" must not match "sleep 3001": only whole words match.
		assertFalse("a mere prefix of a word", Commander.isRunning(null, "sleep 300"));
		assertTrue(Commander.isRunning(null, "/bin/sh -c /bin/sleep 3001 ; true"));
		assertFalse("the sh -c line is not the command it runs", Commander.isRunning(null, "/bin/sleep 3001 ; true"));

		// kill uses the same match as isRunning, and the check right after it does not wait.
		Commander.kill("sleep 3001");
		assertFalse(Commander.isRunning(null, "sleep 3001"));
	}

	@Test
	public void requestWaitsAndReturnsBothStreamsInOrder() {
		assertEquals("one\ntwo\nthree\n", Commander.request("echo one; echo two >&2; echo three"));
	}
}
