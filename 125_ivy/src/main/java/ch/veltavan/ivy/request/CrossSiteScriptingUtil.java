package ch.veltavan.ivy.request;

import ch.veltavan.util.IvyRuntimeException;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Guards against cross site scripting (XSS): a value sent by a client must not bring markup or
 * script into a page that the engine renders.
 * <ul>
 * <li>{@link #xssAware(String)} accepts a value only if it holds none of the characters that start
 * markup or end an attribute value: <code>&lt; &gt; " '</code></li>
 * <li>{@link #encode(String)} encodes a value for use in a URL, so it cannot break out of it</li>
 * </ul>
 */
public final class CrossSiteScriptingUtil
{
  private static final String UNSAFE_CHARACTERS = "<>\"'";

  private CrossSiteScriptingUtil()
  {
  }

  /**
   * @param value a value sent by a client
   * @return the value itself, if it is safe
   * @throws IvyRuntimeException if the value holds characters that could inject markup or script
   */
  public static String xssAware(String value)
  {
    for (int i = 0; i < value.length(); i++)
    {
      if (UNSAFE_CHARACTERS.indexOf(value.charAt(i)) >= 0)
      {
        throw new IvyRuntimeException("Value contains a character that is not allowed: '" + value.charAt(i) + "'");
      }
    }
    return value;
  }

  /**
   * @param value a value to put into a URL
   * @return the value encoded as <code>application/x-www-form-urlencoded</code> in UTF-8
   */
  public static String encode(String value)
  {
    return URLEncoder.encode(value, StandardCharsets.UTF_8);
  }
}
