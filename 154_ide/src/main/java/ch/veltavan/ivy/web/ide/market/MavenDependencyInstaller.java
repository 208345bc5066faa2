/*
 * Reads the installer data as a Config and, when there is a dependent project, merges its
 * repositories and dependencies into that project's pom.xml through MavenModelUpdater, writes the
 * file and refreshes the project's library configuration. Then only the dependencies of type iar
 * are downloaded into a new temporary folder, from the listed repositories followed by Maven
 * Central. The returned CachedArtifacts are what the caller copies into the workspace. withCentral
 * is shared with MavenProjectInstaller.
 */
package ch.veltavan.ivy.web.ide.market;

import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.web.ide.maven.MavenModelUpdater;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.apache.maven.model.Dependency;
import org.apache.maven.model.Repository;

/**
 * Adds the repositories and dependencies of the product to the pom.xml of the dependent project.
 * Dependencies of type iar are also downloaded, so they become projects of the workspace.
 */
public class MavenDependencyInstaller implements MarketProductInstaller
{
  private static final String MAVEN_CENTRAL = "https://repo1.maven.org/maven2/";

  @Override
  public String id()
  {
    return "maven-dependency";
  }

  @Override
  public Stream<CachedArtifact> execute(InstallContext context)
  {
    Config config = context.payload(Config.class);
    // With no dependencies the pom is left as it is and nothing is downloaded, even when
    // repositories are listed.
    if (config.dependencies.isEmpty())
    {
      return Stream.empty();
    }
    // Without a dependent project the pom step is skipped, but the iar dependencies are still
    // downloaded below.
    context.dependentPmv().ifPresent(dependent -> {
      var updater = MavenModelUpdater.of(dependent);
      config.repositories.forEach(updater::addRepository);
      config.dependencies.forEach(updater::addDependency);
      // The model is written before the library configuration is refreshed.
      updater.write();
      ILibraryConfiguration.of(dependent.project()).refresh();
    });
    // Only an exact type "iar" is downloaded; every other dependency is only added to the pom.
    var iars = config.dependencies.stream().filter(dep -> "iar".equals(dep.getType())).toList();
    if (iars.isEmpty())
    {
      return Stream.empty();
    }
    try
    {
      var cache = Files.createTempDirectory("market-" + id());
      var downloader = new MavenDownloader(withCentral(config.repositories));
      // toList runs every download here, inside the try and in list order, so a failing download
      // fails execute itself rather than the caller's later use of the stream.
      return iars.stream()
              .map(dependency -> new CachedArtifact(downloader.downloadAndCopy(dependency, cache)))
              .toList()
              .stream();
    }
    catch (IOException ex)
    {
      throw new UncheckedIOException(ex);
    }
  }

  /**
   * The given repositories followed by Maven Central.
   */
  static List<Repository> withCentral(List<Repository> repositories)
  {
    // Works on a copy, so the caller's list is unchanged; central is appended last even if already
    // listed, e.g. [a] gives [a, central].
    var repos = new ArrayList<>(repositories);
    var central = new Repository();
    central.setId("central");
    central.setUrl(MAVEN_CENTRAL);
    repos.add(central);
    return repos;
  }

  /**
   * Data of this installer: the repositories and the dependencies.
   */
  public static class Config
  {
    /**
     * A key missing from the data keeps these empty lists.
     */
    public List<Repository> repositories = new ArrayList<>();
    public List<Dependency> dependencies = new ArrayList<>();
  }
}
