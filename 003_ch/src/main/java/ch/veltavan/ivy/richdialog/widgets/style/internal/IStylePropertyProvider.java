package ch.veltavan.ivy.richdialog.widgets.style.internal;

import ch.veltavan.util.NestedProperties;

/**
 * Provides style properties
 */
public interface IStylePropertyProvider
{
	/**
	 * Returns type specific style or default style properties.
	 * 
	 * @param type type
	 * @param style style
	 * @return type specific style or default style properties
	 */
  public NestedProperties getStyle(String type, String style);
}
