package ch.veltavan.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of a resource bundle in one language. The bundle is loaded on first use, so a missing
 * bundle shows only when a text is asked for.
 */
public class IvyBundle
{
  private final String baseName;
  private final Locale locale;
  private final ClassLoader classLoader;
  private ResourceBundle bundle;

  /**
   * @param baseName the fully qualified base name of the bundle, e.g. <code>my.package.TextRes</code>
   * @param locale the language
   * @param classLoader loads the bundle
   */
  public IvyBundle(String baseName, Locale locale, ClassLoader classLoader)
  {
    this.baseName = baseName;
    this.locale = locale;
    this.classLoader = classLoader;
  }

  /**
   * @return the text of the key
   * @throws MissingResourceException if the bundle or the key is missing
   */
  public synchronized String getStringOrException(String key)
  {
    if (bundle == null)
    {
      bundle = ResourceBundle.getBundle(baseName, locale, classLoader);
    }
    return bundle.getString(key);
  }

  /**
   * @return the text of the key, or the key itself if the bundle or the key is missing
   */
  public String getString(String key)
  {
    try
    {
      return getStringOrException(key);
    }
    catch (MissingResourceException ex)
    {
      return key;
    }
  }
}
