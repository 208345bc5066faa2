/*
 * Sets up a newly created project's folders, natures, classpath, configuration folder, resource
 * data models and library descriptor. The init method serves a running workspace: it edits natures
 * through the Eclipse project description and also installs facets, sets the CSS profile, resets
 * validation and reloads configuration. The initOnEngine method instead writes the .classpath and
 * project description files directly. Both paths first stamp the project and PrimeFaces versions,
 * then create files, and end with the config folder, data models and descriptor. The injected
 * injector must be set before either entry point runs.
 */
package ch.veltavan.ivy.project.internal;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.project.BuilderConfiguration;
import ch.veltavan.ivy.ProjectDir;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IApplicationInternal;
import ch.veltavan.ivy.builder.Builder;
import ch.veltavan.ivy.dialog.configuration.IViewTechnologyConfiguration;
import ch.veltavan.ivy.dialog.configuration.ViewTechnologyConfigurationRegistry;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.library.IProjectLibraryConfigurationManager;
import ch.veltavan.ivy.library.LibraryExistsAlreadyException;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.filesystem.internal.FileSystemProjectDescription;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.Nature;
import ch.veltavan.ivy.project.ProjectInitParameters;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.project.restricted.PrimefacesVersion;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.log.Logger;
import ch.veltavan.util.io.resource.FileResource;

import com.google.inject.Injector;

import jakarta.inject.Inject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.wst.css.core.internal.CSSCorePlugin;
import org.eclipse.wst.css.core.internal.contentproperties.CSSContentProperties;
import org.eclipse.wst.validation.internal.ValManager;

class IvyProjectInitializer
{
  /**
   * Used only to warn when the library descriptor already exists.
   */
  private static final Logger LOGGER = Logger.getPackageLogger(IvyProjectManager.class);
  /**
   * Filled by field injection; createJavaProjectFiles and initializeResourceDataModels call
   * getInstance on it, so both entry points fail with a NullPointerException if it was never
   * injected.
   */
  @Inject public Injector injector;
  /**
   * Gives both the Eclipse IProject (getProject) and the model Project (project()) that the steps
   * below work on.
   */
  private final IIvyProject ivyProject;

  IvyProjectInitializer(IIvyProject ivyProject)
  {
    this.ivyProject = ivyProject;
  }
  
  /**
   * The Java natures are added before the Ivy nature, which is then put in front of them. The
   * configuration reload comes last, after the config folder, data models and library descriptor
   * have been written.
   */
  public void init(ProjectInitParameters initParameters)
          throws CoreException, ResourceDataModelException, IOException
  {
    setLatestVersion();
    setLatestPrimefacesVersion();
    createJavaProjectFiles();
    addJavaNature();
    addProjectFacets();
    addIvyNature();
    addProjectProperties();
    initializeConfigDir();
    initializeResourceDataModels(initParameters.getDefaultDataClassNamespace());
    createProjectDeploymentDescriptor(initParameters);
    resetValidationCache();

    reloadConfigSources();
  }

  /**
   * Skips the workspace-only steps (facets, CSS profile, validation reset and config reload). It
   * writes .classpath and the project description file itself rather than going through nature
   * handling.
   */
  public void initOnEngine(ProjectInitParameters initParameters)
          throws CoreException
  {
    IProject project = ivyProject.getProject();
    
    setLatestVersion();
    setLatestPrimefacesVersion();
    createJavaProjectFiles();
    addClasspathFile(project);
    addProjectFile(project, initParameters.getName());
    initializeConfigDir();
    initializeResourceDataModels(initParameters.getDefaultDataClassNamespace());
    createProjectDeploymentDescriptor(initParameters);
  }
  
  private void setLatestPrimefacesVersion()
  {
    PrimefacesVersion.setCurrent(ivyProject.getProject());
  }

  private void initializeConfigDir()
  {
    ivyProject.project().fs().root().folder("config").create();
  }
  
  /**
   * The cast fails with a ClassCastException if the IIvyProject is not an IvyProject.
   */
  private void setLatestVersion()
  {
    ((IvyProject)ivyProject).setVersion(132003);
  }

