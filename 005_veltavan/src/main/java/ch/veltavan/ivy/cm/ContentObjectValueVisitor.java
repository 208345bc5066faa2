package ch.veltavan.ivy.cm;

/**
 * Callback for ContentManagementSystemVisitor. Returning false ends the traversal at once.
 */
public interface ContentObjectValueVisitor
{
  /**
   * @return must return true! Otherwise the navigation is aborted.
   */
  public boolean visit(ContentObjectValue cov);
}
