/*
 * Applies a style color to a widget color and can put back the color the widget had before
 * styling. It works like AbstractStyleProperty but also checks look-and-feel defaults. The first
 * non-null style color saves the widget's own color, and a later null restores it. Subclasses
 * supply the style value, the widget getter and setter and the target. The constructor's prefix is
 * the postfix of the default color key, whose component prefix is cached per class.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal;

import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ivy.ulc.server.ColorUIResource;
import ch.veltavan.log.Logger;

import com.solvozo.base.application.ClientContext;
import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.util.Color;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractLookAndFeelColorStyleProperty
{
  private static final Logger LOGGER =
      Logger.getLogger(AbstractLookAndFeelColorStyleProperty.class);

  /**
   * Shared by all instances and threads: maps a component class to its property prefix, and a null
   * value marks a class already found to have none.
   */
  private static Map<Class<? extends ULCComponent>, String> fPropertyPrefixes = 
      Collections.synchronizedMap(new HashMap<Class<? extends ULCComponent>, String>());
  
  private final String fPropertyPrefix;
  private Color propertyValueBeforeStyle;
  private boolean wasPropertyValueSaved;
  
  public AbstractLookAndFeelColorStyleProperty(String propertyPrefix)
  {
    fPropertyPrefix = propertyPrefix;
  }
  
  public void updateProperty()
  {
    Color styleValue = getStyleProperty();
    if (styleValue == null)
    {
      // If nothing was ever saved, the widget was never styled and keeps its color untouched.
      if (wasPropertyValueSaved)
      {
        setWidgetProperty(propertyValueBeforeStyle);
      }
    }
    else
    {
      if (!wasPropertyValueSaved)
      {
        propertyValueBeforeStyle = getWidgetProperty();
        Color defaultColor = getDefaultColor(getTarget(), fPropertyPrefix);
        // When the widget still shows the look-and-feel default, the keyed default color is saved
        // instead, so a later restore puts back that default object.
        if ((defaultColor != null) && defaultColor.equals(propertyValueBeforeStyle))
        {
          // Only save default l&f color if value is equal.
          propertyValueBeforeStyle = defaultColor;
        }
        wasPropertyValueSaved = true;
      }
      setWidgetProperty(styleValue);
    }
  }
  
  public abstract Color getStyleProperty();

  public abstract Color getWidgetProperty();

  public abstract void setWidgetProperty(Color value);
  
  public abstract ULCComponent getTarget();

  
  protected Color getDefaultColor(ULCComponent component, String propertyPrefix)
  {
    // In the visual editor no default is looked up, so the widget's raw color is saved as is.
    if (RichDialogUtil.isRunningInVisualEditor())
    {
      return null;
    }
    String propertyKey = getPropertyKey(component, propertyPrefix);
    if (propertyKey == null)
    {
      return null;
    }
    Color color = ClientContext.getColor(propertyKey);
    if (color != null)
    {
      return new ColorUIResource(propertyKey, color);
    }
    return null;
  }

  protected static String getPropertyKey(ULCComponent component, String postfix)
  {
    Class<? extends ULCComponent> claz = component.getClass();
    String prefixKey = fPropertyPrefixes.get(claz);
    if (prefixKey == null)
    {
      // get returns null both for classes never looked up and for classes cached without a prefix;
      // containsKey tells the two apart.
      if (fPropertyPrefixes.containsKey(claz))
      {
        return null;
      }
      try
      {
        // Reads the prefix through reflection on ULCComponent's own declared getPropertyPrefix,
        // made accessible before it is invoked on the component.
        Method method = ULCComponent.class.getDeclaredMethod("getPropertyPrefix");
        method.setAccessible(true);
        Object result = method.invoke(component);
        if (result == null)
        {
          // Remember classes without prefix, so no further lookup is needed for them.
          fPropertyPrefixes.put(claz, null);
          return null;
        }
        prefixKey = result.toString();
        fPropertyPrefixes.put(claz, prefixKey);
      }
      catch (Exception ex)
      {
        LOGGER.error("Could not execute method getPropertyPrefix() on ULCComponent.", ex);
        // The failure is not cached, so the next call tries again, and this result has no postfix
        // appended.
        return "unknown";
      }
    }
    // For example, prefix "Label" and postfix "background" give the key "Label.background".
    return prefixKey + "." + postfix;
  }
  
}
