package ch.veltavan.ivy.configuration.internal;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * Resolves the names of the tree level between the keys and subKeys.
 *
 * <p>The last level of the key before the subKey is determined as the name.</p>
 *
 */
class ConfigNameResolver
{
  private static final String SEPARATOR = ".";
  private static final String WILDCARD = SEPARATOR + "*";

  private final Set<String> names = new HashSet<>();
  private final Set<String> keys;
  private final String[] subKeys;

  /**
   * keys are expected to be unique. Names accumulate in the set across resolve calls.
   */
  public ConfigNameResolver(Set<String> keys, String[] subKeys)
  {
    this.keys = keys;
    this.subKeys = subKeys;
  }

  /**
   * Expects a list of unique keys and searchs for all occurrences of the subkey at the tree level of the keys.
   * All entries that are found and have a node above the subkey are determined as a name.
   *
   * <p>A wildcard extracts all entries at a lower level.
   *
   * @return a list of all found names
   */
  public List<String> resolve()
  {
    // Example: key "Db.main.Url" with subKey "Url" gives "Db.main". Key "Db.main.Props.a" with
    // subKey "Props.*" drops "a" and then gives "Db.main".
    for (String subKey : subKeys)
    {
      if (hasWildcard(subKey))
      {
        extractNameByWildcardedSubKey(subKey);
      }
      else
      {
        extractNameBySubKey(subKey);
      }
    }
    // The set removes duplicate names, and the result is sorted case-insensitively.
    return names.stream()
            .sorted(Comparator.comparing(Function.identity(), String.CASE_INSENSITIVE_ORDER))
            .toList();
  }

  private void extractNameByWildcardedSubKey(String subKey)
  {
    String subKeyWithoutWildcard = removeWildcard(subKey);

    for (String key : keys)
    {
      extractName(removeLastNode(key), subKeyWithoutWildcard);
    }
  }

  private static String removeLastNode(String key)
  {
    // A key without a separator is returned unchanged.
    return StringUtils.substringBeforeLast(key, SEPARATOR);
  }

  private void extractNameBySubKey(String subKey)
  {
    for (String key : keys)
    {
      extractName(key, subKey);
    }
  }

  private void extractName(String key, String subKey)
  {
    // Both the match and the removal ignore case.
    if (Strings.CI.endsWith(key, SEPARATOR + subKey))
    {
      String name = Strings.CI.removeEnd(key, SEPARATOR + subKey);
      names.add(name);
    }
  }

  private static boolean hasWildcard(String key)
  {
    return Strings.CS.endsWith(key, WILDCARD);
  }

  private static String removeWildcard(String key)
  {
    return Strings.CS.removeEnd(key, WILDCARD);
  }
}
