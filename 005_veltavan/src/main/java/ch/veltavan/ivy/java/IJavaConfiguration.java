package ch.veltavan.ivy.java;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.JavaModelException;

/**
 * The java side of a project (process model version): its class loader, its source and output
 * folders, its libraries and its compile class path.
 */
public interface IJavaConfiguration {
  /**
   * @return the current class loader of the project
   */
  public ClassLoader getClassLoader();

  /**
   * @return the holder of the project's class loader
   */
  public IClassLoaderHolder getClassLoaderHolder();

  public IProcessModelVersion getProcessModelVersion();

  public Project project();

  public List<IFolder> getSourceFolders() throws JavaModelException;

  public List<FolderResource> sourceFolders();

  public List<IFolder> getOutputFolders() throws JavaModelException;

  public List<FolderResource> outputFolders();

  /**
   * @return the paths of the libraries (jars) on the project's class path
   */
  public List<IPath> getLibraries() throws JavaModelException;

  /**
   * @param sourceFolder a source folder of the project
   * @return the folder that the classes compiled from the source folder go to
   */
  public IFolder getOutputFolder(IFolder sourceFolder) throws CoreException;

  public IFolder getDefaultOutputFolder() throws CoreException;

  /**
   * @return the class path to compile the project's java sources with, entries separated by
   *         {@link java.io.File#pathSeparator}
   */
  public String getCompileClassPath() throws CoreException;

  public void addJarToClasspath(FileResource jarFile) throws CoreException;

  public void removeJarFromClasspath(FileResource jarFile) throws CoreException;

  /**
   * @return the ids of the builders of the project's build specification, in their order
   */
  public default Set<String> getBuilderIdentifiers() throws CoreException {
    Set<String> ids = new LinkedHashSet<>();
    for (ICommand command : getProcessModelVersion().getEclipseProject().getDescription().getBuildSpec()) {
      ids.add(command.getBuilderName());
    }
    return ids;
  }

  /**
   * @param project a project
   * @return the java configuration of the project, created on first access
   */
  public static IJavaConfiguration of(Project project) {
    return IJavaConfigurationManager.instance().getJavaConfiguration(project);
  }

  /**
   * @param project an eclipse project
   * @return the java configuration of the project, created on first access
   */
  public static IJavaConfiguration of(IProject project) {
    return IJavaConfigurationManager.instance().getJavaConfiguration(project);
  }
}
