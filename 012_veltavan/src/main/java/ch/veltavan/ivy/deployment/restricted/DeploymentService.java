package ch.veltavan.ivy.deployment.restricted;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.deployment.DeployLog;
import ch.veltavan.ivy.deployment.Deployable;
import ch.veltavan.ivy.deployment.DeploymentLogger;
import ch.veltavan.ivy.deployment.DeploymentOptions;
import ch.veltavan.ivy.deployment.DeploymentRunner;
import ch.veltavan.ivy.deployment.IDeploymentLogger;
import ch.veltavan.ivy.deployment.options.impl.DeployOptionsConfigFile;

import jakarta.inject.Singleton;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Deploys projects into applications: the projects of the system application, or a file (project,
 * ivy archive or zip of projects) sent to the engine.
 */
@Singleton
public class DeploymentService {

  /**
   * Deploys projects into the system application.
   *
   * @param projects the project directories or files
   * @param app the system application
   */
  public void deployToSystemApplication(List<Path> projects, IApplication app) {
    for (Path project : projects) {
      var deployable = Deployable.create()
              .appName(app.getName())
              .fileToDeploy(project)
              .toDeployable();
      DeploymentRunner.create().deploy(deployable);
    }
  }

  /**
   * @param deployable the file to deploy
   * @param appName the application to deploy into
   * @return the deployment, to be configured and run
   */
  public FluentDeploy deployToApp(FluentDeploy.DeployStream deployable, String appName) {
    return new FluentDeploy(deployable, appName);
  }

  /**
   * A deployment of a file into an application.
   */
  public static final class FluentDeploy {

    /**
     * A file to deploy, given by its name (e.g. "project.iar") and its content.
     */
    public record DeployStream(String name, InputStream stream) {}

    private final DeployStream deployable;
    private final String appName;
    private DeploymentOptions options;

    private FluentDeploy(DeployStream deployable, String appName) {
      this.deployable = deployable;
      this.appName = appName;
    }

    /**
     * @param yamlOptions the deployment options as YAML; blank for the defaults
     * @return this deployment
     */
    public FluentDeploy options(String yamlOptions) {
      if (StringUtils.isBlank(yamlOptions)) {
        this.options = null;
        return this;
      }
      this.options = DeployOptionsConfigFile.parse(new ByteArrayInputStream(yamlOptions.getBytes(StandardCharsets.UTF_8)));
      return this;
    }

    /**
     * Runs the deployment. The file is stored in the work directory while it is deployed.
     *
     * @param logger receives the messages of the deployment
     * @return true if the deployment succeeded without errors
     * @throws IOException if the file cannot be stored
     */
    public boolean run(IDeploymentLogger logger) throws IOException {
      Path dir = Files.createTempDirectory(Files.createDirectories(IFileAccess.instance().work().resolve("deployment")), "upload");
      try {
        Path file = dir.resolve(Path.of(deployable.name()).getFileName().toString());
        Files.copy(deployable.stream(), file);
        var builder = Deployable.create()
                .appName(appName)
                .fileToDeploy(file);
        if (options != null) {
          builder.deployOptions(options);
        }
        var log = DeployLog.of(new ForwardingLogger(logger));
        DeploymentRunner.create().log(log).deploy(builder.toDeployable());
        return !log.errors();
      } catch (RuntimeException ex) {
        logger.error("Deployment of '" + deployable.name() + "' to application '" + appName + "' failed", ex);
        return false;
      } finally {
        FileUtils.deleteQuietly(dir.toFile());
      }
    }
  }

  private static final class ForwardingLogger implements DeploymentLogger {
    private final IDeploymentLogger logger;

    private ForwardingLogger(IDeploymentLogger logger) {
      this.logger = logger;
    }

    @Override
    public void info(String message) {
      logger.info(message);
    }

    @Override
    public void warning(String message) {
      logger.warning(message);
    }

    @Override
    public void warning(String message, Throwable t) {
      logger.warning(message, t);
    }

    @Override
    public void error(String message) {
      logger.error(message);
    }

    @Override
    public void error(String message, Throwable t) {
      logger.error(message, t);
    }
  }
}
