/*
 * Rebuilds User objects from a parsed users document. The static read finds the Users sequence,
 * wraps each mapping entry in its own reader instance and collects the users those instances
 * produce. Each instance holds one entry mapping and looks up its fields by the Key names.
 */
package ch.veltavan.ivy.user.io.impl;

import ch.veltavan.ivy.user.io.impl.UserSerializer.Key;
import ch.veltavan.ivy.user.model.User;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.SequenceNode;

public class UsersYamlReader {

  private final MappingNode node;

  static List<User> read(YamlDoc doc) {
    var users = new ArrayList<User>();
    var sequence = doc.findSequence(Key.USERS);
    // With no Users sequence the result is a mutable empty list; otherwise toList returns an
    // unmodifiable one.
    if (sequence.isEmpty()) {
      return users;
    }

    // Entries that are not mappings, and mappings without a scalar Name, are dropped silently; for
    // example a sequence holding a mapping with Name John and a bare scalar yields one user.
    return sequence.get().getValue().stream()
        .filter(MappingNode.class::isInstance)
        .map(MappingNode.class::cast)
        .map(UsersYamlReader::new)
        .map(UsersYamlReader::read)
        .filter(Optional::isPresent)
        .map(Optional::get)
        .toList();
  }

  private UsersYamlReader(MappingNode node) {
    this.node = node;
  }

  /**
   * Name is the only required field; Password, FullName and Mail become null when missing or not
   * scalar.
   */
  private Optional<User> read() {
    var name = findString(Key.NAME);
    if (name.isEmpty()) {
      return Optional.empty();
    }

    // Both lookups fall back to empty collections, so the User constructor's non-null checks on
    // roles and properties pass even when those keys are absent.
    var roles = findMembers();
    var props = findProperties();
    User user = new User(name.get(),
        findString(Key.PASSWORD).orElse(null),
        findString(Key.FULL_NAME).orElse(null),
        findString(Key.MAIL).orElse(null),
        roles,
        props);
    return Optional.of(user);
  }

  private Optional<String> findString(String key) {
    var doc = new YamlDoc(node);
    return doc.findValue(key)
        .map(NodeTuple::getValueNode)
        .filter(ScalarNode.class::isInstance)
        .map(ScalarNode.class::cast)
        .map(ScalarNode::getValue);
  }

  private List<String> findMembers() {
    List<Node> memberNodes = new YamlDoc(node).findSequence(Key.ROLES)
        .map(SequenceNode::getValue)
        .orElse(List.of());

    // Role entries that are not scalars are skipped.
    return memberNodes.stream()
        .filter(ScalarNode.class::isInstance)
        .map(ScalarNode.class::cast)
        .map(ScalarNode::getValue)
        .toList();
  }

  public Map<String, String> findProperties() {
    List<NodeTuple> props = new YamlDoc(node).findMap(Key.PROPERTIES)
        .map(MappingNode::getValue)
        .orElse(List.of());
    // Every key and value must be a scalar or the cast throws ClassCastException, and a repeated
    // key makes Collectors.toMap throw IllegalStateException.
    return props.stream().collect(
        Collectors.toMap(
            tuple -> ((ScalarNode) tuple.getKeyNode()).getValue(),
            tuple -> ((ScalarNode) tuple.getValueNode()).getValue()));
  }

}
