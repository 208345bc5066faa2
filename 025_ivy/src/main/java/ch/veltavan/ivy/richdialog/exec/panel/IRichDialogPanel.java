package ch.veltavan.ivy.richdialog.exec.panel;

import ch.veltavan.api.PublicAPI;

import com.solvozo.base.application.util.ULCIcon;

@PublicAPI
public interface IRichDialogPanel
  extends IRichDialogPanelImpl{

	/**
	 * Returns the display name of this panel.
	 *
	 * @return the display name
	 */
  @PublicAPI
	@Override
	public String getName();

	/**
	 * Returns the display icon.
	 *
	 * <br>
	 * @return of ULCIcon
	 *
	 */
  @PublicAPI
	public ULCIcon getDisplayIcon();

	/**
	 * Returns the param with the given key.
	 *
	 * <br><br>
	 * @param param		- param name.
	 * @return the param value.
	 */
  @PublicAPI
	public String getDisplayParam(String param);
}
