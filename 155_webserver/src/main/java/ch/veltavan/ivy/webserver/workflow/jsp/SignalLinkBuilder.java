/*
 * Writes a link to the signal details page for one fired signal event. Without an icon, the quoted
 * signal code becomes the anchor's content and TagBuilder closes the tag. With an icon, the anchor
 * stays open and the icon takes the anchor's title. The quoted code follows unless iconOnly is
 * set, and the end tag is printed explicitly.
 */
package ch.veltavan.ivy.webserver.workflow.jsp;

import ch.veltavan.ivy.workflow.signal.ISignalEvent;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

import org.apache.commons.lang3.StringEscapeUtils;

public class SignalLinkBuilder
{
  private AnkerTagBuilder ankerTagBuilder;
  private ImageTagBuilder imageTagBuilder;
  private boolean iconOnly;
  private ISignalEvent signalEvent;

  public SignalLinkBuilder(ISignalEvent signalEvent)
  {
    this.signalEvent = signalEvent;
    this.ankerTagBuilder = Wf.buildAnkerTag().page("signaldetails")
      .addQueryParam("signalEventId", signalEvent.getId());
  }
  
  public SignalLinkBuilder title(String title)
  {
    this.ankerTagBuilder.title(title);
    return this;
  }

  public SignalLinkBuilder withIcon()
  {
    this.imageTagBuilder = Wf.buildImageTag().icon("signal_sent.gif");
    return this;
  }

  public SignalLinkBuilder withIconOnly()
  {
    withIcon();
    this.iconOnly = true;
    return this;
  }

  public void writeTo(JspWriter writer) throws IOException
  {
    // Built at write time from the event's signal code; code a:b gives 'a:b'.
    String content = "'" + signalEvent.getSignalCode() + "'";
    if (imageTagBuilder == null)
    {
      // Content is set only on this path, which is what makes the anchor print as a complete
      // element.
      ankerTagBuilder.content(content);
    }
    ankerTagBuilder.writeTo(writer);
    if (imageTagBuilder != null)
    {
      String title = ankerTagBuilder.getTitle();
      // If title() was never called, the icon gets neither a title nor an alt attribute.
      if (title != null)
      {
        imageTagBuilder.title(title);
      }
      imageTagBuilder.writeTo(writer);
      if (!iconOnly)
      {
        writer.print(StringEscapeUtils.escapeHtml4(content));
      }
      ankerTagBuilder.endTag().writeTo(writer);
    }
  }

}
