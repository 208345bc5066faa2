/*
 * Splits a dotted key into path segments, where single-quoted runs keep their inner dots. For
 * example, "a.'b.c'.d" splits on dots into a, 'b, c', d. The 'b segment starts a join, and c' is
 * appended to "b" and ends it, giving [a, b.c, d].
 */
package ch.veltavan.ivy.configuration.yaml;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class YamlKeyTokens
{
  public static final String QUOTE = "'";

  private static final String YAML_SEPERATOR = ".";

  public static List<String> splitKey(String fullKey)
  {
    var key = StringUtils.trim(fullKey);
    var tokens = new ArrayList<String>();
    boolean join = false;

    for (var token : StringUtils.split(key, YAML_SEPERATOR))
    {
      var tokenWithoutQuotes = removeQuotes(token);
      // While joining, each token is appended to the last list entry with the dot restored, not
      // added as a new entry.
      if (join) // if joining we modify the last token ref
      {
        join = checkStartEndJoining(token, join);
        var joinWith = tokens.size()-1;
        var joinedKey = tokens.get(joinWith)+YAML_SEPERATOR+tokenWithoutQuotes;
        tokens.set(joinWith, joinedKey);
      }
      else // normal tokens
      {
        join = checkStartEndJoining(token, join);
        tokens.add(tokenWithoutQuotes);
      }
    }
    return tokens;
  }

  private static boolean checkStartEndJoining(String token, boolean join)
  {
    // The end quote is checked first, so a token quoted at both ends, like 'x', closes immediately
    // and starts no join.
    if (StringUtils.endsWith(token, QUOTE))
    {
      join = false;
    }
    else if (StringUtils.startsWith(token, QUOTE))
    {
      join = true;
    }
    return join;
  }

  private static String removeQuotes(String token)
  {
    return StringUtils.removeStart(StringUtils.removeEnd(token, QUOTE), QUOTE);
  }
}
