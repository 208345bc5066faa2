/*
 * Exposes a table cell's alignment, vertical alignment, font and color settings, each as a plain
 * string rather than a typed value.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal;

import ch.veltavan.ivy.richdialog.widgets.style.IStyleConfiguration;

public interface ITableCellStyleConfiguration extends IStyleConfiguration
{
	public String getAlign();

	public String getVAlign();

	public String getFontFamily();

	public String getFontStyle();

	public String getFontSize();

	public String getColor();

	public String getBgColor();
}
