/*
 * Serves project resources straight from the Eclipse workspace of the designer: each method
 * fetches the workspace from the resources plugin and passes the call to it or to its root.
 * Project lookups return only projects that exist, and failing workspace operations are rethrown
 * as persistency exceptions naming the project.
 */
package ch.veltavan.ivy.persistence.eclipse;

import ch.veltavan.ivy.persistence.IResourcePersistencyService;
import ch.veltavan.ivy.persistence.PersistencyException;

import jakarta.inject.Singleton;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.preferences.IScopeContext;

/**
 * The resources of the projects in the Eclipse workspace of the designer.
 */
@Singleton
public class EclipseResourcePersistencyService implements IResourcePersistencyService
{
  /**
   * Looked up on every call rather than stored, so the service holds no state of its own.
   */
  private static IWorkspace workspace()
  {
    return ResourcesPlugin.getWorkspace();
  }

  /**
   * @return the project or null if the workspace has none with that name
   */
  @Override
  public IProject getEclipseProject(String name)
  {
    // The root hands out a handle even for a name it does not know, so existence is checked before
    // the handle is returned.
    IProject project = workspace().getRoot().getProject(name);
    return project.exists() ? project : null;
  }

  @Override
  public List<IProject> getEclipseProjects()
  {
    List<IProject> existing = new ArrayList<>();
    // Only handles whose project exists are kept; getProjects below returns the root's array
    // unfiltered.
    for (IProject project : workspace().getRoot().getProjects())
    {
      if (project.exists())
      {
        existing.add(project);
      }
    }
    return existing;
  }

  @Override
  public IProject[] getProjects()
  {
    return workspace().getRoot().getProjects();
  }

  @Override
  public IProject createEclipseProject(String name, String directory)
  {
    IProject project = workspace().getRoot().getProject(name);
    try
    {
      // An existing project is not created again, so the directory is only used for a new project
      // and calling this twice with the same name is harmless.
      if (!project.exists())
      {
        IProjectDescription description = workspace().newProjectDescription(name);
        description.setLocationURI(URIUtil.toURI(directory));
        project.create(description, null);
      }
      // A new project, or an existing one that is closed, is opened here, so a project returned
      // without an exception is open.
      if (!project.isOpen())
      {
        project.open(null);
      }
      return project;
    }
    catch (CoreException ex)
    {
      throw new PersistencyException("Could not create project " + name + " in " + directory, ex);
    }
  }

  @Override
  public void refreshEclipseProject(String name)
  {
    IProject project = getEclipseProject(name);
    if (project == null)
    {
      // An unknown project name is ignored rather than reported.
      return;
    }
    try
    {
      // DEPTH_INFINITE refreshes every folder and file below the project against the file system.
      project.refreshLocal(IResource.DEPTH_INFINITE, null);
    }
    catch (CoreException ex)
    {
      throw new PersistencyException("Could not refresh project " + name, ex);
    }
  }

  /**
   * Moves the project to the new location.
   */
  @Override
  public void updateProjectLocation(IProject project, Path location)
  {
    try
    {
      IProjectDescription description = project.getDescription();
      description.setLocationURI(location.toUri());
      // FORCE lets the move go ahead even where the workspace is out of sync with the file system.
      project.move(description, IResource.FORCE, null);
    }
    catch (CoreException ex)
    {
      throw new PersistencyException("Could not move project " + project.getName() + " to " + location, ex);
    }
  }

  /**
   * The projects of the workspace belong to the user, so none is closed.
   */
  @Override
  public void closeUnreferencedProjects()
  {
  }

  @Override
  public IScopeContext getProjectPreferenceScopeContext(IProject project)
  {
    // A new scope is created on each call; the workspace holds the preferences behind it.
    return new ProjectScope(project);
  }

  /**
   * The workspace keeps the preferences up to date itself.
   */
  @Override
  public void clearProjectPreferenceScopeContext(IProject project)
  {
  }

  @Override
  public IFolder getFolder(IPath path)
  {
    return workspace().getRoot().getFolder(path);
  }

  @Override
  public IResource findMember(IPath path)
  {
    return workspace().getRoot().findMember(path);
  }

  @Override
  public void addResourceChangeListener(IResourceChangeListener listener)
  {
    workspace().addResourceChangeListener(listener);
  }

  @Override
  public void addResourceChangeListener(IResourceChangeListener listener, int eventMask)
  {
    workspace().addResourceChangeListener(listener, eventMask);
  }

  @Override
  public void removeResourceChangeListener(IResourceChangeListener listener)
  {
    workspace().removeResourceChangeListener(listener);
  }

  @Override
  public void run(IWorkspaceRunnable operation) throws CoreException
  {
    // Runs the operation as one workspace operation, without a progress monitor.
    workspace().run(operation, null);
  }

  @Override
  public void run(IWorkspaceRunnable operation, ISchedulingRule rule, int flags, IProgressMonitor monitor) throws CoreException
  {
    workspace().run(operation, rule, flags, monitor);
  }

  @Override
  public boolean canModify(IFile file, Object context)
  {
    // The context is passed on to the workspace, and only an OK status counts as modifiable.
    return workspace().validateEdit(new IFile[] {file}, context).isOK();
  }

  @Override
  public boolean isResourceTreeLocked()
  {
    // True while the workspace is reporting resource changes to its listeners, when its resources
    // must not be changed.
    return workspace().isTreeLocked();
  }
}
