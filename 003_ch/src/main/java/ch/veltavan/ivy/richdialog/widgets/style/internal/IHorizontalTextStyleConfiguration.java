package ch.veltavan.ivy.richdialog.widgets.style.internal;

/**
 * The position is an Integer code. A null result means it is not configured.
 */
public interface IHorizontalTextStyleConfiguration
{
	/**
	 * Returns the horizontal text position of the widget. Valid values are one
	 * of: CENTER, LEADING, LEFT, RIGHT, TRAILING, null
	 */
	public Integer getHorizontalTextPosition();
}
