package ch.veltavan.ivy.richdialog.widgets.style.internal;

import com.solvozo.base.application.util.Dimension;

/**
 * Each getter returns the passed default when unset, so a result is null only if that default is
 * null. FIXED ties the minimum or maximum to the preferred size.
 */
public interface ISizeStyleConfiguration
{

	/**
	 * Returns the minimum size of a widget. If not configured defaultSize is
	 * returned. Special value ContainerSizeStyle.FIXED specifies that minimum
	 * size == preferred size.
	 */
	public Dimension getMinimumSize(Dimension defaultSize);

	/**
	 * Returns the preferred size of a widget. If not configured defaultSize is
	 * returned.
	 */
	public Dimension getPreferredSize(Dimension defaultSize);

	/**
	 * Returns the maximum size of a widget. If not configured defaultSize is
	 * returned. Special value ContainerSizeStyle.FIXED specifies that maximum
	 * size == preferred size.
	 */
	public Dimension getMaximumSize(Dimension defaultSize);
}
