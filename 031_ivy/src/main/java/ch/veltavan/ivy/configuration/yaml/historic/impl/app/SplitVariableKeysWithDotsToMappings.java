package ch.veltavan.ivy.configuration.yaml.historic.impl.app;

import ch.veltavan.ivy.configuration.yaml.historic.YamlVersion;
import ch.veltavan.ivy.configuration.yaml.historic.impl.YamlConverter;
import ch.veltavan.ivy.yaml.restricted.node.NodeKey;
import ch.veltavan.ivy.yaml.restricted.node.NodeVisitor;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;
import ch.veltavan.ivy.yaml.restricted.node.io.YamlWriter;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Stack;
import java.util.stream.Collectors;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.comments.CommentLine;
import org.yaml.snakeyaml.comments.CommentType;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.Tag;

public class SplitVariableKeysWithDotsToMappings implements YamlConverter
{
  private static final Logger LOGGER = Logger.getPackageLogger(SplitVariableKeysWithDotsToMappings.class);

  @Override
  public YamlVersion version()
  {
    return new YamlVersion("11.4.1");
  }

  @Override
  public void convert(YamlDoc yaml)
  {
    var variables = yaml.findMap("Variables");
    if (variables.isEmpty())
    {
      return;
    }
    var variablesYaml = variables.get();
    // The merge pass walks the result of the split, so it sees the nested mappings the split
    // created.
    new SplitVariableKeysWithDotsToMappingsConverter(yaml).visit(variablesYaml);
    new MergeSiblings(yaml).visit(variablesYaml);
  }

  /**
   * Second pass: for each tuple it looks up what the document returns for the same path. When that
   * is a different tuple, the current one is folded into the found one and removed from its
   * parent.
   */
  private static class MergeSiblings extends NodeVisitor
  {

    private final YamlDoc yaml;

    public MergeSiblings(YamlDoc yaml)
    {
      this.yaml = yaml;
    }

    @Override
    public boolean visitTuple(TupleContext ctxt)
    {
      NodeTuple currentNodeTuple = ctxt.tuple;
      var currentNodeTupleId = nodeId(ctxt);
      // Assumes a node exists at the computed id; get() throws NoSuchElementException otherwise.
      // When the lookup returns this very tuple, no other tuple holds the path and it is left as
      // is.
      NodeTuple foundNodeTuple = yaml.findNode(currentNodeTupleId).get();

      if (currentNodeTuple.equals(foundNodeTuple))
      {
        return true;
      }

      var foundNodeTupleValueNode = foundNodeTuple.getValueNode();
      if (foundNodeTupleValueNode instanceof MappingNode && currentNodeTuple.getValueNode() instanceof MappingNode)
      {
        mergeNodes(currentNodeTuple, currentNodeTupleId, foundNodeTuple);
      }
      else
      {
        handleConflict(keyOf(NodeKey.ofValue(ctxt)), foundNodeTupleValueNode, currentNodeTuple);
      }
      // In both branches the current tuple is removed from its parent through the visitor's
      // iterator, leaving only the found tuple at that path.
      ctxt.iterator.remove();
      return false;
    }

    /**
     * Replaces the tuple at the id with a fresh one: a new key with the same text and scalar
     * style, carrying the comments of both keys (found first), and a merged mapping value.
     */
    private void mergeNodes(NodeTuple currentNodeTuple, String currentNodeTupleId, NodeTuple foundNodeTuple)
    {
      yaml.updateNode(currentNodeTupleId, old ->
      {
        var oldKeyNode = (ScalarNode) old.getKeyNode();
        var newKeyNode = keyNode(oldKeyNode.getValue(), oldKeyNode.getScalarStyle());
        mergeComments(newKeyNode, foundNodeTuple.getKeyNode(), currentNodeTuple.getKeyNode());
        return new NodeTuple(newKeyNode, mergeMappingValueNodes(currentNodeTuple, foundNodeTuple));
      });
    }

