/*
 * Lists the writeable file sources of every application's configuration as ConfigFile entries
 * under the provider name "Application". Applications are sorted by name ignoring case. Each
 * application's sources keep the order its configuration reports them in. Fetching an
 * application's configuration creates and caches it if it does not exist yet.
 */
package ch.veltavan.ivy.application.config.file.impl;

import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.app.ApplicationRepository;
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
    return ApplicationRepository.instance().all()
      .sorted(Comparator.comparing(Application::name, String.CASE_INSENSITIVE_ORDER))
      .flatMap(this::toConfigFile).toList();
  }

  private Stream<ConfigFile> toConfigFile(Application app) 
  {
    return app.config().get().writeables().map(source -> toConfigFile(app, source));
  }

  private ConfigFile toConfigFile(Application app, FileConfigSource source)
  {
    // The display name joins the application name and the file name, e.g. app "crm" with a source
    // file ending in app.yaml gives "crm/app.yaml".
    return ConfigFile.create()
        .provider("Application")
        .file(source.file())
        .originalFile(source.originalFile())
        .name(app.name() + "/" + source.file().getFileName().toString())
        .toConfigFile();
  }

  @Override
  public int getPriority() 
  {
    return 20;
  }

}