  /**
   * The one-level refresh first syncs the workspace with whatever top-level folders and files are
   * already on disk, so the exists checks below see them.
   */
  private void createJavaProjectFiles() throws CoreException
  {
    IProject project = ivyProject.getProject();
    project.refreshLocal(IResource.DEPTH_ONE, null);
    createFolder(project, "src");
    createFolder(project, "cms");
    createFolder(project, "webContent");
    createDerivedFolder(project, "src_generated");
    createDerivedFolder(project, "src_wsproc");
    // The template is loaded from the classpath next to this class; the only IOException that can
    // reach the catch comes from closing the stream.
    try(InputStream in = IvyProjectInitializer.class.getResourceAsStream("gitignore-template"))
    {
      createFile(project, ".gitignore", in);
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException(ex);
    }

    ViewTechnologyConfigurationRegistry registry = injector
            .getInstance(ViewTechnologyConfigurationRegistry.class);
    // Each registered view technology then sets up its own files in the project.
    for (IViewTechnologyConfiguration viewTechnologyConfiguration : registry.getRegisteredViewTechnologies())
    {
      viewTechnologyConfiguration.initialize(project);
    }
  }

  /**
   * Marks the folder as derived, the Eclipse flag for generated resources; an existing folder is
   * reused and marked too.
   */
  private static void createDerivedFolder(IProject project, String foldername)
          throws CoreException {
    IFolder folder = createFolder(project, foldername);
    folder.setDerived(true, null);
  }

  /**
   * Idempotent: the zero-depth refresh makes exists() reflect the disk, and an existing folder is
   * returned untouched. The flags passed to create are force and local.
   */
  private static IFolder createFolder(IProject project, String foldername)
          throws CoreException {
    IFolder folder = project.getFolder(foldername);
    folder.refreshLocal(IResource.DEPTH_ZERO, null);
    if (!folder.exists()) {
      folder.create(true, true, new NullProgressMonitor());
    }
    return folder;
  }
  
  /**
   * An existing file is never overwritten, so a user's own .gitignore or .classpath survives.
   */
  private static void createFile(IProject project, String filename, InputStream inputStream)
          throws CoreException
  {
    IFile file = project.getFile(filename);
    file.refreshLocal(IResource.DEPTH_ZERO, null);
    if (!file.exists())
    {
      file.create(inputStream, true, new NullProgressMonitor());
    }
  }

  /**
   * In the Designer the classpath and the target/classes output location are set through JDT.
   * Otherwise a fixed .classpath file is written to the project root instead.
   */
  private void addJavaNature() throws CoreException, IOException
  {
    IProject project = ivyProject.getProject();
    addNewProjectNatures(project);
    
    IJavaProject javaProject = JavaCore.create(project);
    if (EngineMode.isEmbeddedInDesigner())
    {
      IClasspathEntry[] rawClassPath = createRawClassPath(project);
      javaProject.setRawClasspath(rawClassPath, new NullProgressMonitor());
      IPath classesDir = project.getFullPath().append("target/classes");
      javaProject.setOutputLocation(classesDir, new NullProgressMonitor());
    }
    else
    {
      saveTestClasspathFile(ivyProject.project());
    }
  }

  /**
   * Source folders come first, src_generated next with the extra ignore-warnings attribute, then
   * the Maven, JRE, IVY_CONTAINER and WEBAPP_CONTAINER containers in that order. The true argument
   * for IVY_CONTAINER marks that entry as exported.
   */
  private IClasspathEntry[] createRawClassPath(IProject project)
  {
    ArrayList<IClasspathEntry> classpath = new ArrayList<>();
    classpath.add(createOptionalClasspathEntry(project, "src"));
    classpath.add(createOptionalClasspathEntry(project, "src_wsproc"));
    classpath.add(createOptionalClasspathEntry(project, ProjectDir.TARGET_GENERATED_SOURCES_IVY_WSPROCESS));
    classpath.add(createOptionalClasspathEntry(project, "src_dataClasses"));
    IClasspathAttribute[] ignoreOptional = new ClasspathAttributesBuilder().optional().ignoreWarnings().toAttributes();
    classpath.add(createSourceEntry(project, "src_generated", ignoreOptional));
    classpath.add(createMavenClasspathEntry());
    classpath.add(JavaCore.newContainerEntry(new Path("org.eclipse.jdt.launching.JRE_CONTAINER")));
    classpath.add(JavaCore.newContainerEntry(new Path("IVY_CONTAINER"), true));
    classpath.add(JavaCore.newContainerEntry(new Path("WEBAPP_CONTAINER")));
    
    return classpath.stream().toArray(IClasspathEntry[]::new);
  }

