/*
 * Reads and edits the project-build-plugin entry and the build section of a Maven model object,
 * without saving anything itself. Versions are parsed into ArtifactVersion for ordering, with
 * 13.2.0 as the latest. A missing plugin, a missing version or a version written as a Maven
 * property counts as unknown, and currentVersionOrLatest replaces it by the latest, so such POMs
 * never count as outdated.
 */
package ch.veltavan.ivy.library.restricted;

import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.library.internal.LibraryConfiguration;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.apache.maven.model.Build;
import org.apache.maven.model.Model;
import org.apache.maven.model.Plugin;

/**
 * Helps to modify an existing MavenModel
 */
public class PomModelManipulator
{
  private static final String MAVEN_PROPERTY_PREFIX = "${";

  public static final String PLUGIN_ID = "com.axonivy.ivy.ci:project-build-plugin";

  public static PomModelManipulator create(ILibraryConfiguration lib)
  {
    // Only LibraryConfiguration exposes its POM model; any other implementation, and null, ends in
    // IllegalArgumentException.
    if (lib instanceof LibraryConfiguration)
    {
      Model pomModel = ((LibraryConfiguration)lib).getPomModel();
      return new PomModelManipulator(pomModel);
    }
    else
    {
      throw new IllegalArgumentException("Can't create Maven Model manipulator from " + lib);
    }
  }

  private final Model model;

  public PomModelManipulator(Model model)
  {
    this.model = model;
  }

  public void setTestSource(String dir)
  {
    // Creates and attaches an empty build section first when the model has none.
    ensureBuild().setTestSourceDirectory(dir);
  }

  public ArtifactVersion currentVersionOrLatest()
  {
    var version = currentVersionOrNull();
    if (version == null)
    {
      return latestVersion();
    }
    return version;
  }

  public ArtifactVersion currentVersionOrNull()
  {
    var plugin = plugin();
    if (plugin == null)
    {
      return null;
    }
    var version = parseVersion(plugin.getVersion());
    if (version == null)
    {
      return null;
    }
    return version;
  }
  
  public static ArtifactVersion latestVersion()
  {
    return parseVersion("13.2.0");
  }

  public boolean isOutdatedVersion()
  {
    var current = currentVersionOrLatest();
    // For example 12.0.5 is below 13.2.0 and gives true, while 13.2.0 or any later version gives
    // false.
    if (current.compareTo(latestVersion()) < 0)
    {
      return true;
    } 
    return false;
  }
  
  public void updateToLatestVersion() throws ResourceDataModelException
  {
    var plugin = plugin();
    if (plugin == null)
    {
      return;
    }
    // An absent plugin is not added, and only the version string changes, even one that held a
    // Maven property.
    plugin.setVersion("13.2.0");
  }

  public Build build()
  {
    return model.getBuild();
  }

  private Build ensureBuild()
  {
    Build build = build();
    if (build == null)
    {
      build = new Build();
      model.setBuild(build);
    }
    return build;
  }

  public Plugin plugin()
  {
    var build = build();
    if (build == null)
    {
      return null;
    }
    // Maven keys this map by groupId:artifactId, which is the form PLUGIN_ID holds.
    return build.getPluginsAsMap().get(PLUGIN_ID);
  }

  private static ArtifactVersion parseVersion(String version)
  {
    if (version == null)
    {
      return null;
    }
    // versions given by a Maven property cannot be compared
    if (version.contains(MAVEN_PROPERTY_PREFIX))
    {
      return null;
    }
    return new DefaultArtifactVersion(version);
  }

}
