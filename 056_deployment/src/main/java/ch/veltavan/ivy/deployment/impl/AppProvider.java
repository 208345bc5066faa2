/*
 * Runs a caller's action against a named application, with behaviour chosen by cluster role. On
 * the master node, create returns a provider that finds or creates the application; on other nodes
 * it returns one that polls for it. In the find-or-create variant, an application created by this
 * call is deleted again if the action throws, and the exception is rethrown; an application that
 * already existed is left alone. The polling variant never creates anything and throws
 * TimeoutException if the application does not appear in time.
 */
package ch.veltavan.ivy.deployment.impl;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.app.NewApplication;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.deployment.DeployLog;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.util.date.Timeout;

import java.time.Duration;
import java.util.concurrent.TimeoutException;

public abstract class AppProvider
{
  public static AppProvider create()
  {
    if (IClusterManager.instance().getLocalClusterNode().isMaster())
    {
      return new FindOrCreateAppProvider();
    }
    return new WaitForAppProvider();
  }

  private static final class FindOrCreateAppProvider extends AppProvider
  {
    @Override
    public void exec(String appName, ISecurityContext securityContext,
            AppExecutable executable, DeployLog log) throws Exception
    {
      // Records whether this call created the application, so the catch block never deletes one
      // that existed before.
      boolean appCreated = false;
      IApplicationRepository apps = IApplicationRepository.instance();
      try
      {
        var app = apps.findByName(appName).orElse(null);
        if (app == null)
        {
          log.info("Create and activate new application '"+appName+"'.");
          var newApp = NewApplication.create(appName).securityContext(securityContext).toNewApplication();
          app = apps.create(newApp);
          appCreated = true;
        }
        executable.execute(app);
      }
      catch (Exception ex)
      {
        if (appCreated)
        {
          log.info("Remove created application '"+appName+"' while deployment, because of deployment errors");
          apps.delete(appName);
        }
        throw ex;
      }
    }
  }

  private static final class WaitForAppProvider extends AppProvider
  {
    /**
     * One minute in total. Polling every 50 ms gives at most about 1200 lookups before giving up.
     */
    private static final Timeout TIMEOUT = Timeout.of(Duration.ofMinutes(1));

    @Override
    public void exec(String appName, ISecurityContext securityContext, AppExecutable executable, DeployLog log) throws Exception
    {
      var timeout = TIMEOUT.start();
      while(timeout.notReached())
      {
        var app = IApplicationRepository.instance().findByName(appName).orElse(null);
        if (app != null)
        {
          executable.execute(app);
          return;
        }
        // Pauses between lookups so the repository is not queried in a tight loop.
        Thread.sleep(50);
      }
      throw new TimeoutException("Application "+appName+" was not created by master");
    }
  }

  @FunctionalInterface
  public static interface AppExecutable
  {
    void execute(IApplication app) throws Exception;
  }

  public abstract void exec(String appName, ISecurityContext securityContext, AppExecutable executable, DeployLog log) throws Exception;

}