    /**
     * Entries of the current mapping come first, then those of the found one, so current {x: 1}
     * and found {y: 2} give {x: 1, y: 2}. Equal keys are kept side by side, not deduplicated, and
     * the result is always block style.
     */
    private static MappingNode mergeMappingValueNodes(NodeTuple currentNodeTuple, NodeTuple foundNodeTuple)
    {
      MappingNode currentNodeTupleMappingValueNode = (MappingNode) currentNodeTuple.getValueNode();
      MappingNode foundNodeTupleMappingValueNode = (MappingNode) foundNodeTuple.getValueNode();
      var newMappingNodeValue = new ArrayList<>(currentNodeTupleMappingValueNode.getValue());
      newMappingNodeValue.addAll(foundNodeTupleMappingValueNode.getValue());
      var newMappingNode = new MappingNode(Tag.MAP, newMappingNodeValue, DumperOptions.FlowStyle.BLOCK);
      mergeComments(newMappingNode, foundNodeTupleMappingValueNode, currentNodeTupleMappingValueNode);
      return newMappingNode;
    }

    /**
     * Each comment kind is concatenated with sourceNode1's lines before sourceNode2's, and a null
     * list on either side counts as empty.
     */
    private static void mergeComments(Node targetNode, Node sourceNode1, Node sourceNode2)
    {
      targetNode.setBlockComments(combineComments(sourceNode1.getBlockComments(), sourceNode2.getBlockComments()));
      targetNode.setEndComments(combineComments(sourceNode1.getEndComments(), sourceNode2.getEndComments()));
      targetNode.setInLineComments(combineComments(sourceNode1.getInLineComments(), sourceNode2.getInLineComments()));
    }

  }

  /**
   * First pass: splits a key at its first dot into a parent segment and the rest, and moves the
   * entry under that parent. It then revisits the moved entry so that the remaining dots are split
   * in turn.
   */
  private static class SplitVariableKeysWithDotsToMappingsConverter extends NodeVisitor
  {
    private final YamlDoc yaml;

    /**
     * Parent key and the mapping that now holds the moved child, used to build the context for the
     * recursive visit.
     */
    private record UpdateParentNodeReturnValue(ScalarNode newParentKeyNode, MappingNode newChildNode)
    {};

    public SplitVariableKeysWithDotsToMappingsConverter(YamlDoc yaml)
    {
      this.yaml = yaml;
    }

    @Override
    public boolean visitTuple(TupleContext ctxt)
    {
      NodeTuple originalNodeTuple = ctxt.tuple;
      ScalarNode originalKeyNode = (ScalarNode) originalNodeTuple.getKeyNode();
      String originalKeyNodeValue = originalKeyNode.getValue();
      // Only the first dot is handled per step: for a.b.c the parent is a and the child key is
      // b.c, which the recursive visit splits again into b and c.
      int dotIndex = originalKeyNodeValue.indexOf('.');
      if (dotIndex == -1)
      {
        return true;
      }

      String newChildKeyNodeValue = originalKeyNodeValue.substring(dotIndex + 1);
      NodeTuple newChildNodeValue = newChildNodeValue(newChildKeyNodeValue, originalNodeTuple);
      String newParentKeyNodeValue = originalKeyNodeValue.substring(0, dotIndex);

      var updateParentReturnValue = updateParentNode(ctxt, newParentKeyNodeValue, newChildNodeValue,
              originalNodeTuple);

      // null means the parent path was taken by a non-mapping value and the variable was dropped,
      // so there is nothing to recurse into.
      if (updateParentReturnValue != null)
      {
        visitNewChild(ctxt, newChildNodeValue, updateParentReturnValue);
      }

      return true;
    }

    private NodeTuple newChildNodeValue(String newChildKeyNodeValue, NodeTuple originalNodeTuple)
    {
      ScalarNode originalKeyNode = (ScalarNode) originalNodeTuple.getKeyNode();
      ScalarNode newChildNodeValueKeyNode = keyNode(newChildKeyNodeValue, originalKeyNode.getScalarStyle());
      applyComments(originalKeyNode, newChildNodeValueKeyNode);
      return new NodeTuple(newChildNodeValueKeyNode, originalNodeTuple.getValueNode());
    }

    /**
     * The child key inherits the original key's comments, so a split never loses them. Blank lines
     * are stripped from block and end comments, while inline comments are copied as they are.
     */
    private void applyComments(ScalarNode originalKeyNode, ScalarNode newChildNodeValueKeyNode)
    {
      newChildNodeValueKeyNode.setBlockComments(removeBlankLines(originalKeyNode.getBlockComments()));
      newChildNodeValueKeyNode.setEndComments(removeBlankLines(originalKeyNode.getEndComments()));
      newChildNodeValueKeyNode.setInLineComments(originalKeyNode.getInLineComments());
    }

