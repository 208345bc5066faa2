package ch.veltavan.ivy.cm;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.cm.event.ContentManagementEventListener;
import ch.veltavan.ivy.cm.internal.ContentManagementSystemImpl;
import ch.veltavan.ivy.server.internal.LegacyContentManagementImpl;

import com.google.inject.ImplementedBy;

/**
 * A handle that holds all the information needed to work with a Content Management System.
 */
@Deprecated(since = "9.4", forRemoval = true)
@ImplementedBy(LegacyContentManagementImpl.class)
public interface IContentManagement {
  /**
   * Find {@link IContentManagementSystem} for the given processModelVersion.
   *
   * @param processModelVersion The ProcessModelVersion to search the {@link IContentManagementSystem} in.
   * @return The {@link IContentManagementSystem}.
   */
  @Deprecated(since = "9.4", forRemoval = true)
  IContentManagementSystem findCms(IProcessModelVersion processModelVersion);

  /**
   * Find the {@link IContentManagementSystem} of the given name for the given processModelVersion. A project has one
   * {@link IContentManagementSystem} now, which holds what the named ones held.
   */
  @Deprecated(since = "9.4", forRemoval = true)
  default IContentManagementSystem findCms(IProcessModelVersion processModelVersion, String cmsName) {
    return findCms(processModelVersion);
  }

  /**
   * The listener hears the events of every content management system.
   */
  default void addModificationListener(ContentManagementEventListener listener) {
    ContentManagementSystemImpl.addListenerOfAll(listener);
  }

  /**
   * Drops the content object caches of the given {@link IContentManagementSystem} on this cluster node.
   */
  @Deprecated(since = "9.4", forRemoval = true)
  default void clearCache(IContentManagementSystem cms) {
    if (cms instanceof ContentManagementSystemImpl cmsImpl) {
      cmsImpl.invalidateThisNodeOnly();
    }
  }

}
