package ch.veltavan.ivy.richdialog.widgets.style.internal;

import com.solvozo.base.application.util.Color;
import com.solvozo.base.application.util.Font;

/**
 * Adds odd-column variants on top of the row styles, so a cell's style can depend on both its
 * column and its row parity.
 */
public interface ITableStyleConfiguration extends ITableTreeStyleConfiguration
{

	/**
	 * Returns the foreground color that will be applied to odd columns and even
	 * rows
	 */
	public Color getOddColumnEvenRowForegroundColor();

	/**
	 * Returns the background color that will be applied to odd columns and even
	 * rows
	 */
	public Color getOddColumnEvenRowBackgroundColor();

	/**
	 * Returns the font that will be applied to odd columns and even rows
	 */
	public Font getOddColumnEvenRowFont();

	/**
	 * Returns the foreground color that will be applied to odd columns and odd
	 * rows
	 */
	public Color getOddColumnOddRowForegroundColor();

	/**
	 * Returns the background color that will be applied to odd columns and odd
	 * rows
	 */
	public Color getOddColumnOddRowBackgroundColor();

	/**
	 * Returns the font that will be applied to odd columns and odd rows
	 */
	public Font getOddColumnOddRowFont();
}
