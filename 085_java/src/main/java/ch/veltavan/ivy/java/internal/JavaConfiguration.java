/*
 * Holds the Java setup of one process model version. It builds the class loader holder, whose
 * parent is the application's web app holder, and records the holders of required and dependent
 * libraries. By comparing those with the library's current requirements, it decides whether the
 * class loader must be recreated. It also derives source and output folders, raw library entries
 * and a compile class path that recurses through required holders. Adding or removing a jar
 * changes the Eclipse classpath and then refreshes the loader repositories. The two library lists
 * are replaced and read only under the lock on this object.
 */
package ch.veltavan.ivy.java.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.config.WebServerDirectoryHelper;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.java.restricted.classpath.ClassPathBuilder;
import ch.veltavan.ivy.persistence.IResourcePersistencyService;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.eclipse.EclipseFileSystemMapper;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.scripting.IIvyScriptClassLoaderHolder;
import ch.veltavan.ivy.scripting.IIvyScriptProjectClassLoaderHolder;
import ch.veltavan.log.Logger;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaModelException;
import org.osgi.framework.Bundle;

public final class JavaConfiguration implements IJavaConfiguration
{
  /**
   * Used as the plugin id in the status of CoreExceptions thrown by the jar methods.
   */
  private static final String JAVA_CONFIGURATION_PLUGIN_ID = "ch.veltavan.ivy.java";
  private static final Logger LOGGER = Logger.getPackageLogger(JavaConfiguration.class);
  
  private final ClassLoaderHolder classLoaderHolder;
  private final JavaConfigurationManager manager;
  private final IResourcePersistencyService resourcePs;
  private final IProcessModelVersion processModelVersion;
  private final IIvyJavaProject javaProject;
  private final Project project;
  
  /**
   * Both start as immutable empty lists and are replaced as a whole by updateLibraryDependencies.
   * The getters return the list itself, so a list handed out earlier is not changed by a later
   * update.
   */
  private List<IIvyScriptProjectClassLoaderHolder> classLoaderHolderOfRequiredLibraries = List.of();
  private List<IIvyScriptProjectClassLoaderHolder> classLoaderHolderOfDependentLibraries = List.of();
  
  JavaConfiguration(JavaConfigurationManager manager, IResourcePersistencyService resourcePs, IProcessModelVersion pmv)
  {
    API.checkNotNull(manager, "Parameter manager must not be null");
    API.checkNotNull(pmv, "Parameter pmv must not be null");
    this.manager = manager;
    this.resourcePs = resourcePs;
    this.processModelVersion = pmv;
    // Derived from the Eclipse project behind the process model version.
    this.javaProject = IIvyJavaProject.of(IProcessModelVersionInternal.of(pmv).getEclipseProject());
    this.project = pmv.project();
    // The parent holder is looked up per application, so the versions of one application share it.
    var parentHolder = manager.getWebAppClassLoaderHolder(pmv.getApplication());
    this.classLoaderHolder = new ClassLoaderHolder(this, parentHolder); 
  }

  @Override
  public ClassLoader getClassLoader()
  {
    return this.classLoaderHolder.getClassLoader();
  }

  @Override
  public ClassLoaderHolder getClassLoaderHolder()
  {
    return classLoaderHolder;
  }
  
  void updateClassLoaderRepositories()
  {
    classLoaderHolder.updateRepositories();
  }

  @Override
  public IProcessModelVersion getProcessModelVersion()
  {
    return this.processModelVersion;
  }
  
  List<IIvyScriptProjectClassLoaderHolder> getClassLoaderHoldersOfDependentLibraries()
  {
    // Synchronized so a reader sees a list only after it has been both assigned and filled under
    // the same lock.
    synchronized (this)
    {
      return this.classLoaderHolderOfDependentLibraries;
    }
  }

  List<IIvyScriptProjectClassLoaderHolder> getClassLoaderHoldersOfRequiredLibraries()
  {
    synchronized (this)
    {
      return this.classLoaderHolderOfRequiredLibraries;
    }
  }
  
  public IIvyJavaProject getJavaProject()
  {
    return javaProject;
  }

  @Override
  public Project project()
  {
    return project;
  }
  
  IResource findMember(IPath path)
  {
    return resourcePs.findMember(path);
  }
  
