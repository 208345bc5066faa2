package ch.veltavan.ivy.htmldialog.internal.macro;

import ch.veltavan.ivy.htmldialog.internal.HtmlDialogContext;
import ch.veltavan.ivy.htmldialog.internal.XmlUtil;
import ch.veltavan.ivy.scripting.dataclass.mapper.IvyScriptClassRepositoryMapper;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Renders one checkbox per entry of the value-to-name map, in the map's order, laid out in table
 * rows.
 */
public class CheckboxSelectionMacro
{
  /**
   * Creates a checkboxselection from the data objects - initvalue can either be
   * a single Object or a List of Objects
   *
   * @param data
   *          a Recordset, a list or a special String (please see
   *          HtmlMacroUtil.getValueNameMapFromDataObject)
   * @param fieldName
   *          the name the checkbox value is stored as field in the page form
   *          data (as a child of the "in" element in the xml file)
   * @param initValue
   *          the set of values which are checked by default
   * @param numberOfCheckboxesPerRow
   *          how many checkboxes/radiobuttons should be in one row
   * @param additionalHtmlCode
   * @return html_code for the selection (no form-tag)
   */
  public static String getCheckboxSelection(HtmlDialogContext context,
          Object data,
          String fieldName,
          Object initValue,
          int numberOfCheckboxesPerRow,
          String additionalHtmlCode)
  {
    // A null init value gives an empty array, so nothing is checked; a non-collection becomes its
    // one string form.
    Object initValueList[] = HtmlMacroUtil.getInitValues(initValue);
    additionalHtmlCode = StringUtils.defaultString(additionalHtmlCode);
    Map<String, String> selectionData = HtmlMacroUtil.getValueNameMapFromDataObject(data);
    return checkboxselection(context, selectionData, fieldName, numberOfCheckboxesPerRow, initValueList,
            additionalHtmlCode);
  }

  /**
   * @param context
   * @param data
   *          with name-value pairs
   * @param fieldName
   *          in hierarchical scripting dump style
   * @param numberOfCheckboxesPerRow
   * @param initValues
   *          with selected values
   * @param additionalHtmlCode
   * @return information
   */
  private static String checkboxselection(HtmlDialogContext context, Map<String, String> data,
          String fieldName, int numberOfCheckboxesPerRow,
          Object initValues[], String additionalHtmlCode)
  {
    StringBuilder builder = new StringBuilder();
    if (data == null)
    {
      return "";
    }

    // Null when the type cannot be determined; then neither branch below matches and the boxes
    // keep the plain field name.
    IIvyClass<?> fieldClass = HtmlMacroUtil.getTargetAttributeClass(context, fieldName);

    builder.append("<table cellspacing=0 cellpadding=0 border=0 hspace=0 vspace=0><tr>");
    int i = 0;
    for (Map.Entry<String, String> entry : data.entrySet())
    {
      String value = entry.getKey();
      String name = entry.getValue();
      // Row rule: 0 closes a row before every entry, including the first, so each box gets its own
      // row; n > 0 breaks before entries n, 2n, ...; a negative value keeps all boxes in one row.
      // Example n = 3: breaks before entries 3 and 6.
      if (numberOfCheckboxesPerRow == 0
              || (i > 0 && i % numberOfCheckboxesPerRow == 0 && numberOfCheckboxesPerRow > 0))
      {
        builder.append("</tr>" + System.lineSeparator() + "<tr>");
      }
      builder.append("<td><input type=\"checkbox\" name=\"" + fieldName);
      IIvyScriptClassRepository repository = IvyScriptClassRepositoryMapper.from(context.getProject());
      if (repository.getRecordClass().equals(fieldClass))
      {
        // Record target: each box gets its own name with its index, e.g. "$$0", "$$1".
        builder.append("$$" + i);
      }
      else if (repository.getRecordsetClass().equals(fieldClass))
      {
        // Recordset target: all boxes share one name ending in "$$value".
        builder.append("$$value");
      }
      builder.append("\" value=\"");
      XmlUtil.escapeHtml(value, builder);
      builder.append('"');
      for (Object initValue : initValues)
      {
        // Plain equals against the string key, so init values taken from a collection of
        // non-String objects never match.
        if (value.equals(initValue))
        {
          builder.append(" checked=\"checked\" ");
          break;
        }
      }
      builder.append(" ").append(additionalHtmlCode);
      builder.append(" >");

      // An entry with an empty name shows its value as label.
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
