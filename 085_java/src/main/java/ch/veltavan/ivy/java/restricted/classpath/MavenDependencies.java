package ch.veltavan.ivy.java.restricted.classpath;

import ch.veltavan.api.API;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Provides the Maven dependencies of a project as classpath entries.
 */
public final class MavenDependencies {

  public static final String MAVEN_DEPENDENCIES_DIR = "lib/mvn-deps";
  public static final String MAVEN_CONTAINER_PATH = "org.eclipse.m2e.MAVEN2_CLASSPATH_CONTAINER";
  /**
   * Marker to identify container entries which have been generated from a pom.xml
   */
  public static final String MAVEN_POMDERIVED = "maven.pomderived";
  public static final String JAR = "jar";

  private static final Set<String> SCOPES = Set.of("compile", "system", "runtime");
  private static final String DEFAULT_SCOPE = "compile";
  
  private final IProject project;
  /**
   * Static and keyed by project, so a hint set through one instance is seen by every instance for
   * that project. The concurrent map permits access from several threads.
   */
  private static final Map<IProject, String> M2HINT = new ConcurrentHashMap<>();

  /**
   * @param project the ivy project
   */
  public MavenDependencies(IProject project)
  {
    API.checkNotNull(project, "project");
    this.project = project;
  }

  /**
   * Appends the Maven dependencies to the given raw classpath
   * @param rawClasspath the entries to extend
   * @return extended raw classpath after integration of all Maven dependencies
   */
  public IClasspathEntry[] getClasspathEntries(IClasspathEntry[] rawClasspath)
  {
    // do not inject if no maven container is present
    if (hasMavenContainer(rawClasspath))
    {
      // Maven entries are appended after all raw entries, so the raw order comes first.
      IClasspathEntry[] mvnEntries = getClasspathEntries();
      return ArrayUtils.addAll(rawClasspath, mvnEntries);
    }
    return rawClasspath;
  }

  /**
   * Sets the m2 classpath of this project, given as paths separated by the
   * platform path separator. It is used instead of the jars in the
   * Maven dependencies directory. A null value clears it.
   *
   * @param m2hint
   */
  public void setM2Hint(String m2hint)
  {
    if (m2hint == null)
    {
      M2HINT.remove(project);
      return;
    }
    M2HINT.put(project, m2hint);
  }

  /**
   * A hint takes precedence over lib/mvn-deps. Example: the hint "/r/a.jar:/r/b.jar" on a ':'
   * platform yields two library entries.
   */
  IClasspathEntry[] getClasspathEntries() {
    String m2Hint = M2HINT.get(project);
    if (m2Hint != null) {
      return Arrays.stream(m2Hint.split(File.pathSeparator))
              .map(Path::fromPortableString)
              .map(jar -> new ClasspathEntry("lib", jar, null))
              .toArray(IClasspathEntry[]::new);
    }
    // Every member of the folder becomes a library entry, whatever its type.
    return Arrays.stream(getMvnLibs())
            .map(jar -> new ClasspathEntry("lib", jar.getFullPath(), null))
            .toArray(IClasspathEntry[]::new);
  }
  
  /**
   * retrieve all dependent external jars from the maven container
   * of this project.
   * @return the dependent jar files
   */
  public List<IPath> getDependentJars() {
    IClasspathContainer m2Container = getMavenContainer();
    if (m2Container == null) {
      return List.of();
    }
    return Arrays.stream(m2Container.getClasspathEntries())
            .filter(this::hasCorrectScope)
            .map(IClasspathEntry::getPath)
            .toList();
  }

  /**
   * An entry without a maven.scope attribute never matches here, because anyMatch over no
   * attributes is false.
   */
  private boolean hasCorrectScope(IClasspathEntry jar) {
    return Arrays.stream(jar.getExtraAttributes())
            .filter(attr -> "maven.scope".equals(attr.getName()))
            .anyMatch(attr -> hasScope(attr.getValue()));
  }

  /**
   * <p>
   * Identify Maven entries that have one of the following scopes:
   * <ul>
   *  <li>compile (default)</li>
   *  <li>system</li>
   *  <li>runtime</li>
   * </ul>
   * </p>
   * @param scope the "maven.scope" attribute value of the Maven container entry
   * @return true if the scope is relevant, otherwise false
   */
  public static boolean hasScope(String scope) {
    // A null scope counts as compile. Scopes such as test or provided do not match.
    return SCOPES.contains(Objects.toString(scope, DEFAULT_SCOPE));
  }

  public static boolean isJarType(String type) {
    return Objects.equals(JAR, type);
  }

  private boolean hasMavenContainer(IClasspathEntry[] entries)
  {
    return Arrays.stream(entries)
            .filter(e -> e.getEntryKind() == IClasspathEntry.CPE_CONTAINER)
            .anyMatch(e -> MAVEN_CONTAINER_PATH.equals(e.getPath().toString()));
  }

  /**
   * Returns null when the lookup throws; getDependentJars treats that as no dependencies.
   */
  private IClasspathContainer getMavenContainer() {
    try {
      return JavaCore.getClasspathContainer(new Path(MAVEN_CONTAINER_PATH), JavaCore.create(project));
    } catch (JavaModelException | IllegalStateException ex) {
      // no Maven container available
      return null;
    }
  }

  /**
   * Returns an empty array when the folder is missing or cannot be listed. Members are returned
   * unfiltered.
   */
  public IResource[] getMvnLibs() {
    try {
      IFolder libMvn = project.getFolder(MAVEN_DEPENDENCIES_DIR);
      if (!libMvn.exists()) {
        // lib/mvn-deps does not exist
        return new IResource[0];
      }
      return libMvn.members();
    } catch (CoreException ex) {
      return new IResource[0];
    }
  }
}
