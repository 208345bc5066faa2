/*
 * Converts each unit under the top-level Persistence map from an AllProjectEntities flag to a Mode
 * value. convert walks the units in document order and hands each one to convertUnit. convertUnit
 * edits the unit's Managed map in place through RelativeMap. Units without a Managed map or
 * without an AllProjectEntities scalar are left untouched.
 */
package ch.veltavan.ivy.configuration.yaml.historic.impl.persistence;

import ch.veltavan.ivy.configuration.yaml.historic.YamlVersion;
import ch.veltavan.ivy.configuration.yaml.historic.impl.YamlConverter;
import ch.veltavan.ivy.yaml.restricted.node.RelativeMap;
import ch.veltavan.ivy.yaml.restricted.node.YNode;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.SequenceNode;

public class PersistenceDiscoveryMode implements YamlConverter {

  @Override
  public YamlVersion version() {
    return new YamlVersion("14.0.2", "dev");
  }

  @Override
  public void convert(YamlDoc yaml) {
    // A Persistence key whose mapping has a null tuple list is handled the same way as a missing
    // key.
    Optional<List<NodeTuple>> units = yaml.findMap("Persistence")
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
    var allProjectEntities = managed.get().removeChild("AllProjectEntities", ScalarNode.class);
    if (allProjectEntities.isEmpty()) {
      return;
    }
    var value = allProjectEntities.get().getValue();
    // Only the exact string true yields PROJECT; false, True, an empty scalar or any other text
    // all yield LISTED_ONLY.
    var mode = Objects.equals(value, "true") ? "PROJECT" : "LISTED_ONLY";
    managed.get().setChild("Mode", YNode.scalar(mode));
    // Classes is taken out only after Mode has been set, and is then set again.
    var classes = managed.get().removeChild("Classes", SequenceNode.class);
    if (classes.isPresent()) {
      managed.get().setChild("Classes", classes.get()); // re-order
    }
  }
}
