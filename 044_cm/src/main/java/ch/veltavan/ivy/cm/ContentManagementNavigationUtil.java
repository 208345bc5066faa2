package ch.veltavan.ivy.cm;

import ch.veltavan.ivy.application.IProcessModelVersion;

/**
 * Utility to get the {@link IContentManagementSystem Content Management System} for a {@link IProcessModelVersion}
 * 
 */
public class ContentManagementNavigationUtil
{
  /**
   * Gets the {@link IContentManagementSystem Content Management System}
   * for the specified {@link IProcessModelVersion process model version}.
   * If no {@link IContentManagementSystem Content Management System} is associated with the {@link IProcessModelVersion process model version},
   * this method returns null.
   * @param pmv - process model version from which the {@link IContentManagementSystem Content Management System} should be retrieved.
   * @return the {@link IContentManagementSystem Content Management System} or null if none was associated with the {@link IProcessModelVersion process model version}.
   */
  public static IContentManagementSystem getContentManagementSystem(IProcessModelVersion pmv)
  {
    // The CMS comes from the version's adapter lookup, and the cast trusts that lookup. A null pmv
    // throws NullPointerException before any lookup.
    return (IContentManagementSystem) pmv.getAdapter(IContentManagementSystem.class);
  }
}
