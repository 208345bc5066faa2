/*
 * Grows a tree of YAML mapping nodes under one root, creating the entries a NodeKey path needs.
 * Each lookup runs findParent, which walks the whole tree with MapFinder and yields a Match: the
 * deepest existing tuple whose key is a prefix of the wanted key, its containing map, and the key
 * part still missing. The create methods attach new tuples below that match, turning a null scalar
 * value into an empty map where needed, and change the root in place.
 */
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

public class MapBuilder
{
  private final MappingNode root;

  public MapBuilder(MappingNode root)
  {
    API.checkParameterNotNull(root, "root");
    this.root = root;
  }

  public MappingNode create(String nodeId)
  {
    Match match = findParent(new NodeKey(nodeId));
    if (match == null)
    {
      return createRoot(nodeId, root);
    }

    // A partial match gets one new map keyed by the whole missing remainder; an exact match with a
    // scalar value only succeeds when that scalar is null, otherwise replaceEmptyScalar throws; an
    // exact match on a map or sequence returns null.
    if (!Objects.equals(nodeId, match.matchedId))
    {
      return addMap(match);
    }
    else if (match.node.getValueNode() instanceof ScalarNode)
    {
      return replaceEmptyScalar(match);
    }
    return null;
  }

  /**
   * creates a node below the closest existing parent of the given nodeId;
   * the nodeMaker supplies the tuple for the unmatched key part
   */
  public void create(String nodeId, Function<String, NodeTuple> nodeMaker)
  {
    create(new NodeKey(nodeId), nodeMaker);
  }

  public NodeTuple create(NodeKey nodeId, Function<String, NodeTuple> nodeMaker)
  {
    Match match = findParent(nodeId);

    if (match == null)
    {
      // Nothing on the path exists yet, so the first key part is added to the root as an empty map
      // and the search is repeated, which then matches that new entry.
      NodeTuple parent = YNode.tuple(nodeId.first(), YNode.map());
      List<NodeTuple> rootVals = new ArrayList<>(root.getValue());
      if (rootVals.isEmpty())
      {
        root.setTag(Tag.MAP);
      }
      rootVals.add(parent);
      root.setValue(rootVals);
      if (nodeId.full().equals(nodeId.first()))
      {
        // single root container
        return  parent;
      }
      match = findParent(nodeId);
    }

    MappingNode map = getClosestParentMap(match);
    // nodeMaker receives only the missing remainder of the key, not the full key, and its tuple is
    // appended at the end of the parent map.
    NodeTuple newTuple = nodeMaker.apply(match.unmatched);
    map.getValue().add(newTuple);
    return newTuple;
  }

  public NodeTuple createMap(NodeKey nodeId)
  {
    return createNodes(nodeId, YNode::map);
  }

  private NodeTuple createNodes(NodeKey nodeId, Supplier<Node> value)
  {
    // Each prefix of the key is ensured in turn, so missing levels are filled in from the top.
    // Example: for parts p, q, r where only p exists as a map, p is reused, q is created under p,
    // r under q, and the tuple for r is returned.
    List<String> parts = nodeId.keyStream().collect(Collectors.toList());
    NodeKey createKey = NodeKey.of();
    NodeTuple last = null;
    for (String part : parts)
    {
      createKey = createKey.append(part);
      var findParent = findParent(createKey);
      if (findParent == null
              || !Objects.equals(findParent.matchedId, createKey.full()))
      {
        last = create(createKey, id -> YNode.tuple(id, value.get()));
      }
      else
      {
        last = findParent.node;
        // An existing entry with a null value is turned into an empty map so deeper parts can go
        // below it.
        if (last.getValueNode().getTag() == Tag.NULL)
        {
          last = replaceEmptyScalarTuple(findParent);
        }
      }
    }
    return last;
  }

