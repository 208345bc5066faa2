package ch.veltavan.ivy.application.config;

import ch.veltavan.ivy.application.config.impl.ConfigImpl;
import ch.veltavan.ivy.yaml.restricted.node.NodeKey;

import java.util.List;
import java.util.stream.Stream;

import org.apache.commons.lang3.Strings;

/**
 * Access elements of a configuration structure, i.e.
 * 
 * <pre>
 * OAuth2:
 *   Name:
 *     redirectRoute: ...
 *     issuer:
 *       key: ...
 *       secret: ...
 * </pre>
 * <p/>
 * Operating on the top element name and all of its children
 * 
 */
public class AppConfigEntity {

  private final NodeKey key;
  private final NodeKey requiredKey;
  private final ConfigImpl config;

  /**
   * conf must be a ConfigImpl or the cast throws ClassCastException. Reads return data only while
   * the child named by mandatoryAttribute exists.
   */
  public AppConfigEntity(String section, String name, Config conf, String mandatoryAttribute) {
    key = NodeKey.of(section, name);
    requiredKey = key.append(mandatoryAttribute);
    config = (ConfigImpl)conf;
  }

  /**
   * Returns an empty string both when the mandatory attribute is missing and when the child has no
   * property, so callers cannot tell the two apart.
   */
  public String getValue(String child) {
    if (config.exists(requiredKey.full())) {
      var property = config.get(key.append(child).full());
      if (property != null) {
        return property.value();
      }
    }
    return "";
  }

  /**
   * Returns an empty list when the mandatory attribute is missing.
   */
  public List<String> getList(String child) {
    if (config.exists(requiredKey.full())) {
      return config.getList(key.append(child).full());
    }
    return List.of();
  }

  private List<Property> all(String prefix) {
    if (config.exists(requiredKey.full())) {
      return config.all(prefix);
    }
    return List.of();
  }

  /**
   * Returns the properties below the child `child` of the top element name,
   * with their keys shortened (parent prefix removed)
   * <p>
   * e.g: for a config of
   * 
   * <pre>
   * OAuth2:
   *   Name:
   *     issuer:
   *       key: ...
   * </pre>
   * 
   * Calling <code>properties("issuer")</code> would create
   * 
   * <pre>
   * ShortProperty("key", "...", meta);
   * </pre>
   * 
   * @param child
   */
  public Stream<ShortProperty> properties(String child) {
    var filter = key.append(child).full();
    return all(filter).stream()
            .map(prop -> toShortProperty(prop, filter));
  }

  private ShortProperty toShortProperty(Property property, String filter) {
    // Removal is case-insensitive and removes every occurrence. For example,
    // "OAuth2.Name.issuer.key" with filter "OAuth2.Name.issuer" gives "key".
    var name = Strings.CI.remove(property.name(), filter + ".");
    var value = property.value();
    var meta = property.meta();
    return new ShortProperty(name, value, meta);
  }

}
