/*
 * Clears the configuration caches of a project on this cluster node when its top-level config
 * folder shows up in a workspace change. The listener walks each event's delta as its own visitor,
 * entering the workspace root and open projects and stopping everywhere else. Failures while
 * walking or clearing are logged as warnings and never reach the event source.
 */
package ch.veltavan.ivy.config.internal;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.log.Logger;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;

class ConfigurationResourceChangeListener implements IResourceChangeListener, IResourceDeltaVisitor
{
  private final static Logger LOGGER = Logger.getPackageLogger(ConfigurationResourceChangeListener.class);

  private ConfigurationManager configurationManager;

  public ConfigurationResourceChangeListener(ConfigurationManager configurationManager)
  {
    this.configurationManager = configurationManager;
  }

  public void resourceChanged(IResourceChangeEvent event)
  {
    // Some events, such as pre-close or pre-delete notifications, carry no delta and are ignored
    // here.
    if (event.getDelta() != null)
    {
      processDeltas(event.getDelta());
    }
  }

  private void processDeltas(IResourceDelta delta)
  {
    try
    {
      delta.accept(this);
    }
    catch (CoreException ex)
    {
      LOGGER.warn("Could not process resource change event", ex);
    }
  }

  public boolean visit(IResourceDelta delta) throws CoreException
  {
    IResource resource = delta.getResource();
    // Returning true lets the visitor descend into children. Only the root and open projects are
    // entered, so closed projects and anything below a project's top-level folders are skipped.
    if (isWorkspaceRoot(resource) || isOpenProject(resource))
    {
      return true;
    }

    if (isConfigResource(resource))
    {
      clearCache(resource);
    }
    return false;
  }

  private boolean isWorkspaceRoot(IResource resource)
  {
    if (resource.getType() == IResource.ROOT)
    {
      return true;
    }

    return false;
  }

  private boolean isOpenProject(IResource resource)
  {
    if (resource.getType() == IResource.PROJECT && resource.getProject().isOpen())
    {
      return true;
    }

    return false;
  }

  private boolean isConfigResource(IResource resource)
  {
    // A full path with two segments, such as /project/config, means the folder sits directly under
    // its project.
    if ("config".equals(resource.getName())
            && resource.getType() == IResource.FOLDER
            && resource.getFullPath().segmentCount() == 2)
    {
      return true;
    }
    return false;
  }

  private void clearCache(IResource resource)
  {
    try
    {
      ProjectConfigurationManagerCms projectConfigurationManager = getProjectConfigurationManager(resource);
      if (projectConfigurationManager != null)
      {
        projectConfigurationManager.clearCacheOnLocalClusterNode();
      }
    }
    catch (PersistencyException ex)
    {
      // Project manager is invalid. Ignore problems in project.
    }
    catch (Exception ex)
    {
      LOGGER.warn("Failed to clear configuration cache", ex);
    }
  }

  private ProjectConfigurationManagerCms getProjectConfigurationManager(IResource resource)
  {
    // The cast expects the CMS-based manager. Any exception thrown here, including a
    // ClassCastException, is handled by the catch blocks in clearCache.
    return (ProjectConfigurationManagerCms) configurationManager.getProjectConfigurationManager(resource.getProject());
  }
}
