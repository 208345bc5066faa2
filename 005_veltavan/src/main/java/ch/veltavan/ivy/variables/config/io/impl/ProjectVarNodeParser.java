/*
 * Walks a parsed YAML node tree once with a visitor and fills three results at the same time: a
 * flat list of variables for scalar values, a list of keys with 1-based line numbers, and a tree
 * of folder and variable nodes under an empty-key root. Keys are recorded with their full path,
 * while the variable list and the tree use paths with a leading "Variables" segment cut off. Each
 * new tree node is linked to its parent by key, and parents that were never visited themselves are
 * created on demand with an empty description.
 */
package ch.veltavan.ivy.variables.config.io.impl;

import ch.veltavan.ivy.configuration.restricted.meta.VarType;
import ch.veltavan.ivy.configuration.restricted.meta.VarTypeParser;
import ch.veltavan.ivy.variables.config.datamodel.impl.ProjectKey;
import ch.veltavan.ivy.variables.config.datamodel.impl.ProjectVar;
import ch.veltavan.ivy.variables.config.datamodel.impl.ProjectVarNode;
import ch.veltavan.ivy.variables.config.datamodel.impl.ProjectVariables;
import ch.veltavan.ivy.yaml.restricted.doc.KeyComment;
import ch.veltavan.ivy.yaml.restricted.node.NodeKey;
import ch.veltavan.ivy.yaml.restricted.node.NodeVisitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.yaml.snakeyaml.error.Mark;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;

/**
 * Builds the project variables model from a parsed YAML document.
 */
class ProjectVarNodeParser {

  /**
   * Matches a whole comment line that is a bracketed hint with optional surrounding whitespace: "
   * [x] " is dropped from descriptions, while "[x] text" is kept because the line does not end in
   * "]".
   */
  private static final Pattern META_HINT = Pattern.compile("^\\s*\\[.*\\]\\s*");

  private ProjectVarNodeParser() {}

  /**
   * One visitor pass builds the whole model, and the returned ProjectVariables is given the
   * visitor's own lists and root node.
   */
  public static ProjectVariables toProjectVars(Node doc) {
    var valueVisitor = new MapVisitor();
    valueVisitor.visit(doc);
    return new ProjectVariables(valueVisitor.vars, valueVisitor.keys, valueVisitor.rootNode);
  }

  private static class MapVisitor extends NodeVisitor
  {
    private static final NodeKey VARIABLES = NodeKey.of("Variables"); // prefix that is not visible to users

    private final List<ProjectVar> vars = new ArrayList<>();
    private final List<ProjectKey> keys = new ArrayList<>();
    private final ProjectVarNode rootNode = new ProjectVarNode();
    /**
     * Indexes every tree node by its relative key so that later nodes can find their parent; the
     * constructor's empty-key entry for the root ends the parent lookup.
     */
    private final Map<NodeKey, ProjectVarNode> nodes = new HashMap<>();

    public MapVisitor() {
      nodes.put(NodeKey.of(), rootNode); // root
    }

    /**
     * Each tuple whose key has a start mark is recorded as a ProjectKey under its full, unstripped
     * path; tuples without a start mark are skipped entirely and add no folder. Returning true in
     * every branch keeps the visit going.
     */
    @Override
    public boolean visitTuple(TupleContext ctxt) {
      NodeKey nodeKey = NodeKey.ofValue(ctxt);
      var projectKey = readProjectKey(ctxt, nodeKey);
      if (projectKey == null) {
        return true;
      }
      keys.add(projectKey);
      if (isFolderNode(ctxt, nodeKey)) {
        // The ProjectKey was already taken from the full path, so only the tree sees the stripped
        // path.
        nodeKey = removeVariablesNode(nodeKey);
        addFolderNode(ctxt, nodeKey);
      }
      return true;
    }

