/*
 * Copies the "config" folder from a deployment root into the application's own directory. It can
 * also check beforehand that the deployed config/app.yaml parses as YAML. Both operations do
 * nothing when no deployment root was given. Validation reports failure by adding "app.yaml" to a
 * list supplied by the caller rather than by throwing.
 */
package ch.veltavan.ivy.deployment.internal.app;

import ch.veltavan.ivy.application.IApplicationInternal;
import ch.veltavan.ivy.deployment.IDeploymentLogger;
import ch.veltavan.ivy.deployment.internal.AppFolderDeployer;
import ch.veltavan.ivy.yaml.restricted.SafeYaml;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public final class ApplicationConfigDeployer
{
  public static final String CONFIG_DIR = "config";

  /**
   * May be null, meaning there is nothing to deploy or validate.
   */
  private final Path deployApplicationRootDir;
  private final IApplicationInternal application;
  private final IDeploymentLogger log;

  ApplicationConfigDeployer(IApplicationInternal application, Path deployApplicationRootDir,
          IDeploymentLogger log)
  {
    this.application = application;
    this.deployApplicationRootDir = deployApplicationRootDir;
    this.log = log;
  }

  void deploy()
  {
    if (deployApplicationRootDir == null)
    {
      return;
    }

    Path deployAppConfigFolder = deployApplicationRootDir.resolve(CONFIG_DIR);
    Path appConfigFolder = application.getDirectory().resolve(CONFIG_DIR);

    // The actual copying is delegated to AppFolderDeployer, with the deployed folder as source and
    // the application's folder as target.
    new AppFolderDeployer(deployAppConfigFolder, appConfigFolder, CONFIG_DIR, log).execute();
  }

  void validate(List<String> errorList)
  {
    if (deployApplicationRootDir == null)
    {
      return;
    }

    Path file = deployApplicationRootDir.resolve(CONFIG_DIR).resolve("app.yaml");
    // A missing app.yaml is not an error; validation then passes without logging anything.
    if (!Files.exists(file))
    {
      return;
    }
    try (InputStream in = Files.newInputStream(file))
    {
      // Parsing is the only check made; the loaded content is discarded.
      new SafeYaml().load(in);
      log.info("Validation of app.yaml successful. No problems found in file " +file.toAbsolutePath());
    }
    catch (Exception ex)
    {
      // Any failure, including an I/O error while opening the file, becomes the single entry
      // "app.yaml" plus a warning, and the caller decides whether to abort.
      errorList.add("app.yaml");
      log.warning("Validation problems found in "+file.toAbsolutePath()+". Failed with message:\n"+ex.getMessage());
    }
  }

}
