package ch.veltavan.ivy.project;

import ch.veltavan.ivy.project.internal.IvyProjectNature;
import ch.veltavan.ivy.project.prefs.IvyProjectPrefs;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.util.io.resource.FolderResource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Helpers around ivy projects: finding files in a project and the projects it requires, the
 * visibility between projects and project settings.
 */
public final class IvyProjectUtil
{
  /**
   * The message shown for a project whose format is newer than the one this version supports.
   */
  public static final Function<IvyProjectVersion, String> PROJECT_VERSION_IS_NEWER = version ->
          "Version " + version.version() + " is newer than the supported version " + IvyProjectVersion.CURRENT
                  + ". The project was made with version " + version.toProduct() + " and can not be used with this version.";

  private IvyProjectUtil()
  {
  }

  /**
   * @return the manager of the ivy projects
   */
  public static IIvyProjectManager getIvyProjectManager()
  {
    return IIvyProjectManager.instance();
  }

  /**
   * @param projectName the name of an Eclipse project
   * @return its ivy project, or null if it is none
   */
  public static IIvyProject getIvyProjectByName(String projectName)
  {
    return getIvyProjectManager().getIvyProject(projectName);
  }

  /**
   * @param project an Eclipse project
   * @return true if the project is open and has the ivy project nature
   */
  public static boolean isValidIvyProject(IProject project)
  {
    try
    {
      return project.isAccessible() && project.hasNature(IvyProjectNature.UNIVERSAL_ID);
    }
    catch (CoreException ex)
    {
      return false;
    }
  }

  /**
   * @param input an ivy project, an Eclipse project, a resource or a collection of them
   * @return the ivy projects the input stands for
   */
  public static List<IIvyProject> toIvyProjects(Object input)
  {
    var projects = new ArrayList<IIvyProject>();
    if (input instanceof Collection<?> collection)
    {
      for (Object element : collection)
      {
        projects.addAll(toIvyProjects(element));
      }
    }
    else if (input instanceof Object[] array)
    {
      for (Object element : array)
      {
        projects.addAll(toIvyProjects(element));
      }
    }
    else if (input instanceof IIvyProject ivyProject)
    {
      projects.add(ivyProject);
    }
    else if (input instanceof IResource resource)
    {
      var ivyProject = IvyProjectNavigationUtil.getIvyProject(resource);
      if (ivyProject != null)
      {
        projects.add(ivyProject);
      }
    }
    return projects;
  }

  /**
   * @param ivyProject a project
   * @return the project together with all projects it requires and all projects that require it
   */
  public static Collection<IIvyProject> getDependencyGraph(IIvyProject ivyProject)
  {
    Set<IIvyProject> graph = new LinkedHashSet<>();
    graph.add(ivyProject);
    graph.addAll(ivyProject.getAllRequiredProjects());
    graph.addAll(ivyProject.getAllDependentProjects());
    return graph;
  }

  /**
   * @param caller the project of the caller
   * @param target the project of the called element
   * @return true if the caller sees the target: it is the same project or one the caller requires
   */
  public static boolean isTargetProjectVisibleFromCaller(IIvyProject caller, IIvyProject target)
  {
    if (caller == null || target == null)
    {
      return true;
    }
    return caller.equals(target) || caller.getAllRequiredProjects().contains(target);
  }

  /**
   * @param caller the data model of the caller (e.g. a process)
   * @param target the project of the called element
   * @return true if the caller sees the target
   */
  public static boolean isTargetProjectVisibleFromCaller(IResourceDataModel caller, IIvyProject target)
  {
    return isTargetProjectVisibleFromCaller(IvyProjectNavigationUtil.getIvyProject(caller), target);
  }

  /**
   * @param ivyProject a project
   * @param path the path of a file, relative to the project
   * @return the file in the project, else in the first required project that has it; null if none
   *         has it
   */
  public static IFile findFileInProjectAndRequiredProjects(IIvyProject ivyProject, IPath path)
  {
    if (ivyProject == null)
    {
      return null;
    }
    IFile file = ivyProject.getProject().getFile(path);
    if (file.exists())
    {
      return file;
    }
    for (IIvyProject required : ivyProject.getAllRequiredProjects())
    {
      file = required.getProject().getFile(path);
      if (file.exists())
      {
        return file;
      }
    }
    return null;
  }

  /**
   * @param ivyProject a project
   * @param folderPath the path of a folder, relative to the project
   * @param fileExtension the extension (including the dot) of the files to find
   * @return the files with the extension in the folder of the project and of the projects it
   *         requires
   */
  public static List<IFile> findFilesInProjectAndRequiredProjects(IIvyProject ivyProject, IPath folderPath, String fileExtension)
  {
    var files = new ArrayList<IFile>();
    if (ivyProject == null)
    {
      return files;
    }
    addFiles(ivyProject.getProject().getFolder(folderPath), fileExtension, files);
    for (IIvyProject required : ivyProject.getAllRequiredProjects())
    {
      addFiles(required.getProject().getFolder(folderPath), fileExtension, files);
    }
    return files;
  }

  private static void addFiles(IContainer folder, String fileExtension, List<IFile> files)
  {
    if (!folder.exists())
    {
      return;
    }
    try
    {
      folder.accept(resource ->
      {
        if (resource instanceof IFile file && file.getName().endsWith(fileExtension))
        {
          files.add(file);
        }
        return true;
      });
    }
    catch (CoreException ex)
    {
      throw new IllegalStateException("Could not read the files of " + folder, ex);
    }
  }

  /**
   * @param projectRoot the root folder of a project in an ivy archive
   * @return the project description (.project) of the project
   * @throws CoreException if the description cannot be parsed
   * @throws IOException if the description cannot be read
   */
  public static IProjectDescription readProjectDescriptionFromIvyArchive(FolderResource projectRoot)
          throws CoreException, IOException
  {
    try (InputStream in = projectRoot.file(IProjectDescription.DESCRIPTION_FILE_NAME).read().inputStream())
    {
      return ResourcesPlugin.getWorkspace().loadProjectDescription(in);
    }
  }

  /**
   * Stores a value in the ivy preferences of the project.
   *
   * @param project the project
   * @param key the key
   * @param value the value
   * @throws BackingStoreException if the preferences cannot be stored
   */
  public static void setIvyProjectPreferencesValue(IProject project, String key, String value)
          throws BackingStoreException
  {
    var preferences = new IvyProjectPrefs(project).load();
    preferences.put(key, value);
    preferences.flush();
  }

  /**
   * @param project the project
   * @param version the new project format version
   */
  public static void setProjectVersion(IIvyProject project, int version)
  {
    new IvyProjectPrefs(project.getProject()).setVersion(version);
  }
}
