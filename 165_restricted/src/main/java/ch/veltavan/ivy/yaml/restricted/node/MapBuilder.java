package ch.veltavan.ivy.yaml.restricted.node;

import ch.veltavan.api.API;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.Tag;

/**
 * Helps to build missing nested maps in a tree node hierarchy to have a "partial writes" feature.
 */
public class MapBuilder {

  private final MappingNode root;

  /**
   * node is the last visited tuple whose key path prefixes the search, and container is the map
   * holding it. For example, search "a.b.c" with an existing tuple at "a.b" gives matchedId "a.b"
   * and unmatched "c".
   */
  public static class Match {
    public final NodeTuple node;
    public final MappingNode container;
    public final String matchedId;
    public final String unmatched;

    private Match(NodeTuple node, MappingNode container, NodeKey key, NodeKey search) {
      this.node = node;
      this.container = container;
      this.matchedId = key.full();
      this.unmatched = search.cutPrefix(key).full();
    }

    @Override
    public String toString() {
      return "match="+this.matchedId + " /container="+container;
    }
  }

  public MapBuilder(MappingNode root) {
    API.checkParameterNotNull(root, "root");
    this.root = root;
  }

  /**
   * Searches for the longest matching parent or creates new parent node where
   * the parent context is returned.
   *
   * So a child can be written to an existing parent.
   *
   * @param nodeId key the matching parent nodeId
   * @return a MappingNode to add some data to
   */
  public MappingNode create(String nodeId) {
    // No prefix exists, so the whole nodeId is added to the root as one key with a null value,
    // even if it contains dots.
    var match = this.findParent(new NodeKey(nodeId));
    if (match == null) {
      return this.createRoot(nodeId, root);
    }
    if (!Objects.equals(nodeId, match.matchedId)) {
      return addMap(match);
    }
    // An exact match holding a scalar only works for a null scalar, which is swapped for an empty
    // map. Any other scalar throws.
    if (match.node.getValueNode() instanceof ScalarNode) {
      return replaceEmptyScalar(match);
    }
    // An exact match that already holds a map or any other non-scalar gives null.
    return null;
  }

  /**
   * Build a node after the nodeId, ensures that the required map's to nest the new node exist
   *
   * @param nodeId where to create the node
   * @param nodeMaker creator for a new node from the not yet existing part of the key
   */
  public void create(String nodeId, Function<String, NodeTuple> nodeMaker) {
    create(new NodeKey(nodeId), nodeMaker);
  }

  /**
   * Build a node after the nodeId, ensures that the required map's to nest the new node exist
   *
   * @param nodeId where to create the node
   * @param nodeMaker creator for a new node from the not yet existing part of the key
   */
  public NodeTuple create(NodeKey nodeId, Function<String, NodeTuple> nodeMaker) {
    var match = findParent(nodeId);
    // Nothing matches, so a tuple for the first segment holding an empty map is appended to the
    // root. For a single-segment key that tuple is returned and nodeMaker is never called.
    if (match == null) {
      // no match, create root with first key
      var parent = YNode.tuple(nodeId.first(), YNode.map());
      var rootVals = new ArrayList<>(root.getValue());
      if (rootVals.isEmpty()) {
        // An empty root is retagged as a map, since it may have been parsed from an empty or null
        // document.
        root.setTag(Tag.MAP); // maybe replace empty scalar
      }
      rootVals.add(parent);
      root.setValue(rootVals);
      if (nodeId.full().equals(nodeId.first())) {
        return parent;
      }
      // The appended tuple prefixes nodeId, so this search cannot return null.
      match = findParent(nodeId); // now it must match INVARIANT
    }

    MappingNode map = getClosestParentMap(match);
    // nodeMaker receives the whole unmatched rest, which may hold dots. For example, existing "a"
    // and nodeId "a.b.c" give nodeMaker("b.c"). The map's value list must be modifiable.
    var newTuple = nodeMaker.apply(match.unmatched);
    map.getValue().add(newTuple);
    return newTuple;
  }

  /**
   * Ensures that nested maps exist for the nodeId and returns the tuple of the map.
   *
   * @param nodeId to create Map node
   * @return the tuple of the nodeId, holding a MappingNode
   */
  public NodeTuple createMap(NodeKey nodeId) {
    return createNodes(nodeId, () -> YNode.map());
  }

