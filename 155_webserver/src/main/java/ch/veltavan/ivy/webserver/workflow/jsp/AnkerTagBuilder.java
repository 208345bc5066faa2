/*
 * Fluent wrapper around a TagBuilder for an anchor element. Query parameters are appended to
 * whatever href is already set. The tag is closed either by setting content or by printing the
 * builder returned from endTag().
 */
package ch.veltavan.ivy.webserver.workflow.jsp;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class AnkerTagBuilder
{
  private TagBuilder tagBuilder;
  private static final String TITLE = "title";

  public AnkerTagBuilder()
  {
    tagBuilder = TagBuilder.builder("a");
  }

  public AnkerTagBuilder href(String href)
  {
    tagBuilder.addAttribute("href", href);
    return this;
  }

  public AnkerTagBuilder page(String pageId)
  {
    // Sets href before appending, because addQueryParam only extends an existing href;
    // page("signals") gives index.jsp?pageId=signals.
    href("index.jsp");
    return addQueryParam("pageId", pageId);
  }

  /**
   * Has no effect when no href has been set yet.
   */
  public AnkerTagBuilder addQueryParam(String name, Object value)
  {
    tagBuilder.addQueryParam("href", name, value);
    return this;
  }

  public AnkerTagBuilder title(String title)
  {
    tagBuilder.addAttribute(TITLE, title);
    return this;
  }

  public AnkerTagBuilder content(String content)
  {
    tagBuilder.content(content);
    return this;
  }

  public void writeTo(JspWriter writer) throws IOException
  {
    tagBuilder.writeTo(writer);
  }

  public TagBuilder.EndTagBuilder endTag()
  {
    return tagBuilder.buildEndTag();
  }

  /**
   * Returns the stored value of the first title attribute, or null if title() was never called.
   */
  String getTitle()
  {
    return tagBuilder.getAttribute(TITLE);
  }
}
