package ch.veltavan.ivy.java.project;

import ch.veltavan.api.Experimental;
import ch.veltavan.api.extension.ExtensionAPI;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.java.ProjectClassLoaderMapper;

/**
 * Access the {@link ClassLoader} that is created for Java sources of a Project.
 * <p>
 * It allows to load classes and resources from the project - outside of script compilation context.
 * </p>
 */
@ExtensionAPI
@Experimental
public interface ProjectClassLoader
{

  /**
   * Access the project classloader
   * 
   * @param project - an opened project where you want to get a ClassLoader from
   * @return this project's classloader
   */
  static ClassLoader of(Project project)
  {
    // Delegates to the mapper with the project's model; per the parameter doc the project must be
    // opened.
    return ProjectClassLoaderMapper.from(project.model());
  }
}
