/*
 * Shows system processes in a three-column table with a checkbox per row, and kills the checked
 * ones on request. refreshView reloads the rows from SysProcess.listProcess and resets every
 * checkbox to false. The list field fixes the row order, and the selection map holds each row's
 * checkbox state, keyed by the same process object. Any button press ends by reloading the list.
 */
package maingui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import staff.SysProcess;

/**
 * Class for the "process list" tab.
 */
public final class ProcessList extends AbstractTableModel implements SwidView, ActionListener{
 
	/**
	 * refreshView puts a false entry here for each process it adds to list, so every row has a
	 * checkbox value.
	 */
	private final HashMap<SysProcess,Boolean> selection = new HashMap<SysProcess,Boolean>();
	private final ArrayList<SysProcess> list = new ArrayList<SysProcess>();
	
	private final JButton refresh,kill;
	private final JPanel mainPanel = new JPanel(new BorderLayout());
	
	public ProcessList(){
		
		// Create a table and show the model in it
		JTable table = new JTable(this);
		table.getTableHeader().setReorderingAllowed(false);
		// Column 1 holds the PID and column 2 the checkbox, so both are capped narrow and the
		// command column takes the remaining width.
		table.getColumnModel().getColumn(1).setMaxWidth(100);
		table.getColumnModel().getColumn(2).setMaxWidth(25);
		mainPanel.add(new JScrollPane(table),BorderLayout.CENTER);
		
		// Create the control panel
		JPanel panel = new JPanel(new BorderLayout());
		
		// Button to refresh the list
		refresh = new JButton("Rafraichir la liste");
		refresh.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		refresh.addActionListener(this);
		panel.add(refresh,BorderLayout.WEST);
		
		// Button to kill all selected processes
		kill = new JButton("Tuer les processus cochés");
		kill.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		kill.addActionListener(this);
		panel.add(kill,BorderLayout.EAST);
		
		// Add the panel
		mainPanel.add(panel,BorderLayout.SOUTH);
	}
	
	/** @see SwidView#toComponent() */
	public JPanel toComponent(){
		return mainPanel;
	}

	/** @see SwidView#refreshView() */
	public void refreshView(){
		list.clear();
		selection.clear();
		for(SysProcess process:SysProcess.listProcess()){
			list.add(process);
			selection.put(process,false);
		}
		fireTableDataChanged();
	}
	
	/**
	 * Action event listener.
	 */
	public void actionPerformed(ActionEvent evt) {
		// If kill button is pressed
		if((evt.getSource()==kill)
		 &&(JOptionPane.showConfirmDialog(null,"Voulez-vous vraiment tuer tous les processus cochés ?","Confirmation",JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE)==JOptionPane.OK_OPTION)){
			// Reached only when the kill button was pressed and the dialog returned OK. Cancelling
			// skips the kills but still refreshes below.
			for(SysProcess process:list)
				if(selection.get(process))
					process.kill();
		}
		// Runs for the refresh button and after a kill, so rows and checkbox states are rebuilt
		// from a fresh process listing.
		refreshView();
	}
	
	// TABLE MODEL
	
    public String getColumnName(int col){
    	switch(col){
    		case 0:return "Commande";
    		case 1:return "PID";
    		// case 2 is for selection checkboxes
    		default:return "";
    	}
    }
    
    public boolean isCellEditable(int row, int col) { 
    	if(col==2) return true; // Checkbox is editable
        else return false;
    }

	public int getColumnCount(){
		return 3;
	}

	public int getRowCount(){
		return list.size();
	}

	public Object getValueAt(int row, int col){
		switch(col){
			case 0:return list.get(row).command;
			case 1:return list.get(row).pid;
			// getColumnClass reports Boolean for this column, which makes JTable draw the value as
			// a checkbox.
			case 2:return selection.get(list.get(row));
			default:return null;
		}
	}
	
	public void setValueAt(Object value, int row, int col){
		// Only column 2 is editable, so edits in the other columns are never stored.
		if(col==2)
			selection.put(list.get(row),(Boolean)value);
		fireTableCellUpdated(row, col);
	}
	
	public Class getColumnClass(int col){
		switch(col){
			case 0:return String.class;
			case 1:return Integer.class;
			case 2:return Boolean.class;
			default:return null;
    	}
	}
		
}
