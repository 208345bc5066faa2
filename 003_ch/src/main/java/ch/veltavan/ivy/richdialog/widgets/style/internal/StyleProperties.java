/*
 * Resolves a named style value by searching five property levels in order and returning the first
 * non-null hit. Level 0 is parsed from the optional local property string at construction. Levels
 * 1 to 4 are fetched from the provider on first use and cached in the array. Typed getters build
 * on the string and nested lookups, and fonts are rescaled for the client's screen resolution.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal;

import ch.veltavan.anything.Anything;
import ch.veltavan.anything.AnythingConverter;
import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.ivy.richdialog.widgets.style.StyleUtils;
import ch.veltavan.util.NestedProperties;

import com.solvozo.base.application.util.Color;
import com.solvozo.base.application.util.Dimension;
import com.solvozo.base.application.util.Font;
import com.solvozo.base.server.ULCSession;

import org.apache.commons.lang3.StringUtils;

public class StyleProperties implements IStyleProperties
{
  /**
   * Client resolution at which fonts are used unscaled.
   */
  private final static int DEFAULT_SCREEN_RESOLUTION = 96;
  private IStylePropertyProvider fPropertyProvider;
  private String fWidgetClass;
  private String fDefaultWidgetClass;
  private String fStyle;
  /**
   * Cache of the lookup levels, indexed by search priority; slots 1 to 4 stay null until get first
   * reaches them.
   */
  private NestedProperties[] properties = new NestedProperties[5];

  public StyleProperties(IStylePropertyProvider propertyProvider, String widgetClass, String defaultWidgetClass, String style)
  {
    this(propertyProvider,widgetClass,defaultWidgetClass,style,null);
  }

  public StyleProperties(IStylePropertyProvider propertyProvider, String widgetClass, String defaultWidgetClass, String style, String localStyleProperties)
  {
    fPropertyProvider = propertyProvider;
    fWidgetClass = widgetClass;
    fDefaultWidgetClass = defaultWidgetClass;
    fStyle = style;
    Anything anything = new Anything();
    // Local properties outrank everything the provider returns because they fill slot 0.
    anything.load(localStyleProperties);
    properties[0] = AnythingConverter.toNestedProperties(anything);
  }

  @Override
  public String getProperty(String name)
  {
    return (String) get(name, false);
  }

  @Override
  public Font getFontProperty(String name)
  {
    NestedProperties props = getNestedProperty(name);
    Font font = StyleUtils.getFontProperty(props);
    font = scaleFontForWindowsScreenResolutionDpi(font);
    return font;
  }

  private Font scaleFontForWindowsScreenResolutionDpi(Font font) {
    if (font == null) {
      return font;
    }
    int screenResolution =
        ULCSession.currentSession().getClientInfo().getScreenResolution();
    // Custom font scaling only required when we're rendering with a different screen resolution than the default screen resolution.
    if(screenResolution != DEFAULT_SCREEN_RESOLUTION){
      String osName = ULCSession.currentSession().getClientInfo().getSystemProperties().getProperty("os.name");
      if (StringUtils.containsIgnoreCase(osName, "windows"))
      {
        float size = font.getSize2D();
        // Scales linearly from the default: a 12 point font on a 120 dpi Windows client becomes 12
        // * 120 / 96 = 15.
        float newSize = (size * screenResolution) / DEFAULT_SCREEN_RESOLUTION;
        font = font.deriveFont(newSize);
      }
    }

    return font;
  }

  @Override
  public Color getColorProperty(String name)
  {
    NestedProperties props = getNestedProperty(name);
    return StyleUtils.getColorProperty(props);
  }

  @Override
  public Dimension getDimensionProperty( String name )
  {
    NestedProperties props = getNestedProperty(name);
    // An absent or empty nested entry gives null rather than a zero-sized dimension.
    if( props != null && props.size() > 0 )
    {
      return new Dimension( props.getInt( 0, "width" ), props.getInt( 0, "height" ) );
    }
    return null;
  }

  @Override
  public NestedProperties getNestedProperty(String name)
  {
    return (NestedProperties) get(name, true);
  }

  protected Object get(String name, boolean nested)
  {
    for (int pos = 0; pos < 5; pos++)
    {
      NestedProperties props = null;
      if (properties[pos] == null)
      {
        // Fallback order: widget class with the style, default widget class with the style, widget
        // class with style default, then default widget class with style default.
        switch (pos)
        {
          case 1:
            props = fPropertyProvider.getStyle(fWidgetClass,fStyle);
          break;
          case 2:
            props = fPropertyProvider.getStyle(fDefaultWidgetClass,fStyle);
          break;
          case 3:
            props = fPropertyProvider.getStyle(fWidgetClass,"default");
          break;
          case 4:
            props = fPropertyProvider.getStyle(fDefaultWidgetClass,"default");
          break;
        }
        // Caching the result lets later lookups reuse a non-null level instead of asking the
        // provider again.
        properties[pos] = props;
      }
      Object value;
      if (nested)
      {
        value = properties[pos].getNestedProperties(name);
      }
      else
      {
        value = properties[pos].getProperty(name);
      }
      // The first level holding the name wins, so later levels are fetched only when every earlier
      // one lacks it.
      if (value!=null)
      {
        return value;
      }
    }
    return null;
  }

  @Override
  public Boolean getBooleanProperty(String name)
  {
    String value = getProperty(name);
    // Blank text counts as unset; any other text not equal to true, ignoring case, gives false.
    if (value!=null && value.trim().length()>0)
    {
      return Boolean.valueOf(value);
    }
    return null;
  }

  @Override
  public Integer getIntegerProperty(String name)
  {
    String value = getProperty(name);
    if (value!=null)
    {
      // Whitespace is trimmed first, so " 12 " gives 12, while text such as 12px gives null
      // instead of an exception.
      value = value.trim();
      try
      {
        return Integer.valueOf(value);
      }
      catch (NumberFormatException ignore)
      {
        return null;
      }
    }
    return null;
  }

  @Override
  public Float getFloatProperty(String name)
  {
    String value = getProperty(name);
    if (value!=null)
    {
      value = value.trim();
      try
      {
        return Float.valueOf(value);
      }
      catch (NumberFormatException ignore)
      {
        return null;
      }
    }
    return null;
  }

  @Override
  public Double getDoubleProperty(String name)
  {
    String value = getProperty(name);
    if (value!=null)
    {
      value = value.trim();
      try
      {
        return Double.valueOf(value);
      }
      catch (NumberFormatException ignore)
      {
        return null;
      }
    }
    return null;
  }

}
