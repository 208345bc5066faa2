/*
 * Keeps the horizontal and vertical gaps of a layout pane in step with the gap style in its style
 * configuration. Each gap is an AbstractStyleProperty that reads the style value through
 * getGapStyle() and reads or writes the value on the widget. updateStyle refreshes both gaps and
 * then runs the inherited container steps.
 */
package ch.veltavan.ivy.richdialog.widgets.containers.style.internal.adapters;

import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.styles.GapLayoutPaneStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.ILayoutPaneWithGaps;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractStyleProperty;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IWidgetStyleFactory;

public class GapLayoutPaneStyleAdapter<T extends ILayoutPaneWithGaps, D extends GapLayoutPaneStyleConfiguration> extends RContainerStyleAdapter<T, D>
{

  public GapLayoutPaneStyleAdapter(T widget, IWidgetStyleFactory<T, D> styleFactory)
  {
    super(widget, styleFactory);
  }

  /**
   * Anonymous property tied to this adapter. Its style side comes from the configuration's gap
   * style and its widget side from the pane's hgap accessors.
   */
  private AbstractStyleProperty<Integer> hgap = new AbstractStyleProperty<Integer>(){

    public Integer getStyleProperty()
    {
      return getStyleConfiguration().getGapStyle().getHgap();
    }

    public Integer getWidgetProperty()
    {
      return getWidget().getHgap();
    }

    public void setWidgetProperty(Integer value)
    {
      getWidget().setHgap(value);
    }

  };

  private AbstractStyleProperty<Integer> vgap = new AbstractStyleProperty<Integer>(){

    public Integer getStyleProperty()
    {
      return getStyleConfiguration().getGapStyle().getVgap();
    }

    public Integer getWidgetProperty()
    {
      return getWidget().getVgap();
    }

    public void setWidgetProperty(Integer value)
    {
      getWidget().setVgap(value);
    }

  };

  /**
   * The parameter is only passed on to the superclass, because both gaps read the configuration
   * through getStyleConfiguration(). Subclasses call this after their own properties, so for a
   * flow pane the order is alignment, hgap, vgap, then the inherited steps.
   */
  @Override
  protected void updateStyle(D styleConfiguration)
  {
    hgap.updateProperty();
    vgap.updateProperty();
    super.updateStyle(styleConfiguration);
  }
}