  private MappingNode getClosestParentMap(Match match)
  {
    Node valueNode = match.node.getValueNode();
    if (valueNode instanceof MappingNode)
    {
      return (MappingNode) valueNode;
    }
    else if (valueNode instanceof ScalarNode)
    {
      return replaceEmptyScalar(match);
    }
    throw new IllegalStateException("No map can be built for " + match.matchedId);
  }

  private Match findParent(NodeKey nodeId)
  {
    var finder = new MapFinder();
    finder.search = nodeId;
    // MapFinder keeps overwriting its result, so the last matching tuple in depth-first order
    // wins, which is the deepest one along the path.
    finder.visit(root);
    return finder.result;
  }

  private MappingNode addMap(Match match)
  {
    MappingNode newMap = YNode.map();
    String toAdd = match.unmatched;
    NodeTuple node = YNode.tuple(toAdd, newMap);
    MappingNode parent = match.node.getValueNode() instanceof MappingNode
        ? (MappingNode) match.node.getValueNode() : match.container;
    List<NodeTuple> nodes = new ArrayList<>(parent.getValue());
    nodes.add(node);
    if (parent.getTag() == Tag.MAP)
    {
      // replace existing nodes
      parent.setValue(nodes);
    }
    else if (parent.getTag() == Tag.COMMENT) // work empty comments
    {
      newMap.setValue(nodes);
    }
    return newMap;
  }

  private static MappingNode replaceEmptyScalar(Match match)
  {
    return (MappingNode)replaceEmptyScalarTuple(match).getValueNode();
  }

  private static NodeTuple replaceEmptyScalarTuple(Match match)
  {
    ScalarNode existing = (ScalarNode) match.node.getValueNode();
    // Only a null-tagged scalar may be replaced, so an existing value is never overwritten by a
    // map.
    if (existing.getTag() != Tag.NULL)
    {
      throw new IllegalArgumentException("Can't build Map over existing non 'null' value node " + existing);
    }
    MappingNode mapVal = YNode.map();
    List<NodeTuple> values = match.container.getValue();
    int indexOf = values.indexOf(match.node);
    // The new tuple keeps the original key node and takes the old index, so key order and comments
    // on the key stay as they were.
    NodeTuple replacement = new NodeTuple(match.node.getKeyNode(), mapVal);
    if (indexOf == -1)
    {
      throw new RuntimeException("can't add map to " + match.node.getKeyNode());
    }
    values.set(indexOf, replacement);
    return replacement;
  }

  private static class MapFinder extends NodeVisitor
  {
    private NodeKey search;
    private Match result;

    @Override
    public boolean visitTuple(TupleContext ctxt)
    {
      NodeKey key = NodeKey.ofValue(ctxt);
      if (search.startsWith(key))
      {
        result = new Match(ctxt.tuple, ctxt.map, key, search);
      }
      return true;
    }
  }

  public static class Match
  {
    public final NodeTuple node;
    public final MappingNode container;
    public final String matchedId;
    public final String unmatched;

    private Match(NodeTuple node, MappingNode container, NodeKey key, NodeKey search)
    {
      this.node = node;
      this.container = container;
      this.matchedId = key.full();
      this.unmatched = search.cutPrefix(key).full();
    }

    @Override
    public String toString()
    {
      return "match=" + matchedId + " /container=" + container;
    }
  }

  public static MappingNode createRoot(String nodeId, Node oldRoot)
  {
    var node = YNode.tuple(nodeId, YNode.scalarNull());
    return createRoot(node, oldRoot);
  }

  public static MappingNode createRoot(NodeTuple root, Node oldRoot)
  {
    MappingNode doc = YNode.map();
    // A mapping root is reused and retagged as a map; any other old root is dropped and a fresh
    // map is returned, so callers must use the return value.
    if (oldRoot instanceof MappingNode)
    {
      doc = (MappingNode) oldRoot;
      doc.setTag(Tag.MAP);
    }
    var entries = new ArrayList<>(doc.getValue());
    entries.add(root);
    doc.setValue(entries);
    return doc;
  }

}
