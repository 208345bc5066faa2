package ch.veltavan.ivy.json.merge;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

/**
 * Merges two {@link JsonNode}s recursively together.
 * <br>
 * Specify {@link #map(String)} to define handling for objects with unknown keys.
 * <br>
 * Example
 * <pre><code>
 * """
 * {
 *   "$schema": "../variable-schema.json",
 *   "findings": {
 *     "traceWarning": true,
 *     "danger": {
 *       "traceWarning": false
 *     }
 *   }
 * }
 * """
 * </code></pre>
 * to merge for an two objects with "keys are unknown"
 * <pre><code>
 *   "findings": {
 *      "findingName1": { "traceWarning": true },
 *      "findingName2": { "traceWarning": true }
 *   }
 * </code></pre>
 * you can define:<br>
 *   {@code new JsonMerge().map("findings")}
 */
public class JsonMerge
{
  /**
   * Matched by field name at any nesting level during merge, not by path.
   */
  private final List<String> mapObjects = new ArrayList<>();

  public JsonMerge map(String mapWithUnknownKeys)
  {
    mapObjects.add(mapWithUnknownKeys);
    return this;
  }

  /**
   * Merges {@link JsonNode} from {@code append} to {@code mainNode}.
   * {@code mainNode} will get modified but return value of this method should be used
   *  because it could be another instance then {@code mainNode}.
   *  <br>
   *  {@code append} will get "moved" to mainNode, so do not reuse append afterward.
   * @param mainNode
   * @param append
   * @return mainNode with all attributes from append
   */
  public static JsonNode mergeFields(JsonNode mainNode, JsonNode append)
  {
    return new JsonMerge().merge(mainNode, append);
  }

  public JsonNode merge(JsonNode mainNode, JsonNode append)
  {
    // For scalars, append wins only when main text is blank, the booleans differ or the main array
    // is empty; otherwise main is kept, e.g. main "x" with append "y" stays "x".
    if (mainNode instanceof TextNode mText
            && append instanceof TextNode aText)
    {
      if (mText.asText().isBlank() && !aText.asText().isBlank())
      {
        return append;
      }
    }
    if (mainNode instanceof BooleanNode mBool
            && append instanceof BooleanNode aBool)
    {
      if (mBool.asBoolean() != aBool.asBoolean())
      {
        return append;
      }
    }
    if (mainNode instanceof ArrayNode mArray
            && append instanceof ArrayNode aArray)
    {
      if (mArray.isEmpty() && !aArray.isEmpty())
      {
        return append;
      }
    }

    for (var it = append.fieldNames(); it.hasNext();)
    {
      var field = it.next();
      JsonNode jsonNode = mainNode.get(field);
      // Map fields are replaced whole, so keys missing in append are dropped rather than merged.
      if (mapObjects.contains(field) && mainNode instanceof ObjectNode mObj)
      {
        mObj.set(field, append.get(field));
        continue;
      }

      // Missing or non-object values in main are overwritten by append's node itself, including
      // when append holds an object there.
      if (jsonNode == null || !jsonNode.isObject())
      {
        if (mainNode instanceof ObjectNode mainObj)
        {
          var value = append.get(field);
          mainObj.set(field, value);
        }
        continue;
      }

      // recursive merge of nested objects
      merge(jsonNode, append.get(field));
    }
    return mainNode;
  }

  /**
   * Reduce fields from {@code remove} out of {@code mainNode}. Removes fields from {@code mainNode}
   *  if {@code remove} contains them and their value is the same.
   * <br>
   *  {@code mainNode} will get modified, so reuse returned value of this method
   * @param mainNode
   * @param remove
   * @return mainNode without the fields of remove
   */
  public static JsonNode reduceFields(JsonNode mainNode, JsonNode remove)
  {
    return new JsonMerge().reduce(mainNode, remove);
  }

  public JsonNode reduce(JsonNode mainNode, JsonNode remove)
  {
    // Removes fields whose values are equal; nested objects are reduced recursively, then dropped
    // when emptied or equal to the reducer.
    for (var it = remove.fieldNames(); it.hasNext();)
    {
      String field = it.next();
      JsonNode jsonNode = mainNode.get(field);

      if (jsonNode == null || !jsonNode.isObject())
      {
        if (mainNode instanceof ObjectNode mainObj)
        {
          var value = remove.get(field);
          if (Objects.equals(jsonNode, value))
          {
            mainObj.remove(field);
          }
        }
        continue;
      }

      // recursive reduction of sub fields
      var reducer = remove.get(field);
      // Map fields are not reduced key by key; they go only when equal to the reducer as a whole.
      if (!mapObjects.contains(field))
      {
        reduce(jsonNode, reducer);
      }

      // jsonNode has nothing left after reduction
      if (mainNode instanceof ObjectNode mainObj && jsonNode.isEmpty())
      {
        // dont reduce map elements even if they are empty
        if (!mapObjects.contains(field))
        {
          mainObj.remove(field);
        }
      }
      else if (mainNode instanceof ObjectNode mainObj1 && jsonNode.equals(reducer))
      {
        mainObj1.remove(field);
      }
    }
    return mainNode;
  }

  /**
   * Walks both field lists from the end, removing trailing fields of main while name and value
   * match remove, and stops at the first mismatch. E.g. main {a:1,b:2,c:3} with remove {x:0,c:3}
   * leaves {a:1,b:2}. A non-object main is returned unchanged.
   */
  public JsonNode redurceReverseInOrder(JsonNode mainObj, JsonNode remove)
  {
    if (mainObj instanceof ObjectNode main)
    {
      // Names are copied first so removing from main does not disturb iteration.
      var itMain = reverse(names(mainObj));
      var itRem = reverse(names(remove));
      while (itMain.hasPrevious() && itRem.hasPrevious())
      {
        String fieldMain = itMain.previous();
        String fieldRem = itRem.previous();
        if (!Objects.equals(fieldMain, fieldRem) || !Objects.equals(mainObj.get(fieldMain), remove.get(fieldMain)))
        {
          break;
        }
        main.remove(fieldMain);
      }
    }
    return mainObj;
  }
  
  private static ListIterator<String> reverse(final LinkedList<String> list)
  {
    return list.listIterator(list.size());
  }
  
  private static LinkedList<String> names(JsonNode obj)
  {
    LinkedList<String> list = new LinkedList<>();
    obj.fieldNames().forEachRemaining(list::add);
    return list;
  }
}
