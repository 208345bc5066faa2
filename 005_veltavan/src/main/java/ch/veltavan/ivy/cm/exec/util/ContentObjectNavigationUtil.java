/*
 * Resolves a workspace resource to its project's content management system and looks up a content
 * object by path, returning null whenever any step finds nothing.
 */
package ch.veltavan.ivy.cm.exec.util;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.ProcessModelVersionMapper;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;

import java.util.Optional;

import org.eclipse.core.resources.IResource;

public class ContentObjectNavigationUtil
{

  private ContentObjectNavigationUtil()
  {
  }

  public static ContentObject getContentObject(IResource resource, String cmsPath)
  {
    // Asks the system for the path directly, while findContentObject goes through
    // ContentManagement.of instead.
    return cms(resource)
      .map(cms -> cms.get(cmsPath).orElse(null))
      .orElse(null);
  }

  public static ContentObject findContentObject(IResource resource, String cmsPath)
  {
    return cms(resource)
      .map(cms -> ContentManagement.of(cms).findObject(cmsPath).orElse(null))
      .orElse(null);
  }

  private static Optional<ContentManagementSystem> cms(IResource resource)
  {
    IProcessModelVersion pmv = ProcessModelVersionMapper.from(resource);
    // A resource mapping to no process model version yields no system, so no lookup runs.
    if (pmv == null)
    {
      return Optional.empty();
    }
    // ofNullable turns a project without a system into an empty result.
    return Optional.ofNullable(ContentManagementManager.instance().cms(pmv.project()));
  }

}
