/*
 * Manages a deployable file in a watched deployment directory: it checks the file and records the
 * outcome by renaming it with a .deployed or .notDeployed suffix. preclean removes earlier renamed
 * copies of both kinds, deployed or notDeployed moves the file afterwards, and cleanup deletes its
 * options files. Equality rests only on the file path.
 */
package ch.veltavan.ivy.deployment.directory.impl;

import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.deployment.Deployable;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Wrapper class around {@link Deployable} (only deployment directories supported)
 */
public class DirectoryDeployable {

  private static final Logger LOGGER = Logger.getLogger(DirectoryDeployable.class);
  private static final String POSTFIX_DEPLOYED = ".deployed";
  private static final String POSTFIX_NOT_DEPLOYED = ".notDeployed";
  private static final String IVY_ARCHIVE_EXTENSION = "iar";
  private static final String ZIP_ARCHIVE_EXTENSION = "zip";

  private final Deployable deployable;

  public DirectoryDeployable(Deployable deployable) {
    this.deployable = deployable;
  }
  
  public Deployable deployable() {
    return deployable;
  }

  /**
   * Preclean deployable file before it gets deployed
   */
  public void preclean() {
    // For app.iar this removes app.iar.notDeployed and app.iar.deployed; failures to delete are
    // ignored.
    deleteExistingFileToDeploy(POSTFIX_NOT_DEPLOYED);
    deleteExistingFileToDeploy(POSTFIX_DEPLOYED);
  }

  private void deleteExistingFileToDeploy(String postfix) {
    Path destinationFile = getFileToDeployWithPostfix(postfix);
    deleteIfExists(destinationFile);
  }

  /**
   * Cleanup deployable file after it has been deployed
   */
  public void cleanup() {
    // An IOException while searching the folder is ignored, leaving the options files in place.
    try {
      cleanupDeploymentOptionsFile();
    } catch (IOException ex) {}
  }

  private void cleanupDeploymentOptionsFile() throws IOException {
    // Searches only the file's own folder (depth 1) and deletes each entry whose name starts with
    // the file name plus .options.
    try (var pathStream = Files.find(deployable.fileToDeploy().getParent(), 1, (filePath, attributes) -> isOptionsFile(filePath))) {
      pathStream.forEach(PathUtils::delete);
    }
  }
  
  private boolean isOptionsFile(Path filePath) {
    return DeploymentOptionsFile.isOptionsFile(deployable.fileToDeploy(), filePath);
  }

  /**
   * Check if the project archive deployable is valid
   * 
   * @return true if to deployable is valid for deployment, false otherwise.
   */
  public boolean isValid() {
    if (exists() && isPackedFile()) {
      return true;
    } else {
      return false;
    }
  }

  private boolean isPackedFile() {
    // The extension, as PathUtils.toExtension reports it, must be exactly iar or zip.
    String extension = PathUtils.toExtension(deployable.getName());
    return Set.of(IVY_ARCHIVE_EXTENSION, ZIP_ARCHIVE_EXTENSION).contains(extension);
  }

  public Path getAbsolutePath() {
    return deployable.fileToDeploy().toAbsolutePath();
  }

  public String getName() {
    return deployable.getName();
  }

  public Path getPath() {
    return deployable.fileToDeploy();
  }

  public boolean exists() {
    return Files.exists(deployable.fileToDeploy());
  }

  public boolean isWritable() {
    return Files.isWritable(deployable.fileToDeploy());
  }

  /**
   * A failed rename is rethrown unchecked, while notDeployed only logs it.
   */
  public void deployed() {
    try {
      renameFileToDeploy(POSTFIX_DEPLOYED);
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }

  public void notDeployed() {
    try {
      renameFileToDeploy(POSTFIX_NOT_DEPLOYED);
    } catch (IOException ex) {
      LOGGER.error("Could not rename file " + deployable.fileToDeploy() + " to " + getFileToDeployWithPostfix(POSTFIX_NOT_DEPLOYED), ex);
    }
  }

  private void renameFileToDeploy(String postfix) throws IOException {
    Path destinationFile = getFileToDeployWithPostfix(postfix);
    // If the old target cannot be deleted, "." plus a timestamp in the pattern
    // yyyy-MM-dd-HH-mm-ss.SSS is appended, e.g. app.iar.deployed.<timestamp>. Files.move is called
    // without options and would fail on an existing target, so this avoids the undeleted file.
    if (!deleteIfExists(destinationFile)) {
      destinationFile = addCurrentTimestampToPath(destinationFile);
    }
    Files.move(deployable.fileToDeploy(), destinationFile);
  }

  private Path getFileToDeployWithPostfix(String postfix) {
    // Resolved beside the absolute path, so a relative file still gets its sibling in the same
    // folder.
    return deployable.fileToDeploy().toAbsolutePath().resolveSibling(deployable.fileToDeploy().getFileName() + postfix);
  }

  private static boolean deleteIfExists(Path file) {
    // Returns false only when deletion throws; a missing file counts as success.
    try {
      Files.deleteIfExists(file);
      return true;
    } catch (IOException ex) {
      return false;
    }
  }

  private static Path addCurrentTimestampToPath(Path file) {
    String timestamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss.SSS").format(new Date());
    return file.toAbsolutePath().resolveSibling(file.getFileName() + "." + timestamp);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (obj == this) {
      return true;
    }
    // An exact class check, so a subclass instance never equals a DirectoryDeployable. Only
    // fileToDeploy is compared, matching hashCode.
    if (obj.getClass() != DirectoryDeployable.class) {
      return false;
    }
    final DirectoryDeployable other = (DirectoryDeployable) obj;
    return new EqualsBuilder()
        .append(deployable.fileToDeploy(), other.deployable.fileToDeploy())
        .isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder()
        .append(deployable.fileToDeploy())
        .toHashCode();
  }

  @Override
  public String toString() {
    return deployable.fileToDeploy().toString();
  }

}
