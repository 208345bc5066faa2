/*
 * Styles an RFiller by treating its minimum, preferred and maximum sizes as one shape property.
 * The shape is applied through a single changeShape call before the inherited component
 * properties.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.adapters;

import ch.veltavan.ivy.richdialog.widgets.components.RFiller;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractStyleProperty;
import ch.veltavan.ivy.richdialog.widgets.style.internal.factories.RFillerStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.RFillerStyleConfiguration;

import com.solvozo.base.application.util.Dimension;

/**
 * WARNING: This class is internal and can be changed without notice. Do not use
 * it.
 */

public class RFillerStyleAdapter extends RComponentStyleAdapter<RFiller, RFillerStyleConfiguration>
{
  private AbstractStyleProperty<Dimension[]> fShape = new ShapeStyleProperty();

  public RFillerStyleAdapter(RFiller widget, RFillerStyleFactory styleFactory)
  {
    super(widget, styleFactory);
  }

  @Override
  protected void updateStyle(RFillerStyleConfiguration styleConfiguration)
  {
    fShape.updateProperty();
    super.updateStyle(styleConfiguration);
  }

  private final class ShapeStyleProperty extends AbstractStyleProperty<Dimension[]>
  {
    /**
     * Asks the size style for each of the three sizes, passing the filler's current value. Returns
     * null when none of the three is configured; otherwise each missing entry is filled with the
     * current size. For example, if only a preferred size of 100x20 is configured, the result is
     * {current minimum, 100x20, current maximum}.
     */
    @Override
    public Dimension[] getStyleProperty()
    {
      RFillerStyleConfiguration styleConfig = getStyleConfiguration();
      Dimension[] orginalShape = this.getWidgetProperty();
      Dimension min = styleConfig.getSizeStyle().getMinimumSize(orginalShape[0]);
      Dimension pref = styleConfig.getSizeStyle().getPreferredSize(orginalShape[1]);
      Dimension max = styleConfig.getSizeStyle().getMaximumSize(orginalShape[2]);
      if (min == null && pref == null && max == null)
      {
        return null;
      }
      if (min == null)
      {
        min = orginalShape[0];
      }
      if (pref == null)
      {
        pref = orginalShape[1];
      }
      if (max == null)
      {
        max = orginalShape[2];
      }
      return new Dimension[] { min, pref, max };
    }

    /**
     * Index order 0, 1, 2 is minimum, preferred, maximum, and both getStyleProperty and
     * setWidgetProperty rely on it.
     */
    @Override
    public Dimension[] getWidgetProperty()
    {
      RFiller widget = getWidget();
      Dimension min = widget.getMinimumSize();
      Dimension pref = widget.getPreferredSize();
      Dimension max = widget.getMaximumSize();
      return new Dimension[] { min, pref, max };
    }

    @Override
    public void setWidgetProperty(Dimension[] value)
    {
      // Only the first three entries are passed on. The length check runs only when assertions are
      // enabled.
      assert (value != null && value.length >= 3) : "RFillerProperty 'shape' has incorrect value";
      getWidget().changeShape(value[0], value[1], value[2]);
    }
  }
}