    private List<CommentLine> removeBlankLines(List<CommentLine> lines)
    {
      if (lines == null)
      {
        return null;
      }
      // null input stays null, so absent comments remain absent instead of becoming an empty list.
      return lines.stream().filter(comment -> !comment.getValue().isBlank()).toList();
    }

    private UpdateParentNodeReturnValue updateParentNode(TupleContext ctxt, String newParentKeyNodeValue,
            NodeTuple newChildNodeValue, NodeTuple originalNodeTuple)
    {
      // Id of the would-be parent at the current depth, e.g. parents [a] and segment b give
      // Variables.a.b.
      String parentNodeId = nodeId(ctxt, newParentKeyNodeValue);
      Optional<NodeTuple> parentNodeOptional = yaml.findNode(parentNodeId);
      if (parentNodeOptional.isEmpty())
      {
        // No node at that path, so the current tuple itself is turned into the parent holding the
        // child.
        return createParent(ctxt, newParentKeyNodeValue, newChildNodeValue,
                (ScalarNode) originalNodeTuple.getKeyNode());
      }

      // A null iterator marks the recursive call from visitNewChild, whose context has none. In
      // that case the old tuple is removed by filtering its map on key text.
      if (ctxt.iterator != null)
      {
        ctxt.iterator.remove();
      }
      else
      {
        removeNodeFromPreviousParent(ctxt);
      }

      NodeTuple parentNode = parentNodeOptional.get();
      Node parentValueNode = parentNode.getValueNode();
      // An existing mapping parent receives the child at the end of its entries.
      if (parentValueNode instanceof MappingNode parentMappingValueNode)
      {
        parentMappingValueNode.getValue().add(newChildNodeValue);
        return new UpdateParentNodeReturnValue((ScalarNode) parentNode.getKeyNode(), parentMappingValueNode);
      }
      String currentNodeKey = keyOf(NodeKey.ofValue(ctxt));
      handleConflict(currentNodeKey, parentValueNode, originalNodeTuple);
      return null;
    }

    private UpdateParentNodeReturnValue createParent(TupleContext ctxt, String newParentKeyNodeValue,
            NodeTuple newChildNodeValue, ScalarNode originalKeyNode)
    {
      ScalarNode newParentKeyNode = keyNode(newParentKeyNodeValue, originalKeyNode.getScalarStyle());
      MappingNode newChildNode = newChildNode(newChildNodeValue);
      // The tuple at the current entry's key is swapped for parent -> {child}. The child mapping
      // is a new block-style map containing just the child.
      yaml.updateNode(keyOf(NodeKey.ofValue(ctxt)), old -> new NodeTuple(newParentKeyNode, newChildNode));
      return new UpdateParentNodeReturnValue(newParentKeyNode, newChildNode);
    }

    private MappingNode newChildNode(NodeTuple newChildNodeValue)
    {
      ArrayList<NodeTuple> newChildNodeValues = new ArrayList<>();
      newChildNodeValues.add(newChildNodeValue);
      return new MappingNode(Tag.MAP, newChildNodeValues, DumperOptions.FlowStyle.BLOCK);
    }

    private void removeNodeFromPreviousParent(TupleContext ctxt)
    {
      // Rebuilds the entry list without every tuple whose key text equals the current one, so
      // other tuples with the same key are dropped too.
      var newValueNodes = ctxt.map.getValue().stream().filter(valueNode -> !equalKeys(valueNode, ctxt.tuple))
              .collect(Collectors.toList());
      ctxt.map.setValue(newValueNodes);
    }

    private boolean equalKeys(NodeTuple node1, NodeTuple node2)
    {
      return ((ScalarNode) node1.getKeyNode()).getValue().equals(((ScalarNode) node2.getKeyNode()).getValue());
    }

    private void visitNewChild(TupleContext ctxt, NodeTuple newChildNodeValue,
            UpdateParentNodeReturnValue updateParentReturnValue)
    {
      // The new context adds the parent key to the parent stack, uses the child mapping as its map
      // and has no iterator. The recursive visitTuple therefore builds ids one level deeper and
      // removes entries via removeNodeFromPreviousParent.
      Stack<Node> newParents = newStack(ctxt.parents, updateParentReturnValue.newParentKeyNode);
      TupleContext context = new TupleContext(newParents, updateParentReturnValue.newChildNode, newChildNodeValue,
              null);
      visitTuple(context);
    }

  }

  private static String nodeId(NodeVisitor.TupleContext ctxt)
  {
    return nodeId(ctxt, ((ScalarNode) ctxt.tuple.getKeyNode()).getValue());
  }

