/*
 * Converts AWT Font, Color and Paint values to and from NestedProperties. A font is stored as
 * "name", "style" and "size"; a color as "r", "g" and "b"; a paint as a color plus a "type"
 * holding the Color class name. The readers return null when the properties are null or a needed
 * value is missing or negative. Enum style names are parsed leniently through getEnum.
 */
package ch.veltavan.ivy.config.desc;

import ch.veltavan.util.NestedProperties;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.util.Hashtable;

/**
 * Utility-class: converts NestedProperties to a Paint or a Color.<br>
 * or the reverse
 */
public class NestedPropertiesUtil
{
  /**
   * Names the AWT style bit combinations so a style can be stored as a word instead of a number;
   * BOLD_ITALIC is 1|2 = 3.
   */
  public static enum FontStyle
  {  
    PLAIN(Font.PLAIN),
    BOLD(Font.BOLD),
    ITALIC(Font.ITALIC),
    BOLD_ITALIC(Font.BOLD | Font.ITALIC);
    
    private static Hashtable<Integer, FontStyle> styles = new Hashtable<Integer, FontStyle>(FontStyle.values().length);
    static
    {
      for (FontStyle fontStyle : values())
      {
        styles.put(fontStyle.getStyle(), fontStyle);
      }
    }

    FontStyle(int style)
    {
      this.style = style;
    }
    
    public int getStyle()
    {
      return style;
    }

    private int style;
    
    /**
     * Returns null for any int not among the four combinations.
     */
    public static FontStyle getFontStyle(int style)
    {
      return styles.get(style);
    }
  }

  public static Font propertiesToFont(NestedProperties properties)
  {
    if (properties != null)
    {
      String name = properties.getProperty("name");
      int style = Font.PLAIN;
      // A named style such as "bold italic" is tried first; only if it does not parse is "style"
      // read as an int, defaulting to plain.
      FontStyle fontStyle = getEnum(properties, FontStyle.class, "style");
      if (fontStyle != null)
      {
        style = fontStyle.getStyle();
      }      
      else
      {
        style = properties.getInt(Font.PLAIN, "style");
      }
      // Size defaults to -1, so a missing size makes the method return null.
      int size = properties.getInt(-1, "size");
      if (name != null && name.length() > 0 && style >= 0 && size >= 0)
      {
        return new Font(name, style, size);
      }
    }
    return null;
  }

  public static void fontToProperties(Font font, NestedProperties properties)
  {
    // Clears first so keys from an earlier value do not remain.
    properties.clear();
    properties.setProperty("name", font.getName());
    FontStyle style = FontStyle.getFontStyle(font.getStyle());
    if (style != null)
    {
      properties.setProperty("style", style.toString());
    }
    else
    {
      properties.setInt("style", font.getStyle());
    }
    properties.setInt("size", font.getSize());
  }

  public static Paint propertiesToPaint(NestedProperties properties)
  {
    if (properties != null)
    {
      // Only Color is supported; any other "type" value, including none, throws
      // UnsupportedOperationException.
      if (Color.class.getName().equals(properties.getProperty("type")))
      {
        return propertiesToColor(properties);
      }
      throw new UnsupportedOperationException();
    }
    return null;
  }

  public static Color propertiesToColor(NestedProperties properties)
  {
    if (properties != null)
    {
      // Each component defaults to -1, so if any is missing the result is null; alpha is not read,
      // and a component above 255 makes the Color constructor throw IllegalArgumentException.
      int r = properties.getInt(-1, "r");
      int g = properties.getInt(-1, "g");
      int b = properties.getInt(-1, "b");
      if (r >= 0 && g >= 0 && b >= 0)
      {
        return new Color(r, g, b);
      }
    }
    return null;
  }

  public static void paintToProperties(Paint paint, NestedProperties properties)
  {
    if (paint instanceof Color)
    {
      // Writes the type key that propertiesToPaint checks, then the components; unlike
      // fontToProperties it does not clear first.
      properties.setProperty("type", Color.class.getName());
      colorToProperties((Color) paint, properties);
    }
    else
    {
      throw new UnsupportedOperationException();
    }
  }

  public static void colorToProperties(Color c, NestedProperties properties)
  {
    properties.setInt("r", c.getRed());
    properties.setInt("g", c.getGreen());
    properties.setInt("b", c.getBlue());
  }

  /**
   * Tries the keys in order and returns the first value that names a constant, e.g. " bold italic
   * " becomes "BOLD_ITALIC"; values that fail valueOf are skipped, and null comes back if none
   * match.
   */
  public static <T extends Enum<T>> T getEnum(NestedProperties properties, Class<T> enumType, String... keys)
  {
    if (properties != null)
    {
      for (String key : keys)
      {
        String name = properties.getProperty(key);
        if (name != null && name.length() > 0)
        {
          name = name.trim();
          name = name.replace(' ', '_');
          name = name.toUpperCase();          
          try
          {
            T t = Enum.valueOf(enumType, name);
            return t; 
          }
          catch (Exception ex)
          {
            // proceed
          }
        }
      }
    }
    return null;
  }

}
