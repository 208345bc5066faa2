/*
 * Walks a YAML node tree with a visitor and builds three results at once: a flat list of
 * ProjectVar for each scalar entry, a ProjectKey with a 1-based line for each key that has a
 * position, and a ProjectVarNode tree mirroring the nesting. Keys are made relative by cutting a
 * leading "Variables" segment before they enter the tree. A parent that is missing when a child is
 * added is created as an implicit node with an empty description. Comment lines above a key become
 * the description, except lines that are only a bracketed hint.
 */
package ch.veltavan.ivy.vars.internal.io;

import ch.veltavan.ivy.configuration.restricted.meta.VarType;
import ch.veltavan.ivy.configuration.restricted.meta.VarTypeParser;
import ch.veltavan.ivy.vars.restricted.ProjectKey;
import ch.veltavan.ivy.vars.restricted.ProjectVar;
import ch.veltavan.ivy.vars.restricted.ProjectVarNode;
import ch.veltavan.ivy.vars.restricted.ProjectVariables;
import ch.veltavan.ivy.vars.restricted.meta.VarMeta;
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
 * Parse an ivy project variables file into {@link ProjectVariables}. Meta information (like the {@link VarType})
 * is retrieved from the comments just above its yaml node.
 */
class ProjectVarNodeParser
{
  /**
   * Used with matches, so the whole line must be a bracketed part with optional surrounding
   * whitespace: "  [x]  " matches and is dropped from descriptions, "[x] text" does not match and
   * is kept.
   */
  private static final Pattern META_HINT = Pattern.compile("^\\s*\\[.*\\]\\s*");

  private ProjectVarNodeParser()
  {}

  public static ProjectVariables toProjectVars(Node doc)
  {
    var valueVisitor = new MapVisitor();
    valueVisitor.visit(doc);
    return new ProjectVariables(valueVisitor.vars, valueVisitor.keys, valueVisitor.rootNode);
  }

  private static class MapVisitor extends NodeVisitor
  {
    private static final NodeKey VARIABLES = NodeKey.of("Variables");
    private final List<ProjectVar> vars = new ArrayList<>();
    private final List<ProjectKey> keys = new ArrayList<>();
    private final ProjectVarNode rootNode = new ProjectVarNode();
    /**
     * Tree nodes by relative key; the root is registered under the empty key so the parent lookup
     * has a fixed end point.
     */
    private final Map<NodeKey, ProjectVarNode> nodes = new HashMap<>();

    public MapVisitor()
    {
      nodes.put(NodeKey.of(), rootNode);
    }

    @Override
    public boolean visitTuple(TupleContext ctxt)
    {
      // The ProjectKey keeps the full key including "Variables", while the tree below uses the key
      // with that prefix removed.
      var nodeKey = NodeKey.ofValue(ctxt);
      var projectKey = readProjectKey(ctxt, nodeKey);
      if (projectKey != null)
      {
        keys.add(projectKey);
        if (isFolderNode(ctxt, nodeKey))
        {
          nodeKey = removeVariablesNode(nodeKey);
          addFolderNode(ctxt, nodeKey);
        }
      }
      return true;
    }

    private boolean isFolderNode(TupleContext ctxt, NodeKey nodeKey)
    {
      // The "Variables" tuple is the wrapper whose children hang directly under rootNode, so it
      // must not become a folder of its own.
      if (nodeKey.equals(VARIABLES))
      {
        return false;
      }
      return !(ctxt.tuple.getValueNode() instanceof ScalarNode);
    }

    @Override
    public boolean visitScalarValue(TupleContext ctxt, ScalarNode scalar)
    {
      var nodeKey = NodeKey.ofValue(ctxt);
      var relativeNodeKey = removeVariablesNode(nodeKey);
      var key = relativeNodeKey.full();
      // A blank relative key, such as a scalar placed directly at "Variables", yields no variable
      // and no tree node.
      if (StringUtils.isNotBlank(key))
      {
        var meta = readMeta(ctxt.map, ctxt.tuple);
        var var = new ProjectVar(key, scalar, meta, readProjectKey(ctxt, nodeKey));
        vars.add(var);

        var node = new ProjectVarNode(key, relativeNodeKey.last(), var.getValue(), meta);
        addNode(relativeNodeKey, node);
      }
      return true;
    }

    private static ProjectKey readProjectKey(TupleContext ctxt, NodeKey node)
    {
      Mark keyStartMark = ctxt.tuple.getKeyNode().getStartMark();
      if (keyStartMark != null)
      {
        var fullKey = node.full();
        var keyName = node.last();
        var keyLine = keyStartMark.getLine() + 1; // internal line numbers always start at 0
        return new ProjectKey(fullKey, keyName, keyLine);
      }
      return null;
    }

    private void addFolderNode(TupleContext ctxt, NodeKey nodeKey)
    {
      var comments = KeyComment.readComments(ctxt.map, ctxt.tuple);
      var description = readDescription(comments);
      var node = new ProjectVarNode(nodeKey.full(), nodeKey.last(), description);
      addNode(nodeKey, node);
    }

    private void addNode(NodeKey key, ProjectVarNode node)
    {
      var parent = getParentNode(key);
      parent.addChild(node);
      nodes.put(key, node);
    }

    private ProjectVarNode getParentNode(NodeKey key)
    {
      // Example: adding "x.y" when "x" is absent recurses to the empty key, finds the root,
      // creates an implicit "x" under it and returns it as the parent of "x.y".
      var parentKey = key.removeTail();
      var parent = nodes.get(parentKey);
      if (parent != null)
      {
        return parent;
      }

      // recursive lookup if parent or parent of parent is present
      var parentOfParent = getParentNode(parentKey);
      // create implicit parent node
      parent = new ProjectVarNode(parentKey.full(), parentKey.last(), "");
      parentOfParent.addChild(parent);
      nodes.put(parentKey, parent);
      return parent;
    }

    private static NodeKey removeVariablesNode(NodeKey key)
    {
      if (key.startsWith(VARIABLES))
      {
        return key.cutPrefix(VARIABLES);
      }
      return key;
    }

    private static VarMeta readMeta(MappingNode map, NodeTuple tuple)
    {
      var comments = KeyComment.readComments(map, tuple);
      var description = readDescription(comments);
      VarType type = null;
      Node valueNode;
      // A type is only derived for scalar values; for other values the meta carries a null type.
      if ((valueNode = tuple.getValueNode()) instanceof ScalarNode)
      {
        var scalarValueNode = (ScalarNode) valueNode;
        type = VarTypeParser.toType(scalarValueNode, comments);
      }
      return new VarMeta(type, description);
    }

    private static String readDescription(List<String> comments)
    {
      // Remaining comment lines are joined with newlines; no comments, or only hint lines, give an
      // empty description.
      return comments.stream()
              .filter(line -> !META_HINT.matcher(line).matches())
              .collect(Collectors.joining("\n"));
    }
  }
}
