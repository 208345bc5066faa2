/*
 * Builds an application's configuration from an ordered list of config sources. The constructor
 * reads the name, the process models sorted by name and the paths of an Application once.
 * configSources puts the sources of the app's process model versions first, then the default app
 * YAML and the file and folder sources under the app and config directories. toConfiguration
 * passes that list, a factory for ReloadedAppConfigEvent and the app's expression resolvers to a
 * ConfigurationBuilder, then starts the change log on the result.
 */
package ch.veltavan.ivy.application.internal.config;

import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ReleaseState;
import ch.veltavan.ivy.application.config.AppExpressionResolverFactory;
import ch.veltavan.ivy.application.internal.AppPaths;
import ch.veltavan.ivy.application.internal.PmvHierarchySorter;
import ch.veltavan.ivy.application.internal.app.Application;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.configuration.event.ReloadedAppConfigEvent;
import ch.veltavan.ivy.configuration.internal.Configuration;
import ch.veltavan.ivy.configuration.internal.defaults.DefaultConfigurationFiles;
import ch.veltavan.ivy.configuration.restricted.ConfigSource;
import ch.veltavan.ivy.configuration.restricted.ConfigurationBuilder;
import ch.veltavan.ivy.configuration.restricted.FileConfigSource;
import ch.veltavan.ivy.configuration.restricted.FolderConfigSource;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.server.restricted.EngineMode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class AppConfigurationBuilder {

  private final String appName;
  private final List<IProcessModel> pms;
  private final AppPaths paths;

  public AppConfigurationBuilder(Application app) {
    this.appName = app.getName();
    this.pms = app.getProcessModelsSortedByName();
    this.paths = AppPaths.of(app);
  }

  public IConfiguration toConfiguration() {
    ConfigurationBuilder builder = IConfiguration
        .createApp(appName)
        .configSources(configSources())
        .reloadedEventFactory(() -> new ReloadedAppConfigEvent(appName))
        .resolvers(AppExpressionResolverFactory.all(appName));

    Configuration config = builder.toConfiguration();
    // The change log is started before the configuration is returned, so callers never receive it
    // without the log running.
    config.startConfigChangeLog();
    return config;
  }

  /**
   * Returns a new mutable list that keeps the order in which the sources were built: process model
   * version sources, then path sources.
   */
  public List<ConfigSource> configSources() {
    var sources = new ArrayList<ConfigSource>(projectConfigFiles());
    sources.addAll(pathConfigSources());
    return sources;
  }

  private List<ConfigSource> projectConfigFiles() {
    return new ArrayList<>(projectConfigFiles(pms));
  }

  /**
   * Deprecated versions from all process models are pooled and sorted only by version number. The
   * sort is stable, so versions with equal numbers keep the by-name model order; for example, A3
   * and B1 yield B1 then A3.
   */
  private static List<ConfigSource> projectConfigFiles(List<IProcessModel> pms) {
    // deprecated versions first (oldest first), then the released versions ordered by their hierarchy
    var allPmvs = new ArrayList<IProcessModelVersion>(pms.stream()
            .flatMap(pm -> pm.getProcessModelVersions().stream())
            .filter(pmv -> pmv.getReleaseState() == ReleaseState.DEPRECATED)
            .sorted(Comparator.comparingInt(IProcessModelVersion::getVersionNumber))
            .collect(Collectors.toList()));

    // Each process model contributes at most one released version, and models without one (null)
    // are skipped.
    var releasedPmvs = pms.stream()
            .map(IProcessModel::getReleasedProcessModelVersion)
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
    allPmvs.addAll(PmvHierarchySorter.sortByHierarchy(releasedPmvs));

    // Every version is cast to IProcessModelVersionInternal and adds its own sources in its own
    // order, so the order of versions becomes the order of their sources.
    return allPmvs.stream()
            .map(IProcessModelVersionInternal.class::cast)
            .flatMap(pmv -> pmv.configSources().stream())
            .collect(Collectors.toList());
  }

  private List<ConfigSource> pathConfigSources() {
    var sources = new ArrayList<ConfigSource>();
    // The default app YAML is always the first path source.
    sources.add(DefaultConfigurationFiles.defaultAppYaml());
    // Only outside the designer-embedded mode are app.yaml in the app directory and the directory
    // itself added, both read-only.
    if (!EngineMode.isEmbeddedInDesigner()) {
      var appYamlFile = FileConfigSource.create()
              .file(paths.app().resolve("app.yaml"))
              .readOnly()
              .toFileConfigSource();
      sources.add(appYamlFile);
      var appDirFolder = FolderConfigSource.create()
              .folder(paths.app())
              .readOnly()
              .toFolderConfigSource();
      sources.add(appDirFolder);
    }
    // app.yaml in the config directory and the directory itself are added in every mode, each made
    // writeable with the matching path under the tmp directory.
    var appYamlFile = FileConfigSource.create()
            .file(paths.config().resolve("app.yaml"))
            .writeable(paths.tmp().resolve("app.yaml"))
            .toFileConfigSource();
    sources.add(appYamlFile);
    var appDirFolder = FolderConfigSource.create()
            .folder(paths.config())
            .writeable(paths.tmp())
            .toFolderConfigSource();
    sources.add(appDirFolder);
    return sources;
  }

}
