package ch.veltavan.ivy.configuration.restricted;

import ch.veltavan.ivy.configuration.internal.source.ProjectFolderPropertySource;
import ch.veltavan.ivy.configuration.internal.source.PropertySource;
import ch.veltavan.util.io.resource.FolderResource;

import java.nio.file.Path;

/**
 * A project folder config source bridges the 'legacy' resource way and the 'modern' caching of
 * configuration values. It's best to avoid this approach.
 */
public class ProjectFolderConfigSource implements ConfigSource
{
  private final String name;
  private final FolderResource folder;
  /**
   * load() does not use this path; callers get it through pathToWatch().
   */
  private final Path pathToWatch;

  public ProjectFolderConfigSource(String name, FolderResource folder, Path pathToWatch)
  {
    this.name = name;
    this.folder = folder;
    this.pathToWatch = pathToWatch;
  }

  @Override
  public PropertySource load()
  {
    // Each load builds a new property source over the same folder resource.
    return new ProjectFolderPropertySource(name, folder);
  }

  public Path pathToWatch()
  {
    return pathToWatch;
  }

}
