/*
 * Hands every value below the root of a content management system to a visitor, depth first,
 * stopping as soon as the visitor returns false.
 */
package ch.veltavan.ivy.cm;

public class ContentManagementSystemVisitor
{
  private final ContentManagementSystem cms;

  public ContentManagementSystemVisitor(ContentManagementSystem cms)
  {
    this.cms = cms;
  }

  public void visit(ContentObjectValueVisitor visitor)
  {
    visit(visitor, cms.root());
  }

  /**
   * Visits the values of co's children but never co's own, so the root's values are skipped. A
   * false result is passed up to end the whole walk.
   */
  private boolean visit(ContentObjectValueVisitor visitor, ContentObject co)
  {
    for (ContentObject child : co.children())
    {
      for (ContentObjectValue cov : child.values())
      {
        boolean result = visitor.visit(cov);
        if (!result)
        {
          return false;
        }
      }
      boolean result = visit(visitor, child);
      if (!result)
      {
        return false;
      }
    }
    return true;
  }
}
