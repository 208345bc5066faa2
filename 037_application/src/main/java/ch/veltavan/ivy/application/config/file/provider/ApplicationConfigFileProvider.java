/*
 * Collects the writable configuration files of all applications as ConfigFile entries. configs()
 * sorts the repository's applications by name and expands each one into one entry per writable
 * FileConfigSource of its configuration, so entries stay grouped by application in sorted order.
 */
package ch.veltavan.ivy.application.config.file.provider;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.restricted.IApplicationInternal;
import ch.veltavan.ivy.configuration.file.provider.ConfigFile;
import ch.veltavan.ivy.configuration.file.provider.ConfigFileProvider;
import ch.veltavan.ivy.configuration.restricted.FileConfigSource;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * Provides application configurations.
 */
public class ApplicationConfigFileProvider implements ConfigFileProvider 
{
  @Override
  public List<ConfigFile> configs()
  {
    // Every application must implement IApplicationInternal, or the cast throws
    // ClassCastException; sorting ignores case, so "Alpha" comes before "beta".
    return IApplicationRepository.instance().all().stream()
      .sorted(Comparator.comparing(IApplication::getName, String.CASE_INSENSITIVE_ORDER))
      .map(IApplicationInternal.class::cast)
      .flatMap(this::toConfigFile)
      .toList();
  }

  private Stream<ConfigFile> toConfigFile(IApplicationInternal app)
  {
    return app.getConfiguration().writeables().map(source -> toConfigFile(app, source));
  }

  private ConfigFile toConfigFile(IApplication app, FileConfigSource source)
  {
    // Each name joins the application name and the file name, e.g. app "Hr" with a source file
    // .../app.yaml yields "Hr/app.yaml".
    return ConfigFile.create()
      .provider("Application")
      .file(source.file())
      .originalFile(source.originalFile())
      .name(app.getName() + "/" + source.file().getFileName().toString())
      .toConfigFile();
  }

  @Override
  public int getPriority()
  {
    return 20;
  }
}
