/*
 * Marks where a proposal's object was found or will be created, with a display prefix; ANY_OTHER
 * adds none.
 */
package ch.veltavan.ivy.designer.cm.ui.quickassist;

public enum CmsProposalLocation
{
  LOCAL("local "), GLOBAL("global "), ANY_OTHER("");

  private final String displayName;

  private CmsProposalLocation(String displayName)
  {
    this.displayName = displayName;
  }

  public String getDisplayName()
  {
    return displayName;
  }
}
