package ch.veltavan.ivy.process.model.element.value;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * @param template a web content path or a CMS page
 */
public record TemplateUrl(String template)
{
  public static TemplateUrl EMPTY = new TemplateUrl("");

  /**
   * @param template Web File Path or CMS page
   * @return {@link TemplateUrl#template} with ".ivc" appended if it is not blank and has no extension
   */
  public static TemplateUrl create(String template)
  {
    // Null is treated as an empty template.
    if (template == null) {
      template = "";
    }
    // For example, "Start/Page" becomes "Start/Page.ivc", while "doc.pdf" and blank input stay
    // unchanged.
    if (!hasExtension(template) && StringUtils.isNotBlank(template))
    {
      template += ".ivc";
    }
    return new TemplateUrl(template);
  }

  /**
   * Get the path of {@link TemplateUrl#template}
   * @return the template without a trailing ".ivc"
   */
  public String getPath()
  {
    // Strips one trailing ".ivc", so a template created as "Start/Page" reads back as
    // "Start/Page".
    return Strings.CS.removeEnd(template, ".ivc");
  }

  /**
   * Check is {@link TemplateUrl#template} is an empty path
   * @return true if the path is blank
   */
  public boolean isEmpty()
  {
    return StringUtils.isBlank(getPath());
  }

  /**
   * Check is current the Web Page web content
   * @return true if the path has an extension
   */
  public boolean isWebContent()
  {
    // Checked after stripping ".ivc", so a template that gained ".ivc" in create counts as a CMS
    // page.
    return hasExtension(getPath());
  }

  /**
   * Check is current the Web Page an CMS-Page
   * @return true instanceof CMS object or alias
   */
  public boolean isCmsPage()
  {
    return !isWebContent();
  }

  /** checks whether the first "/" in the template comes before the first "."
   * @param template URL string
   * @return true the template has an extension ex contract.pdf
   */
  public static boolean hasExtension(String template)
  {
    // indexOf returns -1 when a character is absent. "a.pdf" gives -1 < 1, true. "dir/file" gives
    // 3 < -1, false. "dir.x/file" gives 5 < 3, false. Null or neither character gives false.
    if (StringUtils.indexOf(template, '/') < StringUtils.indexOf(template, '.') )
    {
      return true;
    }
    return false;
  }

  @Override
  public String toString()
  {
    return this.getClass().getSimpleName() + " /template=" + template;
  }

  /**
   * @return {@link TemplateUrl#template} of link from a page
   */
  @SuppressWarnings("javadoc")
  public String asLink()
  {
    return template;
  }
}
