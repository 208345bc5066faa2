/*
 * Assembles the ordered list of configuration sources for one application and builds the
 * IConfiguration from it. Project sources come first, with projects ordered by hierarchy. They are
 * followed by the default app.yaml, the read-only install config and the writeable app config.
 * toConfiguration is used for the first build, while reloads call configSources alone to get a
 * fresh list for an existing configuration.
 */
package ch.veltavan.ivy.application.config.impl;

import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.app.path.AppPaths;
import ch.veltavan.ivy.application.config.AppExpressionResolverFactory;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.application.project.ProjectState;
import ch.veltavan.ivy.application.project.impl.ProjectHierarchySorter;
import ch.veltavan.ivy.configuration.event.ReloadedAppConfigEvent;
import ch.veltavan.ivy.configuration.internal.Configuration;
import ch.veltavan.ivy.configuration.internal.defaults.DefaultConfigurationFiles;
import ch.veltavan.ivy.configuration.restricted.ConfigSource;
import ch.veltavan.ivy.configuration.restricted.ConfigurationBuilder;
import ch.veltavan.ivy.configuration.restricted.DefaultConfigSource;
import ch.veltavan.ivy.configuration.restricted.FileConfigSource;
import ch.veltavan.ivy.configuration.restricted.FolderConfigSource;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.configuration.restricted.ProjectFolderConfigSource;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;

import java.io.ByteArrayInputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

public class AppConfigurationBuilder {

  private final String appName;
  private final Application app;
  private final AppPaths paths;

  public AppConfigurationBuilder(Application app) {
    this.appName = app.name();
    this.app = app;
    this.paths = app.paths();
  }

  /**
   * Registers the application name, the sources, a factory for ReloadedAppConfigEvent and the app
   * expression resolvers; the change log is started here once, not on reload.
   */
  public IConfiguration toConfiguration() {
    ConfigurationBuilder builder = IConfiguration.createApp(appName)
            .configSources(configSources())
            .reloadedEventFactory(() -> new ReloadedAppConfigEvent(appName))
            .resolvers(AppExpressionResolverFactory.all(appName));
    Configuration config = builder.toConfiguration();
    config.startConfigChangeLog();
    return config;
  }

  public List<ConfigSource> configSources() {
    return Stream.concat(
          projectConfigFiles(app),
          pathConfigSources().stream())
            .toList();
  }

  private static Stream<ConfigSource> projectConfigFiles(Application app) {
    return ProjectHierarchySorter.sortByHierarchy(app.projects().all().toList()).stream()
      .flatMap(project -> configSources(project).stream());
  }

  /**
   * Fixed order of five sources: the built-in defaults, then the install config app.yaml and
   * install config folder (both read-only), then the config app.yaml and config folder, each
   * marked writeable with a path under tmp.
   */
  private List<ConfigSource> pathConfigSources() {
    var sources = new ArrayList<ConfigSource>();

    var defaultConfigs = DefaultConfigurationFiles.defaultAppYaml();
    sources.add(defaultConfigs);

    var readonlyAppYamlFile = FileConfigSource.create()
            .file(paths.install().resolve("config").resolve("app.yaml"))
            .readOnly()
            .toFileConfigSource();
    sources.add(readonlyAppYamlFile);

    var readonlyAppDirFolder = FolderConfigSource.create()
            .folder(paths.install().resolve("config"))
            .readOnly()
            .toFolderConfigSource();
    sources.add(readonlyAppDirFolder);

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

  private static List<ConfigSource> configSources(Project project) {
    // A project whose refreshed state is not OK contributes no sources, and neither does one
    // without a config folder.
    if (project.state().refresh() != ProjectState.ProjectMode.OK) {
      return List.of();
    }

    var model = project.model();
    var folder = model.fs().root().findFolder("config").orElse(null);
    if (folder == null) {
      return List.of();
    }
    // Every source of this project carries the label "Project " followed by its key.
    var source = "Project " + project.key();

    var sources = new ArrayList<ConfigSource>();
    sources.add(new ProjectFolderConfigSource(source, folder, pathToWatch(model)));
    addFile(folder, source, sources, "variables.yaml");
    addFile(folder, source, sources, "databases.yaml");
    addFile(folder, source, sources, "rest-clients.yaml");
    addFile(folder, source, sources, "webservice-clients.yaml");
    addFile(folder, source, sources, "formats.yaml");
    // Reversing puts the files before the folder source and inverts their order; e.g. with only
    // variables.yaml and databases.yaml present, [folder, variables, databases] becomes
    // [databases, variables, folder].
    Collections.reverse(sources);
    return sources;
  }

  /**
   * Returns the file-system path of the project's config folder only when the folder exists, is
   * not read-only and has a file URI; otherwise it returns null, which is passed to
   * ProjectFolderConfigSource as the path to watch.
   */
  private static Path pathToWatch(ProjectModel project) {
    var folder = project.fs().root().folder("config");
    if (folder == null || !folder.exists()) {
      return null;
    }
    if (folder.readonly()) {
      return null;
    }

    URI locationUri = folder.uri();
    if (!Objects.equals(locationUri.getScheme(), "file")) {
      return null;
    }

    return Path.of(locationUri);
  }

  /**
   * Skips a missing file; otherwise adds a source that opens the file lazily through a supplier.
   */
  private static void addFile(FolderResource folder, String source, List<ConfigSource> sources, String filename) {
    FileResource file = folder.findFile(filename).orElse(null);
    if (file == null) {
      return;
    }
    try {
      sources.add(new DefaultConfigSource(file.uri().toURL(), source, () -> {
        try {
          return file.read().inputStream();
        }
        catch (Exception readEx) {
          // A read failure is an error only while the file still exists; a file deleted in the
          // meantime yields empty content instead.
          if (file.exists()) {
            throw new RuntimeException("could not read " + file.uri(), readEx);
          }
          return new ByteArrayInputStream("".getBytes(StandardCharsets.UTF_8)); // file has been deleted
        }
      }, true));
    }
    catch (MalformedURLException ex) {
      throw new RuntimeException(ex);
    }
  }

}
