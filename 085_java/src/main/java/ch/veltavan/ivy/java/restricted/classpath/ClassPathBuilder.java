/*
 * Turns a project's Eclipse class path into a set of URIs for the engine's runtime class loading,
 * or into a path-separated string for compiling. A project whose location points into a nested
 * ".iar" archive is handled on its own: its root archive and the jars in its Maven dependencies
 * folder are used. Any other project's raw class path entries are visited recursively. Each entry
 * is resolved to a file location by getClassPathEntryURI and normalized by normalizeUri. All URIs
 * go into one shared set that is never cleared, so a second call on the same builder adds to the
 * entries of the first.
 */
package ch.veltavan.ivy.java.restricted.classpath;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.application.restricted.ProcessModelVersionMapper;
import ch.veltavan.ivy.java.internal.IIvyJavaProject;
import ch.veltavan.ivy.java.restricted.JarCache;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaModelException;

/**
 * <p>
 * This class translates a Eclipse Java-Classpath to
 * the implementation used by the Ivy-Engine.
 * During this process it caches jars from the Eclipse workspace.
 * </p>
 */
public final class ClassPathBuilder {

  private static final Logger LOGGER = Logger.getPackageLogger(ClassPathBuilder.class);

  private final IIvyJavaProject javaProject;
  private final IProject project;
  private final String projectName;
  /**
   * Maps a workspace path to its resource. It may return null, which getClassPathEntryURI and
   * mavenProjectOf both check for.
   */
  private final Function<IPath, IResource> resourceFinder;

  /**
   * Filled by both toRuntime and toCompile. Being a LinkedHashSet, a path reached twice appears
   * only once, at its first position, and the order of the class path is kept.
   */
  private final HashSet<URI> entries = new LinkedHashSet<>();

  /**
   * The project and its name are read once here, so later renames are not seen by this builder.
   */
  public ClassPathBuilder(IIvyJavaProject javaProject, Function<IPath, IResource> resourceFinder) {
    this.javaProject = javaProject;
    this.resourceFinder = resourceFinder;
    this.project = javaProject.getProject();
    this.projectName = project.getName();
  }

  /**
   * Returns the runtime class path as an unmodifiable view of the shared set. A nested archive
   * project takes the first branch, and every other project goes through toRuntimeByRawClassPath.
   */
  public Set<URI> toRuntime() {
    // Example: the scheme-specific part "/x/app.iar!/META-INF/ivy" ends with the suffix, so it
    // becomes "/x/app.iar", and that archive itself is the first class path entry.
    var uriOfProjectWithNestedRoot = Optional.ofNullable(project.getLocationURI())
        .map(URI::getSchemeSpecificPart)
        .filter(Objects::nonNull)
        .filter(p -> p.endsWith(NESTED_IAR_SUFFIX))
        .map(p -> p.replace(NESTED_IAR_SUFFIX, ".iar"))
        .map(URI::create);

    if (uriOfProjectWithNestedRoot.isPresent()) {
      entries.add(uriOfProjectWithNestedRoot.orElseThrow());
      // Only jars directly inside the dependencies folder are added, not the entries of the raw
      // class path.
      addMavenDependencies();
    }
    else {
      return toRuntimeByRawClassPath();
    }

    return Collections.unmodifiableSet(entries);
  }

  /**
   * A missing folder adds nothing. members() is not recursive, so jars in subfolders are skipped.
   */
  private void addMavenDependencies() {
    IFolder mvnDeps = project.getFolder(MavenDependencies.MAVEN_DEPENDENCIES_DIR);
    if (!mvnDeps.exists()) {
      return;
    }
    try {
      // Each jar is passed through addLibraryEntry, so the JarCache may replace its path.
      Arrays.stream(mvnDeps.members())
          .filter(IFile.class::isInstance)
          .filter(file -> Objects.equals(file.getFileExtension(), MavenDependencies.JAR))
          .forEach(jar -> addLibraryEntry(jar.getFullPath()));
    } catch (CoreException ex) {
      // A CoreException from listing the folder is rethrown unchecked and ends the whole toRuntime
      // call.
      throw new RuntimeException(ex);
    }
  }

