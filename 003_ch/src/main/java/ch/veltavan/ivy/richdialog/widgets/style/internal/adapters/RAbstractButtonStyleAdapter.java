/*
 * Applies a button style configuration to a widget that is also a ULCAbstractButton. Six style
 * properties each pair a value read from the configuration with the button's matching getter and
 * setter. updateStyle runs them in a fixed order and then hands over to RComponentStyleAdapter for
 * font, colors and the opaque rule. All widget access goes through getButton, which casts the
 * stored widget, so the widget type T must also be a ULCAbstractButton at runtime.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.adapters;

import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractStyleProperty;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IWidgetStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.RAbstractButtonStyleConfiguration;

import com.solvozo.base.application.ULCAbstractButton;
import com.solvozo.base.application.util.Insets;

/**
 * WARNING: This class is internal and can be changed without notice. Do not use it.
 */

public class RAbstractButtonStyleAdapter<T extends IStylableWidget, D extends RAbstractButtonStyleConfiguration> extends RComponentStyleAdapter<T, D>
{
  /**
   * Margin is the only property here whose configured value depends on the widget. The margin
   * style receives the button's current Insets and derives its value from them, so the result can
   * change if the button's margin has changed since the last update.
   */
  private AbstractStyleProperty<Insets> fMargin = new AbstractStyleProperty<Insets>()
  {
    @Override
    public Insets getStyleProperty()
    {
      return getStyleConfiguration().getMarginStyle().getMargin(getWidgetProperty());
    }

    @Override
    public Insets getWidgetProperty()
    {
      return getButton().getMargin();
    }

    @Override
    public void setWidgetProperty(Insets value)
    {
      getButton().setMargin(value);
    }
  };

  /**
   * The alignment, text-position and icon-gap properties share one shape: an Integer from a
   * sub-style of the configuration, plus the button's getter and setter, all reached through
   * getButton.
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
      return getButton().getHorizontalAlignment();
    }

    @Override
    public void setWidgetProperty(Integer value)
    {
      getButton().setHorizontalAlignment(value);
    }
  };

  private AbstractStyleProperty<Integer> fVerticalAlignment = new AbstractStyleProperty<Integer>()
  {
    @Override
    public Integer getStyleProperty()
    {
      return getStyleConfiguration().getAlignmentStyle().getVerticalAlignment();
    }

    @Override
    public Integer getWidgetProperty()
    {
      return getButton().getVerticalAlignment();
    }

    @Override
    public void setWidgetProperty(Integer value)
    {
      getButton().setVerticalAlignment(value);
    }
  };

  private AbstractStyleProperty<Integer> fHorizontalTextPosition = new AbstractStyleProperty<Integer>()
  {
    @Override
    public Integer getStyleProperty()
    {
      return getStyleConfiguration().getHorizontalTextStyle().getHorizontalTextPosition();
    }

    @Override
    public Integer getWidgetProperty()
    {
      return getButton().getHorizontalTextPosition();
    }

    @Override
    public void setWidgetProperty(Integer value)
    {
      getButton().setHorizontalTextPosition(value);
    }
  };

  private AbstractStyleProperty<Integer> fVerticalTextPosition = new AbstractStyleProperty<Integer>()
  {
    @Override
    public Integer getStyleProperty()
    {
      return getStyleConfiguration().getVerticalTextStyle().getVerticalTextPosition();
    }

    @Override
    public Integer getWidgetProperty()
    {
      return getButton().getVerticalTextPosition();
    }

    @Override
    public void setWidgetProperty(Integer value)
    {
      getButton().setVerticalTextPosition(value);
    }
  };

  private AbstractStyleProperty<Integer> fIconTextGap = new AbstractStyleProperty<Integer>()
  {
    @Override
    public Integer getStyleProperty()
    {
      return getStyleConfiguration().getIconTextGapStyle().getIconTextGap();
    }

    @Override
    public Integer getWidgetProperty()
    {
      return getButton().getIconTextGap();
    }

    @Override
    public void setWidgetProperty(Integer value)
    {
      getButton().setIconTextGap(value);
    }
  };

  public RAbstractButtonStyleAdapter(T widget, IWidgetStyleFactory<T, D> styleFactory)
  {
    super(widget, styleFactory);
    // This check runs only when the JVM has assertions enabled. Otherwise a widget of the wrong
    // type shows up later as a ClassCastException in getButton, the first time a property touches
    // the button.
    assert widget instanceof ULCAbstractButton : "The widget must be an instance of ULCAbstractButton";
  }

  @Override
  protected void updateStyle(D styleConfiguration)
  {
    // Button-specific properties are applied before super.updateStyle, so the component-level
    // font, colors and opaque handling run after them.
    fMargin.updateProperty();
    fHorizontalAlignment.updateProperty();
    fVerticalAlignment.updateProperty();
    fHorizontalTextPosition.updateProperty();
    fVerticalTextPosition.updateProperty();
    fIconTextGap.updateProperty();
    super.updateStyle(styleConfiguration);
  }

  private ULCAbstractButton getButton()
  {
    return (ULCAbstractButton) super.getWidget();
  }
}
