/*
 * Lists the writable configuration files of every non-system application as ConfigFile entries.
 * Applications are ordered by name, ignoring case, and each one's writable sources are expanded in
 * turn. The result is one flat list in which each entry carries its application's configuration
 * and a name prefixed with the application name.
 */
package ch.veltavan.ivy.configuration.file.provider.engine;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationInternal;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.configuration.file.provider.ConfigFile;
import ch.veltavan.ivy.configuration.file.provider.ConfigFileProvider;
import ch.veltavan.ivy.configuration.restricted.FileConfigSource;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

public class ApplicationConfigFileProvider implements ConfigFileProvider
{
  @Override
  public List<ConfigFile> configs()
  {
    // The sort comes before the flatMap, so all files of one application stay together. The cast
    // assumes every repository entry also implements IApplicationInternal.
    return IApplicationRepository.instance().all().stream()
            .filter(app -> !app.isSystem())
            .sorted(Comparator.comparing(IApplication::getName, String.CASE_INSENSITIVE_ORDER))
            .map(IApplicationInternal.class::cast)
            .flatMap(this::toConfigFile)
            .toList();
  }

  private Stream<ConfigFile> toConfigFile(IApplicationInternal app)
  {
    return app.getConfiguration().writeables()
            .map(source -> toConfigFile(app, source));
  }

  /**
   * The name joins the application name and the file name. An application "shop" with source file
   * ".../config/app.yaml" gives "shop/app.yaml", which tells apart same-named files of different
   * applications.
   */
  private ConfigFile toConfigFile(IApplication app, FileConfigSource source)
  {
    return ConfigFile.create()
            .provider("Application")
            .file(source.file())
            .originalFile(source.originalFile())
            .config(IApplicationInternal.class.cast(app).getConfiguration())
            .name(app.getName()+"/"+source.file().getFileName().toString())
            .toConfigFile();
  }

  @Override
  public int getPriority()
  {
    return 20;
  }
}
