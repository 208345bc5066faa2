package ch.veltavan.ivy.richdialog.widgets.style.internal;

import com.solvozo.base.application.util.Color;
import com.solvozo.base.application.util.Dimension;
import com.solvozo.base.application.util.Font;

/**
 * Adds grid lines, cell spacing and header styles to the list row styles. Boolean and Integer
 * results are boxed, so they may be null.
 */
public interface ITableTreeStyleConfiguration extends IListStyleConfiguration
{
	public Boolean getShowVerticalLines();

	public Boolean getShowHorizontalLines();

	public Boolean getShowGrid();

	public Color getGridColor();

	public Integer getRowMargin();

	public Dimension getIntercellSpacing();

	/**
	 * Returns the background color that will be applied to the header
	 */
	public Color getHeaderBackgroundColor();

	/**
	 * Returns the foreground color that will be applied to the header
	 */
	public Color getHeaderForegroundColor();

	/**
	 * Returns the font that will be applied to the header
	 */
	public Font getHeaderFont();

	/**
	 * Returns the background color that will be applied to the odd column headers
	 */
	public Color getOddColumnHeaderBackgroundColor();

	/**
	 * Returns the foreground color that will be applied to the odd column headers
	 */
	public Color getOddColumnHeaderForegroundColor();

	/**
	 * Returns the font that will be applied to the odd column headers
	 */
	public Font getOddColumnHeaderFont();
}
