/*
 * Finds the work directory in this order: the system property ivy.Data.WorkDirectory, then the
 * IVY_DATA_WORKDIRECTORY environment variable, then "work". An absolute setting is canonicalized.
 * A relative one is resolved against the given root, which defaults to user.dir.
 */
package ch.veltavan.ivy.config.internal;

import java.io.IOException;
import java.nio.file.Path;

public class WorkDirectory
{
  public static Path get()
  {
    return get(getUserDir());
  }

  public static Path get(Path root)
  {
    Path workDir = Path.of(dir());
    if (workDir.isAbsolute())
    {
      return toCanonical(workDir);
    }
    else
    {
      // For example, "work" under "/opt/x" becomes "/opt/x/work"; this result is not made
      // canonical.
      return root.resolve(workDir);
    }
  }
  
  private static Path toCanonical(Path path) 
  {
    try
    {
      return path.toRealPath();
    }
    catch (IOException ex)
    {
      // toRealPath fails when the path does not exist, so the plain absolute form is returned
      // instead.
      return path.toAbsolutePath();
    }
  }

  private static Path getUserDir()
  {
    return Path.of(System.getProperty("user.dir"));
  }

  private static String dir()
  {
    String system = System.getProperty("ivy.Data.WorkDirectory");
    if (system != null)
    {
      return system;
    }

    String env = System.getenv("IVY_DATA_WORKDIRECTORY");
    if (env != null)
    {
      return env;
    }

    return "work";
  }
}
