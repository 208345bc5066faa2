package ch.veltavan.ivy.htmldialog.internal.macro;

import org.apache.commons.lang3.StringUtils;

/**
 * Generate a checkbox
 */
public class CheckboxMacro
{
  /**
   * Every box submits this same value, so only the checked state decides what the form sends; an
   * unchecked box is left out of the submit by the browser.
   */
  private static final String DEFAULT_CHECKBOX_SUBMIT_VALUE = "true";

  /**
   * @param initValue
   *          Object: boolean or String. If Object is boolean, then check the
   *          checkbox if (value == true) do nothing otherwise. If Object is
   *          String, then check the checkbox if (value is not null and not the
   *          empty String "" and value isnot "false") do nothing otherwise
   * @param fieldName
   *          the name the checkbox value is stored as field in the page form
   *          data (as a child of the "in" element in the xml file)
   * @param additionalHtmlCode
   *          any additional code that will be added to the generated checkbox
   *          html code, e.g. code for style etc.
   * @result returns HTML String that can be used in the inputform.htm window
   */
  public static String getCheckbox(Object initValue, String fieldName, String additionalHtmlCode)
  {
    // Any init value other than a Boolean or a String, and null, leaves the box unchecked.
    boolean checked = false;
    if (initValue != null)
    {
      if (initValue instanceof Boolean)
      {
        checked = ((Boolean) initValue).booleanValue();
      }
      else if (initValue instanceof String)
      {
        // Blank text and "false" in any case give unchecked, e.g. " " and "FALSE"; any other text
        // such as "no" or "0" checks the box.
        checked = StringUtils.isNotBlank((String) initValue) //
                && !"false".equalsIgnoreCase((String) initValue);
      }
    }
    return checkbox(fieldName, DEFAULT_CHECKBOX_SUBMIT_VALUE, checked, additionalHtmlCode);
  }

  /**
   * Generates html_code string for a checkbox with a value and an optional
   * attribute string which is checked
   * 
   * @param fieldName
   * @param valueContent
   * @param checked
   * @param additionalHtmlCode
   * @return html-code as java string
   */
  private static String checkbox(String fieldName, String valueContent, boolean checked, String additionalHtmlCode)
  {
    StringBuilder builder = new StringBuilder();
    builder.append("<INPUT TYPE=\"CHECKBOX\" NAME=\"");
    builder.append(fieldName);
    builder.append("\" VALUE=\"").append(valueContent);
    // Appended as given, so a null here is written as the text "null".
    builder.append("\" ").append(additionalHtmlCode);
    builder.append(checked ? " checked>" : ">");
    return builder.toString();
  }
}
