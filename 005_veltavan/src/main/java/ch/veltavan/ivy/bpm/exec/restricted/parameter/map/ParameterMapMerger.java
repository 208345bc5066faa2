/*
 * Rebuilds nested structures from a flat map whose keys encode paths with '$' or '.' delimiters: a
 * single delimiter sets a field of a map, a doubled one spreads values over the rows of a list of
 * maps, and a delimiter carrying a number addresses one list row. mergeParameters hands each entry
 * to mergeValue, which tokenizes the key, splits off the last step and calls one of three merge
 * methods. Each stores its partial result under the shortened key and calls mergeValue again, so a
 * path is built from the inside out. Leftover keys still holding a delimiter are then stripped.
 */
package ch.veltavan.ivy.bpm.exec.restricted.parameter.map;

import ch.veltavan.log.Logger;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ParameterMapMerger
{
  /**
   * Receives every rejected key and every shape conflict as an error line; those cases are
   * skipped, not thrown.
   */
  private final Logger runtimeLog;

  public ParameterMapMerger(Logger runtimeLog)
  {
    this.runtimeLog = runtimeLog;
  }

  /**
   * Returns a new map; the input map itself is not written to. When two keys give one path
   * conflicting shapes, the one merged first wins and the other is logged, so the outcome follows
   * the input map's iteration order.
   */
  public Map<String, Object> mergeParameters(Map<String, Object> originalParameters)
  {
    Map<String, Object> resultingParameters = new HashMap<>();
    for (String key : originalParameters.keySet().toArray(new String[]{}))
    {
      mergeValue(key, originalParameters.get(key), resultingParameters);
    }

    // The merge methods leave intermediate entries such as "x$a" in the result alongside the final
    // "x"; this pass drops them.
    removeUnusedKeys(resultingParameters);
    return resultingParameters;
  }

  /**
   * Walks nested maps and ArrayLists and removes every key containing '$' or '.'. Entries that are
   * removed are not descended into.
   */
  @SuppressWarnings("unchecked")
  private void removeUnusedKeys(Map<String, Object> map)
  {
    // Iterates over a copied key array so that map.remove can run inside the loop.
    for (String key : map.keySet().toArray(new String[]{}))
    {
      if (key.indexOf('$') > -1 || key.indexOf('.') > -1)
      {
        map.remove(key);
      }
      else if (map.get(key) instanceof Map)
      {
        removeUnusedKeys((Map<String, Object>) map.get(key));
      }
      else if (map.get(key) instanceof ArrayList<?>)
      {
        removeUnusedKeys2((ArrayList<Object>) map.get(key));
      }
    }
  }

  /**
   * List counterpart of removeUnusedKeys: it only recurses into map and ArrayList elements and
   * removes nothing from the list itself.
   */
  @SuppressWarnings("unchecked")
  private void removeUnusedKeys2(ArrayList<Object> list)
  {
    for (Object entry : list)
    {
      if (entry instanceof Map)
      {
        removeUnusedKeys((Map<String, Object>) entry);
      }
      else if (entry instanceof ArrayList<?>)
      {
        removeUnusedKeys2((ArrayList<Object>) entry);
      }
    }
  }

  /**
   * Merges one flat entry into resultingParameters. It is called again by the three merge methods,
   * each time with a shorter key and the structure built so far as the value, until the key has no
   * delimiter left.
   */
  @SuppressWarnings("unchecked")
  private void mergeValue(String nextKey, Object value, Map<String, Object> resultingParameters)
  {
    if (nextKey == null || nextKey.trim().length() == 0)
    {
      logError("Invalid empty key");
      return;
    }
    // For example, "x$a$b" becomes ["x", $, "a", $, "b"], and "x$2$b" becomes ["x", $2$ (row 2),
    // "b"].
    Object[] tokenizedKey = tokenizeKey(nextKey);
    if (!isValidKey(tokenizedKey))
    {
      logError("Invalid key " + nextKey);
      return;
    }
    if (containsDelimiter(tokenizedKey))
    {
      String fieldName = null;
      Delimiter lastDelimiter = null;
      String leftOverKey = null;

      // A key ending in a name gives a field to set; a key ending in a row delimiter (isValidKey
      // allows only that kind at the end) means the value goes straight into the row.
      if (tokenizedKey[tokenizedKey.length - 1] instanceof String)
      {
        fieldName = (String) tokenizedKey[tokenizedKey.length - 1];
        lastDelimiter = (Delimiter) tokenizedKey[tokenizedKey.length - 2];
        // Cuts the name and its delimiter off the end by length: "x$a$b" gives fieldName "b" and
        // leftOverKey "x$a".
        leftOverKey = nextKey.substring(0, nextKey.length() - fieldName.length() - lastDelimiter.delimiter().length());
      }
      else
      {
        lastDelimiter = (Delimiter) tokenizedKey[tokenizedKey.length - 1];
        fieldName = null;
        leftOverKey = nextKey.substring(0, nextKey.length() - lastDelimiter.delimiter().length());
      }

      if (lastDelimiter.kind() == DelimiterKind.NORMAL_DOLLAR_DELIMITER)
      {
        mergeNormalDelimiterValue(value, resultingParameters, fieldName, leftOverKey);
      }
      else if (lastDelimiter.kind() == DelimiterKind.DOUBLE_DOLLAR_DELIMITER)
      {
        mergeDoubleDelimiterValue(value, resultingParameters, fieldName, leftOverKey);
      }
      else if (lastDelimiter.kind() == DelimiterKind.DOLLAR_ROWINDEX_DELIMITER)
      {
        mergerRowIndexDelimiterValue(value, resultingParameters, fieldName, lastDelimiter, leftOverKey);
      }
    }
    else
    {
      // A key without a delimiter is stored as it is and overwrites any earlier value under that
      // key.
      resultingParameters.put(nextKey, value);
    }
  }

  /**
   * Handles keys whose last delimiter is "$n$" or a trailing "$n". The list under leftOverKey is
   * created if absent, and row n is either a map whose field is set or, without a field name, the
   * value itself. Example: "x$2$b" = v gives x = [null, null, {b=v}].
   */
  @SuppressWarnings("unchecked")
  private void mergerRowIndexDelimiterValue(Object value,
          Map<String, Object> resultingParameters,
          String fieldName,
          Delimiter lastDelimiter,
          String leftOverKey)
  {
    Object listElement = null;
    Object existingValue = resultingParameters.get(leftOverKey);
    if (!(existingValue == null || existingValue instanceof ArrayList))
    {
      logError("Don't mix up $ and $$ or $n$ delimiters to set fields. Tried to set " + fieldName + " on "
              + leftOverKey);
      return;
    }
    ArrayList<Object> listElements = (ArrayList<Object>) existingValue;
    if (listElements == null)
    {
      listElements = new ArrayList<Object>();
      resultingParameters.put(leftOverKey, listElements);
    }
    // A row beyond the current list size reads as null, the same as an unset row.
    try
    {
      listElement = listElements.get(lastDelimiter.rowIndex());
    }
    catch (IndexOutOfBoundsException ex)
    {
    }

    if (fieldName != null)
    {
      Map<String, Object> oneElementInTheArrayList;
      if (listElement == null)
      {
        oneElementInTheArrayList = new HashMap<String, Object>();
        // Pads the list with nulls so that set at the row index does not throw.
        ensureCanSetAtIndex(listElements, lastDelimiter.rowIndex());
        listElements.ensureCapacity((lastDelimiter.rowIndex() + 1));
        listElements.set(lastDelimiter.rowIndex(), oneElementInTheArrayList);
      }
      else
      {
        if (!(listElement instanceof Map<?, ?>))
        {
          logError("Don't mix up xyz$n$ and xyz$n$abc to set fields. Tried to set " + fieldName + " on "
                  + leftOverKey);
          return;
        }
        oneElementInTheArrayList = (Map<String, Object>) listElement;
      }
      // String arrays are stored as ArrayLists, so removeUnusedKeys2 and later merges see a list
      // type.
      if (value instanceof String[])
      {
        value = new ArrayList<String>(Arrays.asList((String[]) value));
      }
      oneElementInTheArrayList.put(fieldName, value);
    }
    else
    {
      // With no field name the value replaces whatever the row held, including an existing map.
      if (listElement == null)
      {
        ensureCanSetAtIndex(listElements, lastDelimiter.rowIndex());
        listElements.ensureCapacity((lastDelimiter.rowIndex() + 1));
      }
      listElements.set(lastDelimiter.rowIndex(), value);
    }
    // more keys to come
    if (tokenizeKey(leftOverKey).length > 1)
    {
      // Re-merges the shortened key with the whole list as the value, so for "y$a$2$b" the list
      // ends up as field "a" of the map under "y".
      mergeValue(leftOverKey, listElements, resultingParameters);
    }
  }

  /**
   * Handles "$$" or "..": the value becomes a list, and element i is written as field fieldName
   * into row i of the list under leftOverKey. Rows are created as maps when missing. Example:
   * "x$$b" = ["1","2"] gives x = [{b=1}, {b=2}]; a later "x$$c" = ["3"] adds c=3 to the first row.
   */
  @SuppressWarnings("unchecked")
  private void mergeDoubleDelimiterValue(Object value,
          Map<String, Object> resultingParameters,
          String fieldName,
          String leftOverKey)
  {
    Object listElement = null;
    Object existingValue = resultingParameters.get(leftOverKey);
    if (!(existingValue == null || existingValue instanceof ArrayList))
    {
      logError("Don't mix up $ and $$ or $n$ delimiters to set fields. Tried to set " + fieldName + " on "
              + leftOverKey);
      return;
    }

    ArrayList<Object> listElements = (ArrayList<Object>) existingValue;
    if (listElements == null)
    {
      listElements = new ArrayList<Object>();
      resultingParameters.put(leftOverKey, listElements);
    }

    // Normalizes the value to an ArrayList: a String becomes a one-element list, a String array
    // its list, and a map is split into rows by convertMapToArrayList. Any other type is logged
    // and ignored.
    if (value instanceof String)
    {
      ArrayList<Object> newOne = new ArrayList<Object>();
      newOne.add(value);
      value = newOne;
    }

    if (value instanceof String[])
    {
      value = new ArrayList<String>(Arrays.asList((String[]) value));
    }

    if (value instanceof Map<?, ?>)
    {
      value = convertMapToArrayList((Map<String, Object>) value);
    }

    if (!(value instanceof ArrayList<?>))
    {
      logError("Object value expected to be of type ArrayList, but " + value + " is of type " +
              (value != null ? value.getClass().toString() : "null"));
      return;
    }

    // Only the rows up to the value's size are touched; longer existing lists keep their extra
    // rows as they are.
    for (int i = 0; i < ((ArrayList<?>) value).size(); i++)
    {
      Object oneFieldOfTheElementInTheArrayList = ((ArrayList<?>) value).get(i);
      listElement = null;
      try
      {
        listElement = listElements.get(i);
      }
      catch (IndexOutOfBoundsException ex)
      {
      }

      Map<String, Object> oneElementInTheArrayList;
      if (listElement == null)
      {
        oneElementInTheArrayList = new HashMap<String, Object>();
        ensureCanSetAtIndex(listElements, i);
        listElements.ensureCapacity((i + 1));
        listElements.set(i, oneElementInTheArrayList);
      }
      else
      {
        if (!(listElement instanceof Map<?, ?>))
        {
          logError("Don't mix up xyz$n$ and xyz$n$abc to set fields. Tried to set " + fieldName + " on "
                  + leftOverKey);
          return;
        }
        oneElementInTheArrayList = (Map<String, Object>) listElement;
      }
      oneElementInTheArrayList.put(fieldName, oneFieldOfTheElementInTheArrayList);
    }
    // Looks at the delimiter before the last name of leftOverKey to decide how the built list is
    // handed up.
    Object[] previousTokens = tokenizeKey(leftOverKey);
    // more keys to come
    if (previousTokens.length > 1)
    {
      Delimiter previousDelimiter = (Delimiter) previousTokens[previousTokens.length - 2];
      if (previousDelimiter.kind() == DelimiterKind.NORMAL_DOLLAR_DELIMITER
              || previousDelimiter.kind() == DelimiterKind.DOLLAR_ROWINDEX_DELIMITER)
      {
        mergeValue(leftOverKey, listElements, resultingParameters);
      }
      else
      {
        // When the outer step is also a "$$", the list is wrapped once, so the outer merge places
        // it whole into row 0 rather than spreading its rows across outer rows.
        ArrayList<Object> newOne = new ArrayList<>();
        newOne.add(listElements);
        mergeValue(leftOverKey, newOne, resultingParameters);
      }
    }
  }

  /**
   * Handles a single '$' or '.': sets fieldName in the map under leftOverKey, creating the map if
   * absent. Fails with a log entry if a list is already stored there.
   */
  @SuppressWarnings("unchecked")
  private void mergeNormalDelimiterValue(Object value,
          Map<String, Object> resultingParameters,
          String fieldName,
          String leftOverKey)
  {
    Object existingValue = resultingParameters.get(leftOverKey);
    if (!(existingValue == null || existingValue instanceof Map))
    {
      logError("Don't mix up $ and $$ or $n$ delimiters to set fields. Tried to set " + fieldName + " on "
              + leftOverKey);
      return;
    }
    Map<String, Object> localMap = (Map<String, Object>) existingValue;
    if (localMap == null)
    {
      localMap = new HashMap<String, Object>();
      resultingParameters.put(leftOverKey, localMap);
    }

    localMap.put(fieldName, value);
    // more keys to come
    if (tokenizeKey(leftOverKey).length > 1)
    {
      // The same map object is re-merged under the shorter key, so later keys sharing the prefix
      // write into the map already placed in the parent. Example: "x$a$b" = v gives "x$a" = {b=v},
      // then x = {a={b=v}}.
      mergeValue(leftOverKey, localMap, resultingParameters);
    }
  }

  /**
   * Turns a map into rows of maps. Without array values the result is a one-element list holding
   * the map itself. Otherwise the result has as many rows as the longest array value, and array
   * element i of each key goes into row i. Example: {a=["1","2"], b="z"} gives [{a=1, b=z},
   * {a=2}].
   */
  private static ArrayList<Object> convertMapToArrayList(Map<String, Object> map)
  {
    boolean isSimpleMapWithSimpleValues = true;
    int maxValueStringArraySize = -1;
    Iterator<?> iter = map.keySet().iterator();
    while (iter.hasNext())
    {
      Object nextKey = iter.next();
      Object nextValue = map.get(nextKey);

      if (nextValue != null && nextValue.getClass().isArray())
      {
        isSimpleMapWithSimpleValues = false;
        int arraySize = Array.getLength(nextValue);
        if (arraySize > maxValueStringArraySize)
        {
          maxValueStringArraySize = arraySize;
        }
      }
    }
    if (isSimpleMapWithSimpleValues == true)
    {
      ArrayList<Object> newOne = new ArrayList<Object>();
      newOne.add(map);
      return newOne;
    }

    ArrayList<Object> newOne = new ArrayList<Object>(maxValueStringArraySize);
    for (int i = 0; i < maxValueStringArraySize; i++)
    {
      newOne.add(new HashMap<>());
    }
    for (Map.Entry<String, Object> entry : map.entrySet())
    {
      String nextKey = entry.getKey();
      Object nextValue = entry.getValue();
      // A non-array value, null included, is treated as a one-element array, so it lands only in
      // row 0.
      if (nextValue == null || !nextValue.getClass().isArray())
      {
        nextValue = new Object[] { nextValue};
      }
      for (int i = 0; i < Array.getLength(nextValue); i++)
      {
        @SuppressWarnings("unchecked")
        Map<String, Object> m = ((Map<String, Object>) newOne.get(i));
        m.put(nextKey, Array.get(nextValue, i));
      }
    }
    return newOne;
  }

  /**
   * Accepts a key only if it is non-empty, starts with a name, has no blank names, and ends in a
   * name or a row delimiter. Example: "$a" and "a$" are rejected, while "a$3" passes.
   */
  private boolean isValidKey(Object[] tokenizedKey)
  {
    if (tokenizedKey.length == 0)
    {
      return false;
    }
    if (!checkStrings(tokenizedKey))
    {
      return false;
    }
    if (!(tokenizedKey[tokenizedKey.length - 1] instanceof String)
            && !(tokenizedKey[tokenizedKey.length - 1] instanceof Delimiter && ((Delimiter) tokenizedKey[tokenizedKey.length - 1]).kind() == DelimiterKind.DOLLAR_ROWINDEX_DELIMITER))
    {
      return false;
    }
    if (!(tokenizedKey[0] instanceof String))
    {
      return false;
    }
    return true;
  }

  /**
   * False if any name token is empty or only whitespace, as in "a$ $b".
   */
  private boolean checkStrings(Object[] tokenizedKey)
  {
    for (Object obj : tokenizedKey)
    {
      if (obj instanceof String)
      {
        if (((String) obj).trim().length() == 0)
        {
          return false;
        }
      }
    }
    return true;
  }

  private void logError(String msg)
  {
    runtimeLog.error("ParameterMapMerger: " + msg);
  }

  /**
   * Appends nulls until rowIndex is a valid index: rowIndex 2 on an empty list gives [null, null,
   * null].
   */
  private void ensureCanSetAtIndex(ArrayList<Object> valuesOfField, int rowIndex)
  {
    while (rowIndex + 1 > valuesOfField.size())
    {
      valuesOfField.add(null);
    }
  }

  private boolean containsDelimiter(Object[] tokenizedKey)
  {
    for (Object key : tokenizedKey)
    {
      if (key instanceof Delimiter)
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns names as Strings and delimiters as Delimiter objects, in key order.
   */
  public Object[] tokenizeKey(String key)
  {
    ArrayList<Object> result = new ArrayList<>();
    tokenizeKey(key, result);
    return result.toArray(new Object[]{});
  }

  /**
   * Splits off everything before the first delimiter, then repeats on the rest of the key after
   * that delimiter.
   */
  private void tokenizeKey(String key, ArrayList<Object> tokens)
  {
    if (StringUtils.indexOfAny(key, new CharSequence[] { "$", "."}) > -1)
    {
      Delimiter nextDelimiter = getNextDelimiter(key);
      // An empty prefix is skipped; this happens at a leading delimiter and when one row delimiter
      // directly follows another.
      String firstToken = key.substring(0, key.indexOf(nextDelimiter.delimiter()));
      if (!"".equals(firstToken))
      {
        tokens.add(firstToken);
      }
      tokens.add(nextDelimiter);
      String restOfKey = key.substring(key.indexOf(nextDelimiter.delimiter()) + nextDelimiter.delimiter().length());
      if (restOfKey.length() > 0)
      {
        tokenizeKey(restOfKey, tokens);
      }
    }
    else
    {
      tokens.add(key);
    }
  }

  /**
   * Classifies the first '$' or '.' in the text by the character after it: a digit starts a row
   * delimiter, a second '$' or '.' forms a double delimiter, and anything else a normal one.
   * Returns null when the text has none.
   */
  private Delimiter getNextDelimiter(String fieldDescription)
  {
    int startDelimiterIndex = StringUtils.indexOfAny(fieldDescription, new CharSequence[] { "$", "."});
    if (startDelimiterIndex > -1)
    {
      // A delimiter at the very end has no following character; '\0' then selects the normal kind.
      char c = startDelimiterIndex + 1 < fieldDescription.length() ? fieldDescription.charAt(startDelimiterIndex + 1) : '\0';
      if (isInteger(c))
      {
        int nextDelimiterIndex = StringUtils.indexOfAny(fieldDescription.substring(startDelimiterIndex + 1),
                new CharSequence[]{"$", "."});
        int endNextDelimiterIndex;
        int startNextDelimiterIndex;
        // For "$3$b" the delimiter is "$3$" with row 3. If a digit follows the closing '$', as in
        // "$3$4$b", that '$' is left out ("$3") so it can open the next row delimiter "$4$".
        if (nextDelimiterIndex > 0)
        {
          endNextDelimiterIndex = startDelimiterIndex + 1 + nextDelimiterIndex + 1;
          startNextDelimiterIndex = endNextDelimiterIndex - 1;
          if (fieldDescription.length() > endNextDelimiterIndex
                  && isInteger(fieldDescription.charAt(endNextDelimiterIndex)))
          {
            endNextDelimiterIndex--;
          }
        }
        else
        {
          // A row index running to the end, as in "a$3", gives the delimiter "$3".
          endNextDelimiterIndex = fieldDescription.length();
          startNextDelimiterIndex = endNextDelimiterIndex;
        }
        String delimiter = fieldDescription.substring(startDelimiterIndex, endNextDelimiterIndex);
        String rowIndexStr = fieldDescription.substring(startDelimiterIndex + 1, startNextDelimiterIndex);
        int rowIndex;
        try
        {
          rowIndex = Integer.parseInt(rowIndexStr);
          return new Delimiter(DelimiterKind.DOLLAR_ROWINDEX_DELIMITER, rowIndex, delimiter);
        }
        catch (Exception ex)
        {
          // A row index with non-digits, as in "$3x$", makes this exception propagate out of
          // tokenizeKey and mergeParameters; it is not logged.
          throw new IllegalArgumentException("Could not parese row index.", ex);
        }
      }
      else if (c == '$' || c == '.')
      {
        // The double delimiter text is the first character repeated, so "$$" gives "$$" and ".."
        // gives "..".
        String delimiter = String.valueOf(fieldDescription.charAt(startDelimiterIndex));
        return new Delimiter(DelimiterKind.DOUBLE_DOLLAR_DELIMITER, -1, delimiter + delimiter);
      }
      else
      {
        String delimiter = String.valueOf(fieldDescription.charAt(startDelimiterIndex));
        return new Delimiter(DelimiterKind.NORMAL_DOLLAR_DELIMITER, -1, delimiter);
      }
    }
    return null;
  }

  /**
   * True when the single character parses as an integer, which holds for a decimal digit; '-', '+'
   * and '\0' give false.
   */
  private boolean isInteger(char c)
  {
    try
    {
      Integer.parseInt(Character.toString(c));
      return true;
    }
    catch (Exception ex)
    {
      // nothing to do
    }
    return false;
  }
}
