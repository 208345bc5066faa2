/*
 * Maps between the locale suffix in resource file names and Locale objects. toLocale reads the
 * text after the last underscore, and removeLocaleAndExtension strips that suffix only when it
 * names an available content language. toString produces the lowercase, dash-separated form used
 * when file names are built.
 */
package ch.veltavan.ivy.cm.internal.store;

import ch.veltavan.ivy.language.LanguageRepository;
import ch.veltavan.util.io.resource.Resource;

import java.util.Locale;

import org.apache.commons.lang3.LocaleUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class LocaleHelper
{
  public static Locale toLocale(Resource resource)
  {
    String CODE = StringUtils.substringBeforeLast(resource.name(), ".");
    CODE = StringUtils.substringAfterLast(CODE, "_");

    // A name with no underscore, such as cms.yaml, yields an empty code and therefore the root
    // locale.
    if (StringUtils.isEmpty(CODE))
    {
      return Locale.ROOT;
    }
    CODE = CODE.replace("-", "_");
    if (CODE.length() == 5)
    {
      // Upper-cases the country so LocaleUtils accepts it: cms_de-ch.yaml gives de-ch, then de_ch,
      // then de_CH.
      CODE = CODE.substring(0, 3) + CODE.substring(3, 5).toUpperCase();
    }
    try
    {
      return LocaleUtils.toLocale(CODE);
    }
    catch (IllegalArgumentException ex) {
        return Locale.ROOT;
    }
  }

  public static String removeLocaleAndExtension(String filename)
  {
    String withoutExt = StringUtils.substringBeforeLast(filename, ".");
    int indexOf = Strings.CS.lastIndexOf(withoutExt, "_");
    if (indexOf == -1) {
        return withoutExt;
    }
    String languageTag = withoutExt.substring(indexOf+1);
    // Only a known language suffix is stripped, so in my_file.txt the part "file" stays in the
    // name unless it is an available language.
    if (LanguageRepository.allContentAvailable().contains(Locale.forLanguageTag(languageTag))) {
      return StringUtils.substringBeforeLast(withoutExt, "_");
    }
    return withoutExt;
  }

  public static String toString(Locale locale)
  {
    return locale.toString().replace('_', '-').toLowerCase();
  }
}
