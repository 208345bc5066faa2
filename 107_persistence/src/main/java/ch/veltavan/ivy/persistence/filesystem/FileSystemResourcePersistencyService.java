package ch.veltavan.ivy.persistence.filesystem;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.persistence.IResourcePersistencyService;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.filesystem.internal.FileSystemProject;
import ch.veltavan.ivy.persistence.filesystem.internal.preferences.FileSystemProjectScope;

import com.google.inject.Binding;
import com.google.inject.Injector;
import com.google.inject.Key;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.io.File;
import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.preferences.IScopeContext;

/**
 * The resources of the projects as files on the file system, for the engine, which has no Eclipse
 * workspace. A project is a directory or a zip file such as an ivy archive. Resource changes are
 * not reported, because the files are read directly.
 */
@Singleton
public class FileSystemResourcePersistencyService implements IResourcePersistencyService
{
  private final Map<String, FileSystemProject> projects = new ConcurrentHashMap<>();
  private final Map<String, IScopeContext> preferenceScopes = new ConcurrentHashMap<>();
  private final Map<IPath, Map<QualifiedName, String>> persistentProperties = new ConcurrentHashMap<>();
  private final Map<IPath, Map<QualifiedName, Object>> sessionProperties = new ConcurrentHashMap<>();
  private final List<IResourceChangeListener> listeners = new CopyOnWriteArrayList<>();
  private final Injector injector;

  @Inject
  public FileSystemResourcePersistencyService(Injector injector)
  {
    this.injector = injector;
  }

  /**
   * @return the directory of the project, or the zip file if it is packed
   */
  public static File getRootFile(IProject project)
  {
    if (project.getLocation() != null)
    {
      return project.getLocation().toFile();
    }
    URI uri = project.getLocationURI();
    String location = uri.getRawSchemeSpecificPart();
    int separator = location.indexOf("!/");
    if (separator >= 0)
    {
      location = location.substring(0, separator);
    }
    return Path.of(URI.create(location)).toFile();
  }

  @Override
  public IProject getEclipseProject(String name)
  {
    return projects.get(name);
  }

  @Override
  public List<IProject> getEclipseProjects()
  {
    List<IProject> existing = new ArrayList<>();
    for (IProject project : projects.values())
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
    return projects.values().toArray(new IProject[0]);
  }

  /**
   * Creates the directory of the project if it does not exist. A zip file, e.g. an ivy archive,
   * is opened as project.
   */
  @Override
  public IProject createEclipseProject(String name, String directory)
  {
    File location = new File(directory);
    FileSystemProject project = new FileSystemProject(new org.eclipse.core.runtime.Path(name).makeAbsolute(),
            NioFileSystem.toPath(location), this);
    if (!project.exists())
    {
      try
      {
        project.create(null);
      }
      catch (CoreException ex)
      {
        throw new PersistencyException("Could not create project " + name + " in " + directory, ex);
      }
    }
    projects.put(name, project);
    return project;
  }

  /**
   * Replaces the handle of the project, so its description is read again from its files.
   */
  @Override
  public void refreshEclipseProject(String name)
  {
    FileSystemProject project = projects.get(name);
    if (project != null)
    {
      projects.put(name, new FileSystemProject(project.getFullPath(), NioFileSystem.toPath(getRootFile(project)), this));
      preferenceScopes.remove(name);
    }
  }

  @Override
  public void updateProjectLocation(IProject project, Path location)
  {
    ((FileSystemProject) project).updateLocation(location.toFile());
    preferenceScopes.remove(project.getName());
  }

  /**
   * Closes and forgets the projects that no process model version refers to.
   */
  @Override
  public void closeUnreferencedProjects()
  {
    Binding<IProjectProvider> binding = injector.getExistingBinding(Key.get(IProjectProvider.class));
    if (binding == null)
    {
      return;
    }
    Set<String> referenced = new HashSet<>();
    for (IProcessModelVersion pmv : binding.getProvider().get().getProcessModelVersions())
    {
      referenced.add(pmv.getProjectName());
    }
    for (FileSystemProject project : projects.values())
    {
      if (!referenced.contains(project.getName()))
      {
        project.closeSilently();
        removeProject(project.getName());
      }
    }
  }

  /**
   * Forgets the project, e.g. after it was deleted.
   */
  public void removeProject(String name)
  {
    projects.remove(name);
    preferenceScopes.remove(name);
  }

  /**
   * Forgets what was read of the project: its preferences and the properties of its resources.
   */
  public void removeCache(IProject project)
  {
    preferenceScopes.remove(project.getName());
    persistentProperties.keySet().removeIf(path -> project.getFullPath().isPrefixOf(path));
    sessionProperties.keySet().removeIf(path -> project.getFullPath().isPrefixOf(path));
  }

  @Override
  public IScopeContext getProjectPreferenceScopeContext(IProject project)
  {
    return preferenceScopes.computeIfAbsent(project.getName(), name -> new FileSystemProjectScope(project));
  }

  @Override
  public void clearProjectPreferenceScopeContext(IProject project)
  {
    preferenceScopes.remove(project.getName());
  }

  @Override
  public IFolder getFolder(IPath path)
  {
    IProject project = getEclipseProject(path.segment(0));
    if (project == null)
    {
      throw new IllegalArgumentException("Unknown project of path " + path);
    }
    return project.getFolder(path.removeFirstSegments(1));
  }

  @Override
  public IResource findMember(IPath path)
  {
    if (path.segmentCount() == 0)
    {
      return null;
    }
    IProject project = getEclipseProject(path.segment(0));
    if (project == null || path.segmentCount() == 1)
    {
      return project;
    }
    return project.findMember(path.removeFirstSegments(1));
  }

  /**
   * Keeps the listener; files changed on the file system are not reported.
   */
  @Override
  public void addResourceChangeListener(IResourceChangeListener listener)
  {
    listeners.add(listener);
  }

  /**
   * Keeps the listener; files changed on the file system are not reported.
   */
  @Override
  public void addResourceChangeListener(IResourceChangeListener listener, int eventMask)
  {
    listeners.add(listener);
  }

  @Override
  public void removeResourceChangeListener(IResourceChangeListener listener)
  {
    listeners.remove(listener);
  }

  @Override
  public void run(IWorkspaceRunnable operation) throws CoreException
  {
    operation.run(EclipseUtil.ensureProgressMonitor(null));
  }

  @Override
  public void run(IWorkspaceRunnable operation, ISchedulingRule rule, int flags, IProgressMonitor monitor) throws CoreException
  {
    operation.run(EclipseUtil.ensureProgressMonitor(monitor));
  }

  /**
   * @return true if the file does not exist yet or is writable
   */
  @Override
  public boolean canModify(IFile file, Object context)
  {
    ResourceAttributes attributes = file.getResourceAttributes();
    return attributes == null || !attributes.isReadOnly();
  }

  /**
   * Resource changes are not reported here, so the resources can always be changed.
   */
  @Override
  public boolean isResourceTreeLocked()
  {
    return false;
  }

  /**
   * @return the persistent properties of the resource with the given path; changes are kept
   */
  public Map<QualifiedName, String> getPersistentProperties(IPath path)
  {
    return persistentProperties.computeIfAbsent(path, key -> new ConcurrentHashMap<>());
  }

  /**
   * @return the session properties of the resource with the given path; changes are kept
   */
  public Map<QualifiedName, Object> getSessionProperties(IPath path)
  {
    return sessionProperties.computeIfAbsent(path, key -> new ConcurrentHashMap<>());
  }
}
