/*
 * Gives a deployment the application it should deploy into, based on the local cluster node's role
 * when create is called. The master node looks the application up by name and creates it with the
 * given security context if it is missing, then runs the callback. Every other node polls the
 * repository until the master's application appears and then runs the same callback. Because the
 * role is read only in create, a provider keeps its strategy even if the node's role changes
 * later.
 */
package ch.veltavan.ivy.deployment.internal.auto;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.app.NewApplication;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.deployment.internal.auto.log.DeploymentLogWriter;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.util.date.Timeout;

import java.time.Duration;
import java.util.concurrent.TimeoutException;

/**
 * Provides access to the to be configured deployable's application. Deployment is done by all nodes of a cluster.
 * The elected master who creates the applications while slaves wait until the master created it.
 *
 */
abstract class AppProvider
{

  public static AppProvider create()
  {
    // The master creates missing applications; every other node only waits for them, so only one
    // node creates the application.
    if (IClusterManager.instance().getLocalClusterNode().isMaster())
    {
      return new FindOrCreateAppProvider();
    }
    return new WaitForAppProvider();
  }

  /**
   * Runs the executable on the named application. Failures from lookup, creation or the executable
   * reach the caller.
   */
  public abstract void exec(String appName, ISecurityContext securityContext, AppExecutable executable, DeploymentLogWriter log) throws Exception;

  @FunctionalInterface
  public interface AppExecutable
  {
    void execute(IApplication app) throws Exception;
  }

  private static final class FindOrCreateAppProvider extends AppProvider
  {
    @Override
    public void exec(String appName, ISecurityContext securityContext, AppExecutable executable, DeploymentLogWriter log) throws Exception
    {
      // Only an application created by this call is removed on failure; an application that
      // already existed is kept. If apps.create itself throws, the flag is still false and nothing
      // is deleted.
      boolean appCreated = false;
      var apps = IApplicationRepository.instance();
      try
      {
        IApplication app = apps.findByName(appName).orElse(null);
        if (app == null)
        {
          log.info("Create and activate new application '"+appName+"'.");
          var newApp = NewApplication.create(appName)
                  .securityContext(securityContext).toNewApplication();
          app = apps.create(newApp);
          appCreated = true;
        }
        executable.execute(app);
      }
      catch (Exception ex)
      {
        if (appCreated)
        {
          log.info("Remove created application '"+appName+"' while deployment, because of deployment errors.");
          apps.delete(appName);
        }
        // The original exception is rethrown after cleanup, so the caller still sees the
        // deployment error.
        throw ex;
      }
    }
  }

  private static final class WaitForAppProvider extends AppProvider
  {
    /**
     * The static value is only a template; start() in exec creates a fresh one-minute deadline for
     * each call.
     */
    private static final Timeout TIMEOUT = Timeout.of(Duration.ofMinutes(1));

    @Override
    public void exec(String appName, ISecurityContext securityContext, AppExecutable executable, DeploymentLogWriter log) throws Exception
    {
      var timeout = TIMEOUT.start();
      // With a 50 ms pause per round, the loop makes at most about 60000 / 50 = 1200 lookups
      // before giving up.
      while (timeout.notReached())
      {
        var app = IApplicationRepository.instance().findByName(appName).orElse(null);
        if (app != null)
        {
          executable.execute(app);
          return;
        }
        // An interrupt here throws InterruptedException out of exec, which ends the wait early.
        Thread.sleep(50);
      }
      throw new TimeoutException("Application "+appName+" was not created by master");
    }
  }
}
