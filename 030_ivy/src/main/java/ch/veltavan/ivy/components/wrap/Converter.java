package ch.veltavan.ivy.components.wrap;

import java.awt.Color;
import java.util.Locale;

/**
 * Static helpers only; the private constructor below blocks instances.
 */
public class Converter
{

  private Converter()
  {}
  
   

  /**
   * Converts any Locale to a human readable format like de_CH
   * @param locale
   * @return the string 
   * @see #stringToLocale(String)
   */  
  public static String localeToString(Locale locale)
  {
    return locale.toString();
  }
  
  /**
   * Only the language part is set and the country stays empty.
   */
  public static Locale stringToLocale(String lang)
  {
    return new Locale(lang, "");
  }
  
  public static String colorToString(Color c)
  {
    // getRGB packs alpha into the top byte, so opaque white 0xFFFFFFFF becomes "-1".
    return String.valueOf(c.getRGB());
  }
  
}
