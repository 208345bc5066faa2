package ch.veltavan.ivy.cm.exec;

import ch.veltavan.ivy.application.ApplicationConfigurationManagerNavigationUtil;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;

import java.util.Optional;

import org.eclipse.core.resources.IResource;

public class ContentObjectNavigationUtil {

  private ContentObjectNavigationUtil() {}
  
  /**
   * Returns null, not an empty Optional, when the resource has no process model version, the pmv
   * has no CMS, or nothing exists at cmsPath.
   */
  public static ContentObject getContentObject(IResource resource, String cmsPath) {
    return cms(resource)
        .map(cms -> cms.get(cmsPath).orElse(null))
        .orElse(null);
  }

  /**
   * <p>
   * Find a given path in the correct processModelVersion.
   * </p>
   * The processModelVersion is calculated from a resource that is in the same pmv,
   * so the caller does not have to do it.
   *
   * @param resource resource from the context that is used to navigate to the correct pmv
   * @param cmsPath path to navigate in the cms
   * @return the cms node, or null if none is found.
   */
  public static ContentObject findContentObject(IResource resource, String cmsPath) {
    return cms(resource)
        .map(cms -> ContentManagement.of(cms).findObject(cmsPath).orElse(null))
        .orElse(null);
  }
  
  /**
   * Empty when the resource belongs to no process model version or the manager has no CMS for it.
   */
  private static Optional<ContentManagementSystem> cms(IResource resource) {
    var pmv = ApplicationConfigurationManagerNavigationUtil.getProcessModelVersion(resource);
    if (pmv == null) {
      return Optional.empty();
    }
    return Optional.ofNullable(ContentManagementManager.instance().cms(pmv));
  }
}
