/*
 * Helpers for the HTML dialog macros. They turn macro arguments into the shapes the renderers
 * need: an array of initial values, an insertion-ordered value-to-label map built from a
 * collection, recordset or delimited string, and the script type of a target process attribute.
 * All value formatting goes through the current script object environment's default format.
 */
package ch.veltavan.ivy.htmldialog.internal.macro;

import ch.veltavan.ivy.htmldialog.internal.HtmlDialogContext;
import ch.veltavan.ivy.java.IvyScriptEngineProvider;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;
import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.ivy.scripting.objects.util.IIvyScriptObjectEnvironment;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.Vector;

public class HtmlMacroUtil
{
  /**
   * Null gives an empty array, and a Collection gives its elements in iteration order. Any other
   * object gives a one-element array holding its toString text.
   */
  public static Object[] getInitValues(Object initValue)
  {
    Object[] initValueList = new Object[0];

    if (initValue != null) {
      if (initValue instanceof Collection<?>) {
        Collection<?> lst = (Collection<?>) initValue;
        initValueList = lst.toArray();
      }
      else {
        String string = Objects.toString(initValue, "");
        initValueList = new Object[] { string };
      }
    }
    return initValueList;
  }

  /**
   * Returns a LinkedHashMap, so entries keep source order. A repeated value overwrites the earlier
   * label but stays at its first position. Unsupported types, null, and recordsets without columns
   * all yield an empty map.
   */
  public static Map<String, String> getValueNameMapFromDataObject(Object object)
  {
    Map<String, String> map = new LinkedHashMap<>();

    if (object instanceof Collection) {
      Collection<?> col = (Collection<?>) object;

      // For a plain collection each formatted element is both value and label.
      for (Object o : col) {

        String value = IIvyScriptObjectEnvironment.current().format(null, o);
        map.put(value, value);
      }
      return map;
    }
    else if (object instanceof Recordset) {
      Recordset rs = (Recordset) object;

      int columnCount = rs.getKeys().size();
      if (columnCount > 0) {
        // The first recordset column supplies values and the optional second column supplies
        // labels. With only one column, the label equals the value.
        String valueColumnName = (String) rs.getKeys().get(0);
        String nameColumnName = columnCount > 1 ? (String) rs.getKeys().get(1) : null;

        for (int i = 0; i < rs.size(); i++)
        {
          String value = formatObjectDefault(rs.getField(i, valueColumnName));
          String name = value;
          if (nameColumnName != null) {
            name = formatObjectDefault(rs.getField(i, nameColumnName));
          }
          map.put(value, name);
        }
        return map;
      }
    }
    else if (object instanceof String) {
      Vector<?> v = string2vector((String) object);
      Iterator<?> iter = v.iterator();
      // Reading two elements per pass is safe because string2vector always adds elements in
      // value/label pairs.
      while (iter.hasNext())
      {
        String value = formatObjectDefault(iter.next());
        String name = formatObjectDefault(iter.next());
        map.put(value, name);
      }

      return map;
    }
    return map;
  }

  /**
   * The character at index 0 is skipped. Index 1 is the item delimiter, index 2 is the value
   * delimiter, and the data starts at index 3. For example "x;=a=A;b" yields [a, A, b, b]: "a=A"
   * splits at the first '=', and "b" has no delimiter so it is used twice. Input shorter than
   * three characters gives an empty vector.
   */
  public static Vector<String> string2vector(String str)
  {
    Vector<String> strDataSource = new Vector<>();
    String line;
    if (str.length() >= 3) {
      String itemDelimiter = str.substring(1, 2);

      String valueDelimiter = str.substring(2, 3);
      // StringTokenizer skips empty tokens, so consecutive item delimiters produce no empty
      // entries.
      StringTokenizer tokenizer = new StringTokenizer(str.substring(3), itemDelimiter);
      while (tokenizer.hasMoreTokens()) {
        line = tokenizer.nextToken();
        int idx = line.indexOf(valueDelimiter);
        if (idx >= 0) {
          strDataSource.addElement(line.substring(0, idx));
          strDataSource.addElement(line.substring(idx + 1));
        }
        else {
          strDataSource.addElement(line);
          strDataSource.addElement(line);
        }
      }
      return strDataSource;
    }
    return strDataSource;
  }
  
  /**
   * Maps a field name to a script path by replacing every '$' with '.', so "order$items" becomes
   * "in.order.items". It then parses that path and asks the engine for its static type. Any
   * failure is logged to the runtime logger and returns null.
   */
  public static IIvyClass<?> getTargetAttributeClass(HtmlDialogContext context, String fieldName) {
    String fieldpath = "in."+fieldName.replace('$', '.');
    try {
      IIvyScriptEngine engine = IvyScriptEngineProvider.of(context.getProject());
      IIvyScriptContext scriptContext = context.getPageRequest().getContext(null);
      IIvyScriptInstruction instr = engine.parse(fieldpath, scriptContext);
      return engine.determineType(instr, scriptContext);
    }
    catch (Exception ex)
    {
        context.getRuntimeLogger().error("Could not determine type of target process attribute ''{0}''." +
                " Please check if this field exists.", ex, fieldpath);
    }
    return null;
  }
  
  public static String formatObjectDefault(Object object)
  {
    return IIvyScriptObjectEnvironment.current().format(null, object);
  }
  
}
