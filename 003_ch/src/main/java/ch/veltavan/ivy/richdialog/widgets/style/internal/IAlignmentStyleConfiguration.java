package ch.veltavan.ivy.richdialog.widgets.style.internal;

/**
 * Alignments are Integer codes. A null result means the alignment is not configured.
 */
public interface IAlignmentStyleConfiguration
{
	/**
	 * Returns the alignment of the text. Valid values are one of: CENTER,
	 * LEADING, LEFT, RIGHT, TRAILING, null
	 */
	public Integer getHorizontalAlignment();

	/**
	 * Returns the vertical alignment of the widget. Valid values are one of:
	 * BOTTOM, CENTER, TOP, null
	 */
	public Integer getVerticalAlignment();
}
