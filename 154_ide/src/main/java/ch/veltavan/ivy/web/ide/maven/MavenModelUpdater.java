/*
 * of reads a project's pom.xml into a Maven Model once; the add and remove methods only change
 * that model in memory and return this for chaining, and nothing reaches the file until write,
 * which rewrites the whole pom from the model. Dependencies count as equal by group and artifact
 * id, repositories by url. read is also used directly by MavenIarResolver.
 */
package ch.veltavan.ivy.web.ide.maven;

import ch.veltavan.ivy.application.IProcessModelVersion;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

import org.apache.maven.model.Dependency;
import org.apache.maven.model.Model;
import org.apache.maven.model.Repository;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.apache.maven.model.io.xpp3.MavenXpp3Writer;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;

/**
 * Changes the pom.xml of a project: adds or removes the dependency on another project (by its
 * library id "groupId:artifactId" and version, type iar) and writes it back.
 */
public class MavenModelUpdater
{
  private static final String IAR = "iar";

  private final Path pom;
  private final Model model;

  private MavenModelUpdater(Path pom, Model model)
  {
    this.pom = pom;
    this.model = model;
  }

  public static MavenModelUpdater of(IProcessModelVersion pmv)
  {
    var pom = Path.of(pmv.getProjectDirectory()).resolve("pom.xml");
    // The pom is read at once, so a missing or broken file throws here, not at write.
    return new MavenModelUpdater(pom, read(pom));
  }

  static Model read(Path pom)
  {
    try (Reader reader = Files.newBufferedReader(pom))
    {
      return new MavenXpp3Reader().read(reader);
    }
    catch (IOException | XmlPullParserException ex)
    {
      throw new RuntimeException("Could not read maven model " + pom, ex);
    }
  }

  /**
   * Adds the dependency unless one with the same group and artifact id is already there.
   */
  public MavenModelUpdater addDependency(IProcessModelVersion dependency)
  {
    return addDependency(toDependency(dependency));
  }

  public MavenModelUpdater addDependency(Dependency dependency)
  {
    // Version and type are not compared: if the pom has x:y 1.0, adding x:y 2.0 leaves 1.0 in
    // place.
    if (model.getDependencies().stream().noneMatch(dep -> sameArtifact(dep, dependency)))
    {
      model.addDependency(dependency);
    }
    return this;
  }

  /**
   * Adds the repository unless one with the same url is already there.
   */
  public MavenModelUpdater addRepository(Repository repository)
  {
    // Repository ids are not compared; a repository with a known url but another id is not added.
    if (model.getRepositories().stream().noneMatch(repo -> Objects.equals(repo.getUrl(), repository.getUrl())))
    {
      model.addRepository(repository);
    }
    return this;
  }

  public MavenModelUpdater removeDependency(IProcessModelVersion dependency)
  {
    var toRemove = toDependency(dependency);
    // Removes every entry with the same group and artifact id, whatever its version.
    model.getDependencies().removeIf(dep -> sameArtifact(dep, toRemove));
    return this;
  }

  public void write()
  {
    // The file is rewritten entirely from the model that was read by of and changed since.
    try (Writer writer = Files.newBufferedWriter(pom))
    {
      new MavenXpp3Writer().write(writer, model);
    }
    catch (IOException ex)
    {
      throw new RuntimeException("Could not write maven model " + pom, ex);
    }
  }

  private static boolean sameArtifact(Dependency dep, Dependency other)
  {
    return Objects.equals(dep.getGroupId(), other.getGroupId())
            && Objects.equals(dep.getArtifactId(), other.getArtifactId());
  }

  private static Dependency toDependency(IProcessModelVersion pmv)
  {
    var library = pmv.getLibrary();
    var id = library.getId();
    // The id is split at its last colon: "com.acme:app" gives group "com.acme" and artifact "app",
    // "a:b:c" gives "a:b" and "c", and an id without a colon is used for both.
    int colon = id.lastIndexOf(':');
    var dependency = new Dependency();
    dependency.setGroupId(colon < 0 ? id : id.substring(0, colon));
    dependency.setArtifactId(colon < 0 ? id : id.substring(colon + 1));
    // The raw version string is taken as it is.
    dependency.setVersion(library.getQualifiedVersion().getRawVersion());
    dependency.setType(IAR);
    return dependency;
  }
}
