/*
 * Computes the work directory from a configurable name, either absolute or relative to a given
 * root.
 */
package ch.veltavan.ivy.config.internal;

import ch.veltavan.util.system.SystemUtil;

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
    // dir() takes the system property ivy.Data.WorkDirectory first, then the environment variable
    // IVY_DATA_WORKDIRECTORY, then "work".
    Path workDir = Path.of(dir());
    // Absolute settings are canonicalised and ignore root. Relative ones are resolved against root
    // without canonicalising, e.g. "work" with root /srv/ivy gives /srv/ivy/work.
    if (workDir.isAbsolute())
    {
      return toCanonical(workDir);
    }
    return root.resolve(workDir);
  }
  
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
  
  private static Path getUserDir()
  {
    SystemUtil.fixMacJavaUserDir();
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