  private static IClasspathEntry createOptionalClasspathEntry(IProject project, String folder)
  {
    IClasspathAttribute[] attrs = new ClasspathAttributesBuilder().optional().toAttributes();
    return createSourceEntry(project, folder, attrs);
  }

  private static IClasspathEntry createSourceEntry(IProject project, String folder,
          IClasspathAttribute[] attrs)
  {
    return JavaCore.newSourceEntry(project.getFullPath().append(folder), null, null, null, attrs);
  }

  /**
   * Carries the pom-derived attribute and no access rules, matching the Maven entry that
   * saveTestClasspathFile writes by hand.
   */
  private static IClasspathEntry createMavenClasspathEntry()
  {
    IClasspathAttribute[] attrs =
            new ClasspathAttributesBuilder().pomDerived().toAttributes();
    return JavaCore.newContainerEntry(new Path("org.eclipse.m2e.MAVEN2_CLASSPATH_CONTAINER"),
            null, // access rules
            attrs, // extra attributes
            false // combine access rules
    );
  }

  /**
   * Holds only src, src_dataClasses, the JRE, Maven and IVY_CONTAINER entries and the
   * target/classes output. Unlike the Designer classpath it has no src_wsproc, src_generated or
   * WEBAPP_CONTAINER entry.
   */
  private void saveTestClasspathFile(Project project) throws CoreException, IOException
  {
    String content =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"+ 
            "<classpath>\n"+ 
            "  <classpathentry kind=\"src\" path=\"src\"/>\n"+
            "  <classpathentry kind=\"src\" path=\"src_dataClasses\"/>\n"+
            "  <classpathentry kind=\"con\" path=\"org.eclipse.jdt.launching.JRE_CONTAINER\"/>\n"+
            "  <classpathentry kind=\"con\" path=\"org.eclipse.m2e.MAVEN2_CLASSPATH_CONTAINER\">\n"+
            "    <attributes>\n"+
            "      <attribute name=\"maven.pomderived\" value=\"true\"/>\n"+
            "    </attributes>\n"+
            "  </classpathentry>\n"+
            "  <classpathentry kind=\"con\" path=\"IVY_CONTAINER\"/>\n"+
            "  <classpathentry kind=\"output\" path=\"target/classes\"/>\n"+
            "</classpath>";

    FileResource classpathFile = project.fs().root().file(".classpath");
    // The bytes are encoded in the JVM default charset even though the XML header declares UTF-8.
    try (ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes(Charset.defaultCharset())))
    {
      classpathFile.write().inputStream(in);
      // The class loader holder's repositories are updated right after the write, inside the same
      // try.
      IJavaConfiguration.of(project).getClassLoaderHolder().updateRepositories();
    }
    catch (PersistencyException ex)
    {
      // The persistence failure is rethrown as a CoreException so callers deal with a single
      // exception type.
      throw EclipseUtil.createCoreException(ex);
    }
  }
  
  /**
   * Facets are installed only while the Eclipse platform is running.
   */
  private void addProjectFacets() throws CoreException
  {
    if (Platform.isRunning())
    {
      IvyProjectFacetHelper.installProjectFacets(ivyProject.getProject());
    }
  }
    
  /**
   * The existing ids are copied into an ArrayList because Arrays.asList is fixed-size. The five
   * Java-related ids are appended after them with no check for ids already present.
   */
  private void addNewProjectNatures(IProject project) throws CoreException
  {
    IProjectDescription description = project.getDescription();
    List<String> existingProjectNatures = Arrays.asList(description.getNatureIds());

    List<String> natures = new ArrayList<>(existingProjectNatures);
    natures.add(Nature.JavaEmf.getId());
    natures.add(Nature.Java.getId());
    natures.add(Nature.Maven.getId());
    natures.add(Nature.BeanInfo.getId());
    natures.add(Nature.FacetedProject.getId());
    String[] natureArray = natures.toArray(String[]::new);
    
    description.setNatureIds(natureArray);
    project.setDescription(description, new NullProgressMonitor());
  }
  
  /**
   * Shifts the existing ids one slot right and puts the Ivy nature at index 0; for example [a, b]
   * becomes [ivy, a, b].
   */
  private void addIvyNature() throws CoreException
  {
    IProject project = ivyProject.getProject();
    IProjectDescription description = project.getDescription();
    String[] natures = description.getNatureIds();
    String[] newNatures = new String[natures.length + 1];
    System.arraycopy(natures, 0, newNatures, 1, natures.length);
    newNatures[0] = "ch.veltavan.ivy.project.IvyProjectNature";
    description.setNatureIds(newNatures);
    project.setDescription(description, new NullProgressMonitor());
  }

  private void addProjectProperties() throws CoreException
  {
    if (isEclipseWstCssCorePluginAvailable())
    {
      CSSContentProperties.setProperty("css-profile", ivyProject.getProject(),
              "org.eclipse.wst.css.core.cssprofile.css3");
    }
  }
  
  /**
   * Platform.isRunning is checked first so the bundle lookup is skipped outside a running
   * platform. A non-null plugin default also requires the CSS plugin to be active.
   */
  private boolean isEclipseWstCssCorePluginAvailable()
  {
    if (Platform.isRunning() && Platform.getBundle("org.eclipse.wst.css.core") != null &&
            CSSCorePlugin.getDefault() != null)
    {
      return true;
    }
    return false;
  }
  
  /**
   * Each provider supplies this project's model. Data class managers receive the default
   * namespace, and every other model uses the no-argument initialize.
   */
  private void initializeResourceDataModels(String defaultDataClassNamespace)
          throws ResourceDataModelException
  {
    IResourceDataModelProviderManager rdmProviderManager = injector.getInstance(IResourceDataModelProviderManager.class);
    for (IResourceDataModelProvider<? extends IProjectResourceDataModel<? extends IResourceDataModel>, ? extends IResourceDataModel> provider : rdmProviderManager.getResourceDataModelProviders())
    {
      IProjectResourceDataModel projectManager = provider.getProjectDataModelFor(ivyProject.project());

      if (projectManager instanceof IProjectDataClassManager)
      {
        projectManager.initialize(defaultDataClassNamespace);
      }
      else {
        projectManager.initialize();
      }
    }
  }

  /**
   * If a library with this group id and id already exists, it is left unchanged and only a warning
   * is logged, so a repeated init does not fail here.
   */
  private void createProjectDeploymentDescriptor(final ProjectInitParameters init) {
    try {
      ILibraryConfiguration library = IProjectLibraryConfigurationManager.of(ivyProject.project()).createLibrary(init.getGroupId(), init.getId());
      library.setVersion(init.getVersion());
      library.save();
    } catch (LibraryExistsAlreadyException ex) {
      LOGGER.warn("Library creation skipped, library already exists", ex);
    }
  }
  
  /**
   * Only in the Designer, tells the WST validation manager that this project changed.
   */
  private void resetValidationCache()
  {
    if (EngineMode.isEmbeddedInDesigner())
    {
      ValManager.getDefault().projectChanged(ivyProject.getProject());
    }
  }

  /**
   * The cast assumes the application returned for the project's process model version is an
   * IApplicationInternal.
   */
  private void reloadConfigSources() {
    IApplicationInternal app = (IApplicationInternal) IProcessModelVersion.of(ivyProject.project()).getApplication();
    app.reloadConfig();
  }
  
  /**
   * The builder order is enforced first. The nature ids and name are written only when the
   * description is a FileSystemProjectDescription; any other description is left unchanged.
   */
  private static void addProjectFile(IProject project, String projectName)
          throws CoreException
  {
    BuilderConfiguration config = new BuilderConfiguration(project);
    config.ensureBuilderOrder(
            Builder.DataClass.getId(),
            Builder.WebserviceProcess.getId(),
            Builder.Java.getId(),
            Builder.FacetedProject.getId(),
            Builder.DialogForm.getId(),
            Builder.ModelValidation.getId(),
            Builder.Maven.getId()
            );
    IProjectDescription description;
    if ((description = project.getDescription()) instanceof FileSystemProjectDescription)
    {
      FileSystemProjectDescription fsDescription =
              (FileSystemProjectDescription) description;
      fsDescription.setNatureIds(Nature.allIds());
      fsDescription.setName(projectName);
      fsDescription.write(new NullProgressMonitor());
    }
  }

  /**
   * The .classpath comes from a template resource beside this class and is never written over an
   * existing file.
   */
  private static void addClasspathFile(IProject project) throws CoreException
  {
    try (InputStream in = IvyProjectInitializer.class.getResourceAsStream("classpath-template"))
    {
      createFile(project, ".classpath", in);
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException(ex);
    }
  }
}
