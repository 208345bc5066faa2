/*
 * Syncs a tabbed pane's tab placement with its style configuration, using the same configuration
 * type as the closeable tabbed pane adapter. The tabPlacement property reads the configured
 * Integer and reads or writes the widget's placement. updateStyle refreshes it and then runs the
 * inherited container steps.
 */
package ch.veltavan.ivy.richdialog.widgets.containers.style.internal.adapters;

import ch.veltavan.ivy.richdialog.widgets.containers.RTabbedPane;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.factories.RTabbedPaneStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.styles.RTabbedPaneStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractStyleProperty;

public class RTabbedPaneStyleAdapter extends RContainerStyleAdapter<RTabbedPane, RTabbedPaneStyleConfiguration>
{

  public RTabbedPaneStyleAdapter(RTabbedPane widget, RTabbedPaneStyleFactory styleFactory)
  {
    super(widget, styleFactory);
  }

  private AbstractStyleProperty<Integer> tabPlacement = new AbstractStyleProperty<Integer>()
  {

    public Integer getStyleProperty()
    {
      return getStyleConfiguration().getTabPlacement();
    }

    public Integer getWidgetProperty()
    {
      return getWidget().getTabPlacement();
    }

    public void setWidgetProperty(Integer value)
    {
      getWidget().setTabPlacement(value);
    }

  };
  
  /**
   * The parameter is only passed to the superclass, because tab placement reads the configuration
   * through getStyleConfiguration().
   */
  @Override
  protected void updateStyle(RTabbedPaneStyleConfiguration styleConfiguration)
  {
    tabPlacement.updateProperty();
    super.updateStyle(styleConfiguration);
  }

}
