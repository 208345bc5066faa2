/*
 * Syncs a split pane's divider location, divider size and orientation with its style
 * configuration. Each is an AbstractStyleProperty that pairs the configured value with the
 * widget's accessors. updateStyle refreshes them in that order and then runs the inherited
 * container steps.
 */
package ch.veltavan.ivy.richdialog.widgets.containers.style.internal.adapters;

import ch.veltavan.ivy.richdialog.widgets.containers.RSplitPane;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.factories.RSplitPaneStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.styles.RSplitPaneStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractStyleProperty;

public class RSplitPaneStyleAdapter extends RContainerStyleAdapter<RSplitPane, RSplitPaneStyleConfiguration>
{

  public RSplitPaneStyleAdapter(RSplitPane widget, RSplitPaneStyleFactory styleFactory)
  {
    super(widget, styleFactory);
  }

  /**
   * Divider location as a Double. The widget side is read as a relative location, and the same
   * Double is written back through setDividerLocation.
   */
  private AbstractStyleProperty<Double> dividerLocation = new AbstractStyleProperty<Double>()
  {
    @Override
    public Double getStyleProperty()
    {
      return getStyleConfiguration().getDividerLocation();
    }

    @Override
    public Double getWidgetProperty()
    {
      return getWidget().getDividerLocationRelative();
    }
    
    public void setWidgetProperty(Double value)
    {
      // A negative value is skipped and leaves the widget unchanged. For example, -1.0 returns
      // here, while 0.3 is passed on to setDividerLocation.
      if (value<0)
        return;
      
      getWidget().setDividerLocation(value);
    }
  };
  
  private AbstractStyleProperty<Integer> dividerSize = new AbstractStyleProperty<Integer>()
  {

    public Integer getStyleProperty()
    {
      return getStyleConfiguration().getDividerSize();
    }

    public Integer getWidgetProperty()
    {
      return getWidget().getDividerSize();
    }
    
    public void setWidgetProperty(Integer value)
    {
      getWidget().setDividerSize(value);
    }
  };  

  private AbstractStyleProperty<Integer> orientation = new AbstractStyleProperty<Integer>()
  {
    @Override
    public Integer getStyleProperty()
    {
      return getStyleConfiguration().getOrientation();
    }

    @Override
    public Integer getWidgetProperty()
    {
      return getWidget().getOrientation();
    }
    
    public void setWidgetProperty(Integer value)
    {
      getWidget().setOrientation(value);
    }
  };
  
  /**
   * Location is set before size and orientation, so those later setters run after the divider has
   * been placed.
   */
  @Override
  protected void updateStyle(RSplitPaneStyleConfiguration styleConfiguration)
  {
    dividerLocation.updateProperty();
    dividerSize.updateProperty();
    orientation.updateProperty();
    super.updateStyle(styleConfiguration);
  }

}
