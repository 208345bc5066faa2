/*
 * Tree node for presenting variables. Folders come from the three-string constructor with an empty
 * value and type "folder"; leaves take their type and description from a VarMeta. The children
 * list is exposed read-only, but addChild and merge mutate it, so the canonical constructor needs
 * a modifiable list.
 */
package ch.veltavan.ivy.vars.restricted;

import ch.veltavan.ivy.vars.restricted.meta.VarMeta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public record ProjectVarNode(String key, String name, String value, String type, String description,
        List<ProjectVarNode> children) {
  /**
   * Unnamed folder with empty key, name and description, suitable as a tree root.
   */
  public ProjectVarNode() {
    this("", "", "");
  }

  public ProjectVarNode(String key, String name, String description) {
    this(key, name, "", "folder", description.trim(), new ArrayList<>());
  }

  public ProjectVarNode(String key, String name, String value, VarMeta meta) {
    // meta, its type and its description must be non-null; the description is trimmed.
    this(key, name, value, meta.getType().getFormat().format(), meta.getDescription().trim(), new ArrayList<>());
  }

  public String getKey() {
    return key;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  public String getDescription() { return description; }

  public String getType() { return type; }

  public List<ProjectVarNode> children() {
    return Collections.unmodifiableList(children);
  }

  public void addChild(ProjectVarNode node) {
    children.add(node);
  }

  /**
   * Children of otherNode whose names already exist here are merged recursively; the rest are
   * appended. otherNode's own fields are ignored. For example, this a{x} merged with a{y}, b gives
   * a{x, y}, b.
   */
  public void merge(ProjectVarNode otherNode) {
    for (ProjectVarNode child : otherNode.children) {
      var existingChild = findChild(child.name);
      if (existingChild != null) {
        existingChild.merge(child);
      } else {
        children.add(child);
      }
    }
  }

  private ProjectVarNode findChild(String childName) {
    // Name comparison is null-safe. The first match is returned, or null when there is none.
    return children.stream()
            .filter(node -> Objects.equals(node.name, childName))
            .findAny()
            .orElse(null);
  }
}
