package ch.veltavan.ivy.richdialog.widgets.style.internal;

import com.solvozo.base.application.util.Insets;

/**
 * Layout values are boxed so that null can stand for "not configured". Fill and anchor take the
 * GridBagConstraints constants listed below. Because getInsets returns defaultMargin when unset,
 * passing a null default can return null.
 */
public interface ILayoutStyleConfiguration
{
	/**
	 * Returns the alignment x factor. Valid values are: {@link Float} or null
	 * if not configured
	 */
	public Float getAlignmentX();

	/**
	 * Returns the alignment y factor. Valid values are: {@link Float} or null
	 * if not configured
	 */
	public Float getAlignmentY();

	/**
	 * Returns the weight x factor. Valid values are: {@link Float} or null if
	 * not configured
	 */
	public Float getWeightX();

	/**
	 * Returns the weight y factor. Valid values are: {@link Float} or null if
	 * not configured
	 */
	public Float getWeightY();

	/**
	 * Returns how to fill if more space is available. Valid values are:
	 * GridBagConstraints.NONE, GridBagConstraints.BOTH,
	 * GridBagConstraints.HORIZONTAL, GridBagConstraints.VERTICAL, null if not
	 * defined
	 */
	public Integer getFilled();

	/**
	 * Returns the insets of a component. If not configured defaultMargin is
	 * returned.
	 */
	public Insets getInsets(Insets defaultMargin);

	/**
	 * Returns how to align if less space is available. Valid values are:
	 * GridBagConstraints.CENTER, GridBagConstraints.NORTH,
	 * GridBagConstraints.NORTHEAST, GridBagConstraints.EAST,
	 * GridBagConstraints.SOUTHEAST, GridBagConstraints.SOUTH,
	 * GridBagConstraints.SOUTHWEST, GridBagConstraints.WEST,
	 * GridBagConstraints.NORTHWEST, GridBagConstraints.BASELINE,
	 * GridBagConstraints.BASELINE_LEADING, GridBagConstraints.BASELINE_TRAILING,
	 * GridBagConstraints.ABOVE_BASELINE, GridBagConstraints.ABOVE_BASELINE_LEADING,
	 * GridBagConstraints.ABOVE_BASELINE_TRAILING, GridBagConstraints.BELOW_BASELINE,
	 * GridBagConstraints.BELOW_BASELINE_LEADING, GridBagConstraints.BELOW_BASELINE_TRAILING,
	 * null if not defined.
	 */
	public Integer getAnchor();
}
