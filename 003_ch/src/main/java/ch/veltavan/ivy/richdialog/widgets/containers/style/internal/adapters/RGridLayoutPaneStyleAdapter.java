/*
 * Syncs a grid layout pane's row and column counts with its style configuration, in addition to
 * the inherited gaps. Each count is an AbstractStyleProperty that pairs the configured value with
 * the widget's getter and setter. updateStyle refreshes rows, then columns, and then hands over to
 * the gap adapter for hgap, vgap and the inherited steps.
 */
package ch.veltavan.ivy.richdialog.widgets.containers.style.internal.adapters;

import ch.veltavan.ivy.richdialog.widgets.containers.RGridLayoutPane;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.factories.RGridLayoutPaneStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.styles.RGridLayoutPaneStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractStyleProperty;

public class RGridLayoutPaneStyleAdapter extends GapLayoutPaneStyleAdapter<RGridLayoutPane, RGridLayoutPaneStyleConfiguration>
{

  public RGridLayoutPaneStyleAdapter(RGridLayoutPane widget, RGridLayoutPaneStyleFactory styleFactory)
  {
    super(widget, styleFactory);
  }

  private AbstractStyleProperty<Integer> rows = new AbstractStyleProperty<Integer>(){

    public Integer getStyleProperty()
    {
      return getStyleConfiguration().getRows();
    }

    public Integer getWidgetProperty()
    {
      return getWidget().getRows();
    }

    public void setWidgetProperty(Integer value)
    {
      getWidget().setRows(value);
    }

  };  
  
  private AbstractStyleProperty<Integer> columns = new AbstractStyleProperty<Integer>(){

    public Integer getStyleProperty()
    {
      return getStyleConfiguration().getColumns();
    }

    public Integer getWidgetProperty()
    {
      return getWidget().getColumns();
    }

    public void setWidgetProperty(Integer value)
    {
      getWidget().setColumns(value);
    }

  }; 
  
  /**
   * Rows are refreshed before columns, so in a single update any setRows call on the widget comes
   * before a setColumns call.
   */
  @Override
  protected void updateStyle(RGridLayoutPaneStyleConfiguration styleConfiguration)
  {
    rows.updateProperty();
    columns.updateProperty();
    super.updateStyle(styleConfiguration);
  }

}
