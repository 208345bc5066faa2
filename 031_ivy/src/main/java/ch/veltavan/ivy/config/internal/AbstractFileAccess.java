/*
 * Holds the root, configuration and work directories fixed at construction and canonicalises each
 * once, so later calls return the same Path objects.
 */
package ch.veltavan.ivy.config.internal;

import ch.veltavan.ivy.config.IFileAccess;

import java.io.IOException;
import java.nio.file.Path;

public abstract class AbstractFileAccess implements IFileAccess
{
  protected static final String CONFIGURATION_DIRECTORY = "configuration";
  private final Path root;
  private final Path config;
  private final Path work;
  
  protected AbstractFileAccess(Path root)
  {
    // Configuration defaults to root/configuration, and the work directory comes from
    // WorkDirectory relative to the root given here.
    this(root, root.resolve(CONFIGURATION_DIRECTORY), WorkDirectory.get(root));
  }

  protected AbstractFileAccess(Path root, Path config, Path work)
  {
    this.root = toCanonical(root);
    this.config = toCanonical(config);
    this.work = toCanonical(work);
  }
  
  @Override
  public Path root()
  {
    return root;
  }
  
  @Override
  public Path config()
  {
    return config;
  }

  @Override
  public Path work()
  {
    return work;
  }
  
  /**
   * toRealPath resolves symbolic links but fails for paths that do not exist yet. Those fall back
   * to the absolute path without link resolution.
   */
  private static Path toCanonical(Path path)
  {
    try
    {
      return path.toRealPath();
    }
    catch (IOException ex)
    {
      return path.toAbsolutePath();
    }
  }
}
