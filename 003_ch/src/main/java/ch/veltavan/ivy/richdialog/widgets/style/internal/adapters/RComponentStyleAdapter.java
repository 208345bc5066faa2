/*
 * Base styling for any widget backed by a ULCComponent: font, foreground and background colors,
 * and an opacity rule, plus three size properties that subclasses opt into. Each property is an
 * anonymous AbstractStyleProperty subclass tied to this adapter's configuration and component, so
 * updateStyle can run it by field. Subclasses place their own properties around a call to this
 * updateStyle, which in turn calls RWidgetStyleAdapter.updateStyle last.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.adapters;

import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractLookAndFeelColorStyleProperty;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractStyleProperty;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IWidgetStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IWidgetStyleFactory;

import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.util.Color;
import com.solvozo.base.application.util.Dimension;
import com.solvozo.base.application.util.Font;

/**
 * WARNING: This class is internal and can be changed without notice. Do not use
 * it.
 */

public class RComponentStyleAdapter<T extends IStylableWidget, D extends IWidgetStyleConfiguration> extends RWidgetStyleAdapter<T, D>
{
  private AbstractStyleProperty<Font> fFont = new AbstractStyleProperty<Font>()
  {
    @Override
    public Font getStyleProperty()
    {
      return getStyleConfiguration().getFont();
    }

    @Override
    public Font getWidgetProperty()
    {
      return getComponent().getFont();
    }

    @Override
    public void setWidgetProperty(Font value)
    {
      getComponent().setFont(value);
    }
  };

  /**
   * The color properties extend AbstractLookAndFeelColorStyleProperty. That class takes a property
   * name in its constructor and needs getTarget to return the component, in addition to the usual
   * getter and setter hooks.
   */
  private AbstractLookAndFeelColorStyleProperty fForeground = new AbstractLookAndFeelColorStyleProperty("foreground")
  {
    @Override
    public Color getStyleProperty()
    {
      return getStyleConfiguration().getForegroundColor();
    }

    @Override
    public Color getWidgetProperty()
    {
      return getComponent().getForeground();
    }

    @Override
    public void setWidgetProperty(Color value)
    {
      getComponent().setForeground(value);
    }

    @Override
    public ULCComponent getTarget()
    {
      return getComponent();
    }
  };

  private AbstractLookAndFeelColorStyleProperty fBackground = new AbstractLookAndFeelColorStyleProperty("background")
  {
    @Override
    public Color getStyleProperty()
    {
      return getStyleConfiguration().getBackgroundColor();
    }

    @Override
    public Color getWidgetProperty()
    {
      return getComponent().getBackground();
    }

    @Override
    public void setWidgetProperty(Color value)
    {
      getComponent().setBackground(value);
    }

    @Override
    public ULCComponent getTarget()
    {
      return getComponent();
    }
  };

  /**
   * The configured opaque value is read in updateStyle to decide whether a configured background
   * forces the component to be opaque.
   */
  private AbstractStyleProperty<Boolean> fOpaque = new AbstractStyleProperty<Boolean>()
  {
    @Override
    public Boolean getStyleProperty()
    {
      return getStyleConfiguration().getOpaque();
    }

    @Override
    public Boolean getWidgetProperty()
    {
      return getComponent().isOpaque();
    }

    @Override
    public void setWidgetProperty(Boolean value)
    {
      getComponent().setOpaque(value);
    }
  };

  /**
   * The size properties are protected so subclasses can run them. Each configured size is derived
   * from the component's current size, which is passed into the size style. This class's own
   * updateStyle does not run them.
   */
  protected AbstractStyleProperty<Dimension> fMinimumSize = new AbstractStyleProperty<Dimension>()
  {
    @Override
    public Dimension getStyleProperty()
    {
      return getStyleConfiguration().getSizeStyle().getMinimumSize(getWidgetProperty());
    }

    @Override
    public Dimension getWidgetProperty()
    {
      return getComponent().getMinimumSize();
    }

    @Override
    public void setWidgetProperty(Dimension value)
    {
      getComponent().setMinimumSize(value);
    }
  };

  protected AbstractStyleProperty<Dimension> fPreferredSize = new AbstractStyleProperty<Dimension>()
  {
    @Override
    public Dimension getStyleProperty()
    {
      return getStyleConfiguration().getSizeStyle().getPreferredSize(getWidgetProperty());
    }

    @Override
    public Dimension getWidgetProperty()
    {
      return getComponent().getPreferredSize();
    }

    @Override
    public void setWidgetProperty(Dimension value)
    {
      getComponent().setPreferredSize(value);
    }
  };

  protected AbstractStyleProperty<Dimension> fMaximumSize = new AbstractStyleProperty<Dimension>()
  {
    @Override
    public Dimension getStyleProperty()
    {
      return getStyleConfiguration().getSizeStyle().getMaximumSize(getWidgetProperty());
    }

    @Override
    public Dimension getWidgetProperty()
    {
      return getComponent().getMaximumSize();
    }

    @Override
    public void setWidgetProperty(Dimension value)
    {
      getComponent().setMaximumSize(value);
    }
  };

  public RComponentStyleAdapter(T widget, IWidgetStyleFactory<T, D> styleFactory)
  {
    super(widget, styleFactory);
  }

  @Override
  protected void updateStyle(D styleConfiguration)
  {
    fFont.updateProperty();
    fForeground.updateProperty();
    fBackground.updateProperty();
    // When the style gives a background color but no opaque value, the component is set opaque
    // directly. An explicit opaque value in the style, true or false, skips this step. For
    // example, a background set with opaque null results in setOpaque(true).
    if (fBackground.getStyleProperty() != null && fOpaque.getStyleProperty() == null)
    {
      getComponent().setOpaque(true);
    }
    // The superclass update runs after the component properties, as the last step of the chain
    // that subclass adapters start.
    super.updateStyle(styleConfiguration);
  }
}
