/*
 * Engine layout: user.dir is the root, and the configuration and work directories are derived from
 * it.
 */
package ch.veltavan.ivy.config.internal;

import jakarta.inject.Singleton;

import java.nio.file.Path;

@Singleton
public class EngineFileAccess extends AbstractFileAccess
{
  public EngineFileAccess()
  {
    super(Path.of(System.getProperty("user.dir")));
  }
}
