package ch.veltavan.ivy.yaml.restricted.node;

import ch.veltavan.api.API;
import ch.veltavan.ivy.yaml.restricted.doc.DocComment;
import ch.veltavan.ivy.yaml.restricted.doc.YamlSchemaHeader;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.UnaryOperator;

import org.yaml.snakeyaml.comments.CommentLine;
import org.yaml.snakeyaml.nodes.CollectionNode;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.SequenceNode;
import org.yaml.snakeyaml.nodes.Tag;

/**
 * A Yaml document around a root node, with lookup and modification of its entries.
 */
public class YamlDoc
{
  public final Node root;

  public static YamlDoc forRoot(String rootNodeId)
  {
    return forRoot(null, rootNodeId);
  }

  /**
   * Reuses the given root only if it already holds rootNodeId; otherwise MapBuilder.createRoot
   * builds a new root from rootNodeId and the given root, which may be null.
   */
  public static YamlDoc forRoot(Node root, String rootNodeId)
  {
    if (root != null)
    {
      var doc = new YamlDoc(root);
      if (doc.findNode(rootNodeId).isPresent())
      {
        return doc;
      }
    }
    return new YamlDoc(MapBuilder.createRoot(rootNodeId, root));
  }

  public YamlDoc(Node root)
  {
    API.checkParameterNotNull(root, "root");
    this.root = root;
  }

  public YamlDoc()
  {
    this(YNode.map());
  }

  /**
   * Finds a specific entity value in a Yaml node collection.
   *
   * @param nodeId as unique qualifier, child names are separated by '/'
   *          <p>
   *          Example: {@code "field2/subfield"}
   *
   * @return an Optional with the key-value pair of a specific entity
   */
  public Optional<NodeTuple> findValue(String nodeId)
  {
    return findNode(nodeId).filter(tuple -> tuple.getValueNode() instanceof ScalarNode);
  }

  /**
   * Finds a specific entity map-node in a Yaml node collection.
   *
   * @param nodeId as unique qualifier, child names are separated by '/'
   *          <p>
   *          Example: {@code "field2/subfield"}
   *
   * @return an Optional with the yaml-map node of a specific entity
   */
  public Optional<MappingNode> findMap(String nodeId)
  {
    return findNode(nodeId).map(NodeTuple::getValueNode)
            .filter(MappingNode.class::isInstance)
            .map(MappingNode.class::cast);
  }

  /**
   * Finds a specific sequence node in a Yaml node collection.
   *
   * @param nodeId as unique qualifier, child names are separated by '/'
   *          <p>
   *          Example: {@code "field2/subfield"}
   *
   * @return an Optional with the yaml-sequence node of a specific entity
   */
  public Optional<SequenceNode> findSequence(String nodeId)
  {
    return findNode(nodeId).map(NodeTuple::getValueNode)
            .filter(SequenceNode.class::isInstance)
            .map(SequenceNode.class::cast);
  }

  /**
   * Finds a specific entity node in a Yaml node collection.
   *
   * @param nodeId as unique qualifier, child names are separated by '/'
   *
   * @return an Optional with the key-value pair of a specific entity
   */
  public Optional<NodeTuple> findNode(String nodeId)
  {
    // A null id matches nothing, and the tree is not visited.
    if (nodeId == null)
    {
      return Optional.empty();
    }
    var finder = new NodeFinder();
    finder.search = nodeId;
    finder.visit(root);
    // result stays null when no key matched, which gives an empty Optional.
    return Optional.ofNullable(finder.result);
  }

  private static class NodeFinder extends NodeVisitor
  {
    private String search;
    private NodeTuple result;

    @Override
    public boolean visitTuple(TupleContext ctxt)
    {
      // The full slash-separated key of this tuple, compared with the whole search id, for example
      // "field2/subfield". The first match wins.
      String key = NodeKey.ofValue(ctxt).full();
      if (Objects.equals(search, key))
      {
        this.result = ctxt.tuple;
        return false; // take no more sibling-values but step out
      }
      return true;
    }

  }

  /**
   * Updates an entity in a Yaml node collection
   *
   * @param nodeId as unique qualifier, child names are separated by '/'
   * @param updater to modify the selected entity
   * @return old node entity
   */
  @SuppressWarnings("null")
  public NodeTuple updateNode(String nodeId, UnaryOperator<NodeTuple> updater)
  {
    API.checkParameterNotNull(updater, "updater");
    return operateOn(nodeId, (collection, matched) -> {
      // Replaces the tuple at its old position, so the order of entries in the output does not
      // change.
      int index = collection.indexOf(matched);
      collection.set(index, updater.apply(matched));
    });
  }

