package ch.veltavan.ivy.java;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.java.internal.IvyProjectClassLoader;

public final class JavaRuntimeNavigationUtil {

  /**
   * Tries to get the according {@link Project} just from the {@link Class}.
   * Returns {@code null} if the class was not loaded by a project class loader.
   */
  public static Project project(Class<?> javaClass) {
    var classLoader = javaClass.getClassLoader();
    // Classes from non-project loaders fall through to null, including the bootstrap loader, whose
    // getClassLoader() is null.
    if (classLoader instanceof IvyProjectClassLoader projectClassLoader) {
      return Project.of(projectClassLoader.getClassLoaderHolder().project());
    }
    return null;
  }

}
