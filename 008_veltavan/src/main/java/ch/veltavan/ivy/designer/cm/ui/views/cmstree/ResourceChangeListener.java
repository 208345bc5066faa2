/*
 * Watches workspace resource changes and CMS events to keep the CMS tree up to date. At
 * construction it adds one CMS event listener for each Ivy project and remembers it in a map keyed
 * by project name. When a project delta shows an added cms folder, that project's listener is
 * registered; for any other project change it is removed. Each project that counts as changed
 * triggers a tree refresh, passing the old and new names on a rename.
 * unregisterAllModificationListeners is the teardown counterpart.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.event.ContentManagementEvent;
import ch.veltavan.ivy.cm.event.ContentManagementEventListener;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IIvyProjectManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

class ResourceChangeListener implements IResourceChangeListener
{
  private final CmsTreeControl fTreeControl;
  /**
   * Holds the listener added to each project's CMS so that it can later be removed from that same
   * CMS.
   */
  private final Map<String, CmsModificationListener> fCmsModificationListenerMap;
  private static final String CMS_FOLDER = "/cms";
  
  ResourceChangeListener(CmsTreeControl treeControl)
  {
    fTreeControl = treeControl;
    fCmsModificationListenerMap = new HashMap<String, CmsModificationListener>();
    registerAllModificationListeners();
  }
  
  @Override
  public void resourceChanged(IResourceChangeEvent event)
  {
    // Returns early for a null event or a null delta, so neither a refresh nor a refilter happens.
    if(event == null || event.getDelta() == null)
    {
      return;
    }
    IResourceDelta[] affectedChildren = event.getDelta().getAffectedChildren();
    handleProjectChanges(affectedChildren);
  }


  private void handleProjectChanges(IResourceDelta[] affectedChildren)
  {
    if(affectedChildren != null)
    {
      for(IResourceDelta projectDelta : affectedChildren)
      {
        // Only the root delta's direct children that are projects are examined; other resources
        // are skipped.
        boolean isIproject = projectDelta.getResource() instanceof IProject;
        if(isIproject && isProjectChanged(projectDelta))
        {
          updateModificationListener(projectDelta);
          if(isProjectRenamed(projectDelta))
          {
            String oldPath = projectDelta.getFullPath().toString();
            String newPath = projectDelta.getMovedToPath().toString();
            // A project's full path has a leading slash, so substring(1) gives its name: a move
            // from /Alpha to /Beta passes Alpha and Beta.
            refreshCMSView(oldPath.substring(1), newPath.substring(1));
          }
          else
          {
            refreshCMSView();
          }
        }
      }
      // Runs once per event after the loop, even when no project matched.
      fTreeControl.refilter();
    }
  }
  
  /**
   * Acts only on the first Ivy project whose Eclipse project equals the delta's resource; a
   * project unknown to the Ivy project manager is left alone.
   */
  private void updateModificationListener(IResourceDelta projectDelta)
  {
    List<IIvyProject> ivyProjects = IIvyProjectManager.instance().getIvyProjects();
    IProject project = (IProject)projectDelta.getResource();
    for (IIvyProject ivyProject : ivyProjects)
    {
      if(!project.equals(ivyProject.getProject()))
      {
        continue;
      }
      if(isProjectOpenedOrCreatedOrImported(projectDelta))
      {
        registerModificationListener(ivyProject);
      }
      else
      {
        unregisterModificationListener(ivyProject);
      }
      break;
    }
  }

  /**
   * A project whose CMS lookup returns null gets no listener and no map entry.
   */
  private void registerModificationListener(IIvyProject ivyProject)
  {
    ContentManagementSystem cms = ContentManagementManager.instance().cms(ivyProject.project());
    if (cms != null)
    {
      CmsModificationListener listener = new CmsModificationListener();
      IContentManagementSystem.class.cast(cms).addListener(listener);
      fCmsModificationListenerMap.put(ivyProject.getName(), listener);
    }
  }

  private void unregisterModificationListener(IIvyProject ivyProject)
  {
    // The CMS is looked up only for an open project, while the map entry is dropped whether or not
    // the project is open.
    if (ivyProject.getProject().isOpen())
    {
      ContentManagementSystem cms = ContentManagementManager.instance().cms(ivyProject.project());
      CmsModificationListener listener = fCmsModificationListenerMap.get(ivyProject.getName()); 
      if (cms != null && listener != null)
      {
        IContentManagementSystem.class.cast(cms).removeListener(listener);
      }
    }
    fCmsModificationListenerMap.remove(ivyProject.getName());
  }

  private void registerAllModificationListeners()
  {
    List<IIvyProject> ivyProjects = IIvyProjectManager.instance().getIvyProjects();
    for (IIvyProject ivyProject : ivyProjects)
    {
      registerModificationListener(ivyProject);
    }
  }

  public void unregisterAllModificationListeners()
  {
    List<IIvyProject> ivyProjects = IIvyProjectManager.instance().getIvyProjects();
    for (IIvyProject ivyProject : ivyProjects)
    {
      unregisterModificationListener(ivyProject);
    }
  }

  private boolean isProjectChanged(IResourceDelta projectDelta)
  {
    // A project counts as changed on an open-state change, an added cms folder, a delete or a
    // rename.
    if(isProjectOpenedOrClosed(projectDelta) || isProjectOpenedOrCreatedOrImported(projectDelta) || isProjectDeleted(projectDelta) || isProjectRenamed(projectDelta))
    {
      return true;
    }
    return false;
  }

   private void refreshCMSView()
   {
     fTreeControl.refreshCMSView();
   }

   private void refreshCMSView(final String oldProjectName, final String newProjectName)
   {
     fTreeControl.refreshCMSView(oldProjectName, newProjectName);
   }

   private static boolean isProjectDeleted(IResourceDelta projectDelta)
   {
     if(2 == projectDelta.getKind())
     {
       return true;
     }
     return false;
   }
   
   private static boolean isProjectOpenedOrCreatedOrImported(IResourceDelta projectDelta)
   {
     // The decision rests on the delta of the cms folder inside the project, not on the project
     // delta itself, so a project with no cms folder change never matches.
     IResourceDelta cmsDelta = projectDelta.findMember(new Path(CMS_FOLDER));
     if(cmsDelta != null && 1 == cmsDelta.getKind())
     {
       return true;
     }
     return false;
   }
   
   private static boolean isProjectOpenedOrClosed(IResourceDelta projectDelta)
   {
     // The OPEN flag is tested by masking, so other flags may be set alongside it.
     if(4 == projectDelta.getKind() && (projectDelta.getFlags() & IResourceDelta.OPEN) > 0)
     {
       return true;
     }
     return false;
   }
   
   private static boolean isProjectRenamed(IResourceDelta projectDelta)
   {
     IPath oldPath = projectDelta.getFullPath();
     IPath newPath = projectDelta.getMovedToPath();
     // The flags must equal MOVED_TO exactly, so a move reported together with any other flag does
     // not count as a rename.
     if(projectDelta.getFlags() == IResourceDelta.MOVED_TO)
     {
       if(oldPath != null && newPath != null && !oldPath.equals(newPath))
       {
         return true;
       }
       return false;
     }
     return false;
   }

   /**
    * Refreshes the whole tree on any CMS-level event and ignores all other events.
    */
   private class CmsModificationListener implements  ContentManagementEventListener
   {
     @Override
     public void event(ContentManagementEvent event)
     {
       if (event.isCms())
       {
         refreshCMSView();
       }
    }
   }
}
