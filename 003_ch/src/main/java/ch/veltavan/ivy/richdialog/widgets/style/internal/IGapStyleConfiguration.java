package ch.veltavan.ivy.richdialog.widgets.style.internal;

/**
 * Either getter may return null independently of the other, leaving only that gap unset.
 */
public interface IGapStyleConfiguration
{

	/**
	 * Returns the horizontal gap of a table. Valid values are: {@link Integer}
	 * or null if not configured
	 */
	public Integer getHgap();

	/**
	 * Returns the vertical gap of a table. Valid values are: {@link Integer} or
	 * null if not configured
	 */
	public Integer getVgap();
}
