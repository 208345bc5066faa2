/*
 * Reads Role objects out of a parsed roles document. The static read finds the Roles sequence and
 * wraps each mapping entry in its own reader instance, which pulls the Id, Name, Parent and
 * Members values from that one map. Entries that are not maps or lack a scalar Id are dropped, so
 * the result can be shorter than the sequence.
 */
package ch.veltavan.ivy.role.io.impl;

import ch.veltavan.ivy.role.io.impl.RolesSerializer.Key;
import ch.veltavan.ivy.role.model.Role;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.SequenceNode;

public class RolesYamlReader
{
  private final MappingNode node;

  static List<Role> read(YamlDoc doc)
  {
    List<Role> roles = new ArrayList<>();
    var sequence = doc.findSequence(Key.ROLES);
    if (sequence.isEmpty())
    {
      return roles;
    }

    // Stream.toList gives an unmodifiable list; for example a map with Id a, a plain string and a
    // map without Id yield one role.
    return sequence.get().getValue().stream()
      .filter(MappingNode.class::isInstance)
      .map(MappingNode.class::cast)
      .map(RolesYamlReader::new)
      .map(RolesYamlReader::read)
      .filter(Optional::isPresent)
      .map(Optional::get)
      .toList();
  }

  private RolesYamlReader(MappingNode node)
  {
    this.node = node;
  }

  private Optional<Role> read()
  {
    // A missing Id, or one holding a map or list, skips the whole entry.
    var id = findString(Key.ID);
    if (id.isEmpty())
    {
      return Optional.empty();
    }

    var members = findMembers();

    // Missing Name or Parent become null, while members is never null because findMembers falls
    // back to an empty list, which keeps the Role constructor's null check satisfied.
    var role = new Role(
            id.get(),
            findString(Key.NAME).orElse(null),
            findString(Key.PARENT).orElse(null),
            members);
    return Optional.of(role);
  }

  private Optional<String> findString(String key)
  {
    // Each lookup wraps the same map in a new YamlDoc to reuse its key search.
    var d = new YamlDoc(node);
    return d.findValue(key)
            .map(NodeTuple::getValueNode)
            .filter(ScalarNode.class::isInstance)
            .map(ScalarNode.class::cast)
            .map(ScalarNode::getValue);
  }

  private List<String> findMembers()
  {
    List<Node> memberNodes = new YamlDoc(node)
           .findSequence(Key.MEMBERS)
           .map(SequenceNode::getValue)
           .orElse(List.of());
    // Non-scalar members such as nested maps are skipped rather than failing the role.
    return memberNodes.stream()
            .filter(ScalarNode.class::isInstance)
            .map(ScalarNode.class::cast)
            .map(ScalarNode::getValue)
            .toList();
  }
}
