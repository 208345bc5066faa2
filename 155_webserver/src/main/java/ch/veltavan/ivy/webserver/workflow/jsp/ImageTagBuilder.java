/*
 * Wraps a TagBuilder for an img element. The icon name becomes a src under images/, and a title
 * fills both the title and alt attributes.
 */
package ch.veltavan.ivy.webserver.workflow.jsp;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class ImageTagBuilder
{
  private TagBuilder tagBuilder;

  public ImageTagBuilder()
  {
    tagBuilder = TagBuilder.builder("img");
  }

  public ImageTagBuilder icon(String icon)
  {
    tagBuilder.addAttribute("src", "images/"+icon);
    return this;
  }

  public ImageTagBuilder title(String title)
  {
    tagBuilder.addAttribute("title", title);
    tagBuilder.addAttribute("alt", title);
    return this;
  }

  public void writeTo(JspWriter writer) throws IOException
  {
    // Marks the tag as self-closing, so the output is <img .../> and needs no separate end tag.
    tagBuilder.endTag();
    tagBuilder.writeTo(writer);
  }
}
