/*
 * Deep-merges two string-keyed maps into a new sorted TreeMap. Override entries win, and nested
 * maps are merged recursively instead of being replaced whole. Neither input map is modified.
 */
package ch.veltavan.ivy.project.conversion.v11400;

import java.util.Map;
import java.util.TreeMap;

public class MapMerge
{

  private final Map<String, Object> mainMap;
  private final Map<String, Object> overrideMap;

  public MapMerge(Map<String, Object> mainMap, Map<String, Object> overrideMap)
  {
    this.mainMap = mainMap;
    this.overrideMap = overrideMap;
  }

  public Map<String, Object> merge()
  {
    var map = new TreeMap<String, Object>();
    merge(map, mainMap, overrideMap);
    return map;
  }

  private static void merge(Map<String, Object> mapToFill,
          Map<String, Object> mainMap,
          Map<String, Object> overrideMap)
  {
    for (var entry : mainMap.entrySet())
    {
      // Main values, nested maps included, are stored by reference, so the result shares any
      // nested map that no override touches.
      mapToFill.put(entry.getKey(), entry.getValue());
    }

    for (var entry : overrideMap.entrySet())
    {
      var value = entry.getValue();
      // Example: main {a:{x:1,y:2}, b:1} with override {a:{y:3}, b:{z:4}} gives {a:{x:1,y:3},
      // b:{z:4}}. A non-map override such as a:5 replaces even a nested map.
      if (value instanceof Map innerOverrideMap)
      {
        var newMap = new TreeMap<String, Object>();
        // the existing value is not necessarily a map, so check its type before merging into it
        var innerMainMap = mapToFill.get(entry.getKey());
        if (innerMainMap instanceof Map innerRealMainMap)
        {
          merge(newMap, innerRealMainMap, innerOverrideMap);
        }
        else
        {
          merge(newMap, Map.of(), innerOverrideMap);
        }
        mapToFill.put(entry.getKey(), newMap);
      }
      else
      {
        mapToFill.put(entry.getKey(), value);
      }
    }
  }
}
