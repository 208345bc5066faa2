/*
 * In-memory repository of project variables kept in step with a YAML document whose variables sit
 * under a top-level Variables node. forYaml parses the document with ProjectVarReader into
 * variables, keys and a node tree. add, remove and update change both the vars list and the
 * document node at Variables.<name>. Construction requires the document to contain Variables. The
 * vars list is mutated in place, so it must be modifiable.
 */
package ch.veltavan.ivy.vars.restricted;

import ch.veltavan.api.API;
import ch.veltavan.ivy.vars.datamodel.IVarRepo;
import ch.veltavan.ivy.vars.internal.io.ProjectVarReader;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class ProjectVarConfig implements IVarRepo {

  /**
   * Root node key, and the first segment of every variable node path.
   */
  public static final String VARIABLES = "Variables";

  private final List<ProjectVar> vars;
  private final List<ProjectKey> keys;
  private final ProjectVarNode rootNode;
  private final YamlDoc doc;

  public static ProjectVarConfig forYaml(YamlDoc doc) {
    API.checkParameterNotNull(doc, "doc");

    var projectVariables = ProjectVarReader.readNodes(doc.root);
    return new ProjectVarConfig(projectVariables.vars(), projectVariables.keys(),
            projectVariables.rootNode(), doc);
  }

  /**
   * No keys and no root node, so rootNode() returns null for configs built this way.
   */
  public ProjectVarConfig(List<ProjectVar> vars, YamlDoc doc) {
    this(vars, List.of(), null, doc);
  }

  public ProjectVarConfig(List<ProjectVar> vars, List<ProjectKey> keys, ProjectVarNode rootNode,
          YamlDoc doc) {
    this.vars = vars;
    this.keys = keys;
    this.rootNode = rootNode;
    this.doc = doc;
    // Fields are assigned before this check, but the throw means no instance is returned for a
    // document without a Variables root.
    if (doc.findNode(VARIABLES).isEmpty()) {
      throw new IllegalArgumentException("The YAML doc does not contain a " + VARIABLES + " root.");
    }
  }

  @Override
  public List<ProjectVar> variables() {
    // Returns a copy so callers cannot alter the internal list; keys() by contrast returns the
    // stored list itself.
    return new ArrayList<>(vars);
  }

  @Override
  public List<ProjectKey> keys() {
    return keys;

  }

  public ProjectVarNode rootNode() {
    return rootNode;
  }

  @Override
  public Optional<ProjectVar> find(String varName) {
    // findAny returns one arbitrary match if the list holds duplicate names.
    return vars.stream().filter(v -> Objects.equals(v.getName(), varName)).findAny();
  }

  @Override
  public void add(ProjectVar var) {
    API.checkParameterNotNull(var, "variable");
    var nodeId = nodeId(var);
    // Duplicates are detected against the document, not against the vars list.
    if (doc.findNode(nodeId).isPresent()) {
      throw new IllegalArgumentException(
              "A variable with the name " + var.getName() + " already exists.");
    }
    vars.add(var);
    doc.mapBuilder().create(nodeId, key -> NodeVarFactory.nodeFor(var, key));
  }

  @Override
  public boolean remove(String varName) {
    var var = find(varName);
    if (var.isPresent()) {
      remove(var.get());
    }
    return var.isPresent();
  }

  @Override
  public void remove(ProjectVar var) {
    API.checkParameterNotNull(var, "variable");
    var nodeId = nodeId(var);
    // A null result means no node exists at that path; the vars list is then left unchanged.
    // vars.remove matches by ProjectVar.equals, which means name, value and meta.
    if (doc.removeNode(nodeId) == null) {
      throw new IllegalArgumentException(
              "A variable with the name " + var.getName() + " does not exist.");
    }
    vars.remove(var);
  }

  @Override
  public void update(ProjectVar updated) {
    API.checkParameterNotNull(updated, "updated");
    var existing = find(updated.getName());
    if (existing.isEmpty()) {
      throw new IllegalArgumentException(
              "A variable with the name " + updated.getName() + " does not exist.");
    }
    // The document node is rewritten first, reusing its old key node. The list entry is then
    // replaced at the same index, so order is preserved. indexOf finds existing because find just
    // returned it.
    doc.updateNode(nodeId(updated), old -> NodeVarFactory.update(updated, old));
    int index = vars.indexOf(existing.get());
    vars.set(index, updated);
  }

  /**
   * For a variable named host this gives "Variables.host".
   */
  private static String nodeId(ProjectVar var) {
    return VARIABLES + "." + var.getName();
  }
}
