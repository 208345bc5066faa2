/*
 * Reads the installer data as a Config, keeps the projects marked for import, turns each into a
 * Maven Dependency and downloads it into a new temporary folder from the listed repositories
 * followed by Maven Central, using MavenDependencyInstaller.withCentral. Each download becomes a
 * CachedArtifact for the caller to copy into the workspace. No type filter is applied: each
 * project is downloaded with its own type, iar unless the data says otherwise.
 */
package ch.veltavan.ivy.web.ide.market;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.apache.maven.model.Dependency;
import org.apache.maven.model.Repository;

/**
 * Downloads the projects of the product (iar artifacts) so they become projects of the workspace;
 * the dependent project's pom.xml is not changed.
 */
public class MavenProjectInstaller implements MarketProductInstaller
{
  @Override
  public String id()
  {
    return "maven-import";
  }

  @Override
  public Stream<CachedArtifact> execute(InstallContext context)
  {
    Config config = context.payload(Config.class);
    // A project is skipped only when its data sets importInWorkspace to false, since the field
    // defaults to true.
    var projects = config.projects.stream().filter(project -> project.importInWorkspace).toList();
    if (projects.isEmpty())
    {
      return Stream.empty();
    }
    try
    {
      var cache = Files.createTempDirectory("market-" + id());
      var downloader = new MavenDownloader(MavenDependencyInstaller.withCentral(config.repositories));
      // toList runs all downloads now, in list order and inside the try, so a failure surfaces
      // from execute.
      return projects.stream()
              .map(MavenProjectInstaller::toDependency)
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
   * The coordinates are copied as given, with no check for missing values.
   */
  private static Dependency toDependency(Project project)
  {
    var dependency = new Dependency();
    dependency.setGroupId(project.groupId);
    dependency.setArtifactId(project.artifactId);
    dependency.setVersion(project.version);
    dependency.setType(project.type);
    return dependency;
  }

  /**
   * Data of this installer: the repositories and the projects.
   */
  public static class Config
  {
    public List<Repository> repositories = new ArrayList<>();
    public List<Project> projects = new ArrayList<>();
  }

  public static class Project
  {
    public String groupId;
    public String artifactId;
    public String version;
    /**
     * These defaults hold when the data omits the keys.
     */
    public String type = "iar";
    public boolean importInWorkspace = true;
  }
}
