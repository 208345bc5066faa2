/*
 * Wraps one YAML tuple whose value is a mapping and reads or changes the entries of that mapping
 * by key. Children are matched by the string value of their scalar key, and the first match wins.
 * Lookups also filter on the node type of the value, so a key holding a different kind of node
 * counts as absent. Writes go straight into the wrapped mapping's tuple list, and the tuple's key
 * node carries the map's name and block comment.
 */
package ch.veltavan.ivy.yaml.restricted.node;

import ch.veltavan.api.API;
import ch.veltavan.ivy.yaml.restricted.doc.KeyComment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.yaml.snakeyaml.nodes.CollectionNode;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.SequenceNode;

public class RelativeMap
{
  private final NodeTuple tuple;

  public RelativeMap(NodeTuple mapTuple)
  {
    API.checkParameterNotNull(mapTuple, "mapTuple");
    // Rejected at construction so getMap can cast without checks later.
    if (!(mapTuple.getValueNode() instanceof MappingNode))
    {
      throw new IllegalArgumentException("Expected MappingNode value in tuple " + mapTuple);
    }
    this.tuple = mapTuple;
  }

  public String getName()
  {
    return getKey().getValue();
  }

  public void setComment(String commentRaw)
  {
    // Replaces all block comments on the key; a null or blank text leaves none.
    tuple.getKeyNode().setBlockComments(YNode.comment(commentRaw));
  }

  public void setChildRemovable(String key, CollectionNode<?> value)
  {
    // An empty list or map is treated like null, so the key is removed rather than written as an
    // empty collection.
    if (value.getValue().isEmpty())
    {
      value = null;
    }
    setChild(key, value);
  }

  public void setChild(String key, Node value)
  {
    setChild(getMap(), key, value);
  }

  public void setChild(String key, Node value, boolean firstIfMissing)
  {
    setChild(getMap(), key, value, firstIfMissing);
  }

  private ScalarNode getKey()
  {
    return (ScalarNode) tuple.getKeyNode();
  }

  public MappingNode getMap()
  {
    return (MappingNode) tuple.getValueNode();
  }

  private static void setChild(MappingNode parent, String key, Node value)
  {
    setChild(parent, key, value, false);
  }

  private static void setChild(MappingNode parent, String key, Node value, boolean firstIfMissing)
  {
    MappingNode clientMap = parent;
    int existing = indexOf(clientMap, key);
    // A null value removes the first entry with that key and does nothing when there is none.
    if (value == null)
    {
      if (existing >= 0)
      {
        clientMap.getValue().remove(existing);
      }
      return;
    }
    if (existing == -1)
    {
      NodeTuple tuple = YNode.tuple(key, value);
      // firstIfMissing only decides where a new key goes; an existing key always keeps its
      // position.
      if (firstIfMissing)
      {
        clientMap.getValue().add(0, tuple);
      }
      else
      {
        clientMap.getValue().add(tuple);
      }
    }
    else
    {
      NodeTuple current = clientMap.getValue().get(existing);
      // The existing key node is kept, so its comments survive and only the value changes.
      NodeTuple tuple = new NodeTuple(current.getKeyNode(), value);
      clientMap.getValue().set(existing, tuple);
    }
  }

  private static int indexOf(MappingNode map, String key)
  {
    List<NodeTuple> tuples = map.getValue();
    for (int i = 0; i < tuples.size(); i++)
    {
      NodeTuple tuple = tuples.get(i);
      // Every key in the map must be a scalar, or the cast fails.
      ScalarNode keyNode = (ScalarNode) tuple.getKeyNode();
      if (Objects.equals(key, keyNode.getValue()))
      {
        return i;
      }
    }
    return -1;
  }

  /**
   * flat map of children nodes that are actual values
   * @return map with as key the children nodeId and its raw value as String
   */
  public Map<String, String> getRawChildren()
  {
    Map<String, String> values = new LinkedHashMap<>();
    for (NodeTuple t : getMap().getValue())
    {
      Node value = t.getValueNode();
      // Maps and sequences are left out; with duplicate keys the later value wins, and insertion
      // order is kept.
      if (value instanceof ScalarNode)
      {
        values.put(readScalar(t.getKeyNode()), readScalar(value));
      }
    }
    return values;
  }

  private static String readScalar(Node node)
  {
    return ((ScalarNode)node).getValue();
  }

  public void getChild(String key, Consumer<String> writer)
  {
    findChildValue(key).ifPresent(writer);
  }

  public Optional<RelativeMap> findChildMap(String key)
  {
    return findChild(key, MappingNode.class, getMap()).map(RelativeMap::new);
  }

  public Optional<String> findChildValue(String key)
  {
    return findChild(key, ScalarNode.class)
            .map(ScalarNode::getValue);
  }

  public Optional<List<String>> findChildList(String key)
  {
    Optional<SequenceNode> child = findChild(key, SequenceNode.class);
    if (child.isEmpty())
    {
      return Optional.empty();
    }
    // Non-scalar items are dropped; an empty sequence gives an empty list, not an empty Optional.
    List<String> list = child.get().getValue().stream()
            .filter(ScalarNode.class::isInstance)
            .map(ScalarNode.class::cast)
            .map(ScalarNode::getValue)
            .collect(Collectors.toList());
    return Optional.of(list);
  }

  @SuppressWarnings("unchecked")
  public <T extends Node> Optional<T> findChild(String key, Class<T> type)
  {
    return findChildValue(key, type, getMap());
  }

  @SuppressWarnings("unchecked")
  private static <T extends Node> Optional<T> findChildValue(String name, Class<T> type, MappingNode map)
  {
    return findChild(name, type, map)
            .map(NodeTuple::getValueNode)
            .map(type::cast);
  }

  private static <T extends Node> Optional<NodeTuple> findChild(String name, Class<T> type, MappingNode map)
  {
    for (NodeTuple child : map.getValue())
    {
      if (Objects.equals(name, ((ScalarNode)child.getKeyNode()).getValue())
         && type.isAssignableFrom(child.getValueNode().getClass()))
      {
        return Optional.of(child);
      }
    }
    return Optional.empty();
  }

  @SuppressWarnings("unchecked")
  public <T extends Node> Optional<T> removeChild(String key, Class<T> type)
  {
    MappingNode map = getMap();
    Optional<NodeTuple> child = findChild(key, type, map);
    if (child.isEmpty())
    {
      return Optional.empty();
    }
    NodeTuple childTuple = child.get();
    // Only the first entry matching both key and type is removed.
    map.getValue().remove(childTuple);
    return Optional.of((T)childTuple.getValueNode());
  }

  public String getComment()
  {
    ScalarNode key = (ScalarNode)this.tuple.getKeyNode();
    // The lines returned by KeyComment.parseLines for the key's block comments are joined with
    // newline characters.
    return (String)KeyComment.parseLines(key.getBlockComments()).stream().collect(Collectors.joining("\n"));
  }

}
