package ch.veltavan.ivy.cm;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.util.adapter.IvyAdapterManager;

/**
 * A {@link IContentManagementEntity} represents all Objects that are contained in the {@link IContentManagementSystem}.
 */
@Deprecated(since = "9.4", forRemoval = true)
public interface IContentManagementEntity {

  @Deprecated(since = "9.4", forRemoval = true)
  public ContentManagementSystem cms();

  /**
   * Retrieves the key of an Object.
   */
  @Deprecated(since = "9.4", forRemoval = true)
  default String getKey() {
    return "";
  }

  /**
   * returns internal content management system
   * @return Content Management System
   */
  @Deprecated(since = "9.4", forRemoval = true)
  default IContentManagementSystem getContentManagementSystem() {
    // The cast relies on the object returned by cms() also implementing IContentManagementSystem.
    // Otherwise it throws ClassCastException, and a null from cms() is returned as null.
    return (IContentManagementSystem) cms();
  }

  @Deprecated(since = "9.4", forRemoval = true)
  default IContentManagement getContentManagement() {
    return getContentManagementSystem().getContentManagement();
  }

  @Deprecated(since = "9.4", forRemoval = true)
  default IProcessModelVersion getProcessModelVersion() {
    return getContentManagementSystem().getProcessModelVersion();
  }

  /**
   * Adapts this object through the adapter manager.
   */
  @Deprecated(since = "9.4", forRemoval = true)
  default Object getAdapter(Class<?> adapter) {
    return IvyAdapterManager.getAdapterManager().getAdapter(this, adapter);
  }

}
