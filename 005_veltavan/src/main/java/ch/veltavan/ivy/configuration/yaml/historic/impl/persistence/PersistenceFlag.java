/*
 * Translates the ExcludeUnlisted flag in each Persistence unit's Managed map into an
 * AllProjectEntities entry. convert walks the units in order and convertUnit edits each Managed
 * map in place. ExcludeUnlisted is removed as soon as it is found. A replacement is written only
 * when its value is exactly true; in that case Classes is also taken out and set again after the
 * new entry.
 */
package ch.veltavan.ivy.configuration.yaml.historic.impl.persistence;

import ch.veltavan.ivy.configuration.yaml.historic.YamlVersion;
import ch.veltavan.ivy.configuration.yaml.historic.impl.YamlConverter;
import ch.veltavan.ivy.yaml.restricted.node.RelativeMap;
import ch.veltavan.ivy.yaml.restricted.node.YNode;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.util.Objects;

import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.SequenceNode;

public class PersistenceFlag implements YamlConverter {
  
  @Override
  public YamlVersion version() {
    return new YamlVersion("14.0.1", "dev");
  }

  @Override
  public void convert(YamlDoc yaml) {
    var units = yaml.findMap("Persistence")
            .map(MappingNode::getValue)
            .filter(Objects::nonNull);
    if (units.isEmpty()) {
      return;
    }
    units.get().stream()
            .map(RelativeMap::new)
            .forEachOrdered(this::convertUnit);
  }
  
  private void convertUnit(RelativeMap unit) {
    var managed = unit.findChildMap("Managed");
    if (managed.isEmpty()) {
      return;
    }
    var exclude = managed.get().removeChild("ExcludeUnlisted", ScalarNode.class);
    if (exclude.isEmpty()) {
      return;
    }
    // A value such as false or True ends here with the flag removed and nothing written in its
    // place.
    var nonDefault = exclude
            .map(ScalarNode::getValue)
            .filter(b -> Objects.equals(b, "true"));
    if (nonDefault.isEmpty()) {
      return;
    }
    // PersistenceDiscoveryMode maps any AllProjectEntities value other than the string true to
    // Mode LISTED_ONLY, so this false leads there.
    managed.get().setChild("AllProjectEntities", YNode.scalar(Boolean.FALSE));
    var classes = managed.get().removeChild("Classes", SequenceNode.class);
    if (classes.isPresent()) {
      managed.get().setChild("Classes", classes.get()); // re-order
    }
  }
}