  private Set<URI> toRuntimeByRawClassPath() {
    try {
      IClasspathEntry[] classPathEntries = javaProject.getRawClasspath();
      // Passing true lets source and project entries contribute their output folders.
      addClassPathEntries(classPathEntries, true);

      // The project's default output folder is added after all raw entries, so it comes last
      // unless an earlier entry already added the same URI.
      if (javaProject.getOutputLocation() != null) {
        IPath path = javaProject.getOutputLocation();
        entries.add(getClassPathEntryURI(path));
      }
    }
    catch (JavaModelException | RuntimeException ex) {
      // Model and runtime failures are both logged at debug level and rethrown as a
      // PersistencyException, so callers see a single exception type.
      LOGGER.debug("Update of repositories of class loader holder for project{0} failed", ex, projectName);
      throw new PersistencyException(ex);
    }

    if (LOGGER.isDebugEnabled()) {
      logEntries();
    }

    return Collections.unmodifiableSet(entries);
  }

  /**
   * Passing false keeps only library entries and the libraries inside containers; source, project
   * and output folders are left out.
   */
  public String toCompile() throws CoreException {
    try {
      IClasspathEntry[] classPathEntries = javaProject.getRawClasspath();
      addClassPathEntries(classPathEntries, false);
    }
    catch (RuntimeException ex) {
      // Only RuntimeExceptions are wrapped here. A JavaModelException is already a CoreException
      // and passes through unchanged.
      throw EclipseUtil.createCoreException(ex);
    }
    // Directory entries keep the trailing "/" that normalizeUri added.
    return entries.stream().map(ClassPathBuilder::getDecodedPath).collect(Collectors.joining(File.pathSeparator));
  }

  /**
   * URI.getPath returns the decoded path, so "%20" in a URI becomes a space in the compile class
   * path.
   */
  private static String getDecodedPath(URI cpEntry) {
    return cpEntry.getPath();
  }

  private void logEntries() {
    LOGGER.debug("Repositories of class loader holder for project {0} updated to", projectName);
    entries.stream().forEach(uri -> LOGGER.debug(uri.toString()));
  }

  private void addClassPathEntries(IClasspathEntry[] classPathEntries, boolean includeOutputFolders) throws JavaModelException {
    for (IClasspathEntry entry : classPathEntries) {
      addClassPathEntry(entry, includeOutputFolders);
    }
  }

  /**
   * Variable entries, and any other kinds not listed here, are ignored.
   */
  private void addClassPathEntry(IClasspathEntry entry, boolean includeOutputFolders) throws JavaModelException {
    int kind = entry.getEntryKind();
    if (kind == IClasspathEntry.CPE_SOURCE && includeOutputFolders) {
      addSourceEntry(entry);
    } else if (kind == IClasspathEntry.CPE_LIBRARY) {
      addLibraryEntry(entry.getPath());
    } else if (kind == IClasspathEntry.CPE_CONTAINER) {
      addContainerEntries(entry, includeOutputFolders);
    } else if (kind == IClasspathEntry.CPE_PROJECT && includeOutputFolders) {
      addProjectEntry(entry);
    }
  }

  /**
   * A source entry without its own output location adds nothing; its classes are covered by the
   * project's default output folder, which toRuntimeByRawClassPath adds.
   */
  private void addSourceEntry(IClasspathEntry entry) {
    if (entry.getOutputLocation() != null) {
      IPath path = entry.getOutputLocation();
      entries.add(getClassPathEntryURI(path));
    }
  }

  private void addLibraryEntry(IPath path) {
    if (JarCache.isAvailable()) {
      try {
        // If the JarCache is available, the entry points at the cached copy instead of the
        // workspace jar.
        path = JarCache.getInstance().cache(project, path);
      } catch (IOException ex) {
        // On failure the original path is kept, so the jar still reaches the class path.
        LOGGER.error("Could not cache jar file " + path, ex);
      }
    }
    entries.add(getClassPathEntryURI(path));
  }

  /**
   * Container entries are resolved with the same flag, so nested source and project entries follow
   * the same rule. An unresolvable container is skipped.
   */
  private void addContainerEntries(IClasspathEntry entry, boolean includeOutputFolders) throws JavaModelException {
    IClasspathContainer container = javaProject.getClasspathContainer(entry.getPath());
    if (container == null) {
      return;
    }
    addClassPathEntries(container.getClasspathEntries(), includeOutputFolders);
  }

  /**
   * A required project contributes all of its output folders only when it is a Maven compile
   * dependency and is not already a required Ivy project. In every other case it adds nothing.
   */
  private void addProjectEntry(IClasspathEntry entry) {
    var mavenProject = mavenProjectOf(entry);
    var outputFolders = mavenProject
            .filter(this::isNotRequiredIvyProject)
            .map(this::getOutputFoldersOf)
            .orElse(List.of());
    outputFolders.forEach(p -> entries.add(getClassPathEntryURI(p)));
  }

