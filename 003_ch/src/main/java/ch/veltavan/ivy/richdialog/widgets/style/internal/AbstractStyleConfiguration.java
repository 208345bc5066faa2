/*
 * Base for typed style configurations: wraps an IStyleProperties and reads each named value from
 * it as string, font, color, nested properties, boolean, number, dimension or enum. Subclasses
 * call the protected getters with property names; the default-value overloads never return null,
 * and getEnumProperty turns a string into an enum constant or null.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal;

import ch.veltavan.ivy.richdialog.widgets.style.IStyleProperties;
import ch.veltavan.util.NestedProperties;

import com.solvozo.base.application.util.Color;
import com.solvozo.base.application.util.Dimension;
import com.solvozo.base.application.util.Font;

/**
 * Basis class for style configurations
 */
public abstract class AbstractStyleConfiguration
{
	/**
	 * Property names and alignment value strings shared by subclasses that read alignment
	 * settings.
	 */
	protected static final String VERTICAL_ALIGNMENT = "verticalAlignment";
	protected static final String HORIZONTAL_ALIGNMENT = "horizontalAlignment";

	protected static final String TOP = "TOP";
	protected static final String BOTTOM = "BOTTOM";
	protected static final String LEADING = "LEADING";
	protected static final String TRAILING = "TRAILING";
	
	// Text alignment
	protected static final String CENTER = "CENTER";
	protected static final String RIGHT = "RIGHT";
	protected static final String LEFT = "LEFT";
  
	private IStyleProperties fStyleProperties;

  protected AbstractStyleConfiguration(IStylePropertyProvider propertyProvider, String widgetClass,
          String defaultWidgetClass, String style)
	{
	  // Builds its StyleProperties without local style properties, unlike AbstractStyleFactory,
	  // which passes them.
	  fStyleProperties = new StyleProperties(propertyProvider, widgetClass, defaultWidgetClass, style);
	}

	protected AbstractStyleConfiguration(IStyleProperties styleProperties)
	{
	  fStyleProperties = styleProperties;
	}

	protected IStyleProperties getStyleProperties()
	{
	  return fStyleProperties;
	}
	
	protected String getProperty(String name)
	{
	  return fStyleProperties.getProperty(name);
	}

	protected Font getFontProperty(String name)
  {
	  return fStyleProperties.getFontProperty(name);
  }
    
  protected Color getColorProperty(String name)
  {
    return fStyleProperties.getColorProperty(name);
  }
  
  protected NestedProperties getNestedProperty(String name)
  {
    return fStyleProperties.getNestedProperty(name);
  }
		
  protected Boolean getBooleanProperty(String name)
  {
    return fStyleProperties.getBooleanProperty(name);
  }
  
  /**
   * Unboxes the stored value or falls back to the default, so the result is never null; the
   * integer, float and double overloads work the same way.
   */
  protected Boolean getBooleanProperty(String name, boolean defaultValue)
  {
    Boolean val = fStyleProperties.getBooleanProperty(name);
    return val == null ? defaultValue : val.booleanValue();
  }
  
  protected Integer getIntegerProperty(String name)
  {
    return fStyleProperties.getIntegerProperty(name);
  }
  
  protected Integer getIntegerProperty(String name, int defaultValue)
  {
    Integer val = fStyleProperties.getIntegerProperty(name);
    return val == null ? defaultValue : val.intValue();
  }

  protected Float getFloatProperty(String name)
  {
    return fStyleProperties.getFloatProperty(name);
  }
  
  protected Float getFloatProperty(String name, float defaultValue)
  {
    Float val = fStyleProperties.getFloatProperty(name);
    return val == null ? defaultValue : val.floatValue();
  }
  
  protected Double getDoubleProperty(String name)
  {
    return fStyleProperties.getDoubleProperty(name);
  }
  
  protected Double getDoubleProperty(String name, double defaultValue)
  {
    Double val = fStyleProperties.getDoubleProperty(name);
    return val == null ? defaultValue : val.doubleValue();
  }
  
  protected Dimension getDimensionProperty(String name)
  {
    return fStyleProperties.getDimensionProperty(name);
  }
  
  protected <T extends Enum<T>> T getEnumProperty(String name, Class<T> enumType)
  {
    String value = fStyleProperties.getProperty(name);
    // A null or empty string yields null without trying a lookup.
    if (value != null && value.length() > 0)
    {
      try
      {
        // Matching is exact and case sensitive: "CENTER" yields the constant CENTER of an enum
        // that has it, while "center" lands in the catch and yields null.
        return Enum.valueOf(enumType, value);
      }
      catch (Exception e)
      {
        return null;
      }
    }
    return null;
  }
}
