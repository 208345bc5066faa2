/*
 * Writes Java values as children of a map created at a given key of a YamlDoc, turning each value
 * into nodes with YNode.of and storing it through RelativeMap.
 */
package ch.veltavan.ivy.yaml.restricted.node;

import ch.veltavan.api.API;

import java.util.Map;

import org.yaml.snakeyaml.nodes.NodeTuple;

/**
 * Writes values into a map of a {@link YamlDoc}, created at the given key.
 */
public class YamlMap
{
  private final RelativeMap map;

  public YamlMap(YamlDoc doc, NodeKey mapKey)
  {
    API.checkParameterNotNull(doc, "doc");
    API.checkParameterNotNull(mapKey, "mapKey");

    NodeTuple dbTuple = doc.mapBuilder().createMap(mapKey);
    map = new RelativeMap(dbTuple);
  }

  /**
   * Null values are skipped.
   */
  public void putValue(String key, Object value)
  {
    // Skipping null keeps any earlier value under the key, since put with null would store a null
    // scalar.
    if (value == null)
    {
      return;
    }
    put(key, value);
  }

  public void putMap(String key, Map<?, ?> objMap)
  {
    // An empty map adds no key at all.
    if (objMap.isEmpty())
    {
      return;
    }
    put(key, objMap);
  }

  public void put(String key, Object value)
  {
    map.setChild(key, YNode.of(value));
  }

  public void setComment(String comment)
  {
    map.setComment(comment);
  }
}
