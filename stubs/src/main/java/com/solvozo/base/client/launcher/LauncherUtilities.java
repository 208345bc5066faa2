// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client.launcher;

import java.util.LinkedHashMap;
import java.util.Map;

/** Reading of launcher arguments of the form key=value. */
public final class LauncherUtilities
{
  /** argument that holds the URL of the server */
  public static final String URL_STRING_KEY = "url-string";

  private LauncherUtilities()
  {
  }

  /** the arguments as map; an argument without '=' has the empty value */
  public static Map<String, String> parseArguments(String[] args)
  {
    Map<String, String> result = new LinkedHashMap<>();
    for (String arg : args)
    {
      int equals = arg.indexOf('=');
      if (equals < 0)
      {
        result.put(arg.trim(), "");
      }
      else
      {
        result.put(arg.substring(0, equals).trim(), arg.substring(equals + 1).trim());
      }
    }
    return result;
  }
}
