/*
 * Looks up text resources from the TextRes bundle, loading one IvyBundle per locale on first use
 * and keeping it in a static map for later calls.
 */
package ch.veltavan.ivy.designer.process.ui.info;

import ch.veltavan.util.IvyBundle;

import java.util.HashMap;
import java.util.Locale;

class Bundles
{
  
  private Bundles()
  {
  }

  private static HashMap<Locale, IvyBundle> resourceBundles = new HashMap<>();
  
  static String getResource(String key, Locale locale)
  {
    // A null locale falls back to the JVM default language: German if that is "de", otherwise
    // English, so a French default yields English texts. A non-null locale is used as given.
    if (locale == null)
    {
      locale = Locale.getDefault();
      if (locale.getLanguage().equals("de"))
      {
        locale = java.util.Locale.GERMAN;
      }
      else
      {
        locale = java.util.Locale.ENGLISH;
      }
    }
    IvyBundle res = resourceBundles.get(locale);
    if (res == null)
    {
      res = new IvyBundle("ch.veltavan.ivy.designer.process.ui.info.TextRes",locale,Bundles.class.getClassLoader());
      resourceBundles.put(locale, res);
    }

    return res.getString(key);
  }
  
  /**
   * Uses the same locale fallback and cache as getResource; only the final lookup differs, going
   * through getStringOrException.
   */
  static String getResourceOrException(String key, Locale locale)
  {
    if (locale == null)
    {
      locale = Locale.getDefault();
      if (locale.getLanguage().equals("de"))
      {
        locale = java.util.Locale.GERMAN;
      }
      else
      {
        locale = java.util.Locale.ENGLISH;
      }
    }
    IvyBundle res = resourceBundles.get(locale);
    if (res == null)
    {
      res = new IvyBundle("ch.veltavan.ivy.designer.process.ui.info.TextRes", locale, Bundles.class.getClassLoader());
      resourceBundles.put(locale, res);
    }

    return res.getStringOrException(key);
  }
}
