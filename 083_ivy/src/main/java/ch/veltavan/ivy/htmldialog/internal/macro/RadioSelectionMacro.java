package ch.veltavan.ivy.htmldialog.internal.macro;

import ch.veltavan.ivy.htmldialog.internal.XmlUtil;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Renders one radio button per entry of the value-to-name map, in the map's order, laid out in
 * table rows.
 */
public class RadioSelectionMacro
{
  /**
   * data: see HtmlMacroUtil.getValueNameMapFromDataObject
   *
   * @param data
   *          order: values first, names second
   * @param fieldName
   *          the name the radio button value is stored as field in the page
   *          form data (as a child of the "in" element in the xml file)
   * @param initValue
   *          the value which is checked by default
   * @param numberOfRadioButtonsPerRow
   *          how many checkboxes/radiobuttons should be in one row
   * @param additionalHtmlCode
   * @return html_code for the selection (no form-tag)
   */
  public static String getRadiobuttonSelection(Object data,
          String fieldName,
          Object initValue,
          int numberOfRadioButtonsPerRow,
          String additionalHtmlCode)
  {
    // The init value is formatted the same way as collection and recordset values, so they compare
    // as equal text.
    String init = HtmlMacroUtil.formatObjectDefault(initValue);
    additionalHtmlCode = StringUtils.defaultString(additionalHtmlCode);
    Map<String, String> selectionData = HtmlMacroUtil.getValueNameMapFromDataObject(data);
    return radioselection(selectionData, fieldName, numberOfRadioButtonsPerRow, init,
            additionalHtmlCode);
  }

  /**
   * @param data
   *          with name-value pairs
   * @param fieldName
   *          in hierarchical scripting dump style
   * @param numberOfRadioButtonsPerRow
   * @param initValue
   * @param additionalHtmlCode
   * @return information
   */
  private static String radioselection(Map<String, String> data,
          String fieldName,
          int numberOfRadioButtonsPerRow,
          String initValue,
          String additionalHtmlCode)
  {
    StringBuilder builder = new StringBuilder();
    if (data == null)
    {
      return "";
    }
 
    builder.append("<table cellspacing=0 cellpadding=0 border=0 hspace=0 vspace=0><tr>");
    int i = 0;
    for (Map.Entry<String, String> entry : data.entrySet())
    {
      String value = entry.getKey();
      String name = entry.getValue();
      // Same row rule as the checkbox selection: 0 gives one button per row, n > 0 breaks every n
      // buttons, a negative value keeps one row.
      if (numberOfRadioButtonsPerRow == 0
              || (i > 0 && i % numberOfRadioButtonsPerRow == 0 && numberOfRadioButtonsPerRow > 0))
      {
        builder.append("</tr>" + System.lineSeparator() + "<tr>");
      }
      // All buttons share one name, so the browser lets only one of them be selected.
      builder.append("<td><input type=\"radio\" name=\"" + fieldName);
      builder.append("\" value=\"");
      XmlUtil.escapeHtml(value, builder);
      builder.append('"');

      // Map keys are unique, so at most one button is rendered checked.
      if (value.equals(initValue))
      {
        builder.append(" checked=\"checked\" ");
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