  boolean needsToReinstantiateClassLoader()
  {
    if (requiredLibrariesHaveChanged() || webAppClassLoaderHasChanged())
    {
      return true;
    }
    return false;
  }

  /**
   * Compares the recorded holders with the library's current requirements like a multiset: each
   * required library's holder must be present and is then removed, and any leftover means one was
   * dropped. For recorded [A,B], current [A] leaves B and returns true, while current [A,C]
   * returns true at C.
   */
  private boolean requiredLibrariesHaveChanged()
  {
    List<IIvyScriptClassLoaderHolder> notFoundRequiredLibraries;
    synchronized (this)
    {
      // Copied under the lock because entries are removed from it below.
      notFoundRequiredLibraries = new ArrayList<>(classLoaderHolderOfRequiredLibraries);
    }
    ILibrary library = processModelVersion.getLibrary();
    if (library == null)
    {
      // With no library, this is a change only if holders were recorded earlier.
      return !notFoundRequiredLibraries.isEmpty();
    }    
    
    for (ILibrary requiredLibrary : library.getRequiredLibraries())
    {
      IJavaConfiguration requiredJavaConfiguration = IJavaConfiguration.of(requiredLibrary.project());
      // contains and remove rely on the holders' equals.
      if (!notFoundRequiredLibraries.contains(requiredJavaConfiguration.getClassLoaderHolder()))
      {
        return true;
      }
      notFoundRequiredLibraries.remove(requiredJavaConfiguration.getClassLoaderHolder());
    }
    return !notFoundRequiredLibraries.isEmpty();
  }  
  
  private boolean webAppClassLoaderHasChanged()
  {
    return classLoaderHolder.hasParentChanged();
  }

  void updateLibraryDependencies()
  {
    synchronized (this)
    {
      // Fresh lists, so lists handed out earlier stay unchanged.
      classLoaderHolderOfRequiredLibraries = new ArrayList<>();
      classLoaderHolderOfDependentLibraries = new ArrayList<>();
      
      ILibrary library = processModelVersion.getLibrary();
      // A missing or unresolved library leaves both lists empty.
      if (library != null && library.isResolved())
      {
        addLibraryToList(library.getRequiredLibraries(), classLoaderHolderOfRequiredLibraries);
        addLibraryToList(library.getDependentLibraries(), classLoaderHolderOfDependentLibraries);
      }
    }
  }
  
  @SuppressWarnings("restriction")
  private void addLibraryToList(List<ILibrary> libraries,
                                     List<IIvyScriptProjectClassLoaderHolder> list)
  {
    for (ILibrary library : libraries)
    {
      IProcessModelVersion pmv = library.getProcessModelVersion();
      // Versions without an Eclipse project are skipped with an info log instead of contributing a
      // holder.
      if (IProcessModelVersionInternal.of(pmv).getEclipseProject() != null)
      {
        IJavaConfiguration javaConfiguration = IJavaConfiguration.of(pmv.project());
        list.add(javaConfiguration.getClassLoaderHolder());
      }
      else
      {
        LOGGER.info("Ignore pmv '"+pmv.getVersionName()+"', project resources not found.");
      }
    }
  }
  
  @Override
  public String toString()
  {
    try
    {
      // getName may throw PersistencyException; the Eclipse project name is then used instead.
      return processModelVersion.getName();
    }
    catch (PersistencyException ex)
    {
      return javaProject.getProject().getName();
    }
  }

  List<Bundle> getThirdPartyBundles()
  {
    return manager.getThirdPartyBundles();
  }

  @Override
  public List<IFolder> getSourceFolders() throws JavaModelException
  {
    return javaProject.sourceFolders().stream()
            .map(this::getFolder)
            .toList();
  }
  
  @Override
  public List<FolderResource> sourceFolders()
  {
    try
    {
      return getSourceFolders().stream()
              .map(EclipseFileSystemMapper::toFolder)
              .toList();
    }
    catch (JavaModelException ex)
    {
      // Rethrows the checked JavaModelException unchecked, because this method declares none.
      throw new RuntimeException(ex);
    }
  }

  @Override
  public List<IFolder> getOutputFolders() throws JavaModelException
  {
    return javaProject.getOutputLocations().stream()
            .map(this::getFolder)
            .toList();
  }
  