  /**
   * Walks one segment at a time, so every level gets its own tuple. For example, "a.b" on an empty
   * root creates a:{} and then b under it. The first segment always gets a map, whatever the
   * supplier gives. An empty key returns null.
   */
  private NodeTuple createNodes(NodeKey nodeId, Supplier<Node> value) {
    List<String> parts = nodeId.keyStream().collect(Collectors.toList());
    var createKey = NodeKey.of();
    NodeTuple last = null;
    for (var part : parts) {
      createKey = createKey.append(part);
      var findParent = findParent(createKey);
      // The finder only returns a prefix, so a segment counts as existing only when its full key
      // matches exactly.
      if (findParent == null || !Objects.equals(findParent.matchedId, createKey.full())) {
        last = create(createKey, id -> YNode.tuple(id, value.get())); // create missing
        continue;
      }
      last = findParent.node;
      // An existing null value is replaced by a map whatever the supplier would have produced.
      if (last.getValueNode().getTag() == Tag.NULL) {
        last = replaceEmptyScalarTuple(findParent); // replace empty scalar with map
      }
    }
    return last;
  }

  private MappingNode getClosestParentMap(Match match) {
    Node valueNode = match.node.getValueNode();
    if (valueNode instanceof MappingNode mapNode) {
      return mapNode;
    }
    if (valueNode instanceof ScalarNode) {
      return replaceEmptyScalar(match);
    }
    // Sequences and other non-map, non-scalar values cannot be extended.
    throw new IllegalStateException("No map can be built for "+match.matchedId);
  }

  /**
   * The whole tree is visited, and the last tuple whose key is a prefix of nodeId wins. Children
   * are visited after their parent, so a nested match beats its parent. Dotted keys compare
   * segment by segment.
   */
  private Match findParent(NodeKey nodeId) {
    var finder = new MapFinder();
    finder.search = nodeId;
    finder.visit(root);
    return finder.result;
  }

  private MappingNode addMap(Match match) {
    var newMap = YNode.map();
    String toAdd = match.unmatched;
    var node = YNode.tuple(toAdd, newMap);
    // A matched key that holds a map takes the new map as its child.
    MappingNode parent = match.node.getValueNode() instanceof MappingNode
        ? (MappingNode) match.node.getValueNode() : match.container;
    List<NodeTuple> nodes = new ArrayList<>(parent.getValue());
    nodes.add(node);

    if (parent.getTag() == Tag.MAP) {
      parent.setValue(nodes);
    } else if (parent.getTag() == Tag.COMMENT) {
      newMap.setValue(nodes);
    }
    return newMap;
  }

  private static MappingNode replaceEmptyScalar(Match match) {
    return (MappingNode) replaceEmptyScalarTuple(match).getValueNode();
  }

  /**
   * Only a null scalar may be replaced. The new tuple keeps the old key node and list position, so
   * comments on the key stay in place. The container's list must allow set().
   */
  private static NodeTuple replaceEmptyScalarTuple(Match match) {
    var existing = (ScalarNode) match.node.getValueNode();
    if (existing.getTag() != Tag.NULL) {
      throw new IllegalArgumentException("Can't build Map over existing non 'null' value node "+existing);
    }
    var mapVal = YNode.map();
    var values = match.container.getValue();
    int indexOf = values.indexOf(match.node);
    var replacement = new NodeTuple(match.node.getKeyNode(), mapVal);
    if (indexOf == -1) {
      throw new RuntimeException("can't add map to " + match.node.getKeyNode());
    }
    values.set(indexOf, replacement);
    return replacement;
  }

  private static class MapFinder extends NodeVisitor {
    private NodeKey search;
    private Match result;

    @Override
    public boolean visitTuple(TupleContext ctxt) {
      var key = NodeKey.ofValue(ctxt);
      if (search.startsWith(key)) {
        result = new Match(ctxt.tuple, ctxt.map, key, search);
      }
      return true;
    }
  }

  /**
   * An existing MappingNode root is reused and forced to the map tag. Any other root is dropped
   * for a new map.
   */
  public static MappingNode createRoot(String nodeId, Node oldRoot) {
    var node = YNode.tuple(nodeId, YNode.scalarNull());
    return createRoot(node, oldRoot);
  }

  public static MappingNode createRoot(NodeTuple node, Node oldRoot) {
    MappingNode doc = YNode.map();
    if (oldRoot instanceof MappingNode oldMap) {
      doc = oldMap;
      doc.setTag(Tag.MAP);
    }
    var entries = new ArrayList<>(doc.getValue());
    entries.add(node);
    doc.setValue(entries);
    return doc;
  }


}
