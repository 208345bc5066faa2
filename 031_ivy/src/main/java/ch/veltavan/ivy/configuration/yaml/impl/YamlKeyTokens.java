/*
 * Splits a dotted YAML key into tokens, treating a single-quoted run such as 'a.b' as one token
 * with its quotes removed.
 */
package ch.veltavan.ivy.configuration.yaml.impl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class YamlKeyTokens {

  public static final String QUOTE = "'";
  private static final String YAML_SEPERATOR = ".";

  /**
   * Properly splits a yaml.key into yaml.key tokens <br>
   * <code> 1: splitKey(a.b.c) => [a][b][c] </code><br>
   * <code> 2: splitKey('a.b'.c) => [a.b][c] </code><br>
   * 
   * @param fullKey any yaml property key
   * @return the splitted key
   */
  public static List<String> splitKey(String fullKey) {
    var key = StringUtils.trim(fullKey);
    List<String> tokens = new ArrayList<>();
    boolean join = false;
    // StringUtils.split treats adjacent dots as one separator, so "a..b" gives [a][b]. Trace of
    // 'a.b'.c: the pieces are 'a, b' and c. 'a opens a quote, so join turns true and a is added.
    // b' closes it, is appended to give a.b, and join turns false. c is added alone.
    for (String token : StringUtils.split(key, YAML_SEPERATOR)) {
      var tokenWithoutQuotes = removeQuotes(token);
      if (join) {
        join = checkStartEndJoining(token, join);
        var lastIndex = tokens.size() - 1;
        var joinedKey = tokens.get(lastIndex) + YAML_SEPERATOR + tokenWithoutQuotes;
        tokens.set(lastIndex, joinedKey);
      } else {
        join = checkStartEndJoining(token, join);
        tokens.add(tokenWithoutQuotes);
      }
    }
    return tokens;
  }

  /**
   * A closing quote wins, so a piece like 'x' that both starts and ends with a quote never starts
   * a join; other pieces leave join unchanged.
   */
  private static boolean checkStartEndJoining(String token, boolean join) {
    if (Strings.CS.endsWith(token, QUOTE)) {
      join = false;
    } else if (Strings.CS.startsWith(token, QUOTE)) {
      join = true;
    }
    return join;
  }

  private static String removeQuotes(String token) {
    return Strings.CS.removeStart(Strings.CS.removeEnd(token, QUOTE), QUOTE);
  }
}
