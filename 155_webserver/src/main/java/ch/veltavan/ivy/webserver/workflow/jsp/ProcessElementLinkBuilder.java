/*
 * Writes a link to the fragment #showPid=<pid>. The link can contain an element icon titled with
 * the pid, followed by the escaped pid unless only the icon is wanted; the closing tag is always
 * printed explicitly.
 */
package ch.veltavan.ivy.webserver.workflow.jsp;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

import org.apache.commons.lang3.StringEscapeUtils;

public class ProcessElementLinkBuilder
{

  private ImageTagBuilder elementIconTagBuilder;
  private AnkerTagBuilder elementAnkerTagBuilder;
  private String pid;
  private boolean iconOnly;

  public ProcessElementLinkBuilder(String pid)
  {
    this.pid = pid;
    // The pid enters the href without URL encoding and is only HTML-escaped on output; pid "1A2"
    // gives the href "#showPid=1A2".
    elementAnkerTagBuilder = Wf.buildAnkerTag()
      .href("#showPid=" + pid);
  }

  public ProcessElementLinkBuilder withIcon()
  {
    elementIconTagBuilder = Wf.buildImageTag().icon("element.gif").title(pid);
    return this;
  }

  public ProcessElementLinkBuilder withIconOnly()
  {
    withIcon();
    iconOnly = true;
    return this;
  }

  public void writeTo(JspWriter writer) throws IOException
  {
    elementAnkerTagBuilder.writeTo(writer);
    if (elementIconTagBuilder != null)
    {
      elementIconTagBuilder.writeTo(writer);
    }
    if (!iconOnly)
    {
      writer.print(StringEscapeUtils.escapeHtml4(pid));
    }
    elementAnkerTagBuilder.endTag().writeTo(writer);
  }

}
