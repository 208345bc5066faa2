/*
 * Collects identifiers for the configuration resources that exist in one project's file system.
 * Callers chain addConfigResource calls, then call buildStream once. The underlying Stream.Builder
 * rejects additions after build, so calls must come in that order.
 */
package ch.veltavan.ivy.web.ide.rest.configuration;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.util.io.resource.FileSystem;

import java.nio.file.Path;
import java.util.stream.Stream;

public class ConfigurationResolver
{
  private final IProcessModelVersion pmv;
  private final FileSystem fs;
  /**
   * Values are added eagerly in each addConfigResource call, so the built stream never touches the
   * file system.
   */
  private final Stream.Builder<ConfigurationIdentifier> builder = Stream.builder();

  public static ConfigurationResolver of(IProcessModelVersion pmv, FileSystem fs)
  {
    return new ConfigurationResolver(pmv, fs);
  }

  private ConfigurationResolver(IProcessModelVersion pmv, FileSystem fs)
  {
    this.pmv = pmv;
    this.fs = fs;
  }

  public ConfigurationResolver addConfigResource(String... path)
  {
    // Path segments such as ("config", "variables.yaml") are looked up from the root. A missing
    // resource is skipped. A found one is relativized against the project directory by
    // ConfigurationIdentifier.of.
    fs.root().findResource(path)
            .ifPresent(cfg -> builder.accept(ConfigurationIdentifier.of(pmv, Path.of(cfg.path().toString()))));
    return this;
  }

  public Stream<ConfigurationIdentifier> buildStream()
  {
    return builder.build();
  }
}
