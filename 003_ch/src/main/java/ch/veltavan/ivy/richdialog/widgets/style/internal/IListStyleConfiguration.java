package ch.veltavan.ivy.richdialog.widgets.style.internal;

import com.solvozo.base.application.util.Color;
import com.solvozo.base.application.util.Font;

/**
 * Row styles for list-like widgets. Even and odd go by row position, and the selection values
 * apply to selected rows.
 */
public interface IListStyleConfiguration
{
	/**
	 * Returns the foreground color that will be applied to every row with even
	 * position
	 */
	public Color getEvenRowForegroundColor();

	/**
	 * Returns the background color that will be applied to every row with even
	 * position
	 */
	public Color getEvenRowBackgroundColor();

	/**
	 * Returns the font that will be applied to every row with even position
	 */
	public Font getEvenRowFont();

	/**
	 * Returns the foreground color that will be applied to every row with odd
	 * position
	 */
	public Color getOddRowForegroundColor();

	/**
	 * Returns the background color that will be applied to every row with odd
	 * position
	 */
	public Color getOddRowBackgroundColor();

	/**
	 * Returns the font that will be applied to every row with odd position
	 */
	public Font getOddRowFont();

	/**
	 * Returns the foreground color that will be applied to every selected row
	 */
	public Color getSelectionForegroundColor();

	/**
	 * Returns the background color that will be applied to every selected row
	 */
	public Color getSelectionBackgroundColor();

	/**
	 * Returns the font that will be applied to every selected row
	 */
	public Font getSelectionFont();
}
