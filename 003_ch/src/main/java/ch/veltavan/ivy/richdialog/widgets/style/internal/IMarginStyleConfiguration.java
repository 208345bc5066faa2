package ch.veltavan.ivy.richdialog.widgets.style.internal;

import com.solvozo.base.application.util.Insets;

/**
 * When no margin is configured, the default is returned, so a null default can give a null result.
 */
public interface IMarginStyleConfiguration
{

	/**
	 * Returns the outer margin of a component. If not configured defaultMargin
	 * is returned.
	 */
	public Insets getMargin(Insets defaultMargin);
}