  @Override
  public List<FolderResource> outputFolders()
  {
    try
    {
      return getOutputFolders().stream()
              .map(EclipseFileSystemMapper::toFolder)
              .toList();
    }
    catch (JavaModelException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  @Override
  public List<IPath> getLibraries() throws JavaModelException
  {
    List<IPath> libraries = new ArrayList<>();
    // Only raw CPE_LIBRARY entries are kept, with their paths as written; container, variable,
    // project and source entries are ignored.
    for (IClasspathEntry entry : javaProject.getRawClasspath())
    {
      if (entry.getEntryKind() == IClasspathEntry.CPE_LIBRARY)
      {
        libraries.add(entry.getPath());
      }
    }
    return libraries;
  }

  private IFolder getFolder(IPath path)
  {
    return resourcePs.getFolder(path);
  }

  @Override
  public IFolder getOutputFolder(IFolder sourceFolder) throws CoreException
  {
    return getFolder(javaProject.outputFolderOf(sourceFolder));
  }

  @Override
  public IFolder getDefaultOutputFolder() throws CoreException
  {
    return getFolder(javaProject.getOutputLocation());
  }

  @Override
  public String getCompileClassPath() throws CoreException
  {
    // 10000 is only an initial capacity; the builder grows as needed.
    StringBuilder compileClassPath = new StringBuilder(10000);
    buildCompileClassPath(compileClassPath);
    return compileClassPath.toString();
  }

  /**
   * Appends the required holders' entries first, depth-first, then this project's entries, then
   * the web app jars. Every segment is prefixed with the path separator, so the result starts with
   * one. An entry reached through two required holders is appended once for each path.
   */
  void buildCompileClassPath(StringBuilder compileClassPath) throws CoreException
  {
    for (IIvyScriptProjectClassLoaderHolder requiredClassLoaderHolder : classLoaderHolder.getRequiredClassLoaderHolders())
    {
      ((ClassLoaderHolder)requiredClassLoaderHolder).buildCompileClassPath(compileClassPath);
    }
    String classPath = new ClassPathBuilder(javaProject, this::findMember).toCompile();
    compileClassPath.append(File.pathSeparator).append(classPath);

    // Without the directory, the method returns after the project entries, and no web app jars are
    // added.
    Optional<File> webAppIvyLibDir = WebServerDirectoryHelper.getIvyAppLibDir();
    if (webAppIvyLibDir.isEmpty())
    {
      LOGGER.warn("could not find ivy webapp library directory. will not be part of compile class path.");
      return;
    }
    // listFiles returns null when the path is not a readable directory, and then nothing is
    // appended; forEachOrdered keeps the array order.
    File[] webAppLibs = webAppIvyLibDir.get().listFiles();
    if (webAppLibs != null)
    {
      Arrays.stream(webAppLibs)
              .forEachOrdered(webAppJar -> compileClassPath.append(File.pathSeparator).append(webAppJar));
    }
  }

  @Override
  @SuppressWarnings("restriction")
  public void addJarToClasspath(FileResource jarFile) throws CoreException
  {
    // The repositories are refreshed after the classpath change so the loader picks up the jar; a
    // PersistencyException becomes a CoreException carrying only its message.
    javaProject.addJarToClasspath(jarFile);
    
    try
    {
      updateClassLoaderRepositories();
    }
    catch (PersistencyException ex)
    {
      throw new CoreException(new Status(IStatus.ERROR, JAVA_CONFIGURATION_PLUGIN_ID, ex.getMessage()));
    }
  }
  
  @Override
  @SuppressWarnings("restriction")
  public void removeJarFromClasspath(FileResource jarFile)
          throws CoreException
  {
    // Same order as addJarToClasspath: change the classpath first, then refresh the repositories.
    javaProject.removeJarFromClasspath(jarFile);
    
    try
    {
      updateClassLoaderRepositories();
    }
    catch (PersistencyException ex)
    {
      throw new CoreException(new Status(IStatus.ERROR, JAVA_CONFIGURATION_PLUGIN_ID, ex.getMessage()));
    }
  }

  void shutdownAndCloseAllJarFiles()
  {
    classLoaderHolder.shutdownAndCloseAllJarFiles();
  }
}
