/*
 * Builds template references only through create, which turns null into "" and appends ".ivc" to
 * any non-blank value that lacks an extension. getPath strips that suffix again, and isWebContent
 * tests the stripped path for an extension.
 */
package ch.veltavan.ivy.process.model.element.value;

import ch.veltavan.ivy.model.SimpleValueObject;

import org.apache.commons.lang3.StringUtils;

public class TemplateUrl extends SimpleValueObject<String>
{
  public static TemplateUrl create(String template)
  {
    if (template == null)
    {
      template = "";
    }
    if (!hasExtension(template) && StringUtils.isNotBlank(template))
    {
      // "dir/Page" becomes "dir/Page.ivc", and getPath returns "dir/Page", so it is a CMS page;
      // "page.html" is kept as is and counts as web content.
      template += ".ivc";
    }
    return new TemplateUrl(template);
  }
  
  /**
   * @param template - may be a web content path or a CMS page. Use #isWebContent and #getPath to distinguish
   */
  private TemplateUrl(String template)
  {
    super(template);
  }
  
  public String getPath()
  {
    return StringUtils.removeEnd(getValue(), ".ivc");
  }

  public String asLink()
  {
    return getValue();
  }
  
  public boolean isEmpty()
  {
    return StringUtils.isBlank(getPath());
  }

  public boolean isWebContent()
  {
    return hasExtension(getPath());
  }

  public boolean isCmsPage()
  {
    return ! isWebContent();
  }
  
  public static boolean hasExtension(String template)
  {
    // Both indexOf calls give -1 when the character is missing. So "page.html" (-1 < 4) has an
    // extension, "page" (-1 < -1) does not, and "a.b/c" (3 < 1) does not.
    if (StringUtils.indexOf(template, '/') < StringUtils.indexOf(template, '.'))
    {
      return true;
    }
    return false;
  }
  
  @Override
  public String toString()
  {
    return new StringBuilder(getClass().getSimpleName())
            .append(" /template=").append(super.toString())
            .toString();
  }
}
