package ch.veltavan.ivy.persistence;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.persistence.internal.ResourcePersistencyServiceProvider;

import com.google.inject.ProvidedBy;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.preferences.IScopeContext;

/**
 * Gives access to the projects and their files as Eclipse resources. In the designer these are
 * the resources of the workspace; in the engine they are files of the file system.
 */
@ProvidedBy(ResourcePersistencyServiceProvider.class)
public interface IResourcePersistencyService
{
  static IResourcePersistencyService instance()
  {
    return DiCore.getGlobalInjector().getInstance(IResourcePersistencyService.class);
  }

  /**
   * @return the project with the given name; it may not exist
   */
  IProject getEclipseProject(String name);

  /**
   * @return the projects that exist
   */
  List<IProject> getEclipseProjects();

  /**
   * @return all projects
   */
  IProject[] getProjects();

  /**
   * Creates and opens a project whose files are in the given directory.
   */
  IProject createEclipseProject(String name, String directory);

  /**
   * Reads the project with the given name again from its files.
   */
  void refreshEclipseProject(String name);

  /**
   * The files of the project are now in the given directory.
   */
  void updateProjectLocation(IProject project, Path location);

  /**
   * Closes the projects that no process model version refers to anymore.
   */
  void closeUnreferencedProjects();

  /**
   * @return the scope of the preferences of the project
   */
  IScopeContext getProjectPreferenceScopeContext(IProject project);

  /**
   * Forgets the preferences read for the project, so they are read again from its files.
   */
  void clearProjectPreferenceScopeContext(IProject project);

  /**
   * @param path full path, starting with the project name
   */
  IFolder getFolder(IPath path);

  /**
   * @param path full path, starting with the project name
   * @return the resource or null if it does not exist
   */
  IResource findMember(IPath path);

  void addResourceChangeListener(IResourceChangeListener listener);

  /**
   * @param eventMask the events to inform about, see IResourceChangeEvent
   */
  void addResourceChangeListener(IResourceChangeListener listener, int eventMask);

  void removeResourceChangeListener(IResourceChangeListener listener);

  /**
   * Runs the operation; resource changes are reported when it has ended.
   */
  void run(IWorkspaceRunnable operation) throws CoreException;

  /**
   * @param rule resources the operation changes
   * @param flags see IWorkspace.AVOID_UPDATE
   */
  void run(IWorkspaceRunnable operation, ISchedulingRule rule, int flags, IProgressMonitor monitor) throws CoreException;

  /**
   * @param context the UI context to ask the user in, if the file must be made writable first
   * @return true if the file can be changed
   */
  boolean canModify(IFile file, Object context);

  /**
   * @return true while resource changes are being reported; the resources must not be changed then
   */
  boolean isResourceTreeLocked();
}
