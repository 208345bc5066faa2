/*
 * Merges one Jackson JSON tree into another and strips from a tree the values another tree
 * repeats. merge walks the fields of the appended node, recursing into objects the main node
 * already has and otherwise setting the appended value. reduce walks the fields of the node to
 * remove, recursing into objects and dropping fields whose values are equal or whose objects end
 * up empty. Field names registered through map are handled whole: merge replaces them and reduce
 * does not descend into them. Both methods change the main node in place and return it, except for
 * the scalar cases of merge.
 */
package ch.veltavan.ivy.json.merge;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.ArrayNode;
import tools.jackson.databind.node.BooleanNode;
import tools.jackson.databind.node.ObjectNode;
import tools.jackson.databind.node.StringNode;

/**
 * merge JSON values field by field
 * additional functionality:
 * 1. object maps for keys with any values
 */
public class JsonMerge
{
  /**
   * Names of fields whose values are replaced or compared whole; the check is by name only, so it
   * applies at any depth.
   */
  private final List<String> mapObjects = new ArrayList<>();

  /**
   * Returns this so several names can be chained before merging or reducing.
   */
  public JsonMerge map(String mapWithUnknownKeys)
  {
    mapObjects.add(mapWithUnknownKeys);
    return this;
  }

  /**
   * No map fields are registered in this form, so every nested object is merged field by field.
   */
  public static JsonNode mergeFields(JsonNode mainNode, JsonNode append)
  {
    return new JsonMerge().merge(mainNode, append);
  }

  /**
   * Blank text, an unequal boolean or an empty array is replaced by returning append instead of
   * changing mainNode. Example: merging {"a":{"b":1}} with {"a":{"c":2}} recurses into a and
   * yields {"a":{"b":1,"c":2}}.
   */
  public JsonNode merge(JsonNode mainNode, JsonNode append)
  {
    if (mainNode instanceof StringNode mText
            && append instanceof StringNode aText
            && (mText.asString().isBlank() && !aText.asString().isBlank()))
    {
      return append;
    }
    else if (mainNode instanceof BooleanNode mBool
            && append instanceof BooleanNode aBool
            && (mBool.asBoolean() != aBool.asBoolean()))
    {
      return append;
    }
    else if (mainNode instanceof ArrayNode mArray
            && append instanceof ArrayNode aArray
            && (mArray.isEmpty() && !aArray.isEmpty()))
    {
      return append;
    }
    // When mainNode is not an object, get returns null and no ObjectNode branch applies, so
    // nothing is changed.
    for (String field : append.propertyNames())
    {
      var jsonNode = mainNode.get(field);
      // Checked before recursion so a map field is replaced whole even when both sides are
      // objects.
      if (mapObjects.contains(field) && mainNode instanceof ObjectNode mObj)
      {
        // data may contains unknown keys that must be left intact
        mObj.set(field, append.get(field));
      }
      else if (jsonNode != null && jsonNode.isObject())
      {
        // recursion
        merge(jsonNode, append.get(field));
      }
      else if (mainNode instanceof ObjectNode mainObj)
      {
        // add or replace
        JsonNode value = append.get(field);
        mainObj.set(field, value);
      }

    }
    return mainNode;
  }

  public static JsonNode reduceFields(JsonNode mainNode, JsonNode remove)
  {
    return new JsonMerge().reduce(mainNode, remove);
  }

  /**
   * Example: reducing {"a":1,"b":{"c":2,"d":3}} by {"a":1,"b":{"c":2}} removes a, then c inside b,
   * and b stays because {"d":3} is neither empty nor equal to {"c":2}.
   */
  public JsonNode reduce(JsonNode mainNode, JsonNode remove)
  {
    for (String field : remove.propertyNames())
    {
      var jsonNode = mainNode.get(field);
      if (jsonNode != null && jsonNode.isObject())
      {
        // recursion
        var reducer = remove.get(field);
        if (!mapObjects.contains(field))
        {
          // data may contains unknown keys that must be left intact
          reduce(jsonNode, reducer);
        }
        // An emptied object is dropped, but a map field is never dropped for being empty; because
        // this branch is taken, an empty map field also skips the equality check.
        if (mainNode instanceof ObjectNode mainObj && jsonNode.isEmpty())
        {
          if (!mapObjects.contains(field))
          {
            // data may contains unknown keys that must be left intact
            mainObj.remove(field);
          }
        }
        else if (mainNode instanceof ObjectNode mainObj1 && jsonNode.equals(reducer))
        {
          mainObj1.remove(field);
        }
      }
      else if (mainNode instanceof ObjectNode mainObj)
      {
        JsonNode value = remove.get(field);
        // A field missing from mainNode gives null here, which differs from the value to remove,
        // so nothing happens.
        if (Objects.equals(jsonNode, value))
        {
          mainObj.remove(field);
        }
      }
    }
    return mainNode;
  }

  /**
   * Removes trailing fields of mainObj that match the trailing fields of remove in name and value,
   * stopping at the first mismatch. Example: main {"a":1,"b":2,"c":3} and remove {"x":0,"c":3}
   * drop c, then b meets x and the loop returns {"a":1,"b":2}.
   */
  public JsonNode redurceReverseInOrder(JsonNode mainObj, JsonNode remove)
  {
    if(mainObj instanceof ObjectNode main) {
      // The names are copied into lists first, so removing fields from main does not disturb
      // either iteration.
      ListIterator<String> itMain = reverse(names(mainObj));
      ListIterator<String> itRem = reverse(names(remove));
      while (itMain.hasPrevious() && itRem.hasPrevious())
      {
        String fieldMain = itMain.previous();
        String fieldRem = itRem.previous();
        if (!Objects.equals(fieldMain, fieldRem))
        {
          // early exit
          return mainObj;
        } 
        var lastField = mainObj.get(fieldMain);
        var removeField = remove.get(fieldMain);
        if (!Objects.equals(lastField, removeField))
        {
          return mainObj;
        }   
        main.remove(fieldMain);
      }
    }
    return mainObj;
  }
  
  /**
   * The iterator starts after the last element, so hasPrevious and previous walk the names from
   * the end.
   */
  private static ListIterator<String> reverse(LinkedList<String> list)
  {
    return list.listIterator(list.size());
  }

  private static LinkedList<String> names(JsonNode obj)
  {
    return new LinkedList<>(obj.propertyNames());
  }


}
