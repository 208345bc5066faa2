package ch.veltavan.ivy.deployment.restricted;

import ch.veltavan.ivy.deployment.internal.synch.ProjectLocation;

import java.nio.file.Path;

/**
 * Holds a path to a deployment artifact
 * 
 * Supported formats are
 * <ul>
 * <li>Project root folder</li>
 * <li>Zip file</li>
 * <li>Iar file</li>
 * </ul>
 * 
 */
public record DeployArtifact(Path path)
{

  /**
   * If the deployment artifact is a project root folder
   * 
   */
  public boolean isProjectRoot()
  {
    // Each query builds a new ProjectLocation over the path, so no result is cached between calls.
    return new ProjectLocation(path).containsProjectDescriptor();
  }

  /**
   * If the deployment artifact is a zip or iar file
   * 
   */
  public boolean isArchive()
  {
    // True for either archive kind. A path is checked as a zip first, and as an iar only when it
    // is not a zip.
    if (isZipFile() || isIarFile())
    {
      return true;
    }
    return false;
  }

  /**
   * If the deployment artifact is a zip file
   * 
   */
  public boolean isZipFile()
  {
    return new ProjectLocation(path).isZip();
  }

  /**
   * If the deployment artifact is a iar file
   * 
   */
  public boolean isIarFile()
  {
    return new ProjectLocation(path).isIar();
  }

}
