/*
 * Places the engine's 'configuration' and 'logs' directories under a base directory, which
 * defaults to the process working directory.
 */
package ch.veltavan.ivy.config.internal;

import java.io.File;

import javax.inject.Singleton;

@Singleton
public class StandaloneServerFileAccess extends AbstractFileAccess
{
  public StandaloneServerFileAccess()
  {
    this(new File(System.getProperty("user.dir")));
  }

  public StandaloneServerFileAccess(File userDir)
  {
    super(new File(userDir, "configuration"), new File(userDir, "logs"), userDir);
  }
}
