/*
 * Tree node used to visualize variables. Folder nodes have an empty value and type "folder"; leaf
 * nodes take their type format and description from the meta. The record's fields are fixed, but
 * its children list can grow through addChild and merge, while children() hands out a read-only
 * view.
 */
package ch.veltavan.ivy.variables.config.datamodel.impl;

import ch.veltavan.ivy.variables.config.io.impl.VarMeta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public record ProjectVarNode(String key, String name, String value, String type, String description, List<ProjectVarNode> children)
{

  /**
   * A root node with empty key, name and description.
   */
  public ProjectVarNode()
  {
    this("", "", "");
  }

  public ProjectVarNode(String key, String name, String description)
  {
    // The description is trimmed, so it must not be null.
    this(key, name, "", "folder", description.trim(), new ArrayList<>());
  }

  public ProjectVarNode(String key, String name, String value, VarMeta meta)
  {
    // The meta, its type and its description must all be non-null.
    this(key, name, value, meta.getType().getFormat().format(), meta.getDescription().trim(), new ArrayList<>());
  }

  public String getKey()
  {
    return this.key;
  }

  public String getName()
  {
    return this.name;
  }

  public String getValue()
  {
    return this.value;
  }

  public String getDescription()
  {
    return this.description;
  }

  public String getType()
  {
    return this.type;
  }

  public List<ProjectVarNode> children()
  {
    return Collections.unmodifiableList(this.children);
  }

  public void addChild(ProjectVarNode node)
  {
    this.children.add(node);
  }

  public void merge(ProjectVarNode otherNode)
  {
    // Children are matched by name. A match is merged recursively and keeps its own value;
    // anything else is appended by reference. Example: a->[x] merged with a->[y], b gives a->[x,
    // y], b.
    for (var child : otherNode.children)
    {
      var existingChild = findChild(child.name);
      if (existingChild != null)
      {
        existingChild.merge(child);
      }
      else
      {
        this.children.add(child);
      }
    }
  }

  private ProjectVarNode findChild(String name)
  {
    return this.children.stream().filter(node -> Objects.equals(node.name, name)).findAny().orElse(null);
  }
}
