/*
 * Keeps the variable list in step with the YamlDoc it came from and changes both together. add
 * creates a node at "Variables.<name>", remove deletes that node, and update rewrites it through
 * NodeVarFactory. The keys list and the root node are fixed when the object is built, and none of
 * the mutating methods changes them.
 */
package ch.veltavan.ivy.variables.config.datamodel.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.variables.config.datamodel.IVarRepo;
import ch.veltavan.ivy.variables.config.io.impl.ProjectVarReader;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * A generic 'variables.yaml' content that can store nested structures of simple variables
 * that are represented as strings. The variables are consumed by all other dynamic
 * configurations files. Please see our documentation for an example.
 */
public class ProjectVarConfig implements IVarRepo
{
  public static final String VARIABLES = "Variables";

  private final List<ProjectVar> vars;
  private final List<ProjectKey> keys;
  private final ProjectVarNode rootNode;
  private final YamlDoc doc;

  /**
   * ProjectVarReader.readNodes walks the document root and returns the variables, keys and tree.
   */
  public static ProjectVarConfig forYaml(YamlDoc doc)
  {
    API.checkParameterNotNull(doc, "doc");
    var result = ProjectVarReader.readNodes(doc.root);
    return new ProjectVarConfig(result.vars(), result.keys(), result.rootNode(), doc);
  }

  /**
   * No keys and a null root node, so rootNode() returns null for configs built this way.
   */
  public ProjectVarConfig(List<ProjectVar> vars, YamlDoc doc)
  {
    this(vars, List.of(), null, doc);
  }

  /**
   * The vars list must be mutable for add, remove and update to work. The Variables root is
   * checked after the fields are set, and a doc without that root is rejected.
   */
  public ProjectVarConfig(List<ProjectVar> vars, List<ProjectKey> keys, ProjectVarNode rootNode, YamlDoc doc)
  {
    this.vars = vars;
    this.keys = keys;
    this.rootNode = rootNode;
    this.doc = doc;
    if (doc.findNode(VARIABLES).isEmpty())
    {
      throw new IllegalArgumentException("The YAML doc does not contain a " + VARIABLES + " root.");
    }
  }

  @Override
  public List<ProjectVar> variables()
  {
    // Callers get a copy, so editing it leaves the model unchanged. keys() returns its list
    // directly.
    return new ArrayList<>(vars);
  }

  @Override
  public List<ProjectKey> keys()
  {
    return keys;
  }

  public ProjectVarNode rootNode()
  {
    return rootNode;
  }

  @Override
  public Optional<ProjectVar> find(String name)
  {
    // Matches the exact full name. If several entries share a name, findAny may return any of
    // them.
    return vars.stream().filter(var -> Objects.equals(var.getName(), name)).findAny();
  }

  @Override
  public void add(ProjectVar variable)
  {
    API.checkParameterNotNull(variable, "variable");

    var nodeId = nodeId(variable);
    // The duplicate check looks at the YAML document rather than the list. For example, name
    // "db.password" checks node "Variables.db.password".
    if (doc.findNode(nodeId).isPresent())
    {
      throw new IllegalArgumentException("A variable with the name " + variable.getName() + " already exists.");
    }
    vars.add(variable);
    doc.mapBuilder().create(nodeId, k -> NodeVarFactory.nodeFor(variable, k));
  }

  @Override
  public boolean remove(String name)
  {
    // The instance is looked up first, so an unknown name returns false instead of reaching the
    // exception in remove(ProjectVar).
    var var = find(name);
    if (var.isPresent())
    {
      remove(var.get());
    }
    return var.isPresent();
  }

  @Override
  public void remove(ProjectVar variable)
  {
    API.checkParameterNotNull(variable, "variable");

    var nodeId = nodeId(variable);
    // The document node is removed first. The list removal then uses equals (name, value, meta)
    // and drops the first equal entry.
    if (doc.removeNode(nodeId) == null)
    {
      throw new IllegalArgumentException("A variable with the name " + variable.getName() + " does not exist.");
    }
    vars.remove(variable);
  }

  @Override
  public void update(ProjectVar updated)
  {
    API.checkParameterNotNull(updated, "updated");

    // Existence is checked against the list; the document node is then rewritten with the existing
    // key node kept.
    var existing = find(updated.getName());
    if (existing.isEmpty())
    {
      throw new IllegalArgumentException("A variable with the name " + updated.getName() + " does not exist.");
    }
    doc.updateNode(nodeId(updated), old -> NodeVarFactory.update(updated, old));
    // indexOf uses equals, so the first entry equal to the found variable is replaced.
    var index = vars.indexOf(existing.get());
    vars.set(index, updated);
  }

  private static String nodeId(ProjectVar variable)
  {
    // Example: a variable named "db.password" maps to "Variables.db.password".
    return VARIABLES + "." + variable.getName();
  }
}
