/*
 * Wraps a library configuration so that the project-build-plugin version can be checked and
 * raised, saving the configuration after a change. With a null library the current version reports
 * as latest, it is never outdated and updates do nothing.
 */
package ch.veltavan.ivy.library.restricted;

import ch.veltavan.ivy.library.ILibraryConfiguration;

import org.apache.maven.artifact.versioning.ArtifactVersion;

public class UpdateProjectBuildPluginVersion {

  private final PomModelManipulator model;
  private final ILibraryConfiguration library;

  public UpdateProjectBuildPluginVersion(ILibraryConfiguration library)
  {
    this.library = library;
    if (library != null)
    {
      // Throws IllegalArgumentException when the library is not a LibraryConfiguration.
      model = PomModelManipulator.create(library);
    }
    else
    {
      model = null;
    }
  }
  
  public void updateToLatestVersion()
  {
    if (model == null)
    {
      return;
    }
    model.updateToLatestVersion();
    // The manipulator only changes the model object, and saving through the library comes after
    // that change.
    library.save();
  }
  
  public ArtifactVersion currentVersion() 
  {
    if (model == null)
    {
      return PomModelManipulator.latestVersion();
    }
    return model.currentVersionOrLatest();
  }
  
  public ArtifactVersion latestVersion() 
  {
    return PomModelManipulator.latestVersion();
  }
  
  public boolean isOutdatedVersion() 
  {
    if (model == null)
    {
      return false;
    }
    return model.isOutdatedVersion();
  }

}
