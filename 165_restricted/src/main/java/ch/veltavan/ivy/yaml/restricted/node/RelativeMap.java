/*
 * Reads and edits the entries of a YAML mapping that is the value of one key tuple, working
 * directly on the SnakeYAML node lists so that every change appears in the owning document. The
 * constructor accepts only a tuple whose value is a MappingNode. All lookups and edits then go
 * through getMap and scan its tuple list in order, matching keys by their scalar text. Writes go
 * through the static setChild, where a null value removes the key, a new key is inserted, and an
 * existing key is replaced in place.
 */
package ch.veltavan.ivy.yaml.restricted.node;

import ch.veltavan.api.API;
import ch.veltavan.ivy.yaml.restricted.doc.KeyComment;

import java.util.Iterator;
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

/**
 * Edits the children of a map that is held as value of a tuple.
 * <p>
 * Example: for the tuple <code>Db</code> the children are the tuples inside its map (e.g. <code>type</code>):
 * {@snippet :
 *   Db:
 *     type: Postgres
 * }
 *
 * @see YamlDoc
 */
public class RelativeMap
{
  /**
   * The key/value pair being edited; its value node is the map and its key node carries the
   * comment.
   */
  private final NodeTuple tuple;

  public RelativeMap(NodeTuple mapTuple)
  {
    API.checkParameterNotNull(mapTuple, "mapTuple");
    // Rejecting other value kinds here lets getMap cast without checking.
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

  /**
   * A null or blank text yields an empty comment list, which replaces any existing block comments.
   */
  public void setComment(String commentRaw)
  {
    tuple.getKeyNode().setBlockComments(YNode.comment(commentRaw));
  }

  /**
   * Example: an empty sequence or map passed here removes the key instead of writing an empty
   * collection.
   */
  public void setChildRemovable(String key, CollectionNode<?> value)
  {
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

  /**
   * @param firstIfMissing a missing key is put first into the map instead of last; an existing key
   *          keeps its position
   */
  public void setChild(String key, Node value, boolean firstIfMissing)
  {
    setChild(getMap(), key, value, firstIfMissing);
  }

  private ScalarNode getKey()
  {
    return (ScalarNode)tuple.getKeyNode();
  }

  /**
   * @return the map value of this tuple
   */
  public MappingNode getMap()
  {
    return (MappingNode)tuple.getValueNode();
  }

  private static void setChild(MappingNode parent, String key, Node value)
  {
    setChild(parent, key, value, false);
  }

  /**
   * Example: with map {a: 1, b: 2}, setting b to 3 keeps b second, and setting c appends it, or
   * puts it first when firstIfMissing is set. A null value for a deletes it, and a null for a
   * missing key does nothing.
   */
  private static void setChild(MappingNode parent, String key, Node value, boolean firstIfMissing)
  {
    MappingNode clientMap = parent;
    int existing = indexOf(clientMap, key);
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
      clientMap.getValue().add(firstIfMissing ? 0 : clientMap.getValue().size(), tuple);
    }
    else
    {
      NodeTuple current = clientMap.getValue().get(existing);
      // The current key node is reused, so comments attached to the key survive the replacement.
      var tuple = new NodeTuple(current.getKeyNode(), value);
      clientMap.getValue().set(existing, tuple);
    }
  }

  /**
   * Returns the position of the first tuple whose key text equals key, or -1; every key is cast to
   * ScalarNode, so keys must be scalars.
   */
  private static int indexOf(MappingNode map, String key)
  {
    var tuples = map.getValue();
    for (int i = 0; i < tuples.size(); i++)
    {
      var tuple = tuples.get(i);
      var keyNode = (ScalarNode)tuple.getKeyNode();
      if (Objects.equals(key, keyNode.getValue()))
      {
        return i;
      }
    }
    return -1;
  }

  /**
   * Only entries with scalar values are returned, in map order; nested maps and sequences are left
   * out, and with duplicate keys the later value wins.
   */
  public Map<String, String> getRawChildren()
  {
    Map<String, String> values = new LinkedHashMap<>();
    for (NodeTuple t : getMap().getValue())
    {
      var value = t.getValueNode();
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

  /**
   * The wrapper shares the child's nodes, so edits through it change this map too.
   */
  public Optional<RelativeMap> findChildMap(String key)
  {
    return findChild(key, MappingNode.class, getMap())
            .map(RelativeMap::new);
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
    // Non-scalar elements, such as nested maps, are dropped from the list.
    var list = child.get().getValue().stream()
            .filter(s -> s instanceof ScalarNode)
            .map(ScalarNode.class::cast)
            .map(s -> s.getValue())
            .collect(Collectors.toList());
    return Optional.of(list);
  }

  public <T extends Node> Optional<T> findChild(String key, Class<T> type)
  {
    return findChildValue(key, type, getMap());
  }

  private static <T extends Node> Optional<T> findChildValue(String name, Class<T> type, MappingNode map)
  {
    return findChild(name, type, map)
            .map(NodeTuple::getValueNode)
            .map(type::cast);
  }

  /**
   * Returns the first tuple whose key matches and whose value is of the given type; a same-named
   * entry of another node type is skipped and the search goes on.
   */
  private static <T extends Node> Optional<NodeTuple> findChild(String name, Class<T> type, MappingNode map)
  {
    for (NodeTuple child : map.getValue())
    {
      if (Objects.equals(name, ((ScalarNode)child.getKeyNode()).getValue()) &&
              type.isAssignableFrom(child.getValueNode().getClass()))
      {
        return Optional.of(child);
      }
    }
    return Optional.empty();
  }

  /**
   * Removes only a child of the given node type and returns its value; the unchecked cast holds
   * because findChild already checked the type.
   */
  public <T extends Node> Optional<T> removeChild(String key, Class<T> type)
  {
    MappingNode map = getMap();
    Optional<NodeTuple> child = findChild(key, type, map);
    if (child.isEmpty())
    {
      return Optional.empty();
    }
    var childTuple = child.get();
    map.getValue().remove(childTuple);
    return Optional.of((T)childTuple.getValueNode());
  }

  /**
   * Block comments on the key are parsed by KeyComment and joined with newlines.
   */
  public String getComment()
  {
    var key = (ScalarNode)tuple.getKeyNode();
    return KeyComment.parseLines(key.getBlockComments()).stream()
            .collect(Collectors.joining("\n"));
  }
}
