/*
 * Turns the file to deploy into a list of project archive paths inside the given temporary
 * directory. A `.zip` is extracted there and the `.iar` files it holds are returned. A single
 * `.iar` is copied there and returned as the only entry. Any other file name raises a
 * `RuntimeException`.
 */
package ch.veltavan.ivy.deployment.impl;

import ch.veltavan.io.ZipUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Prepare deployment: Expand zip file if needed.
 */
public class ProjectsExpander
{
  private final Path tempDir;
  private final Path fileToDeploy;

  public ProjectsExpander(Path tempDir, Path fileToDeploy)
  {
    this.tempDir = tempDir;
    this.fileToDeploy = fileToDeploy;
  }

  public List<Path> expand() throws IOException
  {
    if (fileToDeploy.toString().endsWith(".zip"))
    {
      ZipUtil.extractFromZipFile(fileToDeploy, tempDir, false);
      // `Files.list` is not recursive, so only `.iar` files at the top level of the extracted zip
      // count; archives in subfolders are not deployed.
      return iarFiles(tempDir);
    }
    else if (fileToDeploy.toString().endsWith(".iar"))
    {
      Path zipped = tempDir.resolve(fileToDeploy.getFileName());
      // `Files.copy` without options fails if the target already exists, so `tempDir` must not
      // already hold a file of that name.
      Files.copy(fileToDeploy, zipped);
      return List.of(zipped);
    }
    throw new RuntimeException(fileToDeploy + " is neither an iar nor a zip file");
  }

  private List<Path> iarFiles(Path dir)
  {
    try (var stream = Files.list(dir))
    {
      return stream.filter(path -> path.toString().endsWith(".iar")).toList();
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
  }
}
