/*
 * The constructor reads the project's pom.xml once and keeps its repositories plus Maven Central.
 * resolveIarArtifactAndDependencies makes a temporary folder and walks the dependency tree depth
 * first: resolve downloads an artifact, keeps it with its file, opens the downloaded iar as a zip,
 * reads the pom.xml at its root and recurses into each dependency of type iar. A visited set
 * shared by the whole walk stops cycles and repeats, and the result lists the artifacts in the
 * order they were first reached.
 */
package ch.veltavan.ivy.web.ide.maven;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.web.ide.market.MavenDownloader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import org.apache.maven.model.Model;
import org.apache.maven.model.Repository;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.eclipse.aether.artifact.Artifact;
import org.eclipse.aether.artifact.DefaultArtifact;
import org.eclipse.aether.graph.Dependency;

/**
 * Downloads an iar artifact and the iar artifacts it depends on (read from the pom.xml inside each
 * iar) from the repositories of the project's pom.xml and Maven Central.
 */
public class MavenIarResolver
{
  private static final String IAR = "iar";
  private static final String MAVEN_CENTRAL = "https://repo1.maven.org/maven2/";

  private final List<Repository> repositories;

  public MavenIarResolver(IProcessModelVersion pmv)
  {
    // The pom is read only here, so repositories added to it later are not seen by this instance;
    // a missing or unreadable pom throws from MavenModelUpdater.read.
    this.repositories = new ArrayList<>(MavenModelUpdater.read(Path.of(pmv.getProjectDirectory()).resolve("pom.xml")).getRepositories());
    var central = new Repository();
    central.setId("central");
    central.setUrl(MAVEN_CENTRAL);
    repositories.add(central);
  }

  /**
   * The artifact first, then its iar dependencies (depth first, each once), each with its
   * downloaded file.
   */
  public Stream<Artifact> resolveIarArtifactAndDependencies(Dependency dependency)
  {
    try
    {
      var target = Files.createTempDirectory("iar-resolve");
      var resolved = new ArrayList<Artifact>();
      // The root keeps the extension of the given artifact; only the children are forced to iar.
      resolve(dependency.getArtifact(), target, new HashSet<>(), resolved);
      return resolved.stream();
    }
    catch (IOException ex)
    {
      throw new RuntimeException("Could not resolve " + dependency, ex);
    }
  }

  private void resolve(Artifact artifact, Path target, Set<String> visited, List<Artifact> resolved)
  {
    // The key leaves out the version, so only the first version reached is downloaded: if A needs
    // B 1.0 and C, and C needs B 2.0, only B 1.0 is fetched.
    if (!visited.add(artifact.getGroupId() + ":" + artifact.getArtifactId()))
    {
      return;
    }
    // A new downloader is made for each artifact, all writing into the same target folder.
    var file = new MavenDownloader(repositories).downloadAndCopy(toModelDependency(artifact), target);
    // The artifact returned by setFile, carrying the downloaded file, is the one kept.
    resolved.add(artifact.setFile(file.toFile()));
    for (var dep : pomOf(file).getDependencies())
    {
      if (IAR.equals(dep.getType()))
      {
        // The child is built from group, artifact and version only, with extension iar.
        resolve(new DefaultArtifact(dep.getGroupId(), dep.getArtifactId(), IAR, dep.getVersion()), target, visited, resolved);
      }
    }
  }

  private static org.apache.maven.model.Dependency toModelDependency(Artifact artifact)
  {
    var dependency = new org.apache.maven.model.Dependency();
    dependency.setGroupId(artifact.getGroupId());
    dependency.setArtifactId(artifact.getArtifactId());
    dependency.setVersion(artifact.getVersion());
    // The artifact's extension becomes the Maven type.
    dependency.setType(artifact.getExtension());
    return dependency;
  }

  /**
   * The pom.xml at the root of the iar; an empty model when there is none.
   */
  private static Model pomOf(Path iar)
  {
    // Any failure, from opening the zip to parsing the pom, becomes a RuntimeException; an iar
    // with no pom.xml ends the walk at that artifact.
    try (var zip = new ZipFile(iar.toFile()))
    {
      var entry = zip.getEntry("pom.xml");
      if (entry == null)
      {
        return new Model();
      }
      try (var reader = new InputStreamReader(zip.getInputStream(entry), StandardCharsets.UTF_8))
      {
        return new MavenXpp3Reader().read(reader);
      }
    }
    catch (Exception ex)
    {
      throw new RuntimeException("Could not read the pom.xml of " + iar, ex);
    }
  }
}
