/*
 * Checks the Processus tab's kill confirmation. startRefreshAndTick launches a long sleep,
 * refreshes the table and ticks that row; one test then confirms the kill and the other cancels
 * it. cleanUp kills the sleep whichever way a test ends.
 */
package maingui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testkit.Ui.*;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Test;

import staff.Commander;

/** The "Processus" tab: list, tick, kill after confirmation; cancelling kills none. */
public class ProcessListTest {

	private final ProcessList tab = new ProcessList();
	private final JPanel panel = tab.toComponent();
	/**
	 * Taken from the panel when the test is built; column 0 holds the command, column 1 is typed
	 * Integer, and column 2 holds the tick.
	 */
	private final JTable table = all(panel, JTable.class).get(0);

	@After
	public void cleanUp() {
		Commander.kill("sleep 4711");
	}

	/**
	 * Returns -1 when no row shows that command, which is what the kill test expects after its
	 * refresh.
	 */
	private int row(String command) {
		for (int i = 0; i < table.getRowCount(); i++)
			if (command.equals(table.getValueAt(i, 0))) return i;
		return -1;
	}

	/** Starts a process, refreshes the list and ticks it. */
	private void startRefreshAndTick() throws Exception {
		// exec makes the shell replace itself with sleep, so the process command line is exactly
		// "sleep 4711".
		Commander.launch("exec sleep 4711");
		waitFor("sleep runs", 5000, () -> Commander.isRunning(null, "sleep 4711"));
		edt(() -> button(panel, JButton.class, "Rafraichir la liste").doClick());
		final int row = row("sleep 4711");
		assertTrue("the started process is listed", row >= 0);
		assertEquals(Integer.class, table.getColumnClass(1));
		edt(() -> table.setValueAt(true, row, 2));
	}

	@Test
	public void killsTheTickedProcessAfterOk() throws Exception {
		startRefreshAndTick();
		answering(() -> button(panel, JButton.class, "Tuer les processus cochés").doClick(), click("OK"));
		assertFalse(Commander.isRunning(null, "sleep 4711"));
		assertEquals("gone after the refresh", -1, row("sleep 4711"));
	}

	@Test
	public void cancelKillsNoneAndClearsTheTicks() throws Exception {
		startRefreshAndTick();
		answering(() -> button(panel, JButton.class, "Tuer les processus cochés").doClick(), click("Cancel"));
		assertTrue(Commander.isRunning(null, "sleep 4711"));
		// Cancelling keeps the process running and also clears its tick.
		assertEquals(false, table.getValueAt(row("sleep 4711"), 2));
	}
}
