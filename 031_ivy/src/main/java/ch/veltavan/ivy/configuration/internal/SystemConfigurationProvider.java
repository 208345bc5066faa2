package ch.veltavan.ivy.configuration.internal;

import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.configuration.internal.defaults.DefaultConfigurationFiles;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;

import com.google.inject.Provider;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

/**
 * Provides the system configuration of the engine: the built-in defaults and the ivy.yaml of the
 * configuration directory. It is built once, on first use.
 */
@Singleton
public class SystemConfigurationProvider implements Provider<IConfiguration>
{
  @Inject
  private IFileAccess fileAccess;

  private volatile IConfiguration instance;

  @Override
  public IConfiguration get()
  {
    IConfiguration result = instance;
    if (result == null)
    {
      synchronized (this)
      {
        result = instance;
        if (result == null)
        {
          var ivyYaml = fileAccess.config().resolve(DefaultConfigurationFiles.IVY_YAML);
          result = IConfiguration.createSystem()
                  .configSource(ivyYaml)
                  .toConfiguration();
          instance = result;
        }
      }
    }
    return result;
  }
}