    private boolean isFolderNode(TupleContext ctxt, NodeKey nodeKey) {
      // The top-level Variables mapping itself never becomes a folder, so its children hang
      // directly under the root; any non-scalar value, such as a mapping or sequence, counts as a
      // folder.
      return !nodeKey.equals(VARIABLES) && ctxt.tuple.getValueNode() instanceof ScalarNode == false;
    }

    /**
     * Derives the variable name from the path with the Variables segment removed; scalars whose
     * relative key is blank are neither listed nor placed in the tree.
     */
    @Override
    public boolean visitScalarValue(TupleContext ctxt, ScalarNode scalar) {
      var nodeKey = NodeKey.ofValue(ctxt);
      var relativeNodeKey = removeVariablesNode(nodeKey);
      String key = relativeNodeKey.full();
      if (StringUtils.isNotBlank(key)) {
        VarMeta meta = readMeta(ctxt.map, ctxt.tuple);
        // The key is read from the unstripped path and is null when the key node has no start
        // mark.
        var var = new ProjectVar(key, scalar, meta, readProjectKey(ctxt, nodeKey));
        vars.add(var);
        ProjectVarNode node = new ProjectVarNode(key, relativeNodeKey.last(), var.getValue(), meta);
        addNode(relativeNodeKey, node);
      }
      return true;
    }

    private static ProjectKey readProjectKey(TupleContext ctxt, NodeKey node) {
      Mark keyStartMark = ctxt.tuple.getKeyNode().getStartMark();
      if (keyStartMark == null) {
        return null;
      }
      String fullKey = node.full();
      var keyName = node.last();
      int keyLine = keyStartMark.getLine() + 1;
      return new ProjectKey(fullKey, keyName, keyLine);
    }

    private void addFolderNode(TupleContext ctxt, NodeKey nodeKey) {
      List<String> comments = KeyComment.readComments(ctxt.map, ctxt.tuple);
      String description = readDescription(comments);
      ProjectVarNode node = new ProjectVarNode(nodeKey.full(), nodeKey.last(), description);
      addNode(nodeKey, node);
    }

    /**
     * The node is registered only after it is attached, so later children find it; a duplicate key
     * replaces the map entry, but the earlier node stays attached to its parent.
     */
    private void addNode(NodeKey key, ProjectVarNode node) {
      ProjectVarNode parent = getParentNode(key);
      parent.addChild(node);
      nodes.put(key, node);
    }

    /**
     * Climbs recursively until a registered ancestor is found. For example, adding a>b>c when only
     * the root exists creates a, then a>b, each with an empty description, and attaches them from
     * the top down.
     */
    private ProjectVarNode getParentNode(NodeKey key) {
      NodeKey parentKey = key.removeTail();
      ProjectVarNode parent = nodes.get(parentKey);
      if (parent != null) {
        return parent;
      }
      ProjectVarNode parentOfParent = getParentNode(parentKey);
      parent = new ProjectVarNode(parentKey.full(), parentKey.last(), "");
      parentOfParent.addChild(parent);
      nodes.put(parentKey, parent);
      return parent;
    }

    private static NodeKey removeVariablesNode(NodeKey key) {
      if (key.startsWith(VARIABLES)) {
        return key.cutPrefix(VARIABLES);
      }
      return key;
    }

    /**
     * The comments feed both the description and VarTypeParser, so hint lines can shape the type
     * even though they are filtered out of the description.
     */
    private static VarMeta readMeta(MappingNode map, NodeTuple tuple) {
      List<String> comments = KeyComment.readComments(map, tuple);
      String description = readDescription(comments);
      VarType type = null;
      Node valueNode;
      if ((valueNode = tuple.getValueNode()) instanceof ScalarNode scalarValueNode) {
        type = VarTypeParser.toType(scalarValueNode, comments);
      }
      return new VarMeta(type, description);
    }

    /**
     * Joins the remaining comment lines with "\n"; no comments, or only hint lines, give "".
     */
    private static String readDescription(List<String> comments) {
      return comments.stream()
              .filter(line -> !META_HINT.matcher(line).matches())
              .collect(Collectors.joining("\n"));
    }
  }
}
