/*
 * Describes one deployable found through a marker file whose name ends in .doDeploy. The project
 * path is the marker path without its last extension, so "p.iar.doDeploy" names "p.iar" in the
 * same directory. The log and error file paths are the project name plus a fixed suffix.
 * getExpandedProjectDirectory extracts an archive lazily into a temporary directory, and cleanup
 * deletes the marker and that directory.
 */
package ch.veltavan.ivy.deployment.internal.auto;

import ch.veltavan.io.FileUtil;
import ch.veltavan.io.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * A Deployable is a project zip file or directory which should be deployed.
 * In addition, a marker file may exist which triggers the auto-deployment of
 * this project. The extension of the marker file is .doDeploy 
 */
class Deployable
{
  private static final String IVY_ARCHIVE_EXTENSION = "iar";
  private static final String ZIP_ARCHIVE_EXTENSION = "zip";
  private static final String DO_DEPLOY_EXTENSION = ".doDeploy";
  private static final String DEPLOYMENT_LOG_EXTENSION = ".deploymentLog";
  private static final String DEPLOYMENT_ERROR_EXTENSION = ".deploymentError";
  private Path markerFile;
  private Path file;
  private String name;
  private File projectDirectory;

  private Deployable(Path markerFile)
  {
    this.markerFile = markerFile;
    // Cuts at the last dot: "p.iar.doDeploy" gives "p.iar".
    this.name = StringUtils.substringBeforeLast(markerFile.getFileName().toString(), ".");
    this.file = markerFile.getParent().resolve(name);
  }

  static Deployable createWithMarkerFile(Path markerFile)
  {
    return new Deployable(markerFile);
  }

  boolean isValid()
  {
    String fileName = markerFile.getFileName().toString();
    if (!StringUtils.endsWithIgnoreCase(fileName, DO_DEPLOY_EXTENSION))
    {
      return false;
    }
    if (!Files.exists(file))
    {
      return false;
    }
    if (Files.isDirectory(file))
    {
      return true;
    }
    // A plain file is accepted only with the iar or zip extension; a directory needs no extension.
    return FilenameUtils.isExtension(name, Arrays.asList(IVY_ARCHIVE_EXTENSION, ZIP_ARCHIVE_EXTENSION));
  }

  String getName()
  {
    return name;
  }

  File getFile()
  {
    return file.toFile();
  }

  File getDeploymentLogFile()
  {
    return getExtensionPath(DEPLOYMENT_LOG_EXTENSION).toFile();
  }

  Path getMarkerPath()
  {
    return markerFile;
  }

  Path getDeploymentErrorPath()
  {
    return getExtensionPath(DEPLOYMENT_ERROR_EXTENSION);
  }

  private Path getExtensionPath(String extension)
  {
    // For example "p.iar" gives "p.iar.deploymentLog" next to the project.
    return file.getParent().resolve(this.name + extension);
  }

  public File getExpandedProjectDirectory() throws IOException
  {
    // The cached result means repeated calls extract the archive only once.
    if (projectDirectory == null)
    {
      projectDirectory = ensureProjectExpanded();
    }
    return projectDirectory;
  }

  private File ensureProjectExpanded()
          throws IOException
  {
    if (file.toFile().isDirectory())
    {
      return file.toFile();
    }

    File tempDir = FileUtil.createTemporaryDirectoryWhichIsDeleteOnExit();
    ZipUtil.extractFromZipFile(file, tempDir.toPath(), false);
    return tempDir;
  }

  public void cleanup()
  {
    try
    {
      Files.delete(getMarkerPath());
      // Comparing with getFile keeps a directory project from being deleted; only a temporary
      // extraction is removed. If deleting the marker throws, the directory is left in place.
      if (projectDirectory != null && ObjectUtils.notEqual(getFile(), projectDirectory))
      {
        FileUtils.deleteDirectory(projectDirectory);
      }
    }
    catch (IOException ex)
    {
    }
  }
}
