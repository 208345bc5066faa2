/*
 * Builds the YAML node tree for a list of users, one mapping per user in list order. Each mapping
 * gets a short-lived writer instance whose setters append key/value tuples to that mapping, so the
 * key order in the output follows the order of setter calls in toMap.
 */
package ch.veltavan.ivy.user.io.impl;

import ch.veltavan.ivy.user.io.impl.UserSerializer.Key;
import ch.veltavan.ivy.user.model.User;
import ch.veltavan.ivy.yaml.restricted.node.YNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.SequenceNode;

public class UsersYamlWriter {

  private final MappingNode map;

  public static SequenceNode write(List<User> users) {
    List<Node> list = new ArrayList<>();
    users.stream()
        .map(UsersYamlWriter::toMap)
        .forEachOrdered(list::add);
    return YNode.sequenceNodes(list);
  }

  /**
   * Fields go in as Name, Password, FullName, Mail, Roles, Properties; blank or empty ones are
   * left out entirely rather than written as empty values.
   */
  private static MappingNode toMap(User user) {
    var map = YNode.map();
    var writer = new UsersYamlWriter(map);
    writer.setName(user.name());
    writer.setPassword(user.password());
    writer.setFullName(user.fullName());
    writer.setMail(user.mail());
    writer.setRoles(user.roles());
    writer.setProperties(user.properties());
    return map;
  }

  UsersYamlWriter(MappingNode map) {
    this.map = map;
  }

  public void setName(String name) {
    setChild(Key.NAME, name);
  }

  public void setPassword(String pass) {
    setChild(Key.PASSWORD, pass);
  }

  public void setFullName(String fullName) {
    setChild(Key.FULL_NAME, fullName);
  }

  public void setMail(String mail) {
    setChild(Key.MAIL, mail);
  }

  /**
   * Roles must be non-null; an empty list writes no Roles key, which the reader turns back into an
   * empty list.
   */
  public void setRoles(List<String> roles) {
    if (roles.isEmpty()) {
      return;
    }
    setChild(Key.ROLES, YNode.sequence(roles));
  }

  public void setProperties(Map<String, String> props) {
    if (props.isEmpty()) {
      return;
    }
    // Property order in the output follows the map's entry iteration order.
    List<NodeTuple> tuples = props.entrySet()
        .stream()
        .map(p -> YNode.tuple(p.getKey(), YNode.of(p.getValue())))
        .toList();
    setChild(Key.PROPERTIES, YNode.map(tuples));
  }

  /**
   * StringUtils.isBlank covers null, empty and whitespace-only text, so a user with a blank name
   * is written without Name and would be dropped on the next read.
   */
  private void setChild(String key, String value) {
    if (StringUtils.isBlank(value)) {
      return;
    }
    setChild(key, YNode.scalar(value));
  }

  /**
   * Appends without checking for an existing key, so calling a setter twice adds a duplicate
   * entry.
   */
  private void setChild(String key, Node scalarValue) {
    map.getValue().add(YNode.tuple(key, scalarValue));
  }

}
