package ch.veltavan.ivy.richdialog.widgets.style.internal;

import ch.veltavan.ivy.richdialog.widgets.style.IStyleConfiguration;

import com.solvozo.base.application.util.Color;
import com.solvozo.base.application.util.Font;

/**
 * Base of all widget configurations. Layout and size styles come as separate sub-configurations
 * instead of flat getters.
 */
public interface IWidgetStyleConfiguration extends IStyleConfiguration
{
	public Font getFont();

	public Color getForegroundColor();

	public Color getBackgroundColor();

	/**
	 * Returns true if the background will be opaque. Otherwise false. If not
	 * configured null is returned.
	 */
	public Boolean getOpaque();

	/**
	 * @return the layout style
	 */
	public ILayoutStyleConfiguration getLayoutStyle();

	/**
	 * @return The size style.
	 */
	public ISizeStyleConfiguration getSizeStyle();
}
