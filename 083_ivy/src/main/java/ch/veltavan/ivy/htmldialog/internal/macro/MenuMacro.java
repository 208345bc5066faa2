/*
 * Builds an HTML select element for a form field. getMenu turns the init value into candidate
 * strings and replaces a null extra-HTML string with an empty one. menu then sends the data on by
 * type: null gets an empty select, and a Collection, Recordset or delimited String each get their
 * own option builder. Every builder writes the name, size and extra HTML attributes, escapes
 * option values and labels, and marks an option selected when its value equals one of the init
 * strings. Any other data type is logged and produces an empty string.
 */
package ch.veltavan.ivy.htmldialog.internal.macro;

import ch.veltavan.ivy.htmldialog.internal.HtmlDialogContext;
import ch.veltavan.ivy.htmldialog.internal.XmlUtil;
import ch.veltavan.ivy.scripting.objects.Recordset;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Objects;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;

public class MenuMacro
{
  public static String getMenu(HtmlDialogContext context,
                             Object obj,
                             String fld,
                             int size,
                             Object initValue,
                             String html_code)
  {
    Object[] initValueList = HtmlMacroUtil.getInitValues(initValue);
    // Without this default the string concatenation below would write the word "null" into the
    // tag.
    html_code = StringUtils.defaultString(html_code);
    return menu(context, obj, fld, size, initValueList, html_code);
  }

  public static String menu(HtmlDialogContext context, Object data, String fld, int size,
          Object[] initValueList, String html_code)
  {
    String[] initValues = new String[0];
    if (initValueList != null)
    {
      initValues = new String[initValueList.length];
      for (int v = 0; v < initValueList.length; v++)
      {
        // Init values are compared as strings, so null elements become "" and match only an empty
        // option value.
        String initValue = Objects.toString(initValueList[v], "");
        initValues[v] = initValue;
      }
    }

    // if data == null -> empty menu
    if (data == null)
    {
      // A null data object still renders a select with no options. An unsupported type, by
      // contrast, renders nothing at all.
      return menu_empty(fld, size, html_code);
    }
    if (data instanceof Collection)
    {
      return menu_list((Collection) data, fld, size, initValues, html_code);
    }
    if (data instanceof Recordset)
    {
      return menu_recordset((Recordset) data, fld, size, initValues, html_code);
    }
    if (data instanceof String)
    {
      return menu_string((String) data, fld, size, initValues, html_code);
    }

    context.getRuntimeLogger().error("MenuMacro: Data must be a Recordset or a List or a String");
    return "";
  }

  // *************************************************
  // RECORDSET IMPLEMENTATION ************************
  // *************************************************

  /**
   * If the recordset has two columns, the first will be used as values; the
   * second as names; If there is only onecolumn, both will be the same;
   *
   * @param rs
   *          Recordset
   * @param fld
   *          fieldname
   * @param size
   *          menu size
   * @param initValues
   *          initial values
   * @param html_code
   *          additional html code
   * @return generated html_code
   */
  private static String menu_recordset(Recordset rs,
          String fld,
          int size,
          String[] initValues,
          String html_code)
  {
    if (rs == null)
    {
      return null;
    }
    StringBuilder builder = new StringBuilder();
    final int columnCount = rs.getKeys().size();
    int rowCount = rs.size();
    // The keys stay null when the columns are missing. No row reads them then, because zero
    // columns take the placeholder branch and one column reads only the value key.
    String valueColumnKey = columnCount > 0 ? rs.getKeys().get(0) : null;
    String nameColumnKey = columnCount > 1 ? rs.getKeys().get(1) : null;

    builder.append("<select name=\"").append(fld).append("\" size=\"");
    builder.append("" + size).append("\"");
    builder.append(" " + html_code);
    builder.append(" >\n");

    for (int i = 0; i < rowCount; i++)
    {
      builder.append("<option value=\"");
      if (columnCount < 1)
      {
        // With no columns each row becomes a placeholder option, so the number of options still
        // matches the row count.
        builder.append("no_value\">no_value");
      }
      else
      {
        // The option value uses plain toString, the same conversion as the init values, while the
        // label uses the environment format. The two texts can therefore differ for the same
        // field.
        String value = Objects.toString(rs.getField(i, valueColumnKey), "");
        XmlUtil.escapeHtml(value, builder);
        builder.append("\"");

        if (value != null)
        {
          for (String initValue : initValues)
          {
            if (value.equals(initValue))
            {
              // The first matching init value is enough, and the break keeps the attribute from
              // being written twice.
              builder.append(" selected=\"\" ");
              break;
            }
          }
        }
        builder.append(">");

        // A single-column Recordset shows its value column as the label.
        if (columnCount < 2)
        {
          String item = HtmlMacroUtil.formatObjectDefault(rs.getField(i, valueColumnKey));
          XmlUtil.escapeHtml(item, builder);
        }
        else
        {
          String item = HtmlMacroUtil.formatObjectDefault(rs.getField(i, nameColumnKey));
          XmlUtil.escapeHtml(item, builder);
        }
      }
      builder.append("</option>").append(System.lineSeparator());
    }
    builder.append("</select>");
    return builder.toString();
  }

