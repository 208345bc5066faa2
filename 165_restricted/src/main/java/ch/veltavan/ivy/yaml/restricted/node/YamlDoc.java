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
 * The root node, or document, of a yaml file.
 * <p>
 * It allows to easily manipulate the root nodes.
 * <ul>
 *   <li>Use {@link #mapBuilder()} to easily add nodes</li>
 *   <li>Use {@link #findNode(String)} to find nodes by its key</li>
 * </ul>
 */
public class YamlDoc
{
  public final Node root;

  public static YamlDoc forRoot(String rootNodeId)
  {
    return forRoot(null, rootNodeId);
  }

  /**
   * The given root is reused only if it already holds rootNodeId. Otherwise MapBuilder.createRoot
   * builds a new root and receives the given node, which may be null.
   */
  public static YamlDoc forRoot(Node root, String rootNodeId)
  {
    if (root != null)
    {
      YamlDoc doc = new YamlDoc(root);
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

  public Optional<NodeTuple> findValue(String nodeId)
  {
    return findNode(nodeId).filter(tuple -> tuple.getValueNode() instanceof ScalarNode);
  }

  public Optional<MappingNode> findMap(String nodeId)
  {
    return findNode(nodeId)
            .map(NodeTuple::getValueNode)
            .filter(MappingNode.class::isInstance)
            .map(MappingNode.class::cast);
  }

  public Optional<SequenceNode> findSequence(String nodeId)
  {
    return findNode(nodeId)
            .map(NodeTuple::getValueNode)
            .filter(SequenceNode.class::isInstance)
            .map(SequenceNode.class::cast);
  }

  /**
   * Find the node <b>tuple</b> that matches the given full key.
   * <p>
   * Use {@link RelativeMap} to access children key <i>contents</i>.
   *
   * @param nodeId id of the node to find
   * @return the found node, or empty
   */
  public Optional<NodeTuple> findNode(String nodeId)
  {
    // A null id never matches any node.
    if (nodeId == null)
    {
      return Optional.empty();
    }
    NodeFinder finder = new NodeFinder();
    finder.search = nodeId;
    finder.visit(root);
    return Optional.ofNullable(finder.result);
  }

  private static class NodeFinder extends NodeVisitor
  {
    private String search;
    private NodeTuple result;

    @Override
    public boolean visitTuple(TupleContext ctxt)
    {
      // Each tuple's full key is compared. On a match the tuple is kept and false is returned;
      // every other tuple returns true.
      String key = NodeKey.ofValue(ctxt).full();
      if (Objects.equals(search, key))
      {
        result = ctxt.tuple;
        return false;
      }
      return true;
    }
  }

  public NodeTuple updateNode(String nodeId, UnaryOperator<NodeTuple> updater)
  {
    API.checkParameterNotNull(updater, "updater");
    return operateOn(nodeId, (collection, matched) -> {
      // The updated tuple replaces the match at the same index, so the order of siblings is kept.
      int index = collection.indexOf(matched);
      collection.set(index, updater.apply(matched));
    });
  }

  public NodeTuple removeNode(String nodeId)
  {
    return operateOn(nodeId, (values, node) -> values.remove(node));
  }

  private NodeTuple operateOn(String nodeId, BiConsumer<List<NodeTuple>, NodeTuple> operator)
  {
    return NodeOperator.operateOn(root, nodeId, operator);
  }

  /**
   * Gets the map at this node id, creates it if it does not yet exist.
   *
   * @param nodeId - the full node key
   * @return a not null map
   */
  public MappingNode getOrCreateMap(String nodeId)
  {
    var existing = findMap(nodeId);
    if (existing.isPresent())
    {
      return existing.get();
    }
    return mapBuilder().create(nodeId);
  }

  public MapBuilder mapBuilder()
  {
    // This cast requires a MappingNode root. The no-arg constructor provides one; other roots fail
    // here.
    return new MapBuilder((MappingNode)root);
  }

  /**
   * Check if the root node is semantically empty, e.g. {@code Db: null}.
   * 
   * @param rootKey - the expected root - key e.g. <code>Db</code>
   * @return <code>true</code> if the document is empty or holds only an empty, uncommented root key
   */
  public boolean isEmpty(String rootKey)
  {
    // A root that is not a map never counts as empty.
    if (root instanceof MappingNode docMap)
    {
      List<NodeTuple> rootVal = docMap.getValue();
      if (rootVal.isEmpty())
      {
        return true;
      }
      if (rootVal.size() > 1)
      {
        return false;
      }  
      var first = rootVal.get(0);
      if (!rootKey.equals( ((ScalarNode)first.getKeyNode()).getValue() ))
      {
        return false;
      }
      // A comment on the root key counts as content.
      var comments = DocComment.commentsOf(first);
      if (!comments.isEmpty())
      {
        return false;
      }
      var firstValue = first.getValueNode();
      // A NULL tag is checked first, e.g. "Db:" with no value.
      if (firstValue.getTag() == Tag.NULL)
      {
        return true;
      }
      if (firstValue instanceof CollectionNode<?> collection)
      {
        // An empty map or sequence is empty. Any other scalar, e.g. "Db: x", is not.
        return collection.getValue().isEmpty();
      }
    }
    return false;
  }

  /**
   * @return <code>true</code> if the node is semantically empty, e.g. {@code {}}, and has no document comment
   */
  public boolean isEmpty()
  {
    if (root instanceof MappingNode docMap)
    {
      // A document comment alone makes the document non-empty, even with no entries.
      if (!new DocComment(docMap).read().isEmpty())
      {
        return false;
      }
      List<NodeTuple> rootVal = docMap.getValue();
      if (rootVal.isEmpty())
      {
        return true;
      }
    }
    return false;
  }

  /**
   * @return is this node empty if we ignore the schema reference?
   */
  public boolean isEmptyIgnoringSchemaRef()
  {
    if ( root instanceof MappingNode docMap)
    {
      List<NodeTuple> entries = docMap.getValue();
      if (!filledChildren(entries).isEmpty())
      {
        return false;
      }
      // With no filled entries, the document is empty only if every document comment line is a
      // schema declaration. No comments at all also counts as empty.
      return isSchemaRef(new DocComment(docMap).read());
    }
    return false;
  }

  private static List<NodeTuple> filledChildren(List<NodeTuple> tuples)
  {
    return tuples.stream().filter(tuple -> !isEmpty(tuple.getValueNode())).toList();
  }

  /**
   * Only NULL-tagged nodes and empty maps count here. An empty sequence or an empty string scalar
   * counts as filled.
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