  /**
   * Removes an entity from a Yaml node collection
   *
   * @param nodeId as unique qualifier, child names are separated by '/'
   * @return old node-value
   */
  public NodeTuple removeNode(String nodeId)
  {
    return operateOn(nodeId, (values, tuple) -> values.remove(tuple));
  }

  private NodeTuple operateOn(String nodeId, BiConsumer<List<NodeTuple>, NodeTuple> operator)
  {
    return NodeOperator.operateOn(root, nodeId, operator);
  }

  /**
   * @param nodeId as unique qualifier, child names are separated by '/', map is created if it was not present
   * @return an existing Yaml-map or a newly created Yaml-map under the <code>nodeId</code>
   */
  public MappingNode getOrCreateMap(String nodeId)
  {
    Optional<MappingNode> existing = findMap(nodeId);
    if (existing.isPresent())
    {
      return existing.get();
    }
    return mapBuilder().create(nodeId);
  }

  public MapBuilder mapBuilder()
  {
    // The root must be a MappingNode; any other root fails this cast.
    return new MapBuilder((MappingNode) root);
  }

  /**
   * @param rootKey - the key of the root-map if one exists
   * @return true if this document is an empty {map} (with or without rootKey) or a null value
   *         node. A map with comments is not empty.
   */
  public boolean isEmpty(String rootKey)
  {
    // A root that is not a map is never empty.
    if (root instanceof MappingNode docMap)
    {
      List<NodeTuple> rootVal = docMap.getValue();
      if (rootVal.isEmpty())
      {
        return true;
      }
      if (rootVal.size() > 1)
      {
        return false; // too many children
      }
      var first = rootVal.get(0);
      // rootKey must not be null. The single root entry's key is assumed to be a scalar.
      if (!rootKey.equals(((ScalarNode)first.getKeyNode()).getValue()))
      {
        return false;
      }
      // A root key with comments is kept as content, even with no value.
      List<CommentLine> comments = DocComment.commentsOf(first);
      if (!comments.isEmpty())
      {
        return false; // comments implying a configuration
      }
      Node firstValue = first.getValueNode();
      if (firstValue.getTag() == Tag.NULL)
      {
        return true;
      }
      // An empty map or empty sequence counts as empty. A non-null scalar value falls through to
      // false.
      if (firstValue instanceof CollectionNode)
      {
        return ((CollectionNode<?>)firstValue).getValue().isEmpty();
      }
    }
    return false;
  }

  /**
   * @return true if this document is an empty {map} without any comments.
   */
  public boolean isEmpty()
  {
    if (root instanceof MappingNode docMap)
    {
      // Document comments are checked before the entries, so a map that has only comments is not
      // empty.
      DocComment comments = new DocComment(docMap);
      List<CommentLine> documentComments = comments.read();
      if (!documentComments.isEmpty())
      {
        return false; // comments implying a configuration
      }
      List<NodeTuple> rootVal = docMap.getValue();
      if (rootVal.isEmpty())
      {
        return true;
      }
    }
    return false;
  }

  public boolean isEmptyIgnoringSchemaRef()
  {
    if (root instanceof MappingNode docMap)
    {
      // Entries whose value is null or an empty map are ignored. An empty sequence still counts as
      // content here.
      var children = filledChildren(docMap.getValue());
      if (!children.isEmpty())
      {
        return false; // has children
      }

      DocComment comments = new DocComment(docMap);
      var documentComments = comments.read();
      // True also when there are no comments at all, because an empty list has no non-schema line.
      return isSchemaRef(documentComments);
    }
    return false;
  }

  private static List<NodeTuple> filledChildren(List<NodeTuple> tuples)
  {
    return tuples.stream().filter(tuple -> !isEmpty(tuple.getValueNode())).toList();
  }

  /**
   * Unlike isEmpty(String), this treats an empty sequence as not empty.
   */
  private static boolean isEmpty(Node n)
  {
    if (n.getTag() == Tag.NULL)
    {
      return true;
    }
    if (n instanceof MappingNode map)
    {
      return map.getValue().isEmpty();
    }
    return false;
  }

  private static boolean isSchemaRef(List<CommentLine> comments)
  {
    var nonSchema = comments.stream()
            .filter(line -> !YamlSchemaHeader.isSchemaDeclaration(line.getValue()))
            .toList();
    return nonSchema.isEmpty();
  }

}
