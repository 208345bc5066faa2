/*
 * Builds the YAML node tree for a list of roles. Each role gets a fresh map, filled by a writer
 * instance in Id, Name, Parent, Members order, and the maps are collected in list order into one
 * sequence node. Blank strings and empty member lists are left out instead of being written as
 * empty values.
 */
package ch.veltavan.ivy.role.io.impl;

import ch.veltavan.ivy.role.model.Role;
import ch.veltavan.ivy.yaml.restricted.node.YNode;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.SequenceNode;

public class RolesYamlWriter
{

  private final MappingNode map;

  public static SequenceNode write(List<Role> roles)
  {
    List<Node> rolesList = new ArrayList<>();
    // forEachOrdered keeps the sequence in the same order as the input list.
    roles.stream().map(RolesYamlWriter::toMap).forEachOrdered(rolesList::add);
    return YNode.sequenceNodes(rolesList);
  }

  private static MappingNode toMap(Role role)
  {
    var roleMap = YNode.map();
    var writer = new RolesYamlWriter(roleMap);
    writer.setId(role.id());
    writer.setName(role.displayName());
    writer.setParent(role.parent());
    writer.setMembers(role.members());
    return roleMap;
  }

  RolesYamlWriter(MappingNode map)
  {
    this.map = map;
  }

  public void setId(String id)
  {
    setChild(RolesSerializer.Key.ID, id);
  }

  public void setName(String name)
  {
    setChild(RolesSerializer.Key.NAME, name);
  }

  public void setParent(String parentId)
  {
    setChild(RolesSerializer.Key.PARENT, parentId);
  }

  public void setMembers(List<String> members)
  {
    // An empty list writes no Members key; the reader then falls back to an empty list, so the
    // round trip still gives an equal role.
    if (members.isEmpty())
    {
      return;
    }
    setChild(RolesSerializer.Key.MEMBERS, YNode.sequence(members));
  }

  private void setChild(String key, String value)
  {
    // isBlank treats null, empty and whitespace-only alike, so a display name of two spaces is not
    // written.
    if (StringUtils.isBlank(value))
    {
      return;
    }
    setChild(key, YNode.scalar(value));
  }

  private void setChild(String key, Node scalarValue)
  {
    // Entries are appended in call order, which fixes the key order in the output map.
    map.getValue().add(YNode.tuple(key, scalarValue));
  }
}
