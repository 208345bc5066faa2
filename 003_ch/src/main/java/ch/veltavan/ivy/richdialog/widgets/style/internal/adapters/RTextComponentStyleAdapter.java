/*
 * Applies text-specific styling to a widget that must be a ULCTextComponent: the selected-text
 * colour, the selection colour, the disabled-text colour and the margin. Each setting is a
 * style-property object that reads the configured value and reads and writes the matching widget
 * value. updateStyle refreshes each one through updateProperty before the base adapter runs. The
 * three colour properties carry a look-and-feel key and name the text component as their target,
 * while the margin property has neither.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.adapters;

import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractLookAndFeelColorStyleProperty;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractStyleProperty;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IWidgetStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.RTextComponentStyleConfiguration;

import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.ULCTextComponent;
import com.solvozo.base.application.util.Color;
import com.solvozo.base.application.util.Insets;

/**
 * Adapter to configure the style of a {@link ULCTextComponent}
 * 
 */
public class RTextComponentStyleAdapter<T extends IStylableWidget, D extends RTextComponentStyleConfiguration> extends RComponentStyleAdapter<T, D>
{
  /**
   * The anonymous properties call getStyleConfiguration and getTextComponent on the enclosing
   * adapter each time their methods run, not when the fields are created.
   */
  private AbstractLookAndFeelColorStyleProperty fSelectedTextColor = new AbstractLookAndFeelColorStyleProperty("selectionForeground")
  {
    @Override
    public Color getStyleProperty()
    {
      return getStyleConfiguration().getTextStyle().getSelectedTextColor();
    }

    @Override
    public Color getWidgetProperty()
    {
      return getTextComponent().getSelectedTextColor();
    }

    @Override
    public void setWidgetProperty(Color value)
    {
      getTextComponent().setSelectedTextColor(value);
    }

    @Override
    public ULCComponent getTarget()
    {
      return getTextComponent();
    }
  };
  private AbstractLookAndFeelColorStyleProperty fSelectionColor = new AbstractLookAndFeelColorStyleProperty("selectionBackground")
  {
    @Override
    public Color getStyleProperty()
    {
      return getStyleConfiguration().getTextStyle().getSelectionColor();
    }

    @Override
    public Color getWidgetProperty()
    {
      return getTextComponent().getSelectionColor();
    }

    @Override
    public void setWidgetProperty(Color value)
    {
      getTextComponent().setSelectionColor(value);
    }

    @Override
    public ULCComponent getTarget()
    {
      return getTextComponent();
    }
  };
  private AbstractLookAndFeelColorStyleProperty fDisabledTextColor = new AbstractLookAndFeelColorStyleProperty("inactiveForeground")
  {
    @Override
    public Color getStyleProperty()
    {
      return getStyleConfiguration().getTextStyle().getDisabledTextColor();
    }

    @Override
    public Color getWidgetProperty()
    {
      return getTextComponent().getDisabledTextColor();
    }

    @Override
    public void setWidgetProperty(Color value)
    {
      getTextComponent().setDisabledTextColor(value);
    }

    @Override
    public ULCComponent getTarget()
    {
      return getTextComponent();
    }
  };
  private AbstractStyleProperty<Insets> fMargin = new AbstractStyleProperty<Insets>()
  {

    @Override
    public Insets getStyleProperty()
    {
      // The configured margin is derived from the widget's current margin, which is passed to the
      // margin style's getMargin.
      return getStyleConfiguration().getMarginStyle().getMargin(getWidgetProperty());
    }

    @Override
    public Insets getWidgetProperty()
    {
      return getTextComponent().getMargin();
    }

    @Override
    public void setWidgetProperty(Insets value)
    {
      getTextComponent().setMargin(value);
    }
  };
  
  /**
   * Create a new {@link RTextComponentStyleAdapter} for a {@link ULCTextComponent}
   * 
   * @param widget
   * @param styleFactory
   */
  public RTextComponentStyleAdapter(T widget, IWidgetStyleFactory<T, D> styleFactory)
  {
    super(widget, styleFactory);
  }

  @Override
  protected void updateStyle(D styleConfiguration)
  {
    // The four properties are refreshed in a fixed order, and the base adapter's style is applied
    // after them.
    fSelectedTextColor.updateProperty();
    fSelectionColor.updateProperty();
    fDisabledTextColor.updateProperty();
    fMargin.updateProperty();
    super.updateStyle(styleConfiguration);
  }

  /**
   * This cast is where the ULCTextComponent requirement is enforced, since T is bound only to
   * IStylableWidget; any other widget type throws ClassCastException on first use.
   */
  protected ULCTextComponent getTextComponent()
  {
    return ((ULCTextComponent)getWidget());
  }

}