  /**
   * Joins the parent path and the last segment with a dot and prefixes Variables. A blank path
   * gives Variables.c rather than Variables..c.
   */
  private static String nodeId(NodeVisitor.TupleContext ctxt, String lastSegment)
  {
    String parentNodeKey = NodeKey.ofNodeStack(ctxt.parents).full();
    String parentNodeKeyResolved = parentNodeKey.isBlank() ? "" : parentNodeKey + ".";
    return keyOf(parentNodeKeyResolved + lastSegment);
  }

  private static String keyOf(NodeKey nodeKey)
  {
    return keyOf(nodeKey.full());
  }

  private static String keyOf(String nodeKey)
  {
    return "Variables." + nodeKey;
  }

  private static void handleConflict(String currentNodeKey, Node parentValueNode, NodeTuple originalNodeTuple)
  {
    addCommentOfVariable(parentValueNode, originalNodeTuple);
    LOGGER.warn("Variable '" + currentNodeKey + "' has been removed during conversion. Check your variables.yaml.");
  }

  private static void addCommentOfVariable(Node parentValueNode, NodeTuple originalNodeTuple)
  {
    List<String> commentMessages = originalNodeTuple.getKeyNode().getBlockComments().stream()
            .map(CommentLine::getValue).collect(Collectors.toList());
    commentMessages
            .addAll(variableComments(((ScalarNode) originalNodeTuple.getKeyNode()).getValue(), originalNodeTuple.getValueNode()));
    addEndCommentsToNode(parentValueNode, commentMessages);
  }

  private static List<String> variableComments(String originalKeyNodeValue, Node originalValueNode)
  {
    String originalValueNodeValueSerialized;
    try
    {
      originalValueNodeValueSerialized = new YamlWriter().serialize(originalValueNode);
    }
    catch (IOException ex)
    {
      // A serialization failure aborts the conversion as an unchecked exception.
      throw new RuntimeException(ex);
    }

    String variableNodeKey = " FIXME: " + originalKeyNodeValue;
    // Arrays.asList returns a fixed-size list that still supports set, which
    // addLeadingWhitespacesToEachLine relies on to edit it in place.
    List<String> formatedOriginalValueNodeValueSerialized = Arrays.asList(originalValueNodeValueSerialized.split("\n"));
    if (originalValueNode instanceof ScalarNode)
    {
      return List.of(variableNodeKey + ": " + formatedOriginalValueNodeValueSerialized.get(0));
    }
    ArrayList<String> variableComments = new ArrayList<>();
    variableComments.add(variableNodeKey + ":");
    addLeadingWhitespacesToEachLine(formatedOriginalValueNodeValueSerialized);
    variableComments.addAll(formatedOriginalValueNodeValueSerialized);
    return variableComments;
  }

  private static void addLeadingWhitespacesToEachLine(List<String> formatedOriginalValueNodeValueSerialized)
  {
    for (int i = 0; i < formatedOriginalValueNodeValueSerialized.size(); i++)
    {
      String currentValue = formatedOriginalValueNodeValueSerialized.get(i);
      formatedOriginalValueNodeValueSerialized.set(i, "  " + currentValue);
    }
  }

  private static void addEndCommentsToNode(Node parentValueNode, List<String> commentMessages)
  {
    // Each message becomes a BLOCK comment line without marks, appended after any end comments the
    // node already has.
    List<CommentLine> newComments = commentMessages.stream().map(SplitVariableKeysWithDotsToMappings::commentLine).toList();
    parentValueNode.setEndComments(combineComments(parentValueNode.getEndComments(), newComments));
  }

  /**
   * Never returns null: always a new list, empty when both inputs are null.
   */
  private static List<CommentLine> combineComments(List<CommentLine> comments1, List<CommentLine> comments2)
  {
    ArrayList<CommentLine> combinedComments = new ArrayList<>();
    if (comments1 != null)
    {
      combinedComments.addAll(comments1);
    }
    if (comments2 != null)
    {
      combinedComments.addAll(comments2);
    }
    return combinedComments;
  }

  private static CommentLine commentLine(String commentMessage)
  {
    return new CommentLine(null, null, commentMessage, CommentType.BLOCK);
  }

  private static ScalarNode keyNode(String value, DumperOptions.ScalarStyle style)
  {
    // String-tagged scalar without marks, used for every key this converter creates.
    return new ScalarNode(Tag.STR, value, null, null, style);
  }

}
