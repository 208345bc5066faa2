package ch.veltavan.ivy.cm;

import ch.veltavan.ivy.application.IProcessModelVersion;

/**
 * A handle that holds all the information needed to work with a Content Management System.
 */
@Deprecated(since = "9.4", forRemoval = true)
public interface IContentManagement {
  /**
   * Find {@link IContentManagementSystem} for the given processModelVersion.
   *
   * @param processModelVersion The ProcessModelVersion to search the {@link IContentManagementSystem} in.
   * @return The {@link IContentManagementSystem}.
   */
  @Deprecated(since = "9.4", forRemoval = true)
  IContentManagementSystem findCms(IProcessModelVersion processModelVersion);

}
