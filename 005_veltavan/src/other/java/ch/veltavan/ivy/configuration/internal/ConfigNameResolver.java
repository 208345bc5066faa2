/*
 * Collects the name parts that come before given sub-keys in a set of dotted configuration keys,
 * and returns them without duplicates, sorted ignoring case. resolve checks each sub-key: one
 * ending in ".*" is matched against every key with its last node removed, and any other sub-key
 * against the full key. Every match goes into the shared names set through extractName.
 */
package ch.veltavan.ivy.configuration.internal;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

class ConfigNameResolver {

  private static final String SEPARATOR = ".";
  private static final String WILDCARD = SEPARATOR + "*";

  private final Set<String> names = new HashSet<>();
  private final Set<String> keys;
  private final String[] subKeys;

  public ConfigNameResolver(Set<String> keys, String[] subKeys) {
    this.keys = keys;
    this.subKeys = subKeys;
  }

  /**
   * Results build up in names, which is never cleared, so calling this again also returns the
   * earlier matches.
   */
  public List<String> resolve() {
    for (String subKey : subKeys) {
      if (hasWildcard(subKey)) {
        extractNameByWildcardedSubKey(subKey);
      } else {
        extractNameBySubKey(subKey);
      }
    }
    return names.stream()
            .sorted(Comparator.comparing(Function.identity(), String.CASE_INSENSITIVE_ORDER))
            .toList();
  }

  private void extractNameByWildcardedSubKey(String subKey) {
    var subKeyWithoutWildcard = removeWildcard(subKey);
    for (var key : keys) {
      // Example: key "Db.Main.Url" with sub-key "Main.*" becomes "Db.Main", which ends in ".Main",
      // so the name is "Db".
      extractName(removeLastNode(key), subKeyWithoutWildcard);
    }
  }

  private static String removeLastNode(String key) {
    // substringBeforeLast returns the whole key when the key has no separator.
    return StringUtils.substringBeforeLast(key, SEPARATOR);
  }

  private void extractNameBySubKey(String subKey) {
    for (var key : keys) {
      extractName(key, subKey);
    }
  }

  /**
   * Matching and removal ignore case, so key "db.main.URL" with sub-key "url" gives "db.main". A
   * key equal to the sub-key has no leading separator, so it gives nothing.
   */
  private void extractName(String key, String subKey) {
    if (Strings.CI.endsWith(key, SEPARATOR + subKey)) {
      var name = Strings.CI.removeEnd(key, SEPARATOR + subKey);
      names.add(name);
    }
  }

  private static boolean hasWildcard(String key) {
    return Strings.CS.endsWith(key, WILDCARD);
  }

  private static String removeWildcard(String key) {
    return Strings.CS.removeEnd(key, WILDCARD);
  }

}
