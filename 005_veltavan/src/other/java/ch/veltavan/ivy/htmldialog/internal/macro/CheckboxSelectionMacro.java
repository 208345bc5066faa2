/*
 * Renders a selection source as an HTML table of checkboxes for one target field. The public entry
 * point normalises its inputs through HtmlMacroUtil: the initial value becomes an array of
 * preselected values, a missing extra-HTML string becomes empty, and the data object becomes an
 * ordered map from value to label. The private renderer then writes one table cell per map entry.
 * The rendered field name, and so how the submitted values are bound, depends on the script type
 * of the target attribute.
 */
package ch.veltavan.ivy.htmldialog.internal.macro;

import ch.veltavan.ivy.htmldialog.internal.HtmlDialogContext;
import ch.veltavan.ivy.htmldialog.internal.XmlUtil;
import ch.veltavan.ivy.java.IvyScriptEngineProvider;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CheckboxSelectionMacro
{
  public static String getCheckboxSelection(HtmlDialogContext context,
          Object data, String fieldName, Object initValue,
          int numberOfCheckboxesPerRow, String additionalHtmlCode)
  {
    final Object[] initValueList = HtmlMacroUtil.getInitValues(initValue);
    additionalHtmlCode = StringUtils.defaultString(additionalHtmlCode);
    final Map<String, String> selectionData = HtmlMacroUtil.getValueNameMapFromDataObject(data);
    return checkboxselection(context, selectionData, fieldName, numberOfCheckboxesPerRow, initValueList, additionalHtmlCode);
  }

  /**
   * Returns an empty string for a null map. Otherwise the output is always wrapped in a table, so
   * an empty map still yields an empty row.
   */
  private static String checkboxselection(HtmlDialogContext context, Map<String, String> data, String fieldName, int numberOfCheckboxesPerRow, Object[] initValues, String additionalHtmlCode)
  {
    final StringBuilder builder = new StringBuilder();

    if (data == null)
    {
      return "";
    }

    int i = 0;
    // Looked up once, before the loop. If the type cannot be determined this is null, no type test
    // below matches, and the plain field name is used.
    final IIvyClass<?> fieldClass = HtmlMacroUtil.getTargetAttributeClass(context, fieldName);
    builder.append("<table cellspacing=0 cellpadding=0 border=0 hspace=0 vspace=0><tr>");
    for(Map.Entry<String, String> entry : data.entrySet()) // we use entrySet here, so that the order in the returned map is kept
    {
      String value = entry.getKey();
      String name = entry.getValue();
      // Zero starts a new row before every checkbox, including the first, which leaves an empty
      // leading row. A positive count N breaks before indexes N, 2N and so on; with 3 the breaks
      // come before i=3 and i=6. A negative count never breaks, so all checkboxes share one row.
      if (numberOfCheckboxesPerRow == 0 || ((i > 0) && (i % numberOfCheckboxesPerRow == 0) && (numberOfCheckboxesPerRow > 0)))
      {
        builder.append("</tr>" + System.lineSeparator() + "<tr>");
      }
      builder.append("<td><input type=\"checkbox\" name=\"" + fieldName);
      IIvyScriptClassRepository repository = IvyScriptEngineProvider.of(context.getProject()).getClassRepository();
      // Record targets get a per-checkbox suffix such as "$$0", "$$1" from the running index.
      // Recordset targets all share the "$$value" suffix. Other types keep the bare field name.
      if (repository.getRecordClass().equals(fieldClass))
      {
        builder.append("$$" + i);
      }
      else
      {
        if (repository.getRecordsetClass().equals(fieldClass))
        {
          builder.append("$$value");
        }
      }
      builder.append("\" value=\"");
      XmlUtil.escapeHtml(value, builder);
      builder.append('"');
      // Matching uses equals against the value string, so a preselected value only checks a box
      // when it is a String with the same text. getInitValues converts non-collection values to
      // strings, but collection elements stay as they are.
      for (Object o : initValues)
      {
        if (value.equals(o))
        {
          builder.append(" checked=\"checked\" ");
          break;
        }
      }
      builder.append(" ").append(additionalHtmlCode);
      builder.append(" >");
      // An entry with a null or empty label shows its value instead.
      if (StringUtils.isEmpty(name))
      {
        name = value;
      }
      XmlUtil.escapeHtml(name, builder);
      builder.append("</td>");
      i++;
    }
    builder.append("</tr></table>");
    return builder.toString();
  }

}
