package ch.veltavan.ivy.process.io.acl.config;

import ch.veltavan.ivy.process.io.acl.DefaultNodeService;
import ch.veltavan.ivy.process.model.NodeElement;

import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Fillout the detailled aspects of an IVY XML model for export to pmv.<br>
 * <p>
 * The new pmv format solely exports elements that are worth for the user, skipping
 * default values.</p>
 * <p>
 * The idea here is to filter out "relevant" aspects that are actually irrelevant to
 * this exact node, eg. it must be some of the user-maintained data in contrast to default
 * data that may arise implicitly from eap structure.</p>
 */
public class DefaultConfigMap
{
  private final NodeElement node;

  public DefaultConfigMap(NodeElement node)
  {
    this.node = node;
  }

  /**
   * Keeps only entries whose value differs from the default node's. A key missing from the
   * defaults compares against null, so it is kept unless its own value is null.
   */
  public Map<String, String> getNonDefaultConfig()
  {
    var current = getInscriptionsOf(node);
    var def = getDefault();
    return current.entrySet().stream()
            .filter(entry -> !isDefault(def, entry))
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
  }

  private static boolean isDefault(Map<String, String> defaults, Map.Entry<String, String> entry)
  {
    return equalsIgnoreLineEnd(entry.getValue(),
            defaults.get(entry.getKey()));
  }

  /**
   * Values that differ only in CRLF versus LF count as equal, e.g. "a\r\nb" matches "a\nb". Two
   * nulls are equal.
   */
  private static boolean equalsIgnoreLineEnd(String a, String b)
  {
    return Objects.equals(linuxEnd(a), linuxEnd(b));
  }

  private static String linuxEnd(String a)
  {
    return StringUtils.replace(a, "\r\n", "\n");
  }

  private static Map<String, String> getInscriptionsOf(NodeElement node)
  {
    return new ConfigMap(node).read();
  }

  private Map<String, String> getDefault()
  {
    // The default node's inscriptions are read the same way as the current node's, so both maps
    // use the same keys.
    var any = DefaultNodeService.defaultOf(node);
    return getInscriptionsOf(any);
  }
}