  // *************************************************
  // LIST IMPLEMENTATION *****************************
  // *************************************************

  /**
   * Every value will be used as name and value
   *
   * @param list
   * @param fld
   * @param size
   * @param initValues
   * @param html_code
   * @return html code
   */
  private static String menu_list(Collection<?> list,
          String fld,
          int size,
          String[] initValues,
          String html_code)
  {
    // Unlike getValueNameMapFromDataObject, this builder does not drop duplicates: each list
    // element, repeated or not, becomes its own option.
    StringBuilder builder = new StringBuilder();

    builder.append("<select name=\"").append(fld).append("\" size=\"");
    builder.append("" + size).append("\"");
    builder.append(" " + html_code);
    builder.append(" >\n");

    for (Object obj : list)
    {
      String value = Objects.toString(obj, "");
      // The value comes from toString, so it matches the init strings, while the label text comes
      // from the environment format.
      String item = HtmlMacroUtil.formatObjectDefault(obj);
      builder.append("<option value=\"");
      XmlUtil.escapeHtml(value, builder);
      builder.append("\"");

      if (value != null)
      {
        for (String initValue : initValues)
        {
          if (value.equals(initValue))
          {
            builder.append(" selected=\"\" ");
            break;
          }
        }
      }
      builder.append(">");
      XmlUtil.escapeHtml(item, builder);
      builder.append("</option>").append(System.lineSeparator());
    }
    builder.append("</select>");
    return builder.toString();
  }

  private static String menu_empty(String fld, int size, String html_code)
  {
    StringBuilder builder = new StringBuilder();

    builder.append("<select name=\"").append(fld).append("\" size=\"");
    builder.append("" + size).append("\"");
    builder.append(" " + html_code);
    // No line break is written before the closing tag, because there are no options to separate.
    builder.append(" >");
    builder.append("</select>");
    return builder.toString();
  }

  // *************************************************
  // STRING IMPLEMENTATION **************************
  // *************************************************

  /**
   * @param data
   * @param fld
   * @param size
   * @param initValues
   * @param html_code
   * @return the menu constructed from the data
   */
  private static String menu_string(String data,
          String fld,
          int size,
          String[] initValues,
          String html_code)
  {
    StringBuilder builder = new StringBuilder();

    // string2vector returns value and name in alternating order, so every pair of elements below
    // is one option.
    Vector<?> ds = HtmlMacroUtil.string2vector(data);
    builder.append("<select name=\"").append(fld).append("\" size=\"");
    builder.append("" + size).append("\"");
    builder.append(" " + html_code);
    builder.append(" >\n");

    Enumeration<?> elements = ds.elements();
    while (elements.hasMoreElements())
    {
      String value = (String) elements.nextElement();
      // One pair of surrounding double quotes is stripped: the item "\"1\"#\"One\"" gives value 1
      // and label One.
      if (value.startsWith("\"") && value.endsWith("\""))
      {
        value = value.substring(1, value.length() - 1);
      }
      // This second read always succeeds, because string2vector adds elements in pairs.
      String itemName = (String) elements.nextElement();
      if (itemName.startsWith("\"") && itemName.endsWith("\""))
      {
        itemName = itemName.substring(1, itemName.length() - 1);
      }

      builder.append("<option value=\"");
      XmlUtil.escapeHtml(value, builder);
      builder.append("\"");

      if (value != null)
      {
        for (String initValue : initValues)
        {
          if (value.equals(initValue))
          {
            builder.append(" selected=\"\" ");
            break;
          }
        }
      }
      builder.append(">");

      // An item written with an empty name, such as "a#", shows its value "a" as the label.
      if (itemName == null || itemName.length() == 0)
      {
        XmlUtil.escapeHtml(value, builder);
      }
      else
      {
        XmlUtil.escapeHtml(itemName, builder);
      }
      builder.append("</option>").append(System.lineSeparator());
    }
    builder.append("</select>");
    return builder.toString();
  }
}
