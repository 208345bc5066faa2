package ch.veltavan.licence.url;

import ch.veltavan.licence.SystemLicence;

import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * The public urls under which the licence allows the server to be reached. They are given by the
 * licence parameter <code>server.public.urls</code>: a comma separated list of url prefixes, in
 * which <code>*</code> stands for any text (e.g. <code>https://*.example.com/</code>). Without such
 * a parameter (e.g. in demo mode) every url is allowed.
 */
public final class PublicUrls
{
  private static final String PARAM_PUBLIC_URLS = "server.public.urls";
  private static final PublicUrls INSTANCE = new PublicUrls();

  private PublicUrls()
  {
  }

  public static PublicUrls getInstance()
  {
    return INSTANCE;
  }

  /**
   * @param url the url to check
   * @return <code>true</code> if the url starts with one of the licenced public urls
   */
  public boolean matches(String url)
  {
    String publicUrls = SystemLicence.getParam(PARAM_PUBLIC_URLS);
    if (StringUtils.isBlank(publicUrls))
    {
      return true;
    }
    if (url == null)
    {
      return false;
    }
    String lowerCaseUrl = url.toLowerCase(Locale.ROOT);
    return Arrays.stream(publicUrls.split(","))
            .map(String::trim)
            .filter(StringUtils::isNotEmpty)
            .anyMatch(prefix -> matchesPrefix(prefix.toLowerCase(Locale.ROOT), lowerCaseUrl));
  }

  private static boolean matchesPrefix(String prefix, String url)
  {
    StringBuilder regex = new StringBuilder();
    for (String part : prefix.split("\\*", -1))
    {
      if (regex.length() > 0)
      {
        regex.append(".*");
      }
      regex.append(Pattern.quote(part));
    }
    return Pattern.compile(regex.toString()).matcher(url).lookingAt();
  }
}
