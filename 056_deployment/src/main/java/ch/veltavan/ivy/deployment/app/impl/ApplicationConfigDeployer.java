/*
 * Copies the config folder of an expanded deployment root into the application's own config
 * folder, and can check beforehand that an app.yaml there loads as YAML. Both steps do nothing
 * when no root directory was given.
 */
package ch.veltavan.ivy.deployment.app.impl;

import ch.veltavan.ivy.application.restricted.IApplicationInternal;
import ch.veltavan.ivy.deployment.DeployLog;
import ch.veltavan.ivy.deployment.impl.AppFolderDeployer;
import ch.veltavan.ivy.yaml.restricted.SafeYaml;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Files and folders in the 'config' directory of the expanded deployment root
 * are deployed to the application folder
 */
public final class ApplicationConfigDeployer {

  public static final String CONFIG_DIR = "config";

  private final Path deployApplicationRootDir;
  private final IApplicationInternal app;
  private final DeployLog log;

  ApplicationConfigDeployer(IApplicationInternal app, Path deployApplicationRootDir, DeployLog log) {
    this.app = app;
    this.deployApplicationRootDir = deployApplicationRootDir;
    this.log = log;
  }

  /**
   * The source is root/config and the target is the config folder under the application directory;
   * the copy itself is delegated to AppFolderDeployer.
   */
  void deploy() {
    if (deployApplicationRootDir == null) {
      return;
    }
    var deployAppConfigFolder = deployApplicationRootDir.resolve(CONFIG_DIR);
    var appConfigFolder = app.getDirectory().resolve(CONFIG_DIR);
    new AppFolderDeployer(deployAppConfigFolder, appConfigFolder, CONFIG_DIR, log)
            .execute();
  }

  void validate(List<String> errorList) {
    if (deployApplicationRootDir == null) {
      return;
    }

    var file = deployApplicationRootDir.resolve(CONFIG_DIR).resolve("app.yaml");
    // A missing app.yaml is not an error; only a file that fails to load is reported.
    if (!Files.exists(file)) {
      return;
    }
    try(var in = Files.newInputStream(file)) {
      new SafeYaml().load(in);
      log.info("Validation of app.yaml was successful. No problems found in file " + file.toAbsolutePath());
    } catch (Exception ex) {
      errorList.add("app.yaml");
      log.warning("Validation problems found in " + file.toAbsolutePath() + ". Failed with message:\n" + ex.getMessage());
    }
  }
}
