package ch.veltavan.ivy.java;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.java.internal.IvyProjectClassLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Navigates from java classes to the projects, process model versions and workspace resources they
 * come from, and from projects to their {@link IJavaConfiguration}.
 */
public final class JavaConfigurationNavigationUtil {

  private JavaConfigurationNavigationUtil() {
  }

  /**
   * @param project an eclipse project
   * @return the java configuration of the project
   */
  public static IJavaConfiguration getJavaConfiguration(IProject project) {
    return IJavaConfiguration.of(project);
  }

  /**
   * @param javaClass a class
   * @return the process model version whose project class loader loaded the class, or null if a
   *         class loader other than a project class loader loaded it
   */
  public static IProcessModelVersion getProcessModelVersion(Class<?> javaClass) {
    if (javaClass == null) {
      return null;
    }
    if (javaClass.getClassLoader() instanceof IvyProjectClassLoader projectClassLoader) {
      return projectClassLoader.getProcessModelVersion();
    }
    return null;
  }

  /**
   * @param javaClass a class
   * @return the eclipse project the class comes from, or null if no project class loader loaded it
   */
  public static IProject getProject(Class<?> javaClass) {
    var pmv = getProcessModelVersion(javaClass);
    if (pmv == null) {
      return null;
    }
    return IProcessModelVersionInternal.of(pmv).getEclipseProject();
  }

  /**
   * @param javaClass a class of a project
   * @return the resource (source or class file) the class is defined in, or null if it cannot be
   *         found in the workspace
   */
  public static IResource getResourceOfClass(Class<?> javaClass) {
    var project = getProject(javaClass);
    if (project == null || !project.exists()) {
      return null;
    }
    try {
      var javaProject = JavaCore.create(project);
      // Nested classes are found by their source name, e.g. a.b.Outer.Inner for a.b.Outer$Inner.
      IType type = javaProject.findType(javaClass.getName().replace('$', '.'));
      if (type == null) {
        return null;
      }
      return type.getResource();
    } catch (JavaModelException ex) {
      return null;
    }
  }

  /**
   * @param classes classes of projects
   * @return the resources the classes are defined in; classes whose resource cannot be found are
   *         left out
   */
  public static Collection<IResource> getResources(Collection<Class<?>> classes) {
    List<IResource> resources = new ArrayList<>();
    for (Class<?> javaClass : classes) {
      var resource = getResourceOfClass(javaClass);
      if (resource != null && !resources.contains(resource)) {
        resources.add(resource);
      }
    }
    return resources;
  }
}
