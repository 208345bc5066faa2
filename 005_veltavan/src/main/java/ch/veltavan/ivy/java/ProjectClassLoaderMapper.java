/*
 * Maps a project model to the class loader of its Java runtime.
 */
package ch.veltavan.ivy.java;

import ch.veltavan.ivy.project.model.ProjectModel;

public interface ProjectClassLoaderMapper {

  public static ClassLoader from(ProjectModel project) {
    return JavaRuntime.of(project).getClassLoader();
  }

}
