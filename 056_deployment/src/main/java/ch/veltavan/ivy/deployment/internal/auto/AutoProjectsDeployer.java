/*
 * Runs one automatic deployment of an AutoDeployable from start to end. The public deploy opens a
 * DeploymentLogWriter for the file, adds any listeners, and calls the private deploy. That method
 * removes old error and marker files, reads the deployment options, and derives a security context
 * from the expanded app.yaml. It then hands a callback to AppProvider, which runs
 * ApplicationDeployment on the found or created application. After that it marks the file as
 * deployed. A failure is stored for getError instead of being thrown, the file is marked not
 * deployed, and temp and options files are cleaned up in every case.
 */
package ch.veltavan.ivy.deployment.internal.auto;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.deployment.DeploymentOptions;
import ch.veltavan.ivy.deployment.IDeploymentLogger;
import ch.veltavan.ivy.deployment.internal.app.ApplicationDeployment;
import ch.veltavan.ivy.deployment.internal.app.DeploymentException;
import ch.veltavan.ivy.deployment.internal.auto.log.DeploymentLogWriter;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.StopWatch;

@SuppressWarnings({"restriction", "deprecation"})
public class AutoProjectsDeployer
{
  private static final String ERROR = "Error while deploying";
  private static final Logger LOGGER = Logger.getLogger(AutoProjectsDeployer.class);

  private final AppProvider appProvider;
  private final AutoDeployable deployable;
  // Stays null after a successful deploy; holds whatever was thrown otherwise.
  private Throwable error;
  // Assigned in the public deploy before the private deploy runs; the catch blocks fall back to
  // LOGGER while it is null.
  private DeploymentLogWriter log;

  public AutoProjectsDeployer(AutoDeployable deployable)
  {
    // The master or waiting strategy is fixed when this deployer is constructed, not when deploy
    // runs.
    this.appProvider = AppProvider.create();
    this.deployable = deployable;
  }

  public void deploy(IDeploymentLogger... listeners)
  {
    // try-with-resources closes the log writer before the catch and finally blocks run.
    try(DeploymentLogWriter logger = DeploymentLogWriter.forAutoDeployable(deployable))
    {
      if (listeners != null)
      {
        Arrays.stream(listeners).forEach(l -> logger.addLogger(l));
      }
      this.log = logger;
      deploy(deployable.getApplicationName());
    }
    catch(Throwable ex)
    {
      // Renames the file with a .notDeployed suffix only if renaming is enabled; a rename failure
      // is logged, not thrown.
      deployable.notDeployed();
      this.error = ex;
    }
    finally
    {
      deployable.cleanup();
    }
  }

  private void deploy(String appName) throws Throwable
  {
    try
    {
      // Runs before the stopwatch starts, so the reported time excludes deleting the old error
      // file and the .deployed/.notDeployed markers.
      preclean();
      var stopWatch = new StopWatch();
      stopWatch.start();
      log.logDeploymentStarting();

      var context = createDeploymentContext();
      // Null when the expanded root is itself a project root; that null is passed on to
      // application creation unchanged.
      ISecurityContext securityContext = evaluateSecurityContext(deployable);
      appProvider.exec(appName, securityContext, app -> deployApplication(app, context), log);

      // Reached only if exec returned normally, so a file marked as deployed means the callback
      // finished without an exception.
      deployable.deployed();
      stopWatch.stop();
      log.info("Project(s) of file '" + deployable.getName() + "' successful deployed to application '"
              + appName + "' in " + stopWatch.getTime(TimeUnit.MILLISECONDS) + " ms.");
    }
    catch (DeploymentException ex)
    {
      // A DeploymentException is logged with its message only; the next catch logs any other
      // Throwable with its stack trace.
      if (log == null)
      {
        LOGGER.error(ERROR + ": " + ex.getMessage());
      }
      else
      {
        log.error(ERROR + ": " + ex.getMessage());
      }
      throw ex;
    }
    catch (Throwable ex)
    {
      if (log == null)
      {
        LOGGER.error(ERROR, ex);
      }
      else
      {
        log.error(ERROR, ex);
      }
      throw ex;
    }
  }

  private static ISecurityContext evaluateSecurityContext(AutoDeployable deployable)
  {
    var dir = deployable.getExpandedApplicationRootDirectory();
    if (dir == null)
    {
      return null;
    }
    var appYaml = dir.resolve("config").resolve("app.yaml");
    return new SecuritySystemParser(appYaml).parse();
  }

  private void preclean() throws IOException
  {
    log.deleteErrorFile();
    deployable.preclean();
  }

  private void deployApplication(IApplication application, DeploymentContext context) throws Exception
  {
    new ApplicationDeployment(application, deployable.getExpandedApplicationRootDirectory(),
            deployable.getExpandedProjectLocations(), context, deployable.options()).deploy();
  }

  private DeploymentContext createDeploymentContext() throws IOException
  {
    var options = readOptions();
    return DeploymentContext.create()
            .options(options)
            .deploymentLogger(log)
            .multiProject(true)
            .toDeploymentContext();
  }

  private DeploymentOptions readOptions() throws IOException
  {
    // Sources come primary options first. The first source with options wins. Later sources with
    // options are warned about, except the last, which is the default and is ignored silently.
    // Example: [primary empty, file A present, default present] gives A, with no warning. Returns
    // null if no source has options.
    DeploymentOptions active = null;
    LinkedList<DeployOptionsSource> sources = deployable.readOptions();
    for (DeployOptionsSource source : sources)
    {
      Optional<DeploymentOptions> opts = source.read();
      if (opts.isPresent())
      {
        if (active == null)
        {
          active = opts.get();
          log.info("Using " + source.name() + ">" + active);
        }
        else
        {
          // Identity comparison: only the exact last element of the list counts as the default.
          var isDefault = source == sources.getLast();
          if (!isDefault)
          {
            log.warning("Ignoring " + source.name() + ">" + opts.get());
          }
        }
      }
    }
    // Separates the option lines from the following log output in the log file.
    log.logFileWriter.printNewLine();
    return active;
  }

  public Throwable getError()
  {
    return error;
  }
}
