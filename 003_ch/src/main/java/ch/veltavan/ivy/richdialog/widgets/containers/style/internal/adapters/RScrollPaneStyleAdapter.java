/*
 * Syncs a scroll pane's horizontal and vertical scroll bar policies with its style configuration.
 * Each policy is an Integer AbstractStyleProperty that is read from the configuration and read
 * from or written to the widget through the matching policy accessors. updateStyle refreshes the
 * horizontal policy, then the vertical one, then runs the inherited container steps.
 */
package ch.veltavan.ivy.richdialog.widgets.containers.style.internal.adapters;

import ch.veltavan.ivy.richdialog.widgets.containers.RScrollPane;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.factories.RScrollPaneStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.styles.RScrollPaneStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractStyleProperty;

public class RScrollPaneStyleAdapter extends RContainerStyleAdapter<RScrollPane, RScrollPaneStyleConfiguration>
{

	/**
	 * Horizontal policy. The Integer is handed to the widget unchanged, and this adapter does not
	 * check its range.
	 */
	private AbstractStyleProperty<Integer> hPolicy = new AbstractStyleProperty<Integer>()
	{
		@Override
		public Integer getStyleProperty()
		{
			return getStyleConfiguration().getHorizontalScrollBarPolicy();
		}

		@Override
		public Integer getWidgetProperty()
		{
			return getWidget().getHorizontalScrollBarPolicy();
		}

		@Override
		public void setWidgetProperty(Integer value)
		{
			getWidget().setHorizontalScrollBarPolicy(value);
		}
	};

	private AbstractStyleProperty<Integer> vPolicy = new AbstractStyleProperty<Integer>()
	{
		@Override
		public Integer getStyleProperty()
		{
			return getStyleConfiguration().getVerticalScrollBarPolicy();
		}

		@Override
		public Integer getWidgetProperty()
		{
			return getWidget().getVerticalScrollBarPolicy();
		}

		@Override
		public void setWidgetProperty(Integer value)
		{
			getWidget().setVerticalScrollBarPolicy(value);
		}
	};

	public RScrollPaneStyleAdapter(RScrollPane widget, RScrollPaneStyleFactory styleFactory)
	{
		super(widget, styleFactory);
	}

	/**
	 * Both policies are updated before the superclass steps, and they read values through
	 * getStyleConfiguration().
	 */
	@Override
	protected void updateStyle(RScrollPaneStyleConfiguration styleConfiguration)
	{
		hPolicy.updateProperty();
		vPolicy.updateProperty();
		super.updateStyle(styleConfiguration);
	}

}
