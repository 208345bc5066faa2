/*
 * Turns the data objects given to the HTML dialog macros into plain values: a collection, a
 * Recordset or a delimited string becomes an ordered map from option value to display name, and an
 * init value becomes an array of candidates to preselect. The selection macros call getInitValues
 * and getValueNameMapFromDataObject and then build their markup from the results.
 * getTargetAttributeClass runs the field path through the project's script engine so that a caller
 * can pick the input naming from the target attribute's type. Shared state is limited to the
 * current object environment, which does the formatting.
 */
package ch.veltavan.ivy.htmldialog.internal.macro;

import ch.veltavan.ivy.htmldialog.internal.HtmlDialogContext;
import ch.veltavan.ivy.scripting.dataclass.mapper.IvyScriptEngineMapper;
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

/**
 * Holding utility methods for the html macros. The result is built depending
 * on the input data. Input data can be a Recordset, a List or a String
 */
public class HtmlMacroUtil
{
  /**
   * Returns an empty array for null, the collection's elements for a Collection, and otherwise a
   * one-element array holding the object's toString. Collection elements are passed on unchanged,
   * not converted to strings, so callers that compare them with String values need elements that
   * are already strings.
   */
  public static Object[] getInitValues(Object initValue)
  {
    Object[] initValueList = new Object[0];
    if (initValue != null)
    {
      if (initValue instanceof Collection<?>)
      {
        Collection<?> collection = (Collection<?>) initValue;
        initValueList = collection.toArray();
      }
      else
      {
        String string = Objects.toString(initValue, "");
        initValueList = new Object[] {string};
      }
    }
    return initValueList;
  }

  public static String formatObjectDefault(Object object)
  {
    // Formats with the current object environment, so the text depends on that environment and not
    // only on toString.
    return IIvyScriptObjectEnvironment.current().format(null, object);
  }

  /**
   * @param object
   *          Recordset or List or a String of the form:
   *          "<unused><delim1><delim2><value><delim2><name><delim1><value><delim2><name>"
   *          An item without <delim2><name> uses its text as value and name.
   * @return Map value to name
   */
  public static Map<String, String> getValueNameMapFromDataObject(Object object)
  {
    // LinkedHashMap keeps the options in input order. A duplicate value keeps its first position
    // but takes the name from its last occurrence, so duplicates collapse into one option.
    Map<String, String> map = new LinkedHashMap<>();
    if (object instanceof Collection)
    {
      for (Object o : (Collection<?>) object)
      {
        String value = IIvyScriptObjectEnvironment.current().format(null, o);
        map.put(value, value);
      }
      return map;
    }

    if (object instanceof Recordset)
    {
      Recordset rs = (Recordset) object;
      // Only the first two columns are read: column 0 gives the value and column 1 the name. A
      // Recordset with no columns falls through to the final return and yields an empty map.
      final int columnCount = rs.getKeys().size();
      if (columnCount > 1)
      {
        String valueColumnName = rs.getKeys().get(0);
        String nameColumnName = rs.getKeys().get(1);
        for (int i = 0; i < rs.size(); i++)
        {
          String value = formatObjectDefault(rs.getField(i, valueColumnName));
          String name = formatObjectDefault(rs.getField(i, nameColumnName));
          map.put(value, name);
        }
        return map;
      }
      else if (columnCount > 0)
      {
        String valueColumnName = rs.getKeys().get(0);
        for (int i = 0; i < rs.size(); i++)
        {
          String value = formatObjectDefault(rs.getField(i, valueColumnName));
          String name = value;
          map.put(value, name);
        }
        return map;
      }

    }
    else if (object instanceof String)
    {
      // string2vector always adds elements in pairs, so the two next() calls below cannot run past
      // the end.
      Vector<?> v = string2vector((String) object);
      for (Iterator<?> iter = v.iterator(); iter.hasNext();)
      {
        String value = formatObjectDefault(iter.next());
        String name = formatObjectDefault(iter.next());
        map.put(value, name);
      }

      return map;
    }

    // Null and any other type give an empty map.
    return map;
  }

  /**
   * format: <unused><delim1><delim2><value><delim2><name><delim1>
   * <value><delim2><name>
   * 
   * @param ds
   * @return vector of strings, always alternating value and name
   */
  protected static Vector<String> string2vector(String ds)
  {
    Vector<String> strDataSource = new Vector<>();
    String itemDelimiter = "|";
    String valueDelimiter = "#";
    // Strings shorter than three characters give an empty vector, so the default delimiters are
    // never used. Character 0 is ignored, character 1 separates items and character 2 separates
    // value from name.
    if (ds.length() >= 3)
    {
      itemDelimiter = ds.substring(1, 2);
      valueDelimiter = ds.substring(2, 3);
      // StringTokenizer skips empty tokens. With "x;=a=Apple;;b" the tokens are "a=Apple" and "b",
      // which give [a, Apple, b, b].
      StringTokenizer tokenizer = new StringTokenizer(ds.substring(3), itemDelimiter);
      while (tokenizer.hasMoreTokens())
      {
        String line = tokenizer.nextToken();
        // Only the first value delimiter splits, so "a=b=c" gives value "a" and name "b=c". "a="
        // gives an empty name.
        int idx = line.indexOf(valueDelimiter);
        if (idx >= 0)
        {
          strDataSource.addElement(line.substring(0, idx));
          strDataSource.addElement(line.substring(idx + 1));
        }
        else
        {
          strDataSource.addElement(line);
          strDataSource.addElement(line);
        }
      }
    }
    return strDataSource;
  }

  public static IIvyClass<?> getTargetAttributeClass(HtmlDialogContext context, String fieldName)
  {
    // '$' separates the path levels of a field name, so "person$name" becomes "in.person.name".
    // fieldName must not be null, because it is used before the try block.
    String fieldpath = "in." + fieldName.replace('$', '.');
    try
    {
      IIvyScriptEngine engine = IvyScriptEngineMapper.from(context.getProject());
      IIvyScriptContext scriptContext = context.getPageRequest().getContext(null);
      IIvyScriptInstruction instr = engine.parse(fieldpath, scriptContext);
      return engine.determineType(instr, scriptContext);
    }
    catch (Exception ex)
    {
      // Any parse or type failure is logged with the field path and ends in null, which the
      // callers treat as an unknown type.
      context.getRuntimeLogger().error("Could not determine type of target process attribute ''{0}''. Please check if this field exists.",
              ex, fieldpath);
    }
    return null;
  }

}
