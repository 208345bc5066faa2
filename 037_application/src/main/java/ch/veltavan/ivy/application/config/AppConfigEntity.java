/*
 * Reads one entity's settings from an application Config under the key section.name, but only when
 * its mandatory attribute exists there; otherwise every read returns an empty result. getValue,
 * getList and properties all apply that guard, and properties strips the entity prefix so that
 * each entry becomes a ShortProperty. The constructor casts the Config to ConfigImpl.
 */
package ch.veltavan.ivy.application.config;

import ch.veltavan.ivy.application.config.internal.ConfigImpl;
import ch.veltavan.ivy.yaml.restricted.node.NodeKey;

import java.util.List;
import java.util.stream.Stream;

import org.apache.commons.lang3.Strings;

public class AppConfigEntity
{
  private final NodeKey key;
  private final NodeKey requiredKey;
  private final ConfigImpl config;

  public AppConfigEntity(String section, String name, Config conf, String mandatoryAttribute)
  {
    this.key = NodeKey.of(section, name);
    this.requiredKey = key.append(mandatoryAttribute);
    this.config = (ConfigImpl) conf;
  }

  public String getValue(String child)
  {
    if (config.exists(requiredKey.full()))
    {
      var property = config.get(key.append(child).full());
      if (property != null)
      {
        return property.value();
      }
    }
    // Returns an empty string, not null, both when the entity is absent and when the child is
    // unset.
    return "";
  }

  public List<String> getList(String child)
  {
    if (config.exists(requiredKey.full()))
    {
      return config.getList(key.append(child).full());
    }
    return List.of();
  }

  private List<Property> all(String prefix)
  {
    if (config.exists(requiredKey.full()))
    {
      return config.all(prefix);
    }
    return List.of();
  }

  public Stream<ShortProperty> properties(String child)
  {
    var filter = key.append(child).full();
    return all(filter).stream()
      .map(prop -> toShortProperty(prop, filter));
  }

  private ShortProperty toShortProperty(Property property, String filter)
  {
    // Case-insensitive removal of the filter plus a dot, e.g. name 'A.B.c' with filter 'a.b'
    // becomes 'c'.
    var name = Strings.CI.remove(property.name(), filter + ".");
    var value = property.value();
    var meta = property.meta();
    return new ShortProperty(name, value, meta);
  }
}