  private List<IPath> getOutputFoldersOf(IProject mavenProject) {
    try {
      return IIvyJavaProject.of(mavenProject).getOutputLocations();
    } catch (CoreException ex) {
      throw new IvyRuntimeException("Failed to get output locations of project " + mavenProject.getName(), ex);
    }
  }

  private Optional<IProject> mavenProjectOf(IClasspathEntry entry) {
    // Outside the embedded designer mode no project dependency is followed at runtime.
    if (!EngineMode.isEmbeddedInDesigner()) {
      return Optional.empty();
    }

    IPath path = entry.getPath();

    // The entry must carry "maven.scope" with the value "compile". Entries without the attribute
    // are skipped.
    Optional<IClasspathAttribute> compile = Arrays.stream(entry.getExtraAttributes())
            .filter(attr -> "maven.scope".equals(attr.getName()))
            .filter(attr -> "compile".equals(attr.getValue()))
            .findAny();
    if (compile.isEmpty()) {
      return Optional.empty();
    }

    IResource resource = resourceFinder.apply(path);
    if (resource == null) {
      return Optional.empty();
    }
    IProject depProject = resource.getProject();
    if (!depProject.exists()) {
      return Optional.empty();
    }
    return Optional.of(depProject);
  }

  /**
   * A project that has no process model version is always included. Otherwise it is included only
   * when it is not among the versions this project requires.
   */
  private boolean isNotRequiredIvyProject(IProject requiredProject) {
    IProcessModelVersion requiredPmv = ProcessModelVersionMapper.from(requiredProject);
    if (requiredPmv == null) {
      return true;
    }

    List<IProcessModelVersion> requiredPmvs = ProcessModelVersionMapper.from(project)
            .getAllRelatedProcessModelVersions(ProcessModelVersionRelation.REQUIRED);

    return !requiredPmvs.contains(requiredPmv);
  }

  /**
   * Resolution order: a workspace resource with an absolute location; then an existing file-system
   * path; then a path whose first segment is this project's name, rebased onto the project
   * location. Example: "/proj/lib/a.jar" with the project at "/ws/proj" becomes
   * "/ws/proj/lib/a.jar".
   */
  private URI getClassPathEntryURI(IPath path)
  {
    IResource resource = resourceFinder.apply(path);
    if (hasAbsoluteLocation(resource))
    {
      return normalizeUri(resource.getLocationURI());
    }

    File file;
    if (isExternalFile(path))
    {
      file = path.toFile();
    }
    else if (isProjectRelativeLocation(path))
    {
      file = new File(project.getLocation().toFile(), path.removeFirstSegments(1).toFile().getPath());
    }
    else
    {
      // When nothing matches, the empty file resolves to the current working directory.
      file = new File("");
    }
    return normalizeUri(file.toURI());
  }

  private static boolean hasAbsoluteLocation(IResource resource)
  {
    if (resource != null && resource.getLocationURI() != null && resource.getLocationURI().isAbsolute())
    {
      return true;
    }
    return false;
  }

  /**
   * This checks the file system directly, so workspace-relative paths only match here if the same
   * path happens to exist on disk.
   */
  private static boolean isExternalFile(IPath path)
  {
    return path.toFile().exists();
  }

  private boolean isProjectRelativeLocation(IPath path)
  {
    if ((path.segmentCount() >= 1) &&
        (path.segment(0).equals(project.getName())) &&
        (project.getLocation() != null))
    {
      return true;
    }
    return false;
  }

  /**
   * Anything that does not end in "/" or ".jar" (checked case-insensitively) gets a trailing "/".
   * For example, "file:/ws/p/bin" becomes "file:/ws/p/bin/", while "file:/x/A.JAR" stays as it is.
   */
  private static URI normalizeUri(URI uri) {
    String strUri = String.valueOf(uri);
    if (strUri.endsWith("/")) {
      return uri;
    }
    else if (!strUri.toLowerCase().endsWith(".jar")) {
      try {
        return new URI(strUri + "/");
      } catch (URISyntaxException ex) {
        throw new RuntimeException("Failed to setup directory URI for non-jar resource " + uri, ex);
      }
    } else {
      return uri;
    }
  }

  /**
   * Marks a project location that lies inside an archive. toRuntime replaces this suffix with
   * ".iar" to get the archive's own URI.
   */
  private static final String NESTED_IAR_SUFFIX = ".iar!/META-INF/ivy";
}
