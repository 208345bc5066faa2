/*
 * Quick-assist proposal that offers an existing content object. The constructor keeps only the
 * parent folder of the given URI, and the full path is rebuilt later from that folder plus the
 * name. The location decides whether the project name appears in the info text and supplies the
 * label prefix in the display string.
 */
package ch.veltavan.ivy.designer.cm.ui.quickassist;

import org.apache.commons.lang3.StringUtils;

public class UseExistingCmsCoCompletionProposal extends AbstractCmsCompletionProposal
{
  private final CmsProposalLocation location;
  private final String projectName;

  public UseExistingCmsCoCompletionProposal(CmsCompletionProposalFactory factory,
          CmsProposalLocation location, String projectName, String uri, String name, String content)
  {
    super(factory, getParentUri(uri), name, content);
    this.location = location;
    this.projectName = projectName;
  }

  /**
   * Keeps everything up to the last slash and appends one, so "/a/b/c" becomes "/a/b/"; a URI
   * without a slash is kept whole, so "abc" becomes "abc/".
   */
  private static String getParentUri(String uri)
  {
    return StringUtils.substringBeforeLast(uri, "/") + "/";
  }

  @Override
  protected SelectedContentObject getCmsCoToInsert()
  {
    // Rebuilds the full path from the parent URI and name held by the superclass; existing objects
    // offered here are never marked downloadable.
    return new SelectedContentObject(parentUri + name, false);
  }

  public String getAdditionalProposalInfo()
  {
    StringBuilder b = new StringBuilder();
    b.append("Use content object:<br/>'");
    b.append(parentUri);
    b.append(name);

    // The project line is shown only for proposals that are not local.
    if (location != CmsProposalLocation.LOCAL)
    {
      b.append("'<br/>project:<br/> '");
      b.append(projectName);
    }

    b.append("'<br/>value:<br/> '");
    b.append(content);
    b.append("'");
    return b.toString();
  }

  @Override
  public String getDisplayString()
  {
    // Only the first line of the trimmed content is shown, for example "  hello\nworld" gives
    // "hello".
    String firstLine = StringUtils.trim(StringUtils.substringBefore(StringUtils.trim(content), "\n"));
    return "Use " + location.getDisplayName() + "'" + name + "' - '" + firstLine + "'";
  }
}
