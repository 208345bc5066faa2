/*
 * Walks each workspace resource change delta and invalidates the content management system of
 * every project whose top-level cms folder is touched. The visitor descends through the root and
 * project levels, stops at other top-level folders, and maps cms paths to a process model version
 * to find the CMS. Errors while walking are logged, not rethrown.
 */
package ch.veltavan.ivy.cm.exec.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.ProcessModelVersionMapper;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.cm.internal.ContentManagementSystemImpl;
import ch.veltavan.log.Logger;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;

/**
 * Listener that invalidates the CMS of a project when
 * resources below its 'cms' directory change.
 *
 */
public class CmsInvalidationChangeListener implements IResourceChangeListener
{
  private final static Logger LOGGER = Logger.getLogger(CmsInvalidationChangeListener.class);
  
  @Override
  public void resourceChanged(IResourceChangeEvent event)
  {
    IResourceDelta delta = event.getDelta();
    if (delta != null)
    {
      processDeltas(delta);
    }
  }

  /**
   * Visits the resource changes to invalidate the affected CMS
   *
   * @param delta the change event
   */
  private void processDeltas(IResourceDelta delta)
  {
    InvalidationResourceDeltaVisitor invalidationListener = new InvalidationResourceDeltaVisitor();
    try
    {
      delta.accept(invalidationListener);
    }
    catch (CoreException ex)
    {
      LOGGER.warn("Could not process resource change event", ex);
    }
  }

  public class InvalidationResourceDeltaVisitor implements IResourceDeltaVisitor
  {

    @Override
    public boolean visit(IResourceDelta delta) throws CoreException
    {
      IResource resource = delta.getResource();
      // Fewer than two segments means the workspace root (0) or a project (1); returning true lets
      // the walk reach their children.
      boolean isRootOrProject = delta.getFullPath().segmentCount() < 2;
      if (isRootOrProject)
      {
        return true;
      }
      // Segment 1 is the first folder inside the project, e.g. /proj/cms/a.txt gives cms;
      // returning false on both branches stops the walk below this resource.
      String segment = resource.getFullPath().segment(1);
      if (!"cms".equals(segment))
      {
        return false;
      }
      var cms = getCms(resource);
      if (cms != null)
      {
        ((ContentManagementSystemImpl) cms).invalidate();
      }
      return false;
    }
  }

  private ContentManagementSystem getCms(IResource resource)
  {
    IProcessModelVersion pmv = ProcessModelVersionMapper.from(resource);
    // A resource with no process model version yields null, so visit skips invalidation.
    if (pmv == null)
    {
      return null;
    }
    return ContentManagementManager.instance().cms(pmv.project());
  }

}
