/*
 * Writes a link to the case details page for one case, with a title built from the case id. Inside
 * the link it can place a case icon, followed by the escaped case name unless only the icon is
 * wanted.
 */
package ch.veltavan.ivy.webserver.workflow.jsp;

import ch.veltavan.ivy.workflow.ICase;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class CaseLinkBuilder
{
  private AnkerTagBuilder ankerTagBuilder;
  private ImageTagBuilder iconTagBuilder;
  private ICase caze;
  private boolean iconOnly;

  public CaseLinkBuilder(ICase caze)
  {
    this.caze = caze;
    // The anchor gets no content, so TagBuilder leaves it open and writeTo must print the closing
    // tag itself.
    ankerTagBuilder = Wf.buildAnkerTag()
      .page("casedetails")
      .addQueryParam("caseId", caze.getId())
      .title(getTitle());
  }

  public CaseLinkBuilder withIcon()
  {
    iconTagBuilder = Wf.buildImageTag()
      .icon("case.gif")
      .title(getTitle());
    return this;
  }

  public CaseLinkBuilder withIconOnly()
  {
    // Sets up the same icon as withIcon and then suppresses the name text.
    withIcon();
    iconOnly = true;
    return this;
  }

  public void writeTo(JspWriter writer) throws IOException
  {
    // Order matters: the opening anchor, then the optional icon, then the name unless iconOnly,
    // then </a>, so the icon and the name sit inside the link.
    ankerTagBuilder.writeTo(writer);
    if (iconTagBuilder != null)
    {
      iconTagBuilder.writeTo(writer);
    }
    if (!iconOnly)
    {
      writer.print(StringEscapeUtils.escapeHtml4(getNameOrId()));
    }
    ankerTagBuilder.endTag().writeTo(writer);
  }

  /**
   * Falls back to the title when the name is null or whitespace; case 42 with a blank name shows
   * "CaseId: 42".
   */
  String getNameOrId()
  {
    if (StringUtils.isBlank(caze.getName()))
    {
      return getTitle();
    }
    return caze.getName();
  }

  private String getTitle()
  {
    return "CaseId: " + caze.getId();
  }
}
