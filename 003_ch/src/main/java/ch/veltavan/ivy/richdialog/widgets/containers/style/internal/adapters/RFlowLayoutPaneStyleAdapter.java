/*
 * Syncs a flow layout pane's alignment with its style configuration, on top of the gap handling
 * inherited from the gap adapter. The alignment property reads the configured value and reads or
 * writes the widget's alignment. updateStyle refreshes the alignment first, and the superclass
 * then refreshes hgap, vgap and the inherited steps.
 */
package ch.veltavan.ivy.richdialog.widgets.containers.style.internal.adapters;

import ch.veltavan.ivy.richdialog.widgets.containers.RFlowLayoutPane;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.factories.RFlowLayoutPaneStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.styles.RFlowLayoutPaneStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractStyleProperty;

public class RFlowLayoutPaneStyleAdapter extends GapLayoutPaneStyleAdapter<RFlowLayoutPane, RFlowLayoutPaneStyleConfiguration>
{

  public RFlowLayoutPaneStyleAdapter(RFlowLayoutPane widget, RFlowLayoutPaneStyleFactory styleFactory)
  {
    super(widget, styleFactory);
  }

  private AbstractStyleProperty<Integer> alignment = new AbstractStyleProperty<Integer>(){

    public Integer getStyleProperty()
    {
      return getStyleConfiguration().getAlignment();
    }

    public Integer getWidgetProperty()
    {
      return getWidget().getAlignment();
    }

    public void setWidgetProperty(Integer value)
    {
      getWidget().setAlignment(value);
    }

  };  
  
  /**
   * Alignment is updated before the gaps; the parameter is used only for the super call.
   */
  @Override
  protected void updateStyle(RFlowLayoutPaneStyleConfiguration styleConfiguration)
  {
    alignment.updateProperty();
    super.updateStyle(styleConfiguration);
  }

}
