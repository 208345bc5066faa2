package ch.veltavan.ivy.application.classloader;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

/**
 * Provides a classloader for a project
 *
 * This API can be implemented by providing a #{@link ProjectClassLoader} extension.
 * Only one extension from the #{@link IIvyExtensionPointManager} is being used,
 * any additional extensions are ignored.
 */
public interface ProjectClassLoader
{
  /**
   * Acquires a classloader for the specified <code>project</code>
   * @param project
   * @return the project's classloader
   */
  ClassLoader get(Project project);

  /**
   * Acquires a classloader for the specified <code>project</code>
   * @param project
   * @return the project's classloader
   */
  static ClassLoader of(Project project)
  {
    // Uses whichever extension the stream yields first. With no extension, or an extension
    // returning null, orElseThrow throws NoSuchElementException.
    return IIvyExtensionPointManager.instance().getExtensions(ProjectClassLoader.class)
            .stream()
            .findAny()
            .map(loader -> loader.get(project))
            .orElseThrow();
  }
}
