/*
 * Styles an RLabel with horizontal and vertical alignment, horizontal and vertical text position
 * and icon text gap, then applies the inherited font, color and opaque handling. These properties
 * mirror those of the button adapter, but they call RLabel directly through getWidget, with no
 * cast. Margin and the size properties are left out.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.adapters;

import ch.veltavan.ivy.richdialog.widgets.components.RLabel;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractStyleProperty;
import ch.veltavan.ivy.richdialog.widgets.style.internal.factories.RLabelStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.RLabelStyleConfiguration;

/**
 * WARNING: This class is internal and can be changed without notice. Do not use
 * it.
 */

public class RLabelStyleAdapter extends RComponentStyleAdapter<RLabel, RLabelStyleConfiguration>
{
  /**
   * Each property pairs an Integer from the configuration's alignment, text-position or gap style
   * with the label's getter and setter.
   */
  private AbstractStyleProperty<Integer> fHorizontalAlignment = new AbstractStyleProperty<Integer>()
  {
    @Override
    public Integer getStyleProperty()
    {
      return getStyleConfiguration().getAlignmentStyle().getHorizontalAlignment();
    }

    @Override
    public Integer getWidgetProperty()
    {
      return getWidget().getHorizontalAlignment();
    }

    @Override
    public void setWidgetProperty(Integer value)
    {
      getWidget().setHorizontalAlignment(value);
    }
  };

  private AbstractStyleProperty<Integer> verticalAlignment = new AbstractStyleProperty<Integer>()
  {
    @Override
    public Integer getStyleProperty()
    {
      return getStyleConfiguration().getAlignmentStyle().getVerticalAlignment();
    }

    @Override
    public Integer getWidgetProperty()
    {
      return getWidget().getVerticalAlignment();
    }

    @Override
    public void setWidgetProperty(Integer value)
    {
      getWidget().setVerticalAlignment(value);
    }
  };

  private AbstractStyleProperty<Integer> horizontalTextPosition = new AbstractStyleProperty<Integer>()
  {
    @Override
    public Integer getStyleProperty()
    {
      return getStyleConfiguration().getHorizontalTextStyle().getHorizontalTextPosition();
    }

    @Override
    public Integer getWidgetProperty()
    {
      return getWidget().getHorizontalTextPosition();
    }

    @Override
    public void setWidgetProperty(Integer value)
    {
      getWidget().setHorizontalTextPosition(value);
    }
  };

  private AbstractStyleProperty<Integer> verticalTextPosition = new AbstractStyleProperty<Integer>()
  {
    @Override
    public Integer getStyleProperty()
    {
      return getStyleConfiguration().getVerticalTextStyle().getVerticalTextPosition();
    }

    @Override
    public Integer getWidgetProperty()
    {
      return getWidget().getVerticalTextPosition();
    }

    @Override
    public void setWidgetProperty(Integer value)
    {
      getWidget().setVerticalTextPosition(value);
    }
  };

  /**
   * The gap value comes from the icon text gap style as a plain Integer. Unlike the margin and
   * size properties in the other adapters, it does not depend on the label's current gap.
   */
  private AbstractStyleProperty<Integer> iconTextGap = new AbstractStyleProperty<Integer>()
  {
    @Override
    public Integer getStyleProperty()
    {
      return getStyleConfiguration().getIconTextGapStyle().getIconTextGap();
    }

    @Override
    public Integer getWidgetProperty()
    {
      return getWidget().getIconTextGap();
    }

    @Override
    public void setWidgetProperty(Integer value)
    {
      getWidget().setIconTextGap(value);
    }
  };

  public RLabelStyleAdapter(RLabel widget, RLabelStyleFactory styleFactory)
  {
    super(widget, styleFactory);
  }

  /**
   * Label properties run first, in the order declared, and super.updateStyle runs last, so the
   * component-level font, colors and opaque rule are applied after them.
   */
  @Override
  protected void updateStyle(RLabelStyleConfiguration styleConfiguration)
  {
    fHorizontalAlignment.updateProperty();
    verticalAlignment.updateProperty();
    horizontalTextPosition.updateProperty();
    verticalTextPosition.updateProperty();
    iconTextGap.updateProperty();
    super.updateStyle(styleConfiguration);
  }
}
