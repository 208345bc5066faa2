package ch.veltavan.ivy.richdialog.exec.panel;

import ch.veltavan.api.PublicAPI;

import java.util.Map;

/**
 * Implementation side of a rich dialog panel.
 *<br>
 * Methods that are annotated with @PublicAPI are accessible by the user.
 *
 */
@PublicAPI
public interface IRichDialogPanelImpl {

	/**
   * Gets the panelAPI.
   *<br>
	 * @return the panel API
	 */
	public IRichDialogPanelAPI getPanelAPI();

	/**
   * Sets the panelAPI.
   *<br>
	 * @param panelAPI
	 */
	public void setPanelAPI(IRichDialogPanelAPI panelAPI);

	/**
	 * Initializes the panel with the given parameters.
	 * <br><br>
	 *
	 * @param params the panel parameters.
	 */
	public void initPanel(Map<String, Object> params);

	/**
	 * Sets the name of the panel.
	 */
	public void setName(String name);

	/**
	 * Returns the name, which can be defined through setName().
   * <br>
	 * @return the name
	 */
	@PublicAPI
	public String getName();

}
