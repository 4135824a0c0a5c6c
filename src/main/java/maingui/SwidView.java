package maingui;

import javax.swing.JComponent;

/**
 * Interface for JComponent providers.
 */
public interface SwidView{
	
	/**
	 * Called whenever the tab is selected or the frame is activated, so it should reload current
	 * data.
	 */
	public void refreshView();

	public JComponent toComponent();
	
}
