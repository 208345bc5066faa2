package ch.veltavan.ivy.richdialog.widgets.style.internal;

import com.solvozo.base.application.util.Color;

/**
 * Colors used for selected and disabled text. Each getter returns null when that color is unset.
 */
public interface ITextStyleConfiguration
{

	/**
	 * Returns the foreground color of the selected text. If not configured null
	 * is returned.
	 */
	public Color getSelectedTextColor();

	/**
	 * Returns the background color of the selected text. If not configured null
	 * is returned.
	 */
	public Color getSelectionColor();

	/**
	 * Returns the disabled text color. If not configured null will be
	 * returned.
	 */
	public Color getDisabledTextColor();
}
