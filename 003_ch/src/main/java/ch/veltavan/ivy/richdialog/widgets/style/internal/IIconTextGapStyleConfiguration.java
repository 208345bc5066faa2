package ch.veltavan.ivy.richdialog.widgets.style.internal;

/**
 * The gap is a boxed Integer, so null can mean not configured.
 */
public interface IIconTextGapStyleConfiguration
{
	/**
	 * Returns the icon text gap of the widget. Valid values are: {@link Integer}
	 * or null if not configured
	 */
	public Integer getIconTextGap();
}
