/*
 * Classifies a deployment path by delegating to ProjectLocation: a project root holds a project
 * descriptor, and an archive is either a zip or an iar file.
 */
package ch.veltavan.ivy.deployment.impl;

import ch.veltavan.ivy.deployment.synch.impl.ProjectLocation;

import java.nio.file.Path;

public record DeployArtifact(Path path)
{

  public boolean isProjectRoot()
  {
    return new ProjectLocation(this.path).containsProjectDescriptor();
  }

  public boolean isArchive()
  {
    return isZipFile() || isIarFile();
  }

  public boolean isZipFile()
  {
    return new ProjectLocation(this.path).isZip();
  }

  public boolean isIarFile()
  {
    return new ProjectLocation(this.path).isIar();
  }
}
