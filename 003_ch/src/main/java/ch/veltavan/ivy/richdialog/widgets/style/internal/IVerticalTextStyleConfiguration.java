package ch.veltavan.ivy.richdialog.widgets.style.internal;

public interface IVerticalTextStyleConfiguration
{
	/**
	 * Returns the vertical text position of the widget. Valid values are one of
	 * BOTTOM, CENTER, TOP, null
	 */
	public Integer getVerticalTextPosition();
}
