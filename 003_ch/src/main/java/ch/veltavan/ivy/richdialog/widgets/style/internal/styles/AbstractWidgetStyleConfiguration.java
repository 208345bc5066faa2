/*
 * Gives a widget its common style values (background and foreground colours, font and opacity),
 * read by key from the inherited property store, and hands out a layout and a size
 * sub-configuration. Both sub-configurations are built once, during construction, and each
 * receives the same IStyleProperties reference this instance uses. Keys such as "anchor" or "fill"
 * that the layout part reads therefore come from the same store as "font" here.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.styles;

import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.ILayoutStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.ISizeStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IStylePropertyProvider;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IWidgetStyleConfiguration;

import com.solvozo.base.application.util.Color;
import com.solvozo.base.application.util.Font;

public class AbstractWidgetStyleConfiguration extends AbstractStyleConfiguration implements IWidgetStyleConfiguration
{
  private ILayoutStyleConfiguration fLayoutStyle;
  private ISizeStyleConfiguration fSizeStyle;

  protected AbstractWidgetStyleConfiguration(IStylePropertyProvider propertyProvider, String widgetClass, String defaultWidgetClass, String style)
  {
    super(propertyProvider, widgetClass, defaultWidgetClass, style);
    // initStyles must run after super(...) so that getStyleProperties() returns the store the
    // superclass set up; both constructors end with this call.
    initStyles();
  }
  
  protected AbstractWidgetStyleConfiguration(IStyleProperties styleProperties)
  {
    super(styleProperties);
    initStyles();
    
  }

  /**
   * Private, so a subclass cannot override it while the object is still being constructed.
   */
  private void initStyles()
  {
    IStyleProperties styleProperties = this.getStyleProperties();
    
    fLayoutStyle = new LayoutStyleConfiguration(styleProperties);
    fSizeStyle = new SizeStyleConfiguration(styleProperties);

  }

  @Override
  public Color getBackgroundColor()
  {
    return this.getColorProperty("backgroundColor");
  }

  @Override
  public Font getFont()
  {
    return this.getFontProperty("font");
  }

  @Override
  public Color getForegroundColor()
  {
    return this.getColorProperty("foregroundColor");
  }

  @Override
  public Boolean getOpaque()
  {
    return this.getBooleanProperty("opaque");
  }

  @Override
  public ILayoutStyleConfiguration getLayoutStyle()
  {
    return this.fLayoutStyle;
  }

  @Override
  public ISizeStyleConfiguration getSizeStyle()
  {
    return this.fSizeStyle;
  }  
}
