/*
 * Wraps a Deployable's file and manages the marker files next to it. preclean deletes earlier
 * "<name>.deployed" and "<name>.notDeployed" siblings; after deployment, deployed or notDeployed
 * renames the file itself to one of those names; cleanup deletes matching options files in the
 * same folder. isValid accepts existing files with extension iar or zip. Equality and hash use
 * only the file path, so two wrappers of the same file count as one element in a set.
 */
package ch.veltavan.ivy.deployment.directory.impl;

import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.deployment.Deployable;
import ch.veltavan.ivy.deployment.options.impl.DeploymentOptionsFile;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.stream.Stream;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DirectoryDeployable
{
  private final Deployable deployable;
  private static final Logger LOGGER = Logger.getLogger(DirectoryDeployable.class);
  private static final String POSTFIX_DEPLOYED = ".deployed";
  private static final String POSTFIX_NOT_DEPLOYED = ".notDeployed";
  private static final String IVY_ARCHIVE_EXTENSION = "iar";
  private static final String ZIP_ARCHIVE_EXTENSION = "zip";

  public DirectoryDeployable(Deployable deployable)
  {
    this.deployable = deployable;
  }

  public Deployable deployable()
  {
    return deployable;
  }

  public void preclean()
  {
    // Failures to delete are ignored here; renameFileToDeploy later falls back to a timestamped
    // name.
    deleteExistingFileToDeploy(POSTFIX_NOT_DEPLOYED);
    deleteExistingFileToDeploy(POSTFIX_DEPLOYED);
  }

  private void deleteExistingFileToDeploy(String postfix)
  {
    Path destinationFile = getFileToDeployWithPostfix(postfix);
    deleteIfExists(destinationFile);
  }

  public void cleanup()
  {
    // IOException from searching the folder is swallowed, so cleanup never reports a failure.
    try
    {
      cleanupDeploymentOptionsFile();
    }
    catch (IOException ex)
    {}
  }

  private void cleanupDeploymentOptionsFile() throws IOException
  {
    // Depth 1 searches only direct siblings of the file, not subfolders; which files count is
    // decided by DeploymentOptionsFile.isOptionsFile.
    try(Stream<Path> pathStream = Files.find(deployable.fileToDeploy().getParent(), 1,
            (filePath, attributes) -> isOptionsFile(filePath)))
    {
      pathStream.forEach(PathUtils::delete);
    }
  }

  private boolean isOptionsFile(Path filePath)
  {
    return DeploymentOptionsFile.isOptionsFile(deployable.fileToDeploy(), filePath);
  }

  public boolean isValid()
  {
    if (exists() && isPackedFile())
    {
      return true;
    }
    return false;
  }

  private boolean isPackedFile()
  {
    // E.g. "app.iar" and "app.zip" pass, "app.jar" does not.
    String extension = PathUtils.toExtension(deployable.getName());
    return Set.of(IVY_ARCHIVE_EXTENSION, ZIP_ARCHIVE_EXTENSION).contains(extension);
  }

  public Path getAbsolutePath()
  {
    return deployable.fileToDeploy().toAbsolutePath();
  }

  public String getName()
  {
    return deployable.getName();
  }

  public Path getPath()
  {
    return deployable.fileToDeploy();
  }

  public boolean exists()
  {
    return Files.exists(deployable.fileToDeploy());
  }

  public boolean isWritable()
  {
    return Files.isWritable(deployable.fileToDeploy());
  }

  public void deployed()
  {
    try
    {
      renameFileToDeploy(POSTFIX_DEPLOYED);
    }
    catch (IOException ex)
    {
      // A failed rename propagates as unchecked exception here, while notDeployed only logs it.
      throw new RuntimeException(ex);
    }
  }

  public void notDeployed()
  {
    try
    {
      renameFileToDeploy(POSTFIX_NOT_DEPLOYED);
    }
    catch (IOException ex)
    {
      LOGGER.error("Could not rename file " + deployable.fileToDeploy() + " to "
              + getFileToDeployWithPostfix(POSTFIX_NOT_DEPLOYED), ex);
    }
  }

  private void renameFileToDeploy(String postfix) throws IOException
  {
    Path destinationFile = getFileToDeployWithPostfix(postfix);
    // If an old marker cannot be deleted, the new one gets a timestamp suffix, e.g.
    // "app.iar.deployed.<yyyy-MM-dd-HH-mm-ss.SSS>", so the move does not hit an existing target.
    if (!deleteIfExists(destinationFile))
    {
      destinationFile = addCurrentTimestampToPath(destinationFile);
    }
    Files.move(deployable.fileToDeploy(), destinationFile);
  }

  private Path getFileToDeployWithPostfix(String postfix)
  {
    // E.g. /deploy/demo/app.iar with ".deployed" gives the absolute path
    // /deploy/demo/app.iar.deployed.
    return deployable.fileToDeploy().toAbsolutePath().resolveSibling(deployable.fileToDeploy().getFileName() + postfix);
  }

  private static boolean deleteIfExists(Path file)
  {
    try
    {
      Files.deleteIfExists(file);
      // True means no file is left at the path, whether deleted or never present; false only on
      // IOException.
      return true;
    }
    catch (IOException ex)
    {
      // NOP
    }
    return false;
  }

  private static Path addCurrentTimestampToPath(Path file)
  {
    // Milliseconds keep two renames within the same second apart.
    String timestamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss.SSS").format(new Date());
    return file.toAbsolutePath().resolveSibling(file.getFileName() + "." + timestamp);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == null)
      return false;
    if (obj == this)
      return true;
    if (obj.getClass() != DirectoryDeployable.class)
      return false;
    DirectoryDeployable other = (DirectoryDeployable) obj;
    // Only the file path is compared; other Deployable data is ignored.
    return new EqualsBuilder()//
            .append(deployable.fileToDeploy(), other.deployable.fileToDeploy())//
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()//
            .append(deployable.fileToDeploy())//
            .toHashCode();
  }

  @Override
  public String toString()
  {
    return deployable.fileToDeploy().toString();
  }
}
