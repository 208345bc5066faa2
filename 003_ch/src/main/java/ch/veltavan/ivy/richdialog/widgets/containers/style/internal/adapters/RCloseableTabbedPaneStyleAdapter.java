/*
 * Syncs the tab placement of a closeable tabbed pane with the tabbed-pane style configuration, the
 * same configuration type the plain tabbed pane adapter uses. The tabPlacement property reads the
 * configured value and reads or writes the widget's placement. updateStyle refreshes it and then
 * runs the inherited container steps.
 */
package ch.veltavan.ivy.richdialog.widgets.containers.style.internal.adapters;

import ch.veltavan.ivy.richdialog.widgets.containers.RCloseableTabbedPane;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.factories.RCloseableTabbedPaneStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.styles.RTabbedPaneStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractStyleProperty;

public class RCloseableTabbedPaneStyleAdapter extends RContainerStyleAdapter<RCloseableTabbedPane, RTabbedPaneStyleConfiguration>
{

  private AbstractStyleProperty<Integer> tabPlacement = new AbstractStyleProperty<Integer>(){

    public Integer getStyleProperty()
    {
      return getStyleConfiguration().getTabPlacement();
    }

    public java.lang.Integer getWidgetProperty()
  {
    return getWidget().getTabPlacement();
  }

    public void setWidgetProperty(Integer value)
    {
      getWidget().setTabPlacement(value);
    }
    
  };  
  
  public RCloseableTabbedPaneStyleAdapter(RCloseableTabbedPane widget, RCloseableTabbedPaneStyleFactory styleFactory)
  {
    super(widget, styleFactory);
  }

  /**
   * Tab placement is refreshed before the superclass steps, and its value is read through
   * getStyleConfiguration() rather than from the parameter.
   */
  @Override
  protected void updateStyle(RTabbedPaneStyleConfiguration styleConfiguration)
  {
    tabPlacement.updateProperty();
    super.updateStyle(styleConfiguration);
  } 
  
}
