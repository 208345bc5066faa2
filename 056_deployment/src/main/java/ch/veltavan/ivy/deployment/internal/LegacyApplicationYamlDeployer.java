/*
 * Handles deployment zips that still carry app.yaml at their root. When that file exists, execute
 * logs a deprecation warning and backs up any app.yaml already in the application's config
 * directory under a timestamped name. It then copies the zip's file into that config directory,
 * replacing the old file. Without a root app.yaml nothing happens, and copy or backup failures are
 * rethrown as DeploymentException.
 */
package ch.veltavan.ivy.deployment.internal;

import ch.veltavan.ivy.deployment.IDeploymentLogger;
import ch.veltavan.ivy.deployment.internal.app.DeploymentException;
import ch.veltavan.ivy.deprecation.restricted.DeprecationLogger;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.apache.commons.lang3.time.FastDateFormat;

public class LegacyApplicationYamlDeployer {

  /**
   * FastDateFormat is thread-safe, so one shared static instance formats the backup suffix for
   * every deployer.
   */
  private static final FastDateFormat FORMAT = FastDateFormat.getInstance("yyyy-MM-dd-HHmmss");

  private final Path applicationDir;
  private final Path deployApplicationRootDir;
  private final IDeploymentLogger deploymentLogger;

  public LegacyApplicationYamlDeployer(Path applicationDir, Path deployApplicationRootDir, IDeploymentLogger deploymentLogger) {
    this.applicationDir = applicationDir;
    this.deployApplicationRootDir = deployApplicationRootDir;
    this.deploymentLogger = deploymentLogger;
  }

  public void execute() {

    Path yamlFileToDeploy = deployApplicationRootDir.resolve("app.yaml");
    if (!Files.exists(yamlFileToDeploy)) {
      return;
    }

    deploymentLogger.warning("Deprecation: Provided app.yaml is in root of "
        + "application deployment zip. Must be moved to config sub directory");
    DeprecationLogger.deprecatedFeature("app.yaml in root of application deployment zip", applicationDir.getFileName().toString())
        .forRemoval()
        .message("app.yaml in application deployment zip must be moved to config sub directory")
        .log();

    // The target is applicationDir/config/app.yaml; the deploy root supplies only the source file.
    Path destYamlFile = applicationDir.resolve("config").resolve("app.yaml");
    if (Files.exists(destYamlFile)) {
      backupExisitingAppYaml(destYamlFile);
    }

    try {
      // The config directory is created first because it may not exist yet.
      Files.createDirectories(destYamlFile.getParent());
      Files.copy(yamlFileToDeploy, destYamlFile, StandardCopyOption.REPLACE_EXISTING);
      deploymentLogger.info("Copy provided app.yaml to '" + destYamlFile + "'.");
    } catch (IOException ex) {
      String message = "Failed to copy provided app.yaml to '" + destYamlFile + "'.";
      throw new DeploymentException(message, ex);
    }
  }

  private void backupExisitingAppYaml(Path yamlFile) {
    String currentDateTime = FORMAT.format(System.currentTimeMillis());
    // The backup goes into applicationDir beside the config directory, not inside it.
    Path backupYamlFile = applicationDir.resolve("app.yaml.bak-" + currentDateTime);
    try {
      // Copied without REPLACE_EXISTING, so if a backup with the same second-level timestamp
      // already exists the copy fails and deployment stops with DeploymentException.
      Files.copy(yamlFile, backupYamlFile);
      deploymentLogger.info("Backup existing app.yaml to '" + backupYamlFile + "'.");
    } catch (IOException ex) {
      String message = "Failed to backup existing app.yaml to '" + backupYamlFile + "'.";
      throw new DeploymentException(message, ex);
    }
  }

}
